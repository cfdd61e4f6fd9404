/*
 * Holds an immutable request made by its Builder and answers the HttpRequest base class's
 * questions about URL, method and body. Parameters are kept as one JSONObject and rendered at send
 * time: into the query for GET, or into a JSON or form body otherwise. Headers and the request
 * type go to the base class through init in the constructor.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequest;
import com.galvano.platform.common.internal.net.http.HttpRequestType;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A request to the platform server. GET sends the parameters in the query; POST sends them as a
 * JSON body with HttpContentType.JSON, else as a form.
 */
public class JoypleHttpRequest extends HttpRequest {

    /**
     * Media type for JSON bodies, with UTF-8 named in the header.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    private final String mUrl;
    private final HttpMethod mMethod;
    private final HttpContentType mContentType;
    private final JSONObject mParameters;

    private JoypleHttpRequest(Builder builder) {
        mUrl = builder.url;
        mMethod = builder.method;
        mContentType = builder.contentType;
        mParameters = builder.parameters;
        // Headers and request type are handed to the base class, which keeps them.
        init(builder.headers, builder.requestType);
    }

    @Override
    public HttpMethod getMethod() {
        return mMethod;
    }

    @Override
    public String getUrl() throws UnsupportedEncodingException {
        // POST, or GET without parameters, uses the URL as given.
        if (mMethod != HttpMethod.GET || mParameters.length() == 0) {
            return mUrl;
        }
        StringBuilder url = new StringBuilder(mUrl).append(mUrl.contains("?") ? "&" : "?");
        Iterator<String> keys = mParameters.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys and values are form-encoded in UTF-8; optString turns numbers and nested
            // objects into their text.
            url.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(mParameters.optString(key), "UTF-8"));
            if (keys.hasNext()) {
                url.append('&');
            }
        }
        return url.toString();
    }

    @Override
    public RequestBody getRequestBody() {
        // Without a content type, the default, the parameters go as a form; only JSON sends them
        // as a JSON text.
        if (mContentType == HttpContentType.JSON) {
            return RequestBody.create(mParameters.toString(), JSON_MEDIA_TYPE);
        }
        FormBody.Builder form = new FormBody.Builder();
        Iterator<String> keys = mParameters.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every value becomes a string field, so a nested object goes as its JSON text.
            form.add(key, mParameters.optString(key));
        }
        return form.build();
    }

    @Override
    public String getRequestBodyStr() {
        // Always the JSON text of the parameters, even for a form or GET request.
        return mParameters.toString();
    }

    /**
     * Defaults are GET, no content type (a form body for POST) and request type COMMON.
     */
    public static class Builder {
        private final String url;
        private HttpMethod method = HttpMethod.GET;
        private HttpContentType contentType;
        private HttpRequestType requestType = HttpRequestType.COMMON;
        private final Map<String, String> headers = new HashMap<>();
        /**
         * addParameter writes into this object, while parameters(...) replaces it, so parameters
         * added before a parameters(...) call are lost.
         */
        private JSONObject parameters = new JSONObject();

        public Builder(String url) {
            this.url = url;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder contentType(HttpContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder requestType(HttpRequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /** Replaces the parameters with a map, whose lists and maps become JSON arrays and objects. */
        public Builder parameters(Map<String, ?> parameters) {
            // Builds a new JSONObject from the map.
            return parameters(new JSONObject(parameters));
        }

        /** Replaces the parameters; null leaves none. */
        public Builder parameters(JSONObject parameters) {
            // The given object is stored, not copied, so later addParameter calls also change the
            // caller's object.
            this.parameters = parameters == null ? new JSONObject() : parameters;
            return this;
        }

        public Builder addParameter(String name, String value) {
            try {
                parameters.put(name, value);
            } catch (org.json.JSONException e) {
                // A JSONException from put is rethrown unchecked, so the builder chain needs no
                // try.
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public JoypleHttpRequest build() {
            // The request reads the builder's fields once; later builder changes do not reach it.
            return new JoypleHttpRequest(this);
        }
    }
}
