/*
 * Drives in-app purchases through the Play billing service held by MainActivity, always with API
 * version 3 and item type "inapp". buyItem stores the callback and launches the purchase screen
 * through the activity's handler. The activity result comes back through onResult, which reuses
 * that stored callback. Purchase JSON from onResult or consumeAllItems goes through
 * verifyAndSendServerAndConsume, which parses it, checks the signature with BillingSecurity and
 * consumes the purchase token. queryAllItem separately maps product ids to price strings.
 */
package com.quatera.android.common.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.badlogic.gdx.Gdx;
import com.quatera.android.alice.MainActivity;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GooglePlayの課金処理を管理するクラス.<br>
 */
public class BillingManager {
	
	private final RootStage rootStage;
	/**
	 * Set by buyItem and read by onResult, so a result goes to the callback of the most recent
	 * buyItem call. It stays null until buyItem runs.
	 */
	private BillingCallback callback;
	
	public BillingManager(RootStage rootStage) {
		this.rootStage = rootStage;
	}

    /**
     * 課金処理を開始する.<br>
     * 結果を{@link BillingCallback}に返します.<br>
     * @param productId 商品コード.GooglePlayに登録したもの
     * @param callback コールバック情報
     */
    public void buyItem(final String productId, final BillingCallback callback) {
    	this.callback = callback;
		final MainActivity context = (MainActivity)Gdx.app;
    	// The service checks and the intent launch run in a Runnable posted to MainActivity's
    	// handler, and the callback methods are invoked from inside it.
    	context.handler.post(new Runnable() {
    		@Override
			public void run() {
        		try {
	        		Platform.log("start billing service check");
	    			// Failure codes passed to onFailure: 1 means no service, 2 means in-app v3 is
	    			// unsupported, 3 means the intent could not be sent, 4 means a
	    			// RemoteException, and 9999 means any other exception, such as a missing
	    			// BUY_INTENT.
	    			if (context.billingService == null) {
	    				Platform.log("billing service is null");
	            		callback.onFailure(productId, 1);
	            		return;
	    			}
	    			Platform.log("start billing api ver check");
	            	int response = context.billingService.isBillingSupported(3, BillingConfig.getPackage(rootStage), "inapp");
	            	if (response != 0) {
	            		Platform.log("v3 failure");
	            		callback.onFailure(productId, 2);
	            		return;
	            	}
	            	
	            	Platform.log("start billing");
	    			// The developer payload is "buy=" plus the product id; for example, "gem100"
	    			// gives "buy=gem100".
	    			Bundle bundle = context.billingService.getBuyIntent(3, BillingConfig.getPackage(rootStage), productId, "inapp", "buy="+productId);
	    			PendingIntent intent = bundle.getParcelable("BUY_INTENT");
	    			try {
						// Success here only means the purchase screen was started. The outcome
						// arrives later in onResult.
						context.startIntentSenderForResult(intent.getIntentSender(), BillingConfig.REQUEST_CODE, new Intent(), 0, 0, 0);
					} catch (IntentSender.SendIntentException e) {
						Platform.log(e.getMessage());
	        			callback.onFailure(productId, 3);
					}
        		} catch (RemoteException e) {
        			Platform.log("failure:"+e.getMessage());
        			callback.onFailure(productId, 4);
        		} catch (Exception e) {
        			Platform.log("failure");
        			callback.onFailure(productId, 9999);
        		}
        	}
        });
    }
    
