/*
 * Pairs a Response with a short operation name such as "Setup" or "Consume gem". Success means
 * exactly the OK response, and toString joins the name with the response's description, the text
 * the game's tests compare against.
 */
package fenvedex.pay.me;

/**
 * The outcome of a billing operation: a response and a message.
 */
public class IabResult {

	// The billing service's response codes (0 and up) and the helper's own (negative)
	public enum Response {
		OK(0, "OK"),
		USER_CANCELED(1, "User canceled"),
		SERVICE_UNAVAILABLE(2, "Service unavailable"),
		BILLING_UNAVAILABLE(3, "Billing unavailable"),
		ITEM_UNAVAILABLE(4, "Item unavailable"),
		DEVELOPER_ERROR(5, "Developer error"),
		ERROR(6, "Error"),
		ITEM_ALREADY_OWNED(7, "Item already owned"),
		ITEM_NOT_OWNED(8, "Item not owned"),
		REMOTE_EXCEPTION(-1001, "Remote exception"),
		BAD_RESPONSE(-1002, "Bad response received"),
		VERIFICATION_FAILED(-1003, "Purchase signature verification failed"),
		SEND_INTENT_FAILED(-1004, "Send intent failed"),
		USER_CANCELLED(-1005, "User cancelled"),
		UNKNOWN_PURCHASE_RESPONSE(-1006, "Unknown purchase response"),
		MISSING_TOKEN(-1007, "Missing token"),
		INVALID_CONSUMPTION(-1010, "Invalid consumption attempt");

		public final int code;
		public final String description;

		Response(int code, String description) {
			this.code = code;
			this.description = description;
		}

		/**
		 * Linear search by code; a code not listed, e.g. 9, falls back to ERROR, so the result is
		 * never null.
		 */
		public static Response of(int code) {
			for (Response r : values()) {
				if (r.code == code) {
					return r;
				}
			}
			return ERROR;
		}
	}

	private final Response mResponse;
	private final String mMessage;

	public IabResult(Response response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public Response getResponse() {
		return mResponse;
	}

	/**
	 * Every response but OK is a failure, USER_CANCELED included.
	 */
	public boolean isSuccess() {
		return mResponse == Response.OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// e.g. "IabResult: Consume coin (response: OK)".
		return "IabResult: " + mMessage + " (response: " + mResponse.description + ")";
	}
}
