/*
 * Builds a request token as the letter 'd' followed by the lowercase hex MD5 of a fixed head
 * string, the given tail and the client id from AppSettings.
 */
package cn.soldedor.dialect.gdh.data;

import android.util.Log;

import java.security.MessageDigest;

import cn.soldedor.dialect.gdh.app.AppSettings;

public final class SignatureUtil {
    public static String sign(String tail) {
        String head = "SIGNING_SALT_PLACEHOLDER";
        String mid = AppSettings.getInstance().getClientIdOrDefault();
        String str = head + tail + mid;
        String token = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] sig = digest.digest(str.getBytes());
            token = ByteUtil.toHex(sig);
            // A 16-byte MD5 gives 32 hex digits, so a token is 33 characters long, and any failure
            // above leaves the empty token.
            token = 'd' + token;
        } catch (Exception e) {
            Log.e("SecureUtil", "Secure feedback failed!", e);
        }
        return token;
    }
}
