package com.quatera.android.common.billing;

import java.util.Map;

/**
 * 商品情報の取得の非同期処理のコールバックI/F.<br>
 */
public interface QueryCallback {

    /**
     * 商品情報の取得が完了した時に呼び出されます.<br>
     * @param data 商品IDをKeyとした価格のMap
     */
    void onResult(Map<String, String> data);
    
}
