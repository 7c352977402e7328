/*
 * Sends GET requests through the app-wide queue and reports only success or failure to the
 * RequestListener given at construction, and separately turns a Volley error's JSON body into an
 * ErrorMessage. CallRequest appends the device language to the URL, builds a JsonUTF8Request
 * carrying the caller's headers, and wires it to successListener and errorListener. Those
 * callbacks share the requestListener field and pass it no data, so callers learn only which
 * outcome happened. The static getErrorMessageResponse reads no instance state and can be used
 * without an instance.
 */
package com.quarotro.ballantinesgolfclub.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.request.VenuesRequest;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyUtils {

	RequestListener requestListener;

	public VolleyUtils(RequestListener requestListener) {
		this.requestListener = requestListener;
	}

	public void CallRequest(String url, final VenuesRequest request,
			final HashMap<String, String> headers, String tag) {
		// The query string is started with "?", so the url should carry none of its own; with a
		// default locale of es_ES this gives url + "?language=es-es".
		String finalUrl = url + "?language=" + VolleyRequest.getLocaleParameter();
		LogUtils.LOGD("url", finalUrl);

		// Params are null, so there is no form body; getHeaders hands Volley the caller's map
		// unchanged for every attempt.
		JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.GET, finalUrl, null,
				successListener(request.isRefresh()), errorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			};

		};
		// With caching off, each call goes to the network instead of being answered from Volley's
		// cache.
		strReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(strReq, tag);
	}

	private Response.Listener<String> successListener(final boolean refresh) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.LOGD("success", response);

				// The body was only logged above; the listener receives no payload.
				requestListener.OnRequestSuccessListener();

			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The VolleyError is not forwarded, so callers that need details must obtain them
				// elsewhere.
				requestListener.OnRequestErrorListener();
			}
		};
	}

	public interface RequestListener {
		void OnRequestSuccessListener();

		void OnRequestErrorListener();
	}

	/**
	 * A filled ErrorMessage comes back only when the body parses and yields a message, a type and
	 * a code; any other case gives the default ErrorMessage(ctx). Example:
	 * {"message":"invalid","code":400,"data":{"email":["taken"]}} gives type "invalid", message
	 * "taken", code 400.
	 */
	public static ErrorMessage getErrorMessageResponse(VolleyError error,
			Context ctx) {
		LogUtils.LOGD("onErrorResponse", error.toString());

		String message = null;
		String error_type = null;
		Integer error_code = null;
		if (error != null) {
			try {
				if (error.networkResponse != null
						&& error.networkResponse.data != null
						&& error.networkResponse.data.length > 0) {

					String responseBody = new String(error.networkResponse.data,
							"utf-8");

					JSONObject jsonObject = new JSONObject(responseBody);

					LogUtils.LOGD("onErrorResponse", jsonObject.toString());
					if (!jsonObject.isNull("message")) {
						// Both start from the top-level message; data may later replace message,
						// but error_type keeps this value.
						message = error_type = jsonObject.getString("message");
					}

					// the first non-empty field error list gives the message
					if (!jsonObject.isNull("data")) {
						JSONObject data = jsonObject.getJSONObject("data");
						Iterator<?> it = data.keys();
						JSONArray fieldErrors = null;
						while (it.hasNext()) {
							String field = (String) it.next();

							// A field whose value is not an array makes getJSONArray throw, which
							// skips to the catch and so to the default result.
							fieldErrors = data.getJSONArray(field);

							if (fieldErrors.length() > 0) {
								message = fieldErrors.getString(0);
								break;
							}
						}
					}

					if (!jsonObject.isNull("code")) {
						error_code = jsonObject.getInt("code");
					}

					// Without a "code" (or a "message"), the parsed parts are dropped and the
					// default is used.
					if (error_type != null && message != null && error_code != null) {
						return new ErrorMessage(error_type, message, error_code, ctx);
					}
				}
			} catch (UnsupportedEncodingException e) {
			} catch (JSONException je) {
			}
		}

		return new ErrorMessage(ctx);
	}
}
