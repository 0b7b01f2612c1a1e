package com.sap.jvm.inspector.board;

/** An exception that reports inconsistency or invalid values
 *  in a JVM monitor board.
 *
 */
public class MonitorBoardFormatException extends Exception{

    /** Constructs the exception.
     *  @param s the message.
     */
    public MonitorBoardFormatException(String s) {
       super(s);
    }
    
    /** Constructs the exception.
     *  @param s the message.
     *  @param cause the Throwable that caused this exception
     */
    public MonitorBoardFormatException(String s, Throwable cause) {
       // Keeps the underlying failure attached as the cause, so its stack trace is not lost.
       super(s, cause);
    }

    
    /**
     * A fixed serialVersionUID keeps the serialized form readable when the class changes.
     */
    private static final long serialVersionUID = -6899472981747018519L;

}
