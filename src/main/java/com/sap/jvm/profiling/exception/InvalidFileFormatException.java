package com.sap.jvm.profiling.exception;

import java.io.IOException;

/**
 * This exception is thrown when the contents of the data stream doesn't comply to the specified format. 
 * One example would be usage of a cut-off stream - i.e. trying
 * to parse more data than available.
 */
public class InvalidFileFormatException extends IOException {

    /**
     * No constructor is declared, so only the implicit no-argument one exists and instances carry
     * no message or cause.
     */
    private static final long serialVersionUID = -5158694306465707730L;

}
