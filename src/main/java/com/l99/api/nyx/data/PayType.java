/*
 * Integer codes for payment channels, plus bank codes for debit and credit card payment.
 */
package com.l99.api.nyx.data;

public class PayType {
	public static final int ALIPAY = 1;
	public static final int MOBILE_UNIONPAY = 41;
	/**
	 * Not final, so unlike ALIPAY it is no compile-time constant; it cannot be a switch case label
	 * and can be reassigned at runtime.
	 */
	public static int MOBILE = 3;
	public static final int WEIXIN = 5;
    public static final int ALIPAY_FAST = 12;

	public static int ALIPAY_WAP = 11;
	public static int KUAIBIll = 2;
	public static int UNIONPAY = 4;

	// 网银储蓄卡
	public static int STORED_BOC = 101;
	/**
	 * Debit card codes run 101 to 109 in a fixed bank order.
	 */
	public static int STORED_ICBC = 102;
	public static int STORED_ABC = 103;
	public static int STORED_CCB = 104;
	public static int STORED_CMB = 105;
	public static int STORED_COMM = 106;
	public static int STORED_CGB = 107;
	public static int STORED_SPDB = 108;
	public static int STORED_CIB = 109;
	// 网银信用卡
	public static int CREDIT_BOC = 201;
	/**
	 * Credit codes repeat that bank order at debit plus 100; for example STORED_BOC 101 pairs with
	 * CREDIT_BOC 201.
	 */
	public static int CREDIT_ICBC = 202;
	public static int CREDIT_ABC = 203;
	public static int CREDIT_CCB = 204;
	public static int CREDIT_CMB = 205;
	public static int CREDIT_COMM = 206;
	public static int CREDIT_CGB = 207;
	public static int CREDIT_SPDB = 208;
	public static int CREDIT_CIB = 209;

}