    /**
     * 未処理の購入を全て消費する.<br>
     * 結果を{@link BillingCallback}に返します.<br>
     */
    public void consumeAllItems(BillingCallback callback) {
    	// Runs on the calling thread. With no billing service it returns without calling the
    	// callback.
    	MainActivity context = (MainActivity) Gdx.app;
    	
    	Platform.log("check all consume items");
        if (context.billingService == null) {
            return;
        }
        
        // Becomes true once any pending purchase is verified and consumed, so onRecover fires at
        // most once per call, however many items were recovered.
        boolean isShowDialog = false;
        try {
	        String continuationToken = null;
	        // Pages through owned purchases and stops when getPurchases returns no continuation
	        // token.
	        do {
	        	Platform.log("check consume items..");
	            Bundle owned = context.billingService.getPurchases(3, BillingConfig.getPackage(rootStage), "inapp", continuationToken);
	
	            int response = getResponseCodeFromBundle(owned);
	
	        	// A non-zero response or a missing data list ends paging but still falls through
	        	// to the onRecover check for items already consumed.
	        	if (response != 0) {
	        		Platform.log("response code = "+response);
	        		break;
	        	}
	
	            ArrayList<String> ownedSkus = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	            
	            if (ownedSkus == null) {
	            	Platform.log("inapp connect fail");
		        	break;
	            }
	            
	            // The data and signature lists are parallel, and index i pairs each JSON entry
	            // with its signature.
	            int i = 0;
	            for (String json : ownedSkus) {
	            	String signature = signatureList.get(i);
	            	// isNotice is false, so onSuccess and onFailure are not sent during recovery,
	            	// but onPlayDialogClose and onGetItem still are.
	            	boolean isSuccess = verifyAndSendServerAndConsume(json, signature, false, callback);
	            	if (isSuccess) {
	            		isShowDialog = true;
	            	}
	            	i++;
	            }
	
	            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
	        } while (continuationToken != null);
	        
	        if (isShowDialog) {
	        	callback.onRecover();
	        } else {
	        	Platform.log("consume item = 0");
	        }
        } catch (Exception e) {
        	Platform.logE("exception", e);
        }
        
    	Platform.log("check all consume items... end");
    }
    
    /**
     * 商品の情報(id, 値段)の取得.<br>
     * 結果を{@link QueryCallback}に返します.<br>
     * @param idList
     * @param callback
     */
    public void queryAllItem(List<String> idList, QueryCallback callback) {
    	// If the service is null or the call throws, the exception is only logged and
    	// callback.onResult is never called.
    	MainActivity context = (MainActivity) Gdx.app;
    	Bundle querySkus = new Bundle();
		ArrayList<String> itemIds = new ArrayList<String>(idList);
		querySkus.putStringArrayList("ITEM_ID_LIST", itemIds);
		
		try {
			final String PACKAGE_NAME = BillingConfig.getPackage(rootStage);
			Platform.log("package:"+PACKAGE_NAME);
			Bundle skuDetails = context.billingService.getSkuDetails(3, PACKAGE_NAME, "inapp", querySkus);

			int response = getResponseCodeFromBundle(skuDetails);
	        // Only a 0 response calls onResult. Entries with invalid JSON are skipped, so the map
	        // can hold fewer ids than requested, and a repeated productId keeps the last price.
	        if (response == 0) {
	        	HashMap<String, String> data = new HashMap<String, String>();
	        	Platform.log("success get item price");
	            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
	            for (String json : responseList) {
	                try {
	                	JSONObject jo = new JSONObject(json);
		    			String productId = jo.getString("productId");
		    			String price = jo.getString("price");
		            	data.put(productId, price);
	                } catch (JSONException e) {
	        			Platform.log("json invalid");
	                }
	            }
	        	callback.onResult(data);
	        } else {
	        	Platform.log("failure get item price/response="+response);
	        }
	    }catch (Exception e) {
	    	Platform.log("failure get item price/"+e.getMessage());
	    }
    }

