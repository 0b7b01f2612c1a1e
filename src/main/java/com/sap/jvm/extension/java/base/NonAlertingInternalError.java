package com.sap.jvm.extension.java.base;

/**
 * {@link NonAlertingInternalError} is a special {@link InternalError} that does not cause any alerts to be generated
 * when encountered in production systems. In fact {@link NonAlertingInternalError} is supposed to be thrown when some
 * error has occurred without any actual problems.
 */
public class NonAlertingInternalError extends InternalError {

    /**
     * VmNativesJavaBase.logInternalError returns early for this class and its subclasses, so these
     * errors are never logged. The fixed serial version keeps the serialized form stable.
     */
    private static final long serialVersionUID = -2495336166439471771L;

    /**
     * Constructs a NonAlertingInternalError.
     */
    public NonAlertingInternalError() {
        super();
    }

    /**
     * Constructs a NonAlertingInternalError, with the specified detail message.
     *
     * @param s
     *            the detail message
     */
    public NonAlertingInternalError(String s) {
        super(s);
    }
}
