/*
 * Holds a login session: its tokens and lifetime, plus the user id, name and account type read
 * from the access token's JWT claims. A session is built from a JSON object, from a TokenData, or
 * from each entry of a JSON array of updates. It passes between Android components as a Parcelable
 * and is written to JSON text by serialize.
 */
package vn.telvazo.gamesdk.models

import android.os.Parcel
import android.os.Parcelable
import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jwts
import org.json.JSONException
import org.json.JSONObject

class GoPlaySession() : Parcelable {
    var accessToken: String? = null
    var refreshToken: String? = null
    var expires_in: Int = 0
    var userId: Long = 0
    var userName: String? = null
    var accountType: Int = 0

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in the same
     * order, so adding or reordering a field means changing both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessToken)
        dest.writeString(refreshToken)
        dest.writeInt(expires_in)
        dest.writeLong(userId)
        dest.writeString(userName)
        dest.writeInt(accountType)
    }

    protected constructor(`in`: Parcel) : this() {
        accessToken = `in`.readString()
        refreshToken = `in`.readString()
        expires_in = `in`.readInt()
        userId = `in`.readLong()
        userName = `in`.readString()
        accountType = `in`.readInt()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoPlaySession> = object : Parcelable.Creator<GoPlaySession> {
            override fun createFromParcel(input: Parcel): GoPlaySession {
                return GoPlaySession(input)
            }

            override fun newArray(size: Int): Array<GoPlaySession?> {
                return arrayOfNulls<GoPlaySession>(size)
            }
        }

        /**
         * Cuts the token after its second '.', dropping the signature part.
         */
        private fun removeSign(token: String?): String? {
            if (token == null) return null
            // For a token a.b.c, index is 1 and index2 is 3, giving a.b. with the trailing dot
            // kept; a token with fewer than two dots is returned unchanged.
            val index = token.indexOf('.')
            val index2 = token.indexOf('.', index + 1)
            if (index2 > 0) {
                return token.substring(0, index2 + 1)
            }
            return token
        }

        /**
         * Reads access_token, refresh_token and expires_in, then fills the user fields from the
         * claims. A JSONException still returns the session with the fields read so far, while
         * exceptions from JWT parsing are not caught here.
         */
        @JvmStatic
        fun deserialize(data: JSONObject): GoPlaySession? {
            var retSession: GoPlaySession? = null
            try {
                data.toString()
                retSession = GoPlaySession()
                retSession.accessToken = data.getString("access_token")
                retSession.refreshToken = data.getString("refresh_token")
                retSession.expires_in = data.getInt("expires_in")
                val token = removeSign(retSession.accessToken)
                // parseClaimsJwt reads an unsigned token, which is why removeSign strips the
                // signature and keeps the trailing dot before this call.
                val claims: Claims = Jwts.parserBuilder().build().parseClaimsJwt(token).body as Claims
                claims.toString()
                // uid and aty are read as any Number and then narrowed, so a missing claim gives
                // 0.
                retSession.userId = claims.get("uid", Number::class.java)?.toLong() ?: 0L
                retSession.userName = claims.get("name", String::class.java)
                retSession.accountType = claims.get("aty", Number::class.java)?.toInt() ?: 0
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return retSession
        }

        /**
         * Follows the same steps as the JSON overload with fields taken from a TokenData, but it
         * has no JvmStatic and catches every exception type.
         */
        fun deserialize(data: TokenData): GoPlaySession? {
            var retSession: GoPlaySession? = null
            try {
                data.toString()
                retSession = GoPlaySession()
                retSession.accessToken = data.accessToken
                retSession.refreshToken = data.refreshToken
                retSession.expires_in = data.expiresIn
                val token = removeSign(retSession.accessToken)
                val claims: Claims = Jwts.parserBuilder().build().parseClaimsJwt(token).body as Claims
                claims.toString()
                retSession.userId = claims.get("uid", Number::class.java)?.toLong()
                    ?: 0L
                retSession.userName = claims.get("name", String::class.java)
                retSession.accountType = claims.get("aty", Number::class.java)?.toInt()
                    ?: 0
            } catch (e: Exception) {
                // An unreadable or expired token gives no session.
                e.printStackTrace()
                retSession = null
            }
            return retSession
        }

        @JvmStatic
        fun getListSession(json: JSONObject): List<GoPlaySession> {
            val lstSession: MutableList<GoPlaySession> = ArrayList<GoPlaySession>()
            try {
                val array = json.getJSONArray("update")
                val length = array.length()
                for (i in 0 until length) {
                    val jso = array.getJSONObject(i)
                    val session = deserialize(jso)
                    if (session != null)
                        lstSession.add(session)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return lstSession
        }

        @JvmStatic
        fun serialize(user: GoPlaySession): String {
            val json = JSONObject()
            try {
                json.put("accessToken", user.accessToken)
                json.put("refreshToken", user.refreshToken)
                json.put("expires_in", user.expires_in)
                json.put("userName", user.userName)
                json.put("userId", user.userId)
                json.put("accountType", user.accountType)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json.toString()
        }
    }
}
