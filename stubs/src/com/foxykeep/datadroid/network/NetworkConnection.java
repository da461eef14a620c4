/*
 * Stand-in for DataDroid's NetworkConnection (com.foxykeep.datadroid), which no registry serves.
 * It really sends the request with java.net.HttpURLConnection: a GET to the given URL with the
 * parameters URL-encoded (UTF-8) in the query string (parameters whose value is null are left out),
 * and the User-Agent header if one was set. A 200 answer gives a ConnectionResult with the body;
 * any other status, or a failure to connect or read, throws ConnectionException. No retries, no
 * caching, no gzip.
 */
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class NetworkConnection {

    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final String mUrl;
    private HashMap<String, String> mParameters;
    private String mUserAgent;

    /**
     * @param context not needed by this stand-in; kept for the callers' signature
     */
    public NetworkConnection(Context context, String url) {
        mUrl = url;
    }

    public void setParameters(HashMap<String, String> parameters) {
        mParameters = parameters;
    }

    /**
     * The callers only turn validation on, and certificates are always checked.
     */
    public void setSslValidationEnabled(boolean enabled) {
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public ConnectionResult execute() throws ConnectionException {
        HttpURLConnection connection = null;
        try {
            String url = mUrl;
            String query = buildQuery();
            if (query.length() > 0) {
                url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (mUserAgent != null) {
                connection.setRequestProperty("User-Agent", mUserAgent);
            }

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ConnectionException("HTTP " + status + " from " + mUrl, status);
            }
            String body = readBody(connection.getInputStream(), charsetOf(connection.getContentType()));
            return new ConnectionResult(body);
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String buildQuery() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (mParameters != null) {
            for (Map.Entry<String, String> entry : mParameters.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String readBody(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    /**
     * What the server answered: its body as text.
     */
    public static final class ConnectionResult {

        public final String body;

        ConnectionResult(String body) {
            this.body = body;
        }
    }
}
