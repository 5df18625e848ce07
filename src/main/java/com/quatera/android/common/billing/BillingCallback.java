package com.quatera.android.common.billing;

/**
 * 購入処理の非同期処理のコールバックI/F.<br>
 */
public interface BillingCallback {
	
	/**
	 * 購入ダイアログが閉じた時に呼び出されます.<br>
	 * @param sucess 購入情報を取得できたか
	 * @param productId 商品ID
	 */
	void onPlayDialogClose(boolean sucess, String productId);
    /**
     * 購入が成功した時に呼び出されます.<br>
     * @param productId 商品ID
     */
    void onSuccess(String productId);
    
    /**
     * 購入がキャンセルされた時に呼び出されます.<br>
     */
    void onCancel();
    
    /**
     * 購入がエラーの時に呼び出されます.<br>
     * @param productId 商品ID
     * @param errorCode エラーコード
     */
    void onFailure(String productId, int errorCode);
    
    /**
     * 未処理の購入(復旧課金)がある時に呼び出されます.<br>
     */
	void onRecover();
	
	/**
	 * 購入中のアイテムが取得できた時に呼び出されます.
	 * @param productId 商品ID
	 */
	void onGetItem(String productId);
    
}
