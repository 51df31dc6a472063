/*
 * Turns strings into Base64 text of their AES/CBC/PKCS7 ciphertext and back, using one fixed key
 * and one fixed IV. Because encrypt and decrypt build identical key and IV values, a value
 * produced by encrypt round-trips through decrypt. Failures never throw to the caller: decrypt
 * hands back its input unchanged, and encrypt returns an empty string.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {

  /**
   * 密钥
   */
  private static final byte[] KEY = "PLACEHOLDER_KEY_".getBytes();

  /**
   * Raw AES decryption of already Base64-decoded bytes. Padding is stripped by doFinal; a wrong
   * key or corrupt data surfaces as a checked exception for decrypt to catch.
   */
  private static byte[] decryptBytes(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    SecretKeySpec sk = new SecretKeySpec(KEY, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
    // Must match the IV in encrypt byte for byte, or CBC decryption corrupts the first block and
    // padding checks fail.
    IvParameterSpec iv = new IvParameterSpec("PLACEHOLDER_IV__".getBytes());
    cipher.init(Cipher.DECRYPT_MODE, sk, iv);
    return cipher.doFinal(bytes);
  }

  /**
   * Null or empty input is returned as is. Invalid Base64 or a failed decryption is logged, and
   * the original string is returned, so callers cannot tell unencrypted text apart from failed
   * decryption.
   */
  public static String decrypt(String str) {
    if (TextUtils.isEmpty(str)) {
      return str;
    }
    try {
      final byte[] bytesWhichToDecrypt = Base64.decode(str, Base64.DEFAULT);
      byte[] decryptedBytes = decryptBytes(bytesWhichToDecrypt);
      // Decodes the plaintext bytes with the platform default charset, mirroring the getBytes call
      // in encrypt.
      return new String(decryptedBytes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return str;
  }

  /**
   * A null argument makes str.getBytes throw inside the try, so it yields an empty string rather
   * than an exception.
   */
  public static String encrypt(String str) {
    try {
      SecretKeySpec sk = new SecretKeySpec(KEY, "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
      IvParameterSpec iv = new IvParameterSpec("PLACEHOLDER_IV__".getBytes());
      cipher.init(Cipher.ENCRYPT_MODE, sk, iv);
      byte[] encryptedBytes = cipher.doFinal(str.getBytes());
      // Base64.DEFAULT inserts line breaks into long output; decrypt's Base64.DEFAULT decoding
      // accepts them.
      return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

}
