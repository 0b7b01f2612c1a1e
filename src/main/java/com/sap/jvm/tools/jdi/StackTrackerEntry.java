package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.Value;

public class StackTrackerEntry {
    private final int bci;
    private final String type;
    private final int slot;
    private boolean isValid;   // true once a value has been set for the entry.
    private Value value;
    
    /**
     * Creates a StackTrackerEntry for a particular bci at a particular slot with a 
     * given type.
     * 
     * @param bci the BCI at which the entry is technically valid.
     * @param type the type of the entry. This type matches the signature flags that are used in JDWP.
     * @param slot the slot at which the entry is located.
     */
    public StackTrackerEntry(int bci, String type, int slot) {
        this.bci = bci;
        this.type = type;
        this.slot = slot;
    }
    
    int getTypeTag(){
        // Yields the first signature character, so "I" gives 'I'. An empty type throws
        // StringIndexOutOfBoundsException.
        return type.charAt(0);
    }

    /**
     * Returns the type of the StackTrackerEntry. This type is JDWP signature flavored.
     * @return the type of the StackTrackerEntry.
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the BCI at which the StackTrackerEntry is located.
     * @return the BCI at which the StackTrackerEntry is located.
     */
    public int getBci() {
        return bci;
    }

    /**
     * Returns the slot at which the StackTrackerEntry is located.
     * @return the slot at which the StackTrackerEntry is located.
     */
    public int getSlot() {
        return slot;
    }
    
    /**
     * Determines whether a value has been set for the StackTrackerEntry.
     * @return whether a value has been set for the StackTrackerEntry.
     */
    public boolean isValid(){
        return isValid;
    }
    
    /**
     * Returns the value for the StackTrackerEntry.
     * @return the value for the StackTrackerEntry.
     */
    public Value getValue(){
        // The assert runs only with assertions enabled. Otherwise this returns null before a value
        // is set.
        assert isValid;
        return value;
    }
    
    /**
     * Sets the value for the StackTracker entry and marks it valid.
     * May only be called once per entry.
     * @param value the obtained value of the stack trackers entries location and slot.
     */
    void setValue(Value value){
        // With assertions disabled, a second call silently overwrites the value.
        assert(!isValid);
        this.isValid=true;
        this.value=value;
    }
    
    @Override
    public boolean equals(Object obj){
        if(obj instanceof StackTrackerEntry){
            StackTrackerEntry other=(StackTrackerEntry)obj;
            // Type, value and validity are left out, so get() can probe with any type.
            return bci==other.bci && slot== other.slot;
        }
        
        return false;
    }
    
    @Override
    public int hashCode(){ 
        // Uses only the fields compared in equals. For example, bci 2 and slot 3 give 62 ^ 3 = 61.
        return bci*31 ^ slot; // operator precedence: the ^ is applied at the very end.
    }
}
