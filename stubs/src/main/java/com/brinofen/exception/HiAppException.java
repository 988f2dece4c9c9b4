/* Stand-in for the platform class com.brinofen.exception.HiAppException. */
package com.brinofen.exception;

public class HiAppException extends HiException {
    public HiAppException(int code, String key, String msg) {
        super(msg);
    }
}
