// Stand-in for the Volley fork (not served): runs requests on worker threads over HttpURLConnection, delivers on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {

    private static final int THREAD_POOL_SIZE = 4;
    /**
     * Each request gets one attempt with these fixed timeouts, because this stub has no
     * RetryPolicy, unlike Volley.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "volley-worker");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * The request starts running at once. Volley's queue runs nothing until start() is called, and
     * this stub has no start().
     */
    public <T> Request<T> add(final Request<T> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    /** Cancels every queued or running request whose tag equals the given one. */
    public void cancelAll(Object tag) {
        // Here a null tag cancels the requests whose tag is null, whereas Volley's cancelAll
        // throws IllegalArgumentException for a null tag.
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (request.getTag() == tag || (tag != null && tag.equals(request.getTag()))) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void perform(final Request<T> request) {
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        NetworkResponse networkResponse;
        try {
            networkResponse = execute(request);
        } catch (AuthFailureError e) {
            deliverError(request, e);
            return;
        } catch (IOException e) {
            deliverError(request, new VolleyError(e));
            return;
        }
        // Only status 400 and above fails here, whereas Volley also fails other codes outside
        // 200–299 (except a 304 it can answer from cache).
        if (networkResponse.statusCode >= 400) {
            deliverError(request, new VolleyError(networkResponse));
            return;
        }
        final Response<T> response = request.parseNetworkResponse(networkResponse);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(request);
                if (request.isCanceled()) {
                    return;
                }
                if (response.isSuccess()) {
                    request.deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
            }
        });
    }

    private void deliverError(final Request<?> request, final VolleyError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(request);
                if (!request.isCanceled()) {
                    request.deliverError(error);
                }
            }
        });
    }

    private void finish(Request<?> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }

    private static NetworkResponse execute(Request<?> request) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = null;
            switch (request.getMethod()) {
                case Request.Method.POST:
                    connection.setRequestMethod("POST");
                    body = request.getBody();
                    break;
                case Request.Method.PUT:
                    connection.setRequestMethod("PUT");
                    body = request.getBody();
                    break;
                case Request.Method.DELETE:
                    connection.setRequestMethod("DELETE");
                    body = request.getBody();
                    break;
                default:
                    connection.setRequestMethod("GET");
                    break;
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            int statusCode = connection.getResponseCode();
            Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    data.write(buffer, 0, count);
                }
                in.close();
            }
            return new NetworkResponse(statusCode, data.toByteArray(), responseHeaders);
        } finally {
            connection.disconnect();
        }
    }
}
