package com.gartatia.chain.common.http;

/**
 * Start and failure notices that ListRequest sends around a request.
 */
public interface RequestCallback<T> {

	/**
	 * 请求开始
	 */
	void onStart();

	/**
	 * 请求出错
	 */
	void onError();

}
