/*
 * Four possible sources of scan result data, NONE among them.
 */
package com.example.bluetoothdoorapp.base.zxing.android;

/**
 * 扫描结果数据来自哪里
 */
public enum IntentSource {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