    /**
     * レスポンスコードを解析して取得する
     * @param bundle
     * @return レスポンスコード
     */
    private int getResponseCodeFromBundle(Bundle bundle) {
        // When RESPONSE_CODE is present but not a Number, this throws RuntimeException. When the
        // key is absent, code is null and code.getClass() throws NullPointerException instead.
        Object code = bundle.get("RESPONSE_CODE");
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " +
                code.getClass().getName());
    }

    /**
     * 購入処理の後のコールバック結果処理.<br>
     * @param response 購入処理の成否
     * @param data 購入情報
     * @see {@linkplain BillingManager#buyItem(String, BillingCallback) 購入処理}
     */
    public void onResult(int requestCode, int response, Intent data) {
    	// With no earlier buyItem call there is no callback to notify, so the result is dropped.
    	if (callback == null) {
    		Platform.log("buy...error/callback is null");
    		return;
    	}
    	
        // Any result other than RESULT_OK, including a user cancel, is reported as
        // onPlayDialogClose(false, "") followed by onCancel.
        if (response == Activity.RESULT_OK) {
			Platform.log("buy...scuccess");
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// isNotice is true, so the buyer gets onSuccess or onFailure(productId, 7).
			verifyAndSendServerAndConsume(json, signature, true, callback);
        } else {
			Platform.log("buy...cancel");
			callback.onPlayDialogClose(false, "");
    		callback.onCancel();
        }
    }

    /**
     * 返ってきたデータの秘匿情報チェックを行う。
     *成功した場合はアイテムの消費を行う。
     * @param json
     * @param signature
     * @param isNotice
     */
    private boolean verifyAndSendServerAndConsume(String json,
			String signature, boolean isNotice, BillingCallback callback) {
		Platform.log("JSON='"+json+"'");
		Platform.log("SIGN='"+signature+"'");
		// Stays empty if JSON parsing fails, so onFailure then receives an empty product id.
		String productId = "";
		try {
			String token;
			// On success the call order is onPlayDialogClose(true, id), then onGetItem inside
			// consume, then onSuccess when isNotice is true. A signature failure after parsing
			// comes after onPlayDialogClose has already been sent.
			try { //JSON解析して商品IDを取り出す
				JSONObject jo = new JSONObject(json);
				productId = jo.getString("productId");
				token = jo.getString("purchaseToken");
				Platform.logF("productId=%s/token=%s", productId, token);
				//購入ダイアログが閉じたことを通知
				callback.onPlayDialogClose(true, productId);
			} catch (JSONException e) {
    			Platform.log("json parse error");
	    		throw new BillingException(e);
			}
			
			if (!BillingSecurity.verifyPurchase(json, signature)) { //秘匿情報の確認
		    	Platform.log("verify error");
		    	throw new BillingException();
			}
			
	    	Platform.log("verify success");
	    	
			// A RemoteException in consume returns false and becomes code 7 here. A non-zero
			// consume response instead throws RuntimeException, which this catch does not handle,
			// so it propagates out of this method.
			if (!consume(productId, token, true, callback)) {
				throw new BillingException();
			}
			
			if (isNotice) {
				callback.onSuccess(productId);
			}
			return true;
		} catch (BillingException e) {
			e.printStackTrace();
			if (isNotice) {
				callback.onFailure(productId, 7);
			}
		}
		return false;
	}

	/**
     * 指定したアイテムを消費する(GooglePlay上のみ).<br>
     * 
     * @param productId アイテムコード
     * @param callback
     * @return 成功か失敗か
     */
    private boolean consume(String productId, String token, boolean isRun, BillingCallback callback) {
    	MainActivity context = (MainActivity)Gdx.app;
    	Platform.log("get item productId='"+productId+"'");
    	//課金アイテム取得を通知
    	callback.onGetItem(productId);
    	
    	Platform.log("consume token='"+token+"'");
        try {
        	int response = context.billingService.consumePurchase(3, BillingConfig.getPackage(rootStage), token);
        	Platform.log("consume response=" + response);
        	if (response != 0) {
        		throw new RuntimeException("consumePurchase失敗:response="+response);
        	}
        	
        	Platform.log("consume complete=" + productId);
        	
        	return true;
        } catch (RemoteException e) {
        	Platform.log("consume failure");
			e.printStackTrace();
		}
        return false;
    }
    
    
    /**
     * Checked exception that routes parse, signature and consume failures to the single failure
     * path in verifyAndSendServerAndConsume.
     */
    private class BillingException extends Exception {
		private static final long serialVersionUID = 1L;
		public BillingException() {
		}
		public BillingException(Exception ex) {
			super(ex);
		}
    }
}
