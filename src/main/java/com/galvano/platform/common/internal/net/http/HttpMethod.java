/*
 * The verbs JoypleHttpRequest supports: GET puts the parameters in the query, POST in the body.
 */
package com.galvano.platform.common.internal.net.http;

public enum HttpMethod {
    GET,
    POST
}
