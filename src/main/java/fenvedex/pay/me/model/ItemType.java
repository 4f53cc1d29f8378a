/*
 * Item kinds whose string form is the lowercase name, such as "inapp". fromString maps such
 * strings back and returns UNKNOWN for anything unmatched, including null.
 */
package fenvedex.pay.me.model;

import java.util.Locale;

public enum ItemType {
	INAPP,
	SUBS,
	UNKNOWN;

	@Override
	public String toString() {
		// A fixed English locale keeps "I" lowercasing stable on any device locale.
		return name().toLowerCase(Locale.ENGLISH);
	}

	public static ItemType fromString(final String value) {
		for (ItemType t : values()) {
			if (t.toString().equals(value)) {
				return t;
			}
		}
		return UNKNOWN;
	}

}
