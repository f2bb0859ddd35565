/*
 * An abstract HTTP request that a subclass configures by overriding hooks for scheme, host, port,
 * path, suffix, method, headers, query parameters, body and timeout; setCallback stores the
 * callback and starts request() at once. request() first looks in a static cache keyed by the
 * concrete class name, and on a hit replays the stored JSON into handleJson without any network
 * call. On a miss it builds the URL, sends through HttpClientHelper as POST or GET, parses the
 * reply into a JSONObject for handleJson, and stores it when caching is enabled. Failures reach
 * the callback through onError.
 */
package com.gartatia.chain.common.http;

import android.annotation.SuppressLint;
import android.location.Location;
import android.net.Uri;

import com.gartatia.chain.common.http.response.BaseResponse;
import com.gartatia.chain.common.http.response.ResponseCallback;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.AppSession;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.DeviceIdUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.RequestParams;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求基类
 */
public abstract class BaseRequest<RESPONSE extends BaseResponse> {

	private static final String TAG = BaseRequest.class.getSimpleName();

	protected ResponseCallback<RESPONSE> callback;
	private ProgressListener progressListener;

	/**
	 * 请求参数
	 */
	protected HashMap<String, String> params =  new HashMap<String, String>();

	/**
	 * 请求参数
	 */
	public HashMap<String, String> getParams() {
		// Returns the live map, not a copy, so entries a caller adds here are sent, because
		// request() passes getParams() to both postWithParams and getWithParams.
		return params;
	}

	/* 请求是否已被取消 */
	private boolean cancelled = false;

	/* 请求的场景编号；同 HttpClientHelper 的 scene 一样不随请求发送 */
	private String appId;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Stores the callback and sends the request immediately, so every parameter must be set before
	 * this call; calling it a second time sends a second request.
	 */
	@SuppressLint("NewApi")
	public void setCallback(ResponseCallback<RESPONSE> callback) {
		this.callback = callback;

		// 设置回调，并开始请求
		request();
	}

	/**
	 * 获取请求前缀，取决于scheme、host、port
	 */
	protected abstract String getScheme();
	protected abstract String getHost();
	/**
	 * The default of -1 makes buildUrl leave out the port; any value of 0 or more is appended
	 * after a colon.
	 */
	protected int getPort() {
		return -1;
	};

	/**
	 * 获取请求的方法
	 */
	protected abstract HttpMethod getMethod();

	/**
	 * 获取请求路径
	 */
	protected abstract String getPath();

	/**
	 * 获取请求后缀
	 */
	protected abstract String getSuffix();
	
	/**
	 * 获取请求TAG
	 */
	protected String getTag() {
		return "";
	}

	/**
	 * 获取超时时间
	 */
	protected int getTimeout() {
		// Value in milliseconds, used separately as the connect, write and read timeout.
		return 60000;
	}
	
	/**
	 * 获取请求头
	 */
	protected HashMap<String, String> getHeaders() {
		// A LinkedHashMap keeps the headers in the order they are put here; the device id fills
		// three of them.
		HashMap<String, String> headers = new LinkedHashMap<>();
		headers.put("version", AppInfo.getVersionName());
		headers.put("os", "android");
		headers.put("app-bundle-id", AppInfo.getAppPackageName());
		headers.put("User-Agent", "Loan/" + AppSession.getSessionKey() + "(os:android)-" + DeviceIdUtils.getDeviceId());
		headers.put("X-Ip", AppSession.getSessionValue());
		headers.put("X-DeviceNo", DeviceIdUtils.getDeviceId());
		headers.put("X-DeviceToken", DeviceIdUtils.getDeviceId());
		Location location = AppSession.getLastLocation();
		// Without a known location both coordinates are sent as "0" instead of being left out.
		if (location != null) {
			headers.put("X-Lng", String.valueOf(location.getLongitude()));
			headers.put("X-Lat", String.valueOf(location.getLatitude()));
		} else {
			headers.put("X-Lng", "0");
			headers.put("X-Lat", "0");
		}
		headers.put("channel", AppInfo.getChannelId());
		return headers;
	}
	
	/**
	 * 获取请求参数
	 */
	protected HashMap<String, String> getQueryParams() {
		// The default is empty, so buildUrl adds no "?".
		return new LinkedHashMap<>();
	}

	/**
	 * request() calls this twice for a POST, once for string and once for file parameters, so an
	 * override must give the same content on each call.
	 */
	protected RequestParams getRequestBody() {
		return new RequestParams();
	}

	protected String getMediaType() {
		return null;
	}

