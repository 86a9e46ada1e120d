/*
 * Sends form-encoded POST and plain GET requests over HttpURLConnection, either on the calling
 * thread or on a new thread through task objects. Every request sets an API-TOKEN header and uses
 * timeoutMillis for both connect and read. Results go two ways: the body string is returned, empty
 * when nothing could be read, and an optional ResponseCallback gets onResponse with the status
 * code or onFailure with the error. The connection is disconnected in every case.
 */
package com.jalreno.ads;

import android.content.Context;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class HttpRequester {
    /**
     * Connect and read timeout in milliseconds; 30000 unless the one-argument constructor sets it.
     */
    int timeoutMillis;

    public HttpRequester() {
        this.timeoutMillis = 30000;
    }

    public HttpRequester(int timeout) {
        this.timeoutMillis = timeout;
    }

    // Synchronous
    String postRequest(Context context, String url, ResponseCallback cb, StringPair... params) {
        // Stays empty unless a 200 or 401 body is read, so callers without a callback get an empty
        // string for any other status or an exception.
        HttpURLConnection connection = null;
        String response = "";
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("API-TOKEN", Helpers.getApiToken(context));
            connection.setReadTimeout(timeoutMillis);
            connection.setConnectTimeout(timeoutMillis);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The body is written and both streams are closed before getResponseCode, which is
            // what sends the request and waits for the reply.
            String query = buildQuery(params);
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = readStream(connection.getInputStream());
                if (cb != null) {
                    cb.onResponse(response, responseCode);
                }
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                response = readStream(connection.getErrorStream());
                if (cb != null) {
                    cb.onResponse(response, responseCode);
                }
            } else {
                if (cb != null) {
                    cb.onFailure(new Throwable("Error: " + responseCode));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (cb != null) {
                cb.onFailure(e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Reads to the end of the stream and joins the lines with no separator, so line breaks are
     * lost: "a\nb" becomes "ab". The reader is closed only when reading ends without an exception.
     */
    private String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String line;
        String response = "";
        while ((line = in.readLine()) != null) {
            response += line;
        }
        in.close();
        return response;
    }

    // Synchronous
    String getRequest(String url, ResponseCallback cb) {
        // Allows everything in this thread's StrictMode policy, so a call on the main thread is
        // not stopped for network use; the policy stays changed after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpURLConnection connection = null;
        String response = "";
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Unlike postRequest, the token header here holds AdSdkCore.deviceId.
            connection.setRequestProperty("API-TOKEN", AdSdkCore.deviceId);
            connection.setReadTimeout(timeoutMillis);
            connection.setConnectTimeout(timeoutMillis);
            // The body is read before the status is asked for; for an error status getInputStream
            // throws, so only successful replies reach onResponse and the rest go to onFailure.
            response = readStream(connection.getInputStream());
            if (cb != null) {
                cb.onResponse(response, connection.getResponseCode());
            }
        } catch (final Throwable e) {
            if (cb != null) {
                cb.onFailure(e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Builds an application/x-www-form-urlencoded string, skipping any pair whose key or value is
     * null or empty. For ("a","x y"), ("b",""), ("c","1") the result is "a=x+y&c=1"; if every pair
     * is skipped it is empty.
     */
    private String buildQuery(StringPair... params) throws UnsupportedEncodingException {
        String out = "";
        boolean first = true;
        for (StringPair pair : params) {
            if (pair.key == null || pair.value == null ||
                    pair.key.isEmpty() || pair.value.isEmpty()) {
                continue;
            }
            // The first kept pair, not the first given one, goes without a leading ampersand, so
            // skipped pairs leave no stray separators.
            if (first) {
                first = false;
            } else {
                out += "&";
            }
            out += URLEncoder.encode(pair.key, "UTF-8");
            out += "=";
            out += URLEncoder.encode(pair.value, "UTF-8");
        }
        return out;
    }

    public String postWithParam(Context context, String url, String key, String value) {
        return post(context, url, new StringPair(key, value));
    }

    public String post(Context context, String url, StringPair... params) {
        return postRequest(context, url, null, params);
    }

    public String get(String url) {
        return getRequest(url, null);
    }

    // Asynchronous
    public Thread postAsync(Context context, String url, ResponseCallback cb, StringPair... params) {
        // The started thread is returned so the caller can join it; the callback runs on that
        // thread, not the caller's.
        Thread thread = new Thread(new PostRequestTask(this, context, url, cb, params));
        thread.start();
        return thread;
    }

    public void postAsyncWithParam(Context context, String url, ResponseCallback cb, String key, String value) {
        // Unlike postAsync, the thread is not returned.
        new Thread(new PostParamTask(this, context, url, cb, key, value)).start();
    }

    public void getAsync(String url, ResponseCallback cb) {
        new Thread(new GetRequestTask(this, url, cb)).start();
    }

}
