/*
 * Runs Google Play Billing purchases, product lookups, consumption and acknowledgement through one
 * shared static BillingClient. googlePlay stores the caller's PlayInterface and product type,
 * connects, looks up the single product with queryShopp and launches the purchase flow. The
 * client's PurchasesUpdatedListener then acknowledges each purchase or hands it back unverified,
 * depending on the play_verify manifest flag. Nearly every step reports a log record through
 * playLog to ArchiveNetwork. The static fields type, playInterface and billingClient are shared by
 * all calls, so overlapping purchases overwrite each other's callback and type.
 */
package com.galtetec.googleplaysdk.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galtetec.googleplaysdk.callback.ConsumptionInterface;
import com.galtetec.googleplaysdk.callback.PlayInterface;
import com.galtetec.googleplaysdk.callback.PurchasesResultInterface;
import com.galtetec.googleplaysdk.callback.QuerySkuDetailsInterface;
import com.galtetec.googleplaysdk.network.ArchiveNetwork;
import com.galtetec.interactivesdk.config.GameConfig;
import com.galtetec.interactivesdk.utils.SharedPreferencesUtils;
import com.galtetec.interactivesdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayUtils {


    private  static final int SHOPP = 0;
    /**
     * Code passed to fail when the purchase update is not OK or carries no purchases.
     */
    private  static final int ORDERERROR = 1;

    //inapp 这里是商品类型 消耗型内购 inapp  订阅项目 (subs)
    public static String type = "";
    /**
     * SharedPreferences key under which the original JSON of the last acknowledged purchase is
     * stored.
     */
    public static String SpKey = "play_json";
    public  static String INAPP = "inapp";
    public  static String SUBS = "subs";
    /**
     * Built lazily by getBillingClient and cleared by onDeta, so the next call after onDeta builds
     * a new client and listener.
     */
    public static BillingClient billingClient;
    /**
     * Callback for the purchase in progress; the purchases listener reads it at the moment the
     * update arrives.
     */
    public static PlayInterface playInterface;


    /**
     * The activity is used only when the client is first built; the listener keeps that same
     * activity for writing SharedPreferences, even if later calls pass a different one.
     */
    public static BillingClient getBillingClient(Activity activity) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult,
                                                       List<Purchase> purchases) {
                            // Both an OK response and a non-null list are required; anything else,
                            // including user cancel, goes to the fail branch.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                                for (Purchase purchase : purchases) {
                                    // Returns from the whole listener, so with no callback the
                                    // remaining purchases are neither acknowledged nor logged.
                                    if (playInterface == null){
                                        return;
                                    }
                                    // With verification on, the purchase is acknowledged here and
                                    // its JSON saved; with it off, the caller gets the raw
                                    // purchase through succNotVerified and no acknowledgement is
                                    // made.
                                    if (getPlayVerify()){
                                        handleacknowledgePurchase(purchase, playInterface);
                                        //保存最后一次订单
                                        SharedPreferencesUtils.setParam(activity,SpKey,purchase.getOriginalJson());
                                    }else {
                                        playInterface.succNotVerified(purchase);
                                    }
                                    //上报购买日志
                                    playLog(purchase.getOriginalJson(), "play", "1", purchase.getPurchaseToken());
                                }
                            } else {
                                if (playInterface == null){
                                    return;
                                }
                                playInterface.fail(ORDERERROR, "订单未成功" + billingResult.getDebugMessage());
                            }
                        }
                    })
                    .enablePendingPurchases()
                    .build();
        }
        return billingClient;


    }

    /**
     * 购买商品
     *
     * @param activity
     * @param shopid
     * @param type
     * @param playInterface
     */
    public static void googlePlay(final Activity activity, final String shopid, String type, PlayInterface playInterface,String accountId) {
        // Stored before connecting because the connection callback and the purchases listener read
        // these static fields, not the parameters.
        GooglePlayUtils.playInterface = playInterface;
        GooglePlayUtils.type = type;
        // Calls startConnection on every purchase, including when the shared client is already
        // connected.
        getBillingClient(activity).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryShopp(shopid, GooglePlayUtils.playInterface, activity,accountId);
                } else {
                    GooglePlayUtils.playInterface.fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // 17 is this class's own code for a dropped billing service; querySkuDetails uses
                // the same value.
                GooglePlayUtils.playInterface.fail(17, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * 查询商品详情
     *
     * @param list
     * @param querySkuDetailsInterface
     * @param type
     */
    public static void querySkuDetails(final List<String> list,
                                       final QuerySkuDetailsInterface querySkuDetailsInterface,
                                       final Activity activity,
                                       final String type) {
        // Connects first and only then queries, so details are fetched with a live connection.
        getBillingClient(activity).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetailsing(list, querySkuDetailsInterface, activity, type);

                } else {
                    querySkuDetailsInterface.fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                querySkuDetailsInterface.fail(17, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Uses the static billingClient directly, so it relies on getBillingClient having already
     * created it.
     */
    private static void querySkuDetailsing(final List<String> list,
                                           final QuerySkuDetailsInterface querySkuDetailsInterface,
                                           final Activity activity,
                                           String type) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(list).setType(type);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // An empty or missing list is reported with code 1 together with Play's debug
                // message, not with the billing response code.
                if (skuDetailsList == null || skuDetailsList.size() == 0) {
                    querySkuDetailsInterface.fail(1, "商品未查询到" + billingResult.getDebugMessage());
                } else {
                    querySkuDetailsInterface.succ(skuDetailsList);
                }
            }
        });
    }

    /**
     * 初始化
     */
    private static void startConnection(final Activity activity) {
        // The listener does nothing; queryPurchasesList calls this only to reconnect after the
        // service drops.
        getBillingClient(activity).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    /**
     * 查询商品
     */
    private static void queryShopp(final String shopId, final PlayInterface playInterface, final Activity activity,final String accountId) {
        // A list holding just the one product id, queried with the static type set by googlePlay
        // rather than a parameter.
        List<String> productList = new ArrayList<>();
        productList.add(shopId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productList).setType(type);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList == null || skuDetailsList.size() == 0) {
                            playInterface.fail(1, "商品未查询到" + billingResult.getDebugMessage());
                        } else {
                            // A flow is launched for each returned entry; querying one id normally
                            // yields one entry and so one purchase screen.
                            for (int i = 0; i < skuDetailsList.size(); i++) {
                                final SkuDetails details = skuDetailsList.get(i);
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(details)
                                        .setObfuscatedAccountId(accountId)
                                        .build();
                                // The purchase result does not come back here; it arrives in the
                                // PurchasesUpdatedListener built in getBillingClient.
                                billingClient.launchBillingFlow(activity, billingFlowParams);
                            }
                        }
                    }
                });
    }


    /**
     * 消耗商品，商品消耗之后，重新购买
     */
    public static void consumption(final String token, final ConsumptionInterface consumptionInterface) {
        //消费
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consumptionInterface.successful();
                    // The log sends an empty JSON string, because only the token is known here.
                    playLog("", "consumption", "1", purchaseToken);
                } else {
                    consumptionInterface.onError(billingResult.getDebugMessage());
                    playLog("", "consumption", "0", purchaseToken);
                }


            }
        };
        // Uses the client without calling startConnection, so an existing connection is needed for
        // the consume to succeed.
        getBillingClient(GameConfig.getActivity())
                .consumeAsync(consumeParams, listener);

    }


    /**
     * 销毁连接
     */
    public static void onDeta() {
        // Ends the connection before clearing the field; if the field is already null,
        // getBillingClient builds a client just so it can be ended.
        getBillingClient(GameConfig.getActivity()).endConnection();
        billingClient = null;
    }


    /**
     * 这里做消耗的
     *
     * @param purchase
     */
    private static void handlePurchase(final Purchase purchase) {
        // Only a purchased, not yet acknowledged purchase is consumed; otherwise the method does
        // nothing and calls no callback.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            //消费
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Reads the static playInterface at the time the consume result arrives.
                        playInterface.succ(purchase);
                    } else {
                        playInterface.fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }

                }
            };
            getBillingClient(GameConfig.getActivity())
                    .consumeAsync(consumeParams, listener);
        }

    }

    //对已购买且未确认的订单进行确认
    public static void handleacknowledgePurchase(final Purchase purchase, final PlayInterface playInterface) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Acknowledged without calling startConnection, so it depends on the connection
                // opened by the purchase flow.
                getBillingClient(GameConfig.getActivity()).acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    playInterface.succ(purchase);
                                    playLog(purchase.getOriginalJson(), "verification", "1", purchase.getPurchaseToken());
                                } else {
                                    playInterface.fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                                    playLog(purchase.getOriginalJson(), "verification", "0", purchase.getPurchaseToken());
                                }

                            }
                        });
            } else {
                playInterface.fail(18, "已验证订单");
                // Logged as failed verification so the server also sees repeated deliveries of an
                // acknowledged order.
                playLog(purchase.getOriginalJson(), "verification", "0", purchase.getPurchaseToken());
            }
        }

    }

    /**
     * 查询本地数据
     */
    public static void queryPurchasesList(final PurchasesResultInterface purchasesResultInterface) {
        // Connects, then reads purchases from Play's cache right away; only in-app products are
        // queried, never subscriptions.
        getBillingClient(GameConfig.getActivity()).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Purchase.PurchasesResult purchasesResult = getBillingClient(GameConfig.getActivity()).queryPurchases(BillingClient.SkuType.INAPP);
                    // A result with no purchases is reported through onError with Play's debug
                    // message, not as an empty success.
                    if (purchasesResult == null || purchasesResult.getPurchasesList() == null || purchasesResult.getPurchasesList().size() == 0){
                        purchasesResultInterface.onError(purchasesResult.getBillingResult().getDebugMessage());
                    }else {
                        purchasesResultInterface.onBillingSetupFinished(purchasesResult.getPurchasesList());
                    }
                } else {
                    // Reports only the numeric response code as text; the debug message goes to
                    // the log alone.
                    purchasesResultInterface.onError(billingResult.getResponseCode() + "");

                    try{
                        Utils.log(billingResult.getDebugMessage()+"::::"+billingResult.getResponseCode());
                    }catch (Exception e){
                        Utils.log("打印出错");
                    }


                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                purchasesResultInterface.onError("onBillingServiceDisconnected");
                // Reconnects with a no-op listener, so the caller is not told when the connection
                // comes back.
                startConnection(GameConfig.getActivity());
            }
        });
    }

    /**
     * Reads the play_verify boolean from the application's manifest meta-data. The default of true
     * is kept only if the package lookup fails; if the key is absent, Bundle.getBoolean gives
     * false, so acknowledgement is skipped.
     */
    private static boolean getPlayVerify() {
        boolean play_verify = true;
        try {
            ApplicationInfo applicationInfo =  GameConfig.getActivity().getPackageManager().getApplicationInfo( GameConfig.getActivity().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            play_verify = bundle.getBoolean("play_verify");
            Utils.log("google  验证状态 " + play_verify );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return play_verify;
    }


    /**
     * Exceptions thrown while building the request are caught here; failures of the request itself
     * are handled in ArchiveNetwork's observer.
     */
    private static void playLog(String json,String type,String purchaseState,String orderId){
        try {
            ArchiveNetwork.order(json, type, purchaseState, orderId);
            Utils.log(json +"\n"+type+"\n"+purchaseState+"\n"+orderId);
        } catch (Exception e) {
            Utils.log("订单提交出错，抛出错误"+e.getMessage());
        }
    }
}
