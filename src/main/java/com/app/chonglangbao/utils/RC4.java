/*
 * Runs an RC4 stream over bytes with a fixed key. encrypt serializes a JSON object to UTF-8 first,
 * and decrypt runs the same keystream over raw bytes, because XOR with the same stream undoes
 * itself.
 */
package com.app.chonglangbao.utils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * RC4 加解密，用于与服务器通讯
 */
public class RC4 {
    private final byte[] key;

    public RC4(byte[] key) {
        this.key = key;
    }

    public byte[] encrypt(JSONObject json) {
        return crypt(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public byte[] decrypt(byte[] data) {
        return crypt(data);
    }

    private byte[] crypt(byte[] data) {
        // The state table is rebuilt from the key on every call, so each message starts the
        // keystream from its beginning and calls share no state. An empty key throws
        // ArithmeticException at i % key.length.
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
