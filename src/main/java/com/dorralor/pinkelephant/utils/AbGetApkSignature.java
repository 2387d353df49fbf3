/*
 * Reads the package's signatures from the package manager, hashes the bytes of the first signature
 * with MessageDigest and renders the digest as lowercase hex.
 */
package com.dorralor.pinkelephant.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * MD5 of the app's signing certificate, as hex; "" when the package has no signature.
 */
public class AbGetApkSignature {

    public static String getSignMd5Str(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;
            if (signs == null || signs.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signs[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x gives two lowercase digits per byte with a leading zero, so the 16 digest
                // bytes always become 32 characters; byte 0x0a becomes 0a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
