package com.mitanix.sdk.evaluate;

/**
 * 网页登录账号回调
 *
 */
public interface XLNPEvaluateCallBack {

	/**
	 * These are the result codes given to onCallBack. Account and password are null unless the
	 * result is SUCCESS.
	 */
	public static final int SUCCESS = 1;
	public static final int FAIL = -1;
	public static final int NO_BINDING = -11;
	
	/**
	 * @param result
	 *            返回结果
	 * @param account
	 *            账号
	 * @param password
	 *            密码
	 */
	public void onCallBack(int result,String account,String password);
}
