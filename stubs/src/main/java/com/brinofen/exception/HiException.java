/* Stand-in for the platform class com.brinofen.exception.HiException. */
package com.brinofen.exception;

public class HiException extends Exception {
    public HiException(String msg) {
        super(msg);
    }

    public HiException(Throwable cause) {
        super(cause);
    }

    public HiException(String code, String msg) {
        super(msg);
    }

    public HiException(String code, String msg, Throwable cause) {
        super(msg, cause);
    }

    public static HiException makeException(String code, String msg, Throwable cause) {
        return new HiException(code, msg, cause);
    }
}
