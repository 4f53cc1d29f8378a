/*
 * Wraps in-app billing for the Cocos2d-x game and reports results to one Lua callback. init
 * creates the helper and starts setup, setting readyToPurchase when setup succeeds. loadProducts
 * or restore then query owned purchases, and purchage starts a purchase flow whose activity result
 * must be passed to onActivityResult. Lua receives each one-time purchase and later calls
 * finishTransaction with its JSON and signature to consume it. All state is static and shared:
 * helper calls run on the UI thread, and Lua messages run on the GL thread, tagged with state
 * success, error or consume.
 */
package com.lanrenia.summer;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.util.List;
import java.util.Random;

import fenvedex.pay.me.IabHelper;
import fenvedex.pay.me.IabResult;
import fenvedex.pay.me.listener.OnConsumeFinishedListener;
import fenvedex.pay.me.listener.OnIabPurchaseFinishedListener;
import fenvedex.pay.me.listener.OnIabSetupFinishedListener;
import fenvedex.pay.me.listener.QueryInventoryFinishedListener;
import fenvedex.pay.me.model.Inventory;
import fenvedex.pay.me.model.ItemType;
import fenvedex.pay.me.model.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SummerPaySDK {

    public static final String LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    private static final String TAG = "Summer";

    /**
     * Created on the first getInstance call. init, destory and onActivityResult are the instance
     * methods, and everything else is static.
     */
    private static SummerPaySDK gInstance = null;

    private static IabHelper mHelper = null;

    private static Cocos2dxActivity mContext;

    /**
     * Set true only by a successful setup, and canMakePurchases reports it as 1 or 0.
     */
    private static boolean readyToPurchase = false;

    private SummerPaySDK() {
    }

    public static SummerPaySDK getInstance() {
        if (gInstance == null) {
            gInstance = new SummerPaySDK();
        }
        return gInstance;
    }

    private static void complain(String message) {
        alert("Error: " + message);
    }

    private static void alert(String message) {
        // Every message becomes a long toast prefixed "pay initial ", so complain("x") shows "pay
        // initial Error: x".
        Toast.makeText(mContext, "pay initial " + message, Toast.LENGTH_LONG).show();
    }


    public void init(Cocos2dxActivity activity) {

        mContext = activity;
        mHelper = new IabHelper(activity, LICENSE_KEY);
        if (mHelper == null) return;

        mHelper.enableDebugLogging(false);

        mHelper.startSetup(new OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // A setup failure is toasted and also sent to Lua as state "error", with the
                // result text as msg. readyToPurchase stays false.
                if (!result.isSuccess()) {

                    complain("Problem setting up in-app billing: " + result);
                    final JsonObject object = Json.object().add("state", "error").add("msg", result.toString());
                    mContext.runOnGLThread(new Runnable() {
                        public void run() {
                            // mListener is read when this runnable runs, not when it is posted, so
                            // a listener cleared in between gets nothing.
                            if (mListener > 0) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, object.toString());
                            }
                        }
                    });
                    return;
                }
                readyToPurchase = true;
            }
        });

    }

    public static int canMakePurchases() {
        return readyToPurchase ? 1 : 0;
    }

    public void destory() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    public static void loadProducts() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // When the helper is gone or the service is unavailable, this returns without
                // sending anything to Lua.
                if (mHelper == null || !mHelper.isIabServiceAvailable(mContext)) return;
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * Shared by loadProducts and restore. It keeps only owned one-time purchases that pass
     * verifyDeveloperPayload; two such items give one success message with two entries in
     * products. With none, Lua gets no message.
     */
    private static QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // A null helper means destory ran while the query was pending.
            if (mHelper == null) return;

            if (result.isFailure()) {
                // Query failures are only toasted and are not sent to Lua.
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful." + inventory.toString());

            if (inventory != null) {
                List<Purchase> allPurchases = inventory.getAllPurchases();
                JsonArray purchases = Json.array();
                for (Purchase purchase : allPurchases) {
                    if (purchase != null) {
                        if (verifyDeveloperPayload(purchase)) {
                            Log.d(TAG, "Infinite gas subscription purchased.");

                            if (purchase.getItemType() == ItemType.INAPP) {
                                JsonObject object = Json.object().add("productId", purchase.getSku())
                                        .add("orderId", purchase.getOrderId())
                                        .add("purchaseToken", purchase.getToken())
                                        .add("responseData", purchase.getOriginalJson())
                                        .add("signature", purchase.getSignature());
                                purchases.add(object);
                            }
                        }
                    }
                }

                if (purchases.size() > 0) {
                    final JsonObject object = Json.object().add("state", "success").add("products", purchases);
                    mContext.runOnGLThread(new Runnable() {
                        public void run() {
                            Log.d(TAG, object.toString());
                            if (mListener > 0) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, object.toString());
                            }
                        }
                    });
                }
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Runs the same query as loadProducts, so restored purchases arrive in the same success
     * message.
     */
    public static void restore() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                if (mHelper == null || !mHelper.isIabServiceAvailable(mContext)) return;
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    public static void purchage(final String productId, final String type) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                if (mHelper.isIabServiceAvailable(mContext)) {
                    Random random = new Random();
                    // The request code is drawn from 0 to 59999 and is carried back in the
                    // activity result that onActivityResult receives.
                    int requestCode = random.nextInt(60000);
                    // Only type "consumer" buys a one-time item, and any other string starts a
                    // subscription flow. The developer payload is passed as an empty string.
                    if ("consumer".equals(type)) {
                        mHelper.launchPurchaseFlow(mContext, productId, ItemType.INAPP, requestCode, mPurchaseFinishedListener, "");
                    } else {
                        mHelper.launchPurchaseFlow(mContext, productId, ItemType.SUBS, requestCode, mPurchaseFinishedListener, "");
                    }
                } else {
                    final JsonObject object = Json.object().add("state", "error").add("msg", "service not available");
                    mContext.runOnGLThread(new Runnable() {
                        public void run() {
                            if (mListener > 0) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, object.toString());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Hands the activity result to the helper so it can complete the flow started by purchage.
     * mHelper must still be set when this is called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lua function handle, where 0 means none. Every delivery checks that it is greater than 0.
     */
    private static int mListener = 0;

    public static void addScriptListener(int listener) {
        // The previous handle is released before the new one is stored.
        removeScriptListener();
        mListener = listener;
    }

    public static void removeScriptListener() {
        if (mListener != 0) {
            // Release the listener registered now, not whichever one is set when the GL thread runs
            final int oldListener = mListener;
            mContext.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(oldListener);
                    // The field is cleared only if no newer listener arrived. For example, with 5
                    // registered, addScriptListener(7) posts the release of 5 and then sets 7;
                    // when this runs, 7 is kept.
                    if (mListener == oldListener) {
                        mListener = 0;
                    }
                }
            });
        }
    }


    // Callback for when a purchase is finished
    private static OnIabPurchaseFinishedListener mPurchaseFinishedListener = new OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // On failure, Lua gets state "error" with the response description as msg, and a toast
            // is also shown.
            if (result.isFailure()) {
                final JsonObject object = Json.object().add("state", "error").add("msg", result.getResponse().description);
                mContext.runOnGLThread(new Runnable() {
                    public void run() {
                        if (mListener > 0) {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, object.toString());
                        }
                    }
                });

                complain("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                final JsonObject object = Json.object().add("state", "error").add("msg", "Error purchasing. Authenticity verification failed.");
                mContext.runOnGLThread(new Runnable() {
                    public void run() {
                        if (mListener > 0) {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, object.toString());
                        }
                    }
                });

                return;
            }

            Log.d(TAG, "Purchase successful." + purchase.toString());

            // Only one-time items are reported, so a successful subscription sends nothing to Lua.
            // responseData and signature are what finishTransaction later needs to rebuild the
            // purchase.
            if (purchase.getItemType() == ItemType.INAPP) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");

                final JsonObject object = Json.object().add("productId", purchase.getSku())
                        .add("orderId", purchase.getOrderId())
                        .add("purchaseToken", purchase.getToken())
                        .add("responseData", purchase.getOriginalJson())
                        .add("signature", purchase.getSignature())
                        .add("state", "success");
                mContext.runOnGLThread(new Runnable() {
                    public void run() {
                        if (mListener > 0) {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, object.toString());
                        }
                    }
                });
            }
        }

    };


    static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        System.out.println(payload);
        // TODO: verify the developer payload of the purchase

        return true;
    }

    /**
     * Rebuilds the purchase from the JSON and signature that Lua received, then consumes it. A
     * parse failure or a missing helper throws, which is caught and only logged.
     */
    public static void finishTransaction(String productJson, String signature) {
        try {
            Purchase purchase = new Purchase(ItemType.INAPP, productJson, signature);
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (Exception e) {
            Log.d(TAG, "exception = ");
        }
    }

    // Called when consumption is complete
    private static OnConsumeFinishedListener mConsumeFinishedListener = new OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Only a successful consume reaches Lua, with the purchase fields and state "consume".
            // A failed consume is only toasted.
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");

                final JsonObject object = Json.object().add("productId", purchase.getSku())
                        .add("orderId", purchase.getOrderId())
                        .add("purchaseToken", purchase.getToken())
                        .add("responseData", purchase.getOriginalJson())
                        .add("signature", purchase.getSignature())
                        .add("state", "consume");
                mContext.runOnGLThread(new Runnable() {
                    public void run() {
                        if (mListener > 0) {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, object.toString());
                        }
                    }
                });
            } else {
                complain("Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

}
