/*
 * Stand-in for DataDroid's NetworkConnection (com.foxykeep.datadroid), which no registry serves.
 * It really sends the request with java.net.HttpURLConnection: a GET to the given URL with the
 * parameters URL-encoded (UTF-8) in the query string (parameters whose value is null are left out),
 * the User-Agent header if one was set, and certificate checks unless they were turned off.
 * A 200 answer gives a ConnectionResult with the body and the headers; any other status, or a
 * failure to connect or read, throws ConnectionException. No retries, no caching, no gzip.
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
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class NetworkConnection {

    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final String mUrl;
    private HashMap<String, String> mParameters;
    private boolean mSslValidationEnabled = true;
    private String mUserAgent;

    /**
     * @param context not needed by this stand-in; kept for the callers' signature
     */
    public NetworkConnection(Context context, String url) {
        if (url == null) {
            throw new IllegalArgumentException("url cannot be null");
        }
        mUrl = url;
    }

    public void setParameters(HashMap<String, String> parameters) {
        mParameters = parameters;
    }

    public void setSslValidationEnabled(boolean enabled) {
        mSslValidationEnabled = enabled;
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
            if (!mSslValidationEnabled && connection instanceof HttpsURLConnection) {
                trustEveryone((HttpsURLConnection) connection);
            }

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ConnectionException("HTTP " + status + " from " + mUrl, status);
            }
            String body = readBody(connection.getInputStream(), charsetOf(connection.getContentType()));
            return new ConnectionResult(connection.getHeaderFields(), body);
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
                if (entry.getKey() == null || entry.getValue() == null) {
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

    private static void trustEveryone(HttpsURLConnection connection) throws IOException {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * What the server answered: its headers and its body as text.
     */
    public static final class ConnectionResult {

        public final Map<String, List<String>> headerMap;
        public final String body;

        public ConnectionResult(Map<String, List<String>> headerMap, String body) {
            this.headerMap = headerMap;
            this.body = body;
        }
    }
}
