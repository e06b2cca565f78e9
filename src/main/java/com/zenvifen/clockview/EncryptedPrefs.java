/*
 * Stores string values as Base64 text of a random IV followed by AES-CBC cipher text, under either
 * the entry name or its HMAC. The constructor derives one key from the password, and put and
 * getString both go through storedName. A value can therefore be read back only with the same
 * password and the same encryptKeys setting used to write it.
 */
package com.zenvifen.clockview;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferences whose values are stored encrypted (AES) with a key made from the given password,
 * and, when encryptKeys is set, whose entry names are stored hashed with it too.<br>
 * 주어진 암호로 만든 키로 값을 암호화(AES)해서 저장하는 설정. encryptKeys 이면 항목 이름도 해시로 저장한다.<br>
 * <br>
 */

class EncryptedPrefs {
    // The preferences file that holds the encrypted entries
    // 암호화된 항목을 담는 설정 파일
    final SharedPreferences prefs;
    // AES key from the password
    // 암호로부터 만든 AES 키
    final SecretKeySpec secretKey;
    // Whether the entry names are hashed as well
    // 항목 이름도 해시할지 여부
    final boolean encryptKeys;

    EncryptedPrefs(Context context, String name, String password, boolean encryptKeys) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            // SHA-256 gives 32 bytes, so the key is AES-256; the same password always gives the
            // same key.
            byte[] keyBytes = MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(StandardCharsets.UTF_8));
            secretKey = new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // The stored name of an entry: the name itself, or its keyed hash
    // 항목의 저장 이름: 이름 그대로, 또는 키로 만든 해시
    String storedName(String key) {
        if (!encryptKeys) return key;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            // The HMAC of a name is the same on every call, so put and getString meet at one
            // stored name without the plain name being kept.
            return Base64.encodeToString(mac.doFinal(key.getBytes(StandardCharsets.UTF_8)),
                    Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Store value under key, encrypted with a fresh IV (stored in front of the cipher text).<br>
     * 값을 새 IV로 암호화해서 저장한다(IV는 암호문 앞에 저장).<br>
     */
    void put(String key, String value) {
        try {
            // 16 bytes is the AES block size and the IV length CBC needs; a new IV each time makes
            // equal values store as different text.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] stored = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(sealed, 0, stored, iv.length, sealed.length);
            // commit writes synchronously, before put returns.
            prefs.edit().putString(storedName(key),
                    Base64.encodeToString(stored, Base64.NO_WRAP)).commit();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Read the value stored under key; null when there is none or it does not decrypt with this key.<br>
     * 저장된 값을 읽는다. 없거나 이 키로 복호화되지 않으면 null.<br>
     */
    String getString(String key) {
        String stored = prefs.getString(storedName(key), null);
        if (stored == null) return null;
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the IV and the rest is the cipher text, as put laid them out.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

} // end of EncryptedPrefs class
