/*
 * The one body format that can be named: JoypleHttpRequest sends a JSON body only when this is
 * set, else a form.
 */
package com.galvano.platform.common.internal.net.http;

public enum HttpContentType {
    JSON
}
