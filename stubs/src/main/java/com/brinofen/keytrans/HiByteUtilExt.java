/* Stand-in for the platform class com.brinofen.keytrans.HiByteUtilExt. */
package com.brinofen.keytrans;

import com.brinofen.sxf.utils.DesUtil;

import java.util.Arrays;

public class HiByteUtilExt {
    public static byte[] hexToByteArray(String hex) {
        return DesUtil.hex2byte(hex);
    }

    public static String toHex(byte[] bytes, int off, int len) {
        return DesUtil.byte2hex(Arrays.copyOfRange(bytes, off, off + len));
    }

    public static String byte2String(byte[] bytes, int off, int len) {
        return new String(bytes, off, len);
    }
}
