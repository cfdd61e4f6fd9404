/*
 * Empty abstract base type with no members or behavior.
 */
package com.galvano.platform.common.internal.net.http;

public abstract class HttpBase {
}
