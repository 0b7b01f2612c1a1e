package com.sap.jvm.monitor.iostat;

/**
 * This class indicates that something went wrong, when trying to get the
 * IoStat measurement.
 */
public class IoStatException extends java.lang.Exception {

    /**
     * The cause must not be null, because its message is read here and becomes this exception's
     * own message.
     */
    public IoStatException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