	/**
	 * 拼接出请求链接
	 */
	public String buildUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(getScheme()).append("://");
		sb.append(getHost());
		int port = getPort();
		if (port >= 0) {
			sb.append(":").append(String.valueOf(port));
		}
		String path = getPath();
		// An empty path adds no slash; the suffix is appended with no separator.
		if (!AppUtils.isEmptyString(path)) {
			sb.append("/");
			sb.append(path);
		}
		String suffix = getSuffix();
		if (!AppUtils.isEmptyString(suffix)) {
			sb.append(suffix);
		}
		appendParams(sb, getQueryParams(), true, true);
		return sb.toString();
	}

	/**
	 * The first entry is preceded by "?" when isPrefixQM is true, otherwise by "&", and every
	 * later entry by "&"; an empty map appends nothing. Encoding key and value separately keeps a
	 * "=" or "&" inside them from splitting the pair.
	 */
	private void appendParams(StringBuilder urlBuilder, Map<String, String> params, boolean isPrefixQM, boolean needEncode) {
		boolean isPrefix = isPrefixQM;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (isPrefix) {
				urlBuilder.append("?");
				isPrefix = false;
			} else {
				urlBuilder.append("&");
			}
			if(needEncode) {
				urlBuilder.append(Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue()));
			} else {
				urlBuilder.append(entry.getKey() + "=" + entry.getValue());
			}
		}
	}

	/**
	 * 发起请求
	 */
	protected void request() {
		// A cache hit ends the request here, and the stored JSON goes to handleJson just as a
		// fresh reply would.
		JSONObject json = getCachedResponse();
		if (json != null) {
			try {
				// handleJson 未声明 JSONException，这里保留对它的捕获
				if (false) {
					throw (JSONException) null;
				}
				handleJson(json);
				return;
			} catch (JSONException e) {
				clearCache(getClass());
			}
		}
		// The URL is built only on a cache miss.
		String url = buildUrl();
		String tag = getTag();
		// post requests go through postWithParams with body and file params; every other
		// method uses getWithParams with query params.
		if (getMethod() == HttpMethod.post) {
			PostRequest request = HttpClientHelper.postWithParams(url, getParams());

			request.headers(getHeaders()).connTimeOut(getTimeout()).
					writeTimeOut(getTimeout()).
					readTimeOut(getTimeout()).
					params(getRequestBody().getStringParams()).
					fileParams(getRequestBody().getFileParams()).
					mediaType(getMediaType()).
					tag((Object) tag).
					execute(new StringCallback() {
						@Override
						public void onSuccess(String s) {
							try {
								// The reply is cached only after handleJson returns; the key
								// ignores parameters, so later requests of the same subclass
								// replay this reply. A body that is not a JSON object becomes
								// error "10001".
								JSONObject response = new JSONObject(s);
								handleJson(response);
								if (isCacheEnabled()) {
									cache.put(BaseRequest.this.getClass().getName(), response);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								BaseRequest.this.onError("10001", "JSON数据异常！");
							}
						}

						@Override
						public void onError(Exception e, String code, String message) {
							// Network errors pass through BaseRequest.onError, so the cancelled
							// flag and a null callback are respected there.
							super.onError(e, code, message);
							BaseRequest.this.onError(code, message);
						}

						@Override
						public void upProgress(long current, long total, float fraction, long speed) {
							super.upProgress(current, total, fraction, speed);
							// Upload progress is reported only on the POST path, and only when a
							// listener is set.
							if (progressListener != null) {
								progressListener.onProgress(current, total);
							}
						}
					});
		} else {

			// Same timeouts and reply handling as the POST branch, but with no body, media type or
			// progress reporting.
			GetRequest request = HttpClientHelper.getWithParams(url,getParams());

			request.headers(getHeaders()).connTimeOut(getTimeout()).
					writeTimeOut(getTimeout()).
					readTimeOut(getTimeout()).
					headers(getQueryParams()).
					tag(tag).
					execute(new StringCallback() {
						@Override
						public void onSuccess(String s) {
							try {
								JSONObject response = new JSONObject(s);
								handleJson(response);
								if (isCacheEnabled()) {
									cache.put(BaseRequest.this.getClass().getName(), response);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								BaseRequest.this.onError("10001", "JSON数据异常！");
							}
						}

						@Override
						public void onError(Exception e, String code, String message) {
							super.onError(e, code, message);
							BaseRequest.this.onError(code, message);
						}
					});
		}
	}

	/**
	 * 回调
	 */
	protected abstract void handleJson(JSONObject response);

	/**
	 * 请求失败时的处理
	 */
	protected void onError(String errCode, String errMsg) {
		// Failures are dropped when the request is cancelled or no callback was set.
		if (!cancelled && callback !=null) {
			callback.onFailure(errCode, errMsg);
		}
	}

	/**
	 * 请求响应
	 */
	public void onResponse(String json) {

	}

	/********************************** 缓存相关 ************************************/

	/**
	 * 是否开启缓存服务，默认不开启
	 */
	protected boolean isCacheEnabled() {
		// A subclass that returns true here has its last reply replayed on every later request of
		// that class until clearCache removes it.
		return false;
	}

	/**
	 * 清除指定请求的缓存
	 */
	public static void clearCache(Class clazz) {
		// A null class is ignored; the key matches the getClass().getName() used when storing.
		if (clazz != null) {
			String key = clazz.getName();
			cache.remove(key);
		}
	}

	/**
	 * 缓存
	 */
	private static HashMap<String, JSONObject> cache = new HashMap<String, JSONObject>();

	/**
	 * 缓存处理
	 */
	private JSONObject getCachedResponse() {
		// A class with caching disabled never reads the map, even if an entry exists for it.
		return isCacheEnabled() ? cache.get(getClass().getName()) : null;
	}



	/**
	 * Receives the current and total upload progress from the POST path of request().
	 */
	public interface ProgressListener{
		/**
		 * 回调
		 * @param done  完成进度
		 * @param total 总进度
		 */
		void onProgress(long done, long total);
	}
}
