/* Stand-in for the platform class com.brinofen.hilog4j.HiLog: loggers on java.util.logging. */
package com.brinofen.hilog4j;

import com.brinofen.message.HiMessage;

public class HiLog {
    public static Logger getLogger(HiMessage msg) {
        return new Logger(java.util.logging.Logger.getLogger("sxf"));
    }

    public static Logger getLogger(String traceFileName) {
        return new Logger(java.util.logging.Logger.getLogger(traceFileName));
    }
}
