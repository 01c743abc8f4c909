/*
 * Runs Google Play in-app purchases through GooglePlayUtils and reports each result as a JSON
 * string to one-shot callbacks. googleplayInapp starts a purchase. Its listener builds, on a new
 * thread, a JSON object with the URL-encoded receipt and signature plus the product and order ids,
 * then delivers it. succNotVerified and queryPurchasesList collect purchases in m_purchases, and
 * CleanPurchase consumes every collected entry. VerifyDeveloperPayload checks a receipt against a
 * server with a blocking HTTP call.
 */
package com.velbedor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.galtetec.googleplaysdk.callback.ConsumptionInterface;
import com.galtetec.googleplaysdk.callback.PlayInterface;
import com.galtetec.googleplaysdk.callback.PurchasesResultInterface;
import com.galtetec.googleplaysdk.utils.GooglePlayUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GPBHelper {
	private final static int requestCode = 6666;
	Context mContext;

	/**
	 * Written from background threads and read by CleanPurchase. It is cleared at the start of
	 * each purchase and each query, not after consumption.
	 */
	List<Purchase> m_purchases=new ArrayList<>();

	/**
	 * Each callback field is one-shot: it is set to null after its first success or failure, so
	 * later listener events do nothing.
	 */
	private SuccessFailedCallBack checkCallBack = null;
	private SuccessFailedCallBack successFailedCallBack = null;
	private SuccessFailedCallBack cleanCallBack=null;

	String LogTag="IAP";
	String strPayCompleteCallBackUrl;

	public GPBHelper(Context context,String openid) {
		mContext=context;
		Init();
	}

	public void SetPayCompleteCallBackUrl(String s) {
		strPayCompleteCallBackUrl=s;
	}

	public void Init(){

	}

	public void googleplayInapp(final Activity activity,final String productId, final String extraInfo, final PayCallBack callback){
		successFailedCallBack = callback;
		// Clearing here discards purchases from an earlier query that CleanPurchase has not yet
		// consumed.
		m_purchases.clear();
		final PlayInterface playInterface = new PlayInterface() {
			@Override
			public void fail(int responseCode, String debugMessage) {
				String s = "Error code: " + responseCode + " " + debugMessage;
				Log.d("pay",s);
				if(successFailedCallBack != null) {
					successFailedCallBack.FailedCallBack(s);
					successFailedCallBack = null;
				}
			}
			@Override
			public void succ(final Purchase purchase) {
				String id = purchase.getAccountIdentifiers().getObfuscatedAccountId();
				Log.d("pay","succ:  ObfuscatedAccountId = "+id);
				// The callback is invoked on this new thread, not on the UI or GL thread.
				new Thread() {
					@Override
					public void run() {
						JsonArray purchaseArray = new JsonArray();
						String data = URLEncoder.encode(purchase.getOriginalJson());
						String sign = URLEncoder.encode(purchase.getSignature());
						try {
							// 构造json对象
							JSONObject jsonObject = new JSONObject();
							// 添加属性
							jsonObject.put("data",data);
							jsonObject.put("sign",sign);
							jsonObject.put("productId",purchase.getSkus().get(0));
							jsonObject.put("orderId",purchase.getOrderId());

							purchaseArray.add(String.valueOf(jsonObject));

						} catch (JSONException e) {
							e.printStackTrace();

							// Setting the callback to null here turns the success call below into
							// a no-op, so a JSON failure is reported only once.
							if(successFailedCallBack != null) {
								successFailedCallBack.FailedCallBack("PurchaseFinished : json structure failed!");
								successFailedCallBack = null;
							}
						}

						if(successFailedCallBack != null) {
							// The result is a JSON array holding one string, for example
							// ["{\"data\":\"...\",\"sign\":\"...\",\"productId\":\"gem_100\",\"orderId\":\"GPA.1\"}"].
							// Only the first SKU is included.
							successFailedCallBack.SuccessCallBack(purchaseArray.toString());
							successFailedCallBack = null;
						}
					}
				}.start();

			}
			@Override
			public void succNotVerified(final Purchase purchase) {
				String id = purchase.getAccountIdentifiers().getObfuscatedAccountId();
				Log.d("pay","succNotVerified:  ObfuscatedAccountId = "+id);
				new Thread() {
					@Override
					public void run() {
						JsonArray purchaseArray = new JsonArray();
						String data = URLEncoder.encode(purchase.getOriginalJson());
						String sign = URLEncoder.encode(purchase.getSignature());

						// Unlike succ, this path keeps the purchase so a later CleanPurchase can
						// consume it.
						m_purchases.add(purchase);
						try {
							// 构造json对象
							JSONObject jsonObject = new JSONObject();
							// 添加属性
							jsonObject.put("data", data);
							jsonObject.put("sign", sign);
							jsonObject.put("productId", purchase.getSkus().get(0));
							jsonObject.put("orderId",purchase.getOrderId());

							purchaseArray.add(String.valueOf(jsonObject));

						} catch (JSONException e) {
							e.printStackTrace();

							if(successFailedCallBack != null) {
								successFailedCallBack.FailedCallBack("PurchaseFinished : json structure failed!");
								successFailedCallBack = null;
							}
						}

						if(successFailedCallBack != null) {
							successFailedCallBack.SuccessCallBack(purchaseArray.toString());
							successFailedCallBack = null;
						}
					}
				}.start();
			}
		};
		GooglePlayUtils.googlePlay(activity,productId, GooglePlayUtils.INAPP, playInterface,extraInfo);
	}

	public boolean VerifyDeveloperPayload(Purchase purchase){
		String data = URLEncoder.encode(purchase.getOriginalJson());
		String sign = URLEncoder.encode(purchase.getSignature());
		// Produces a form body such as contentData=<encoded json>&sign=<encoded signature>&tag=1,
		// using values already URL-encoded above.
		String params = String.format (
			"contentData=%s&sign=%s&tag=%d",
			data,
			sign,
			1
		);
		// This is a blocking call. HTTPHelper returns an empty string on a network error, which
		// then fails to parse and gives false.
		String resultData = HTTPHelper.getHttpResult(strPayCompleteCallBackUrl, params,"POST",null);
		Log.d(LogTag, "VerifyDeveloperPayload result : "+resultData);

		int isSuccess = 0;
		try {
			JSONObject json = new JSONObject(resultData);
			isSuccess = json.getInt("success");
			Log.d(LogTag, "VerifyDeveloperPayload isSuccess : "+isSuccess);
		} catch (Exception e) {
			Log.e(LogTag, "Could not parse verifyDeveloperPayload result to JSON: "+resultData);
			e.printStackTrace();
			return false;
		}

		// Only success == 1 counts as verified; any other value or a missing key gives false.
		if (isSuccess == 1)
			return true;
		else
			return false;
	}

	public void CleanPurchase(SuccessFailedCallBack _cleanCallBack){
		cleanCallBack=_cleanCallBack;
		// When nothing has been collected, the callback is stored but never invoked.
		if(m_purchases.isEmpty())	return;
			for(final Purchase purchase : m_purchases){
				// Consumption is requested once per purchase, so the clean callback can fire once
				// for each entry, each time with that purchase's first SKU.
				GooglePlayUtils.consumption(purchase.getPurchaseToken(), new ConsumptionInterface() {
					@Override
					public void successful() {
						Log.d("pay","CleanPurchase successful: ");
						if(cleanCallBack!=null){
							cleanCallBack.SuccessCallBack(purchase.getSkus().get(0));
						}
						
					}
					@Override
					public void onError(String debugMessage) {
						Log.d("pay","CleanPurchase fail: ");
						if(cleanCallBack!=null){
							cleanCallBack.FailedCallBack(purchase.getSkus().get(0));
						}
					}
				});
			}
		}
	
	public void queryPurchasesList(PayCallBack call)
	{
		checkCallBack=call;
		m_purchases.clear();
		GooglePlayUtils.queryPurchasesList(new PurchasesResultInterface() {
			@Override
			public void onBillingSetupFinished(List<Purchase> queryPurchases) {
				//--使用queryPurchases.size进行循环获取所有产品信息
				new Thread() {
					@Override
					public void run() {
						JsonArray purchaseArray = new JsonArray();
						// Each purchase is added to m_purchases before its JSON is built, so it is
						// kept even if encoding fails.
						for(int i = 0; i < queryPurchases.size(); i++){
							Purchase purchase = queryPurchases.get(i);
							m_purchases.add(purchase);
							String data = URLEncoder.encode(purchase.getOriginalJson());
							String sign = URLEncoder.encode(purchase.getSignature());
							try {
								// 构造json对象
								JSONObject jsonObject = new JSONObject();
								// 添加属性
								jsonObject.put("data", data);
								jsonObject.put("sign", sign);
								jsonObject.put("productId", purchase.getSkus().get(0));
								jsonObject.put("orderId",purchase.getOrderId());

								purchaseArray.add(String.valueOf(jsonObject));

							} catch (JSONException e) {
								e.printStackTrace();

								if(checkCallBack != null) {
									// An encoding failure reports an empty success string and
									// clears the callback, so the array built by the remaining
									// iterations is never delivered.
									checkCallBack.SuccessCallBack("");
									checkCallBack = null;
								}
							}
						}
						// With no purchases, the callback is neither called nor cleared, so it
						// stays pending until the next query replaces it.
						if(m_purchases.isEmpty())	return;
						if(checkCallBack != null) {
							checkCallBack.SuccessCallBack(purchaseArray.toString());
							checkCallBack = null;
						}
					}
				}.start();
				
			}

			@Override
			public void onError(String debugMessage) {
				if(checkCallBack != null) {
						checkCallBack.FailedCallBack("");
						checkCallBack = null;
					}
				
			}
		});
	}
	public int RequestCode() {
		return requestCode;
	}

	public void ShowToastMsg(final String content) {
		// mContext must be an Activity, or this cast throws ClassCastException.
		Activity me= (Activity)mContext;
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
