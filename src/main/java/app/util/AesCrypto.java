/*
 * Encrypts a string with AES/CBC/PKCS7 and returns Base64 text. The key and the IV both come from
 * the string that Verify.e returns for the application: the key is its first 16 characters and the
 * IV its last 16. Any exception, such as that string being under 16 characters, makes encrypt
 * return an empty string.
 */
package app.util;

import android.util.Base64;

import com.drasatro.moji.app.MoJiApplication;
import com.haibin.verify.Verify;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {
    public static String encrypt(String content) {
        try {
            SecretKeySpec key = new SecretKeySpec(getKey(Verify.e(MoJiApplication.getInstance())).getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(1, key, new IvParameterSpec(getIv(Verify.e(MoJiApplication.getInstance())).getBytes()));
            return Base64.encodeToString(cipher.doFinal(content.getBytes()), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getIv(String appKey) {
        return appKey.substring(appKey.length() - 16);
    }

    private static String getKey(String appKey) {
        return appKey.substring(0, 16);
    }
}
