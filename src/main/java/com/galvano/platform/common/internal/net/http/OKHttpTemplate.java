/*
 * Runs one HttpRequest synchronously over a shared OkHttp client and returns the response body as
 * a string. The first constructor call builds the static client with HTTP/1.1 only and 120-second
 * connect and read timeouts; on API 24 and above it also adds test interceptors. Later instances
 * reuse that client. getResponse copies the request's URL and headers into an OkHttp request,
 * attaches a body for POST, and executes it. It logs both sides at DEBUG level with the
 * Authorization value masked, and throws OkHttpException for a code outside 2xx.
 */
package com.galvano.platform.common.internal.net.http;

import android.os.Build;

import com.galvano.platform.common.internal.net.mock.TestInterceptorProvider;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class OKHttpTemplate {

    private static OkHttpClient sClient;

    private final HttpRequest mJoypleHttpRequest;

    public OKHttpTemplate(HttpRequest joypleHttpRequest) {
        // Only the first construction builds the client, so its settings cannot vary per request.
        if (sClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
            builder.connectTimeout(120L, TimeUnit.SECONDS);
            builder.readTimeout(120L, TimeUnit.SECONDS);
            // Iterable.forEach needs API 24; below that no test interceptors are added.
            if (Build.VERSION.SDK_INT >= 24) {
                TestInterceptorProvider.INSTANCE.getInterceptors().forEach(builder::addInterceptor);
            }
            sClient = builder.build();
        }
        mJoypleHttpRequest = joypleHttpRequest;
    }


    private String getArrangeHeaders(final Headers headers) {
        final StringBuilder headerStrBuilder = new StringBuilder();
        // Emits one "name:value" line per header, e.g. "Authorization:****\n" for the token
        // header, which is matched case-insensitively.
        for (int idx = 0; idx < headers.size(); idx++) {
            String name = headers.name(idx);
            headerStrBuilder.append(name);
            headerStrBuilder.append(":");
            // 인증 정보는 로그에 남기지 않는다.
            headerStrBuilder.append(HttpRequest.AUTHORIZATION_HEADER_KEY.equalsIgnoreCase(name) ? "****" : headers.value(idx));
            headerStrBuilder.append("\n");
        }

        return headerStrBuilder.toString();
    }

    /**
     * Header 정보를 JSON 값을 읽고 사용자에게 정해진 포맷으로 보여준다.
     *
     * @param response
     */
    private void httpLog(final Response response, final String responseBody) {
        // Nothing is logged unless the level is exactly DEBUG.
        if (JoypleLogger.getLogLevel() != LogLevel.DEBUG) {
            return;
        }
        final Request request = response.request();
        JoypleLogger.i("------------------------- HTTP Request -------------------------------------------------------");
        JoypleLogger.i("URL: %s", request.url());
        JoypleLogger.i("Method: %s", request.method());
        JoypleLogger.i("[Headers]\n%s", getArrangeHeaders(request.headers()));
        // The body text comes from the HttpRequest's own string form, not from the OkHttp request.
        JoypleLogger.i("[RequestBody]\n%s", mJoypleHttpRequest.getRequestBodyStr());

        JoypleLogger.i("----------------------------------------------------------------------------------------------");

        JoypleLogger.i("------------------------- HTTP Response ------------------------------------------------------");
        JoypleLogger.i("responseCode: %d", response.code());

        JoypleLogger.i("[Headers]\n%s", getArrangeHeaders(response.headers()));

        // A body that parses as a JSON object is pretty-printed with a 4-space indent; arrays,
        // plain text or an empty body fall back to the raw string.
        try {
            JSONObject resJson = new JSONObject(responseBody);
            JoypleLogger.i("[ResponseBody]\n" + resJson.toString(4));
            JoypleLogger.i("----------------------------------------------------------------------------------------------");
        } catch (Exception e) {
            JoypleLogger.i("[ResponseBody]\n%s", responseBody);
            JoypleLogger.i("----------------------------------------------------------------------------------------------");
        }
    }

    private Request.Builder getOKHttpReqsutBuilder() throws IOException {
        final Request.Builder builder = new Request.Builder()
                .url(mJoypleHttpRequest.getUrl());

        // Header 설정
        Map<String, String> header = mJoypleHttpRequest.getHeader();
        // A null header value fails fast with NullPointerException before any network call.
        for (String key : header.keySet()) {
            String value = header.get(key);
            Objects.requireNonNull(value);
            builder.addHeader(key, value);
        }
        return builder;
    }

    public String getResponse() throws IOException, OkHttpException {
        Request.Builder requestBuilder = getOKHttpReqsutBuilder();
        // Only POST gets a body; every other method value is sent as the builder's default GET,
        // and getRequestBody is not called.
        if (mJoypleHttpRequest.getMethod() == HttpMethod.POST) {
            requestBuilder.post(mJoypleHttpRequest.getRequestBody());
        }
        
        // try-with-resources closes the response; the body is read fully inside, since it can be
        // consumed only once.
        try (Response response = sClient.newCall(requestBuilder.build()).execute()) {
            String responseStr = "";
            if (response.body() != null) {
                responseStr = response.body().string();
            }
            httpLog(response, responseStr);

            // The body is read and logged before the status check, so error responses still carry
            // their text in the exception.
            if (!response.isSuccessful()) {
                throw new OkHttpException(response.code(), response.message(), responseStr);
            }
            return responseStr;
        }
    }

}
