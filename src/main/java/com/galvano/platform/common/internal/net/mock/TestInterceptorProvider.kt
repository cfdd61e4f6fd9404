/*
 * Supplies a list of OkHttp interceptors that is always empty.
 */
package com.galvano.platform.common.internal.net.mock

import okhttp3.Interceptor

object TestInterceptorProvider {

    /**
     * The getter runs on every read and returns no interceptors.
     */
    val interceptors: List<Interceptor>
        get() = emptyList()

}
