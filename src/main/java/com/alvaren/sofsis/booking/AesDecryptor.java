/*
 * Decrypts hex-encoded AES ciphertext in CBC mode, using an IV and key obtained from
 * SettingsAccessor when the object is built. The constructor prepares the key, IV and cipher once.
 * Each decrypt call re-initialises the cipher and converts its input with hexToBytes.
 */
package com.alvaren.sofsis.booking;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    private String iv = SettingsAccessor.getConfigLowerA();
    private String keyText = SettingsAccessor.getConfigLowerB();
    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;
    private Cipher cipher;
    public AesDecryptor() {
        // getBytes uses the platform default charset. AES needs the resulting key to be 16, 24 or
        // 32 bytes and the IV to be 16 bytes.
        ivSpec = new IvParameterSpec(iv.getBytes());
        keySpec = new SecretKeySpec(keyText.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns each pair of hex digits into one byte; for example, "0aff" gives {10, -1}. Null or
     * input shorter than two characters gives null, and an odd last digit is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = null;
        if(hex != null && hex.length()>=2)
        {
            bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        }
        return bytes;
    }
    public byte[] decrypt(String cipherHex) throws Exception {
        if(cipherHex == null || cipherHex.length() == 0) throw new Exception("Empty string");
        try {
            // With NoPadding, the input must be a whole number of 16-byte blocks (32 hex digits
            // each). The output keeps any padding bytes the sender added.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(hexToBytes(cipherHex));
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }
}
