package com.sap.jvm.inspector.board;

/**
 * A subclass of MonitorBoardFormatException, so any handler for that type also catches time stamp
 * failures.
 */
public class InvalidTimeStampException extends MonitorBoardFormatException {
    private static final long serialVersionUID = 2243189851561594876L;
    /**Exception for identifying an invalid time stamp
     * 
     * @param s Reason why time stamp is considered to be invalid
     */
    public InvalidTimeStampException(String s) {
        super(s);
    }


}
