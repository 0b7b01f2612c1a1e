package com.sap.jvm.profiling.exception.event;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.UTF8String;

/**
 * Represents an event when an exception is thrown
 */
public interface ExceptionThrownEvent {
    /**
     * Gets the timestamp of the event
     * @return the timestamp of the event
     */
    public long        getTimeStamp();
    
    /**
     * Gets the thread index on which the exception was thrown.
     * Thread indexes are used to uniquely identify a thread
     * across multiple events.
     * 
     * @return the thread index on which the exception was thrown
     */
    public char        getThreadIndex();

    /**
     * Gets the index of the thrown stack trace. This index can
     * be used to lookup the method stack trace at the moment
     * the exception was thrown.
     * 
     * @return the thrown stackTraceIndex
     */
    public int         getThrowStackTraceIndex();

    /**
     * Gets the class of the exception
     * @return the class of the exception
     */
    public ClassObject getExceptionClass();

    /**
     * Gets the message of the exception
     * @return the message of the exception
     */
    public UTF8String  getExceptionMessage();

    /**
     * Gets the index of the exception stack trace.
     * 
     * @return the exceptionStackTraceIndex
     */
    public int         getExceptionStackTraceIndex();
    
    /**
     * Gets the number of causes of this exception
     * @return the number of causes (= number of nested exceptions)
     */
    public int         getNrOfCauses();
    
    /**
     * Gets the cause class of a specific cause
     * @param causeIndex the index of the cause (0 .. nrOfCauses() - 1)
     * @return the class of the cause
     */
    public ClassObject getCauseClass(int causeIndex);

    /**
     * Gets the message of a specific cause
     * @param causeIndex the index of the cause (0 .. nrOfCauses() - 1)
     * @return the cause message
     */
    public UTF8String getCauseMessage(int causeIndex);
    
    /**
     * Gets the occurrence stack trace index of a specific cause
     * @param causeIndex the index of the cause (0 .. nrOfCauses() - 1)
     * @return the occurrence stack trace index of the cause
     */
    public int getCauseStackTraceIndex(int causeIndex);
}
