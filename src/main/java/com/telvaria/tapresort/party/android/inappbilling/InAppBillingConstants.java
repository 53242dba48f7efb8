/*
 * Names the billing service's actions, request keys and answer keys, and maps its integer codes to
 * enums by position.
 */
package com.telvaria.tapresort.party.android.inappbilling;

/**
 * The billing service's request names, extras and the numbers it answers with.
 */
public class InAppBillingConstants {
    // The store app's billing service and the broadcasts it answers with
    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE_NAME = "com.android.vending";
    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

    // Requests: the method and its keys
    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

    // Answers: the request's response Bundle and the broadcasts' extras
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
    public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
    public static final String INAPP_REQUEST_ID = "request_id";
    public static final String INAPP_RESPONSE_CODE = "response_code";
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";

    public enum PurchaseState {
        /**
         * Declaration order is the mapping that valueOf(int) uses, so reordering the constants
         * changes what every code means.
         */
        PURCHASED, CANCELED, REFUNDED;

        /**
         * 0 maps to PURCHASED, 1 to CANCELED and 2 to REFUNDED. Anything outside that range, such
         * as -1, becomes CANCELED.
         */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

        /**
         * 0 is RESULT_OK, up to 6 for RESULT_ERROR. Out-of-range codes, such as the -1 read for a
         * missing extra, fall back to RESULT_ERROR.
         */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }
}
