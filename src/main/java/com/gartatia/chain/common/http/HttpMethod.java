/*
 * Request methods; BaseRequest sends post as POST, everything else as GET.
 */
package com.gartatia.chain.common.http;

/**
 * 网络请求方式枚举
 */
public enum HttpMethod {
	get, post;
}
