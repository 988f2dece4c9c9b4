/* Stand-in for the platform class com.brinofen.hilog4j.Logger: hands on to java.util.logging. */
package com.brinofen.hilog4j;

import java.util.logging.Level;

public class Logger {
    private final java.util.logging.Logger log;

    Logger(java.util.logging.Logger log) {
        this.log = log;
    }

    public boolean isDebugEnabled() {
        return log.isLoggable(Level.FINE);
    }

    public boolean isInfoEnabled() {
        return log.isLoggable(Level.INFO);
    }

    public void debug(String msg) {
        log.fine(msg);
    }

    public void info(String msg) {
        log.info(msg);
    }

    public void error(String msg) {
        log.severe(msg);
    }

    public void error(String msg, Throwable t) {
        log.log(Level.SEVERE, msg, t);
    }
}
