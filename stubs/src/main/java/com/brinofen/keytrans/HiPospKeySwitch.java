/* Stand-in for the platform class com.brinofen.keytrans.HiPospKeySwitch, the base of HiGetSuperPswd. */
package com.brinofen.keytrans;

import com.brinofen.hilog4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HiPospKeySwitch {
    /** The key-length flag put before the key: the length as two digits. */
    public String getDataLenFlg(int len) {
        return String.format("%02d", len);
    }

    public String writeHexByte(byte[] bytes) {
        return HiByteUtilExt.toHex(bytes, 0, bytes.length);
    }

    public void streamClose(InputStream is, OutputStream os, Logger log) {
        try {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            log.error("stream close failed", e);
        }
    }
}
