/* Stand-in for the platform class com.brinofen.keytrans.HiByteUtilExt. */
package com.brinofen.keytrans;

public class HiByteUtilExt {
    public static byte[] hexToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String toHex(byte[] bytes, int off, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = off; i < off + len; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String byte2String(byte[] bytes, int off, int len) {
        return new String(bytes, off, len);
    }
}
