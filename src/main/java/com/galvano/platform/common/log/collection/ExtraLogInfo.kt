package com.galvano.platform.common.log.collection

/** One more key and value that an error log carries. */
class ExtraLogInfo(val key: String, val value: String)
