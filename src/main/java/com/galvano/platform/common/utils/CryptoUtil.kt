/*
 * Encrypts and decrypts strings with AES in CBC mode, building a fresh cipher for every call from
 * a CryptoInfo's key and IV bytes.
 */
package com.galvano.platform.common.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The AES key and IV that user ids travel under between the SDK and its servers. */
class CryptoInfo(val key: String, val iv: String)

/** AES/CBC/PKCS5 with a [CryptoInfo], Base64 on the wire. */
object CryptoUtil {
    private fun cipher(mode: Int, info: CryptoInfo): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        // The key's bytes must number 16, 24 or 32 and the IV's 16, or init throws.
        init(mode, SecretKeySpec(info.key.toByteArray(), "AES"), IvParameterSpec(info.iv.toByteArray()))
    }

    /**
     * Encryption has no catch, so a bad key or IV length throws to the caller.
     */
    @JvmStatic
    fun AesEncryptWithCryptoInfo(plain: String, info: CryptoInfo): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, info).doFinal(plain.toByteArray()), Base64.NO_WRAP)

    /** The plain text, or null when the text is not one that this key encrypted. */
    @JvmStatic
    fun AesDecryptWithCryptoInfo(encrypted: String, info: CryptoInfo): String? = try {
        // Any failure, whether bad Base64, a wrong key or bad padding, ends in the catch and
        // returns null instead of throwing.
        String(cipher(Cipher.DECRYPT_MODE, info).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)))
    } catch (e: Exception) {
        null
    }
}
