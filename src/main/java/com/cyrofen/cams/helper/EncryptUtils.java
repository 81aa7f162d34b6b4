/*
 * RSA-encrypts text with a public key built from a hex modulus and a fixed exponent, returning the
 * result as lowercase hex.
 */
package com.cyrofen.cams.helper;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class EncryptUtils {

    /**
     * 用服务器的模数（十六进制，公钥指数 65537）RSA 加密，结果为十六进制
     */
    public static String rsaEncryptByHex(String data, String modulusHex) {
        try {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16), BigInteger.valueOf(65537));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The text is encoded as UTF-8 and must fit in one PKCS#1 block, which holds at most
            // the key length in bytes minus 11.
            byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Formatting a byte with %02x gives its unsigned value, so -1 becomes ff; a
                // 128-byte result gives 256 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a malformed modulus, comes back as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
