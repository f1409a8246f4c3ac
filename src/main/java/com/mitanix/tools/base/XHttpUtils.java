/*
 * Blocking HTTP helpers on the Apache HttpClient: a GET returning the body as text, and two POST
 * variants, one form-encoded returning a String and one raw-bytes returning byte[]. Each call
 * creates its own client and shuts its connection manager down in finally, so no connection state
 * is shared between calls. Each request method returns null on a non-200 status or on any
 * exception, after logging the cause, so callers must check for null. Because the calls block,
 * they cannot run on Android's main thread.
 */
package com.mitanix.tools.base;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class XHttpUtils {
    private static final String TAG = XHttpUtils.class.getSimpleName();

    /**
     * Unlike the POST methods, this client uses default parameters, so no timeouts are set here.
     */
    public static String get(String url_Params) {
        HttpGet httpRequest = new HttpGet(url_Params);
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = client.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (ClientProtocolException e) {
            Log.i(TAG, "x/get error1:" + e.getMessage());
        } catch (IOException e) {
            Log.i(TAG, "x/get error2:" + e.getMessage());
        } catch (Exception e) {
            Log.i(TAG, "x/get error3:" + e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }
    /**
     * These wrappers only pick the request_post overload by argument type.
     */
    public static String postList(String uri, List<NameValuePair> params, int connectionTimeout) {
        return request_post(uri, params, connectionTimeout);
    }

    public static byte[] postByteArray(String uri, byte[] entity, int connectionTimeout) {
        return request_post(uri, entity, connectionTimeout);
    }

    public static String request_post(String uri, List<NameValuePair> params, int connectionTimeout) {
        String result = null;
        HttpPost httpRequst = new HttpPost(uri);
        DefaultHttpClient client = null;
        try {
            // The form body is URL-encoded as UTF-8, e.g. the pairs a=1 and b="x y" become
            // a=1&b=x+y.
            httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpParams httpParameters = new BasicHttpParams();
            // connectionTimeout (milliseconds) limits only the connect; reading the response waits
            // at most the fixed 5000 ms socket timeout.
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
            client = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = client.execute(httpRequst);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                byte[] b = EntityUtils.toByteArray(httpEntity);
                // The body bytes are decoded with the platform default charset, not with any
                // charset the server declares.
                result = new String(b);
            } else {
                Log.i(TAG, "error code:" + httpResponse.getStatusLine().getStatusCode());
            }
            // result is still null here when the status was not 200.
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.i(TAG, "error1:" + e.getMessage());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Log.i(TAG, "error2:" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "error3:" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "error4:" + e.getMessage());
        } finally {
            // client is still null if an exception came before it was created, such as an encoding
            // failure, so shutdown is guarded.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * Sends entity as the raw request body without setting a content type, and returns the
     * response bytes undecoded.
     */
    public static byte[] request_post(String uri, byte[] entity, int connectionTimeout) {
        byte[] result = null;
        HttpPost httpRequst = new HttpPost(uri);
        DefaultHttpClient client = null;
        try {
            ByteArrayEntity arrayEntity = new ByteArrayEntity(entity);
            httpRequst.setEntity(arrayEntity);
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
            client = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = client.execute(httpRequst);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                result = EntityUtils.toByteArray(httpEntity);
            } else {
                Log.i(TAG, "error code:" + httpResponse.getStatusLine().getStatusCode());
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.i(TAG, "error1:" + e.getMessage());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Log.i(TAG, "error2:" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "error3:" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "error4:" + e.getMessage());
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * Returns a copy of b without its last byte, e.g. {1,2,3} gives {1,2}. Null input gives null,
     * and an empty array makes new byte[-1] throw, which is logged and leaves null.
     */
    public static byte[] handleByte(byte[] b) {
        byte[] result = null;
        if(b != null) {
            result = null;
            try {
                result = new byte[b.length - 1];
                for(int i=0; i<b.length-1; i++) {
                    result[i] = b[i];
                }
            } catch (Exception e) {
                Log.i(TAG, "error5:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return result;
    }
}
