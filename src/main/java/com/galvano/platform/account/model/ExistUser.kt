package com.galvano.platform.account.model

import org.json.JSONObject

/** Whether this device's player already has an account for this game: {"game_exists": 1, "joyple_exists": 1}. */
class ExistUser(private val json: JSONObject?) {
    /** Known to Joyple and to this game, so the player picks the login rather than playing as a new guest. */
    fun IsExistUserAll() = json?.optInt("game_exists") == 1 && json.optInt("joyple_exists") == 1
}
