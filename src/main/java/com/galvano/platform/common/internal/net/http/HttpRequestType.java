/*
 * The kind of request that JoypleHttpRequest hands to its base class with the headers; its Builder
 * defaults to COMMON.
 */
package com.galvano.platform.common.internal.net.http;

public enum HttpRequestType {
    NONE,
    AUTHORIZATION,
    API,
    COMMON
}
