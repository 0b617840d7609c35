/*
 * Result codes passed to callbacks: payment outcomes in the 4000s and Google product-query
 * outcomes in the 5000s.
 */
package com.welbetec.gaeagame.base.android.constant;

public class GaeaCbConstant {
    public static final int PAY_CANCEL_CODE = 4003;
    public static final int PAY_ERROR_CODE = 4002;
    public static final int PAY_SUCCESS_CODE = 4001;
    public static final int PAY_TOBEPAID_CODE = 4004;
    public static final int QUERY_GOOGLE_PRODUCT_ERROR_CODE = 5002;
    public static final int QUERY_GOOGLE_PRODUCT_SUCCESS_CODE = 5001;
}
