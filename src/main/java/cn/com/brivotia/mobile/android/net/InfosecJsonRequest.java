/*
 * A Volley request that decodes the response bytes with the charset named in the headers and
 * parses them as one JSONObject. It passes that object to the listener, and getParams returns the
 * map given to the constructor.
 */
package cn.com.brivotia.mobile.android.net;

import cn.com.brivotia.volley.NetworkResponse;
import cn.com.brivotia.volley.ParseError;
import cn.com.brivotia.volley.Request;
import cn.com.brivotia.volley.Response;
import cn.com.brivotia.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改编码方式
 * Modified Encoding Methods
 */

public class InfosecJsonRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;
    private Map<String,String> params;

    public  InfosecJsonRequest(int method, String url, Map<String,String> params,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    protected void deliverJsonResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        deliverJsonResponse(response);
    }

    /**
     * Returns the map exactly as passed in, which may be null.
     */
    protected Map<String, String> getParams()
    {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache headers are parsed from the same response so Volley can cache the parsed
            // object.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both a bad charset and invalid JSON become a ParseError, so the error listener gets
            // them instead of the listener.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
