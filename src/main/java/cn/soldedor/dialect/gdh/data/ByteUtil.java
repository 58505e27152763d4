/*
 * Byte helpers: readStream drains a stream into a string, and toHex renders bytes as hex for
 * SignatureUtil's digest.
 */
package cn.soldedor.dialect.gdh.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ByteUtil {
    public static String readStream(InputStream inputStream) {
        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayStream.write(buffer, 0, len);
            }
            byteArrayStream.close();
            inputStream.close();
        } catch (IOException e) {
        }
        // On IOException the bytes read so far are still returned, decoded with the platform
        // default charset.
        return byteArrayStream.toString();
    }

    public static String toHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < (bytes.length); i++) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the low two, for example
            // byte -1 → 511 → "1ff" → "ff" and byte 10 → 266 → "10a" → "0a".
            String str = Integer.toString(((int) bytes[i] & 0xFF) + 0x100, 16).substring(1);
            result += str;
        }
        return result;
}
}
