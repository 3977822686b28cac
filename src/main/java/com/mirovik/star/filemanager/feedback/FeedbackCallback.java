package com.mirovik.star.filemanager.feedback;

/**
 * <p>
 * 反馈结果回调接口
 */
public interface FeedbackCallback {

	/**
	 * 反馈返回码
	 * 
	 * @param code
	 */
	public void onResult(int code);

}
