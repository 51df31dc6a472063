package com.haibin.verify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Stand-in for the com.haibin.verify.Verify library (not served here): digests of the app's
 * signing certificate, reported to the server as md5 (a), sha1 (b), sign (c), hash (d) and at (e).
 * When the package has no signature (as under Robolectric) the package name is digested instead.
 */
public final class Verify {
    /** MD5 of the signature, uppercase hex. */
    public static String a(Context context) {
        return digest(context, "MD5");
    }

    /** SHA-1 of the signature, uppercase hex. */
    public static String b(Context context) {
        return digest(context, "SHA-1");
    }

    /** SHA-256 of the signature, uppercase hex. */
    public static String c(Context context) {
        return digest(context, "SHA-256");
    }

    /** Hash code of the signature bytes, in hex. */
    public static String d(Context context) {
        return Integer.toHexString(Arrays.hashCode(signatureBytes(context))).toUpperCase();
    }

    /** SHA-512 of the signature, uppercase hex (128 characters). */
    public static String e(Context context) {
        return digest(context, "SHA-512");
    }

    private static byte[] signatureBytes(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                return signatures[0].toByteArray();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // falls back to the package name below
        }
        return context.getPackageName().getBytes();
    }

    private static String digest(Context context, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatureBytes(context));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
