package com.example.qebb.service;

/**
 * DownloadService 向绑定它的界面回报结果（如 "finish"）
 */
public interface ICallbackResult {
	void OnBackResult(Object result);
}
