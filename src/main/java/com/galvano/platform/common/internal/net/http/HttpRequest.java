/*
 * Holds the header map and request type that a subclass hands to init, and builds the
 * Authorization header from game info and session tokens whenever the headers are read. Subclasses
 * supply the method, URL and body. init must run before getHeader, because getHeader writes into
 * the map that init stored. The map belongs to the caller and is changed in place: init adds
 * Device-Info, and each getHeader call adds or replaces Authorization.
 */
package com.galvano.platform.common.internal.net.http;

import com.galvano.platform.account.JoypleSession;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * HTTP Request 에 사용되는 파라미터들을 정의한다.
 */
public abstract class HttpRequest {

    public static final String AUTHORIZATION_HEADER_KEY = "Authorization";
    private static final String AUTHORIZATION_TYPE = "Bearer";
    private static final String DEVICE_HEADER_KEY = "Device-Info";

    private Map<String, String> mHeader;

    private HttpRequestType mRequestType;

    /**
     * HTTP Request 에 필요한 파라미터들을 초기화 메소드
     * @param header
     * @param requestType
     */
    protected void init(final Map<String, String> header, final HttpRequestType requestType) {
        // The map is stored by reference, not copied, so it must be mutable; the put below and the
        // one in getHeader both change the caller's map.
        this.mHeader = header;
        this.mRequestType = requestType;

        String deviceInfo = DeviceUtilsManager.GetInstance().getEntireDeviceInfo();
        mHeader.put(DEVICE_HEADER_KEY, deviceInfo);
    }

    public abstract HttpMethod getMethod();

    public abstract String getUrl() throws UnsupportedEncodingException;

    /**
     * Header 설정 OAuth Token 에 따라서 Header 변경
     * @param values
     * @return
     */
    public static String createAuthorizationHeaderValues(String... values) {
        // A null array only arises when a caller passes null explicitly; null elements are handled
        // in the loop instead.
        if (values == null) {
            throw new RuntimeException("Authorization Header values is NULL.");
        }

        final StringBuilder authHeaderBuilder = new StringBuilder();
        authHeaderBuilder.append(AUTHORIZATION_TYPE);
        authHeaderBuilder.append(" ");
        // Joins the values with ':' after "Bearer ", so ("s","a","","") gives "Bearer s:a::", and
        // a null element becomes an empty slot.
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            if (value == null) {
                value = "";
            }

            authHeaderBuilder.append(value);

            if (i < values.length - 1) {
                authHeaderBuilder.append(":");
            }
        }

        return authHeaderBuilder.toString();
    }

    public Map<String, String> getHeader() {
        // NONE adds no Authorization entry, though one already in the map is left in place.
        if (mRequestType == HttpRequestType.NONE) {
            return mHeader;
        }

        String[] values;
        if (mRequestType == HttpRequestType.AUTHORIZATION) {
            // All three non-NONE branches send four slots with the client secret first;
            // AUTHORIZATION adds access and refresh tokens, API only the access token, and any
            // other type only the secret.
            values = new String[] {
                    JoypleGameInfoManager.GetInstance().getClientSecret(),
                    JoypleSession.getInstance().getAccessToken(),
                    JoypleSession.getInstance().getRefreshToken(),
                    ""
            };
        } else if (mRequestType == HttpRequestType.API) {
            values = new String[] {
                    JoypleGameInfoManager.GetInstance().getClientSecret(),
                    JoypleSession.getInstance().getAccessToken(),
                    "",
                    ""
            };
        } else {
            values = new String[] {
                    JoypleGameInfoManager.GetInstance().getClientSecret(),
                    "",
                    "",
                    ""
            };
        }

        // Recomputed on each call so current session tokens are used; put replaces any earlier
        // value.
        String headerValues = createAuthorizationHeaderValues(values);
        mHeader.put(AUTHORIZATION_HEADER_KEY, headerValues);
        return mHeader;
    }

    public HttpRequestType getRequestType() {
        return mRequestType;
    }

    public abstract RequestBody getRequestBody();
    public abstract String getRequestBodyStr();

}
