package com.sap.jvm.profiling.thread;

/**
 * Exception thrown when thread dumps contain wrong {@link ThreadDump} or 
 * thread runs contain wrong {@link ThreadDumpItem} elements, i.e. these 
 * thread dump elements do not fit in a certain thread dump collection.
 */
public final class ThreadDumpsNotMatchException extends Exception {

    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 8006004871619643200L;
    /**
     * Index of the thread dump
     */
    private int dumpIndex = -1;
    
    /**
     * dumpIndex stays -1 here, meaning no dump index is known.
     */
    public ThreadDumpsNotMatchException(String msg){
        super(msg);
    }
    
    /**
     * invalidDump is not stored; only the index reaches getDumpIndex.
     */
    public ThreadDumpsNotMatchException(ThreadDump invalidDump, int index, String message){
        super(message);
        this.dumpIndex = index;
    }
    
    /**
     * As above, invalidItem is not stored; only the index is kept.
     */
    public ThreadDumpsNotMatchException(ThreadDumpItem[] invalidItem, int index, String message){
        super(message);
        this.dumpIndex = index;
    }
    
    /**
     * Returns -1 when the exception was built from a message alone.
     */
    public int getDumpIndex(){
        return this.dumpIndex;
    }
}
