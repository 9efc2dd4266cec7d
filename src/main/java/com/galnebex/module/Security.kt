/*
 * Encrypts UTF-8 text to upper-case hex with DES in ECB mode and PKCS5 padding, and decrypts it
 * back. Both directions get their Cipher from cipher().
 */
package com.galnebex.module

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * DES 加解密, the cipher text written as hex. The key's first 8 bytes are used (zero-padded when
 * shorter).
 */
class Security {

    fun EncryStrHex(plain: String, key: String): String =
            cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.toByteArray(Charsets.UTF_8))
                    .joinToString("") { "%02X".format(it) }

    fun DecryStrHex(hex: String, key: String): String {
        // Each pair of hex digits becomes one byte, e.g. "0AFF" gives 10 and -1.
        val bytes = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        return String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), Charsets.UTF_8)
    }

    private fun cipher(mode: Int, key: String): Cipher {
        val secretKey = SecretKeyFactory.getInstance("DES")
                .generateSecret(DESKeySpec(key.toByteArray(Charsets.UTF_8).copyOf(8)))
        return Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(mode, secretKey) }
    }
}
