/*
 * An OkGo callback that reads the response body as a string, uses Gson to turn the JSON envelope's
 * "result" array into a list of T, and passes it to the subclass's onSuccess(List). An optional
 * RequestCallback gets onStart before the request and onError on failure. A parse failure becomes
 * onError with code "10001" and is also reported through CrashUtils.
 */
package com.gartatia.chain.common.http;

import com.gartatia.chain.common.util.CrashUtils;
import com.gartatia.chain.common.util.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.StringConvert;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public abstract class ListRequest<T> extends AbsCallback {

	private RequestCallback<List<T>> callback;
	private Class<T> type;
	
	/**
	 * The element class is passed in because Gson needs it for each item; callback may be null.
	 */
	public ListRequest(Class<T> type, RequestCallback<List<T>> callback) {
		this.type = type;
		this.callback = callback;
	}

	@Override
	public void onBefore(com.lzy.okgo.request.BaseRequest request) {
		super.onBefore(request);
		if (callback != null) {
			callback.onStart();
		}
	}

	/**
	 * 回调
	 */
	public abstract void onSuccess(List<T> list);

	/**
	 * 失败回调
	 */
	public abstract void onFailure(String errCode, String errMsg);

	/**
	 * 请求结束
	 */
	public void onAfter(String response, Exception e) {
		// It is called after every request, not only failed ones; onError fires only on the
		// failure path.
		super.onAfter(response, e);
	}


	@Override
	public void onSuccess(Object response) {
		// The response is the String that convertSuccess produced from the body.
		parseList((String) response);
	}

	public final String readBody(Response response) {
		// The body is read before the response is closed; the close frees the connection, also
		// when the read fails.
		try {
			return StringConvert.create().convertSuccess(response);
		} finally {
			response.close();
		}
	}

	public final void parseList(String response) {
		try {
			Gson gson = GsonUtils.getGson();

			// A missing "result" returns null and the isJsonArray call then throws, which ends in
			// onError; a "result" that is not an array gives an empty list. Example:
			// {"result":[{},{}]} yields two items, {"result":{}} yields none.
			JsonElement result = gson.fromJson(response,
					JsonObject.class).get("result");

			List<T> list = new ArrayList<T>();
			if(result.isJsonArray()) {
				JsonArray array = result.getAsJsonArray();
				for (JsonElement element : array) {
					list.add(gson.fromJson(element, type));
				}
			}

			onSuccess(list);

		} catch (Exception e) {
			onError(e, "10001", "JSON数据异常！");
			CrashUtils.reportException(e);
		}
	}

	@Override
	public void onAfter(Object response, Exception e) {

		// Routes OkGo's untyped onAfter to the String overload so subclasses can override it.
		onAfter((String) response, e);

	}

	@Override
	public Object convertSuccess(Response response) {

		return readBody(response);
	}

	@Override
	public final void onError(Exception e, String code, String message) {
		// Every failure reaches both the subclass's onFailure and the RequestCallback's onError.
		super.onError(e, code, message);

		onFailure(code, message);
		if (callback != null) {
			callback.onError();
		}
	}
}
