package com.galvano.platform.account.exception

import org.json.JSONObject

/** A failed step of an SDK job, carrying the error result's code, message and data. */
class JoypleException(val errorCode: Int, val errorMessage: String, val errorData: JSONObject? = null) : Exception(errorMessage)
