package com.evrotia.sms;

/**
 * onSmsReceived and onFailure are usually called on the observer's background thread, not the UI
 * thread.
 */
public interface AutoFillCallback {
	/**
	 * 是否监听短信
	 * 
	 * @return true 监听 false 不监听
	 */
	public boolean isListening();

	/**
	 * 收到匹配的短信
	 * 
	 * @param address
	 *            短信的地址（通常是手机号）
	 * @param text
	 *            短信内容
	 */
	public void onSmsReceived(String address, String text);

	/**
	 * 检测失败调用失败回调函数
	 * 
	 * @param errorType
	 *            错误类型
	 * @param errorMessage
	 *            错误信息
	 * @param exceptionMessage
	 *            异常信息
	 */
	public void onFailure(int errorType, String errorMessage, String exceptionMessage);
}
