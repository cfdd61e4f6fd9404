package vn.telvazo.gamesdk.models

import com.google.gson.annotations.SerializedName

/** The tokens a login answers with. */
data class TokenData(
    @SerializedName("access_token") val accessToken: String?,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("expires_in") val expiresIn: Int
)
