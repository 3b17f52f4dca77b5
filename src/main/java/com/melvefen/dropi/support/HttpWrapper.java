/*
 * post and postV3 differ only in the API path segment. Both send the params through a PostRequest
 * that carries the method name as its identifier. postBitmap instead posts multipart RequestParams
 * straight through AsyncHttpClient to the api path.
 */
package com.melvefen.dropi.support;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * Posts a backend method's params; the reply reaches delegateImp on the UI thread.
 */
public class HttpWrapper {

	public static void post(String method, HashMap<String, String> params, PostRequest.PostRequestDelegateImp delegateImp) {
		send(Globals.serverURL + "/index.php/api/" + method, method, params, delegateImp);
	}

	public static void postV3(String method, HashMap<String, String> params, PostRequest.PostRequestDelegateImp delegateImp) {
		send(Globals.serverURL + "/index.php/api_v3/" + method, method, params, delegateImp);
	}

	static void send(String url, String method, HashMap<String, String> params, PostRequest.PostRequestDelegateImp delegateImp) {
		// The method name doubles as the identifier, so a delegate with several requests in flight
		// can tell the replies apart.
		PostRequest r = new PostRequest(url, params, method);
		r.delegateImp = delegateImp;
		r.execute();
	}

	public static void postBitmap(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		new AsyncHttpClient().post(Globals.serverURL + "/index.php/api/" + path, params, handler);
	}
}
