/*
 * A Volley request that decodes every response body as UTF-8 and delivers it as a String to one
 * listener. The params map is returned as the request's form parameters, and the four-argument
 * constructor fixes the method to GET. The error listener is held by the Request base class, and
 * parse failures are routed to it.
 */
package com.quarotro.ballantinesgolfclub.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class JsonUTF8Request extends Request<String> {
	private Response.Listener<String> listener;
	private Map<String, String> params;

	public JsonUTF8Request(String url, Map<String, String> params,
			Response.Listener<String> responseListener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = responseListener;
		this.params = params;
	}

	public JsonUTF8Request(int method, String url, Map<String, String> params,
			Response.Listener<String> responseListener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = responseListener;
		this.params = params;
	}

	/**
	 * Volley builds a POST or PUT body from this map, and a null map yields no body.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	};

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		Response<String> resp;
		try {
			String correctEncoding = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// The body is read as UTF-8 whatever charset the headers name. Cache headers are still
			// parsed so the entry can be cached when the request allows it.
			parsed = new String(response.data, "UTF-8");
			resp = Response.success(parsed,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset becomes a ParseError, which reaches the error listener rather
			// than the success one.
			resp = Response.error(new ParseError(e));
		}

		return resp;
	}

	@Override
	protected void deliverResponse(String response) {
		// The listener is called directly, so one must be supplied at construction.
		listener.onResponse(response);
	}
}
