/*
 * Encrypts and decrypts byte arrays with AES under one built-in key. Both directions go through
 * crypt, which turns any GeneralSecurityException into a CryptException.
 */
package com.jalralor.libs.network;

import com.jalralor.libs.network.exception.CryptException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request bodies and decrypts replies: plain AES with the protocol's key.
 */
public class AESCoder {
    /**
     * PKCS5 padding pads to whole 16-byte blocks, so 20 bytes encrypt to 32 and 16 bytes to 32.
     * Decrypt input that is not a block multiple, or has bad padding, fails.
     */
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = "jalralor.snacks!".getBytes();

    public static byte[] encrypt(byte[] data) throws IOException {
        return crypt(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) throws IOException {
        return crypt(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] crypt(int mode, byte[] data) throws IOException {
        try {
            // A new Cipher on each call, since a Cipher instance isn't thread-safe.
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptException(e);
        }
    }
}
