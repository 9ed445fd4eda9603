/*
 * Encrypts bytes or strings with AES in CBC mode through BouncyCastle, using the MD5 digest of the
 * key string as a 16-byte key, so any key text gives AES-128. encryptString chains encrypt,
 * process and encodeBase64 and returns the Base64 text of the result. process streams its input
 * through a padded buffered cipher in 1024-byte chunks. Each call builds a fresh cipher, so an
 * instance holds only the key string.
 */
package com.l99.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;

public class AesCipher {

    private final String KEY;
    private final String charset = "UTF-8";

    public AesCipher(String key) {
        this.KEY = key;
    }

    public byte[] encodeBase64(byte[] input) {
        return Base64.encode(input);
    }

    public byte[] encrypt(byte[] plain) throws Exception {
        return this.process(true, plain);
    }

    public String encryptString(String plain) {
        if (plain == null)
            return null;

        String s;

        try {
            byte[] encrypt = this.encrypt(plain.getBytes(charset));
            byte[] base64String = this.encodeBase64(encrypt);
            s = new String(base64String, charset);
        } catch (Exception e) {
            // Any failure, such as a charset or cipher error, becomes a null result, the same
            // value a null input returns.
            s = null;
        }

        return s;
    }

    private byte[] process(boolean mode, byte[] input) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        md5.update(KEY.getBytes(charset));
        byte[] keyBytes = md5.digest();

        // PaddedBufferedBlockCipher defaults to PKCS7 padding, so encrypted output is a multiple
        // of 16 bytes and grows by a whole block when the input is already aligned.
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
                new CBCBlockCipher(new AESFastEngine()));
        cipher.init(mode, new KeyParameter(keyBytes));

        int bytesRead;

        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(input);
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        // Sized with getOutputSize for one full chunk so each processBytes output fits; doFinal
        // reuses the same array for the last block.
        byte[] cache = new byte[cipher.getOutputSize(buffer.length)];

        // Empty input reads -1 at once, so only doFinal runs; when encrypting it emits one 16-byte
        // block of padding.
        while ((bytesRead = byteInputStream.read(buffer)) > -1) {
            int count = cipher.processBytes(buffer, 0, bytesRead, cache, 0);
            if (count > 0) {
                byteOutputStream.write(cache, 0, count);
            }
        }

        int count = cipher.doFinal(cache, 0);
        if (count > 0) {
            byteOutputStream.write(cache, 0, count);
        }

        return byteOutputStream.toByteArray();
    }

}
