/*
 * Signs script data as short-lived HS256 JWTs using a client id and secret held in this object and
 * replaced through updateKeys. It builds the same claims as CocosCreatorService.sign but reads its
 * own fields rather than the GoPlaySDK instance. Keys therefore have to be given to whichever of
 * the two objects is asked to sign.
 */
package vn.telvazo.gamesdk.service

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

import java.nio.charset.Charset

import javax.crypto.spec.SecretKeySpec


import org.json.JSONException

object JwtService {
    private var clientSecret: String = "YOUR_CLIENT_SECRET"
    private var clientId: String = "YOUR_CLIENT_ID"

    @JvmStatic
    fun updateKeys(clientIdStr: String, clientSecretStr: String) {
        clientSecret = clientSecretStr
        clientId = clientIdStr
    }

    @JvmStatic
    fun sign(dataJson: String): String {
        // Same token layout as CocosCreatorService.sign: the id is the time in milliseconds, and
        // exp is nbf plus 60 seconds.
        val str = System.currentTimeMillis()
        return try {
            val signatureAlgorithm = SignatureAlgorithm.HS256
            val secretStr = clientSecret
            val key = SecretKeySpec(secretStr.toByteArray(Charset.forName("UTF-8")), signatureAlgorithm.jcaName)
            Jwts.builder()
                .setId(str.toString())
                .setIssuer(clientId)
                .claim("nbf", str / 1000)
                .claim("exp", str / 1000 + 60)
                .claim("sid", 0)
                .claim("jdt", dataJson)
                .signWith(key, signatureAlgorithm)
                .compact()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic fun showMessage(message: String) {
    }
}
