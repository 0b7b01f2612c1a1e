package com.sap.jvm.profiling.sync.event;

/**
 * This enumeration characterizes the reason of function return.
 * The thread unlock a monitor when entering the wait function. 
 * A need to re-aquire the lock before returning exists in all three
 * cases (Notified, Interrupted, timeout).
 */
public enum MonitorWaitExitType {

    /**
     * The thread was notified, most of the time The monitor is 
     * releaded shortly after by the notifying thread, within the 
     * same sampling period. In that case there can be no return 
     * value for 'thread2ID'.
     */
    NOTIFIED("The object monitor was notified"),
    /**
     * The thread was interrupted.
     */
    INTERRUPTED("The thread was interrupted"),
    /**
     * The wait call timed out.
     */
    TIMED_OUT("The wait call timed out"),
    /**
     * The monitor received a spurious wake-up.
     */
    SPURIOUS_WAKEUP("The object monitor received a spurious wakeup");
    
    /**
     * The description of the entry type.
     */
    private final String description;
    
    /**
     * Minimal constructor specifying the name of the constant.
     * 
     * @param description The name of the entry the name of the constant
     *                    identifying the entry type.
     */
    private MonitorWaitExitType(String description) {
        // The description is display text only. The numeric code comes from getValue, not from the
        // description or the constant's name.
        this.description = description;
    }
    
    /**
     * Return the description of the VM entry type.
     */
    public String getDescription() {
        return this.description;
    }
    
    /**
     * Return the numeric value associated with the console entry name
     * identified by this enumeration variant. It must start 0 and be 
     * sequential.
     * 
     * @return The numeric value for this console entry name.
     */
    public int getValue() {
        // The codes run 0 to 3 in declaration order. A new constant needs its own case here, or
        // both getValue and get will throw for it.
        switch(this) {
        case NOTIFIED:        return 0x00000;
        case INTERRUPTED:     return 0x00001;
        case TIMED_OUT:       return 0x00002;
        case SPURIOUS_WAKEUP: return 0x00003;
        // This is reached only by a constant that has no case above. The message uses the
        // description because such a constant has no code.
        default: throw new IllegalArgumentException("Unknown monitor wait exit type: " + description);
        }
    }
    
    /**
     * Return the name of the console entry type characterized by the 
     * numeric value passed as parameter.<br>
     * If there does not exist an associated name then an exception 
     * is thrown.
     * 
     * @param value The numeric value for the desired console entry type.
     * 
     * @return The name of the console entry type.
     */
    public static MonitorWaitExitType get(int value) {
        // This scans all constants through getValue. An unknown code such as 4 or -1 throws
        // IllegalArgumentException rather than returning null, so callers decoding packets must
        // expect that exception.
        for(MonitorWaitExitType type : values()) {
            if(type.getValue() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown monitor wait exit type: " + value);
    }
}
