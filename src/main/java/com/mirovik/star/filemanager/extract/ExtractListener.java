package com.mirovik.star.filemanager.extract;

/**
 * Callback for extract tasks. onExtractFinished also follows a cancellation.
 */
public interface ExtractListener {


	/**
	 * 文件解压完成
	 */
	
	public void onExtractFinished();
	
	/**
	 * 正在解某个文件
	 * @param fileName
	 */
	public void onEntry(String fileName);
	
	/**
	 * 出错了
	 * @param error 0：解压失败；1：目标目录不可写
	 */
	public void onExtractError(int error);

}
