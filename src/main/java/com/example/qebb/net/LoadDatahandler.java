package com.example.qebb.net;

/**
 * Every callback is an empty default, so subclasses override only the events they need and super
 * calls do nothing.
 */
public class LoadDatahandler {
	/**
	 * 开始加载数据
	 */
	public void onStart() {
	}

	/**
	 * 加载缓存
	 * 
	 * @param getResult
	 */
	public void onLoadCaches(String getResult) {
	};

	/**
	 * 数据加载成功
	 * 
	 * @param getResult
	 */
	public void onSuccess(String getResult) {
	}

	/**
	 * 数据加载失败
	 * 
	 * @param error
	 * @param content
	 *            错误提示语句
	 */
	public void onFailure(String error, String content) {
	}

	/**
	 * 数据加载结束
	 */
	public void onFinish() {

	}

}
