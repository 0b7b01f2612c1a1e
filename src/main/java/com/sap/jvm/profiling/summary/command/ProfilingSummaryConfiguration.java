package com.sap.jvm.profiling.summary.command;

/**
 * This class is a simple wrapper for the response of a summary profiling activation request.
 * It specifies which subsystems are to be summarized.
 * When this commands is sent to a VM without suppport the VM must return null when the 
 * response is asked for. 
 */
public final class ProfilingSummaryConfiguration {

    /**
     * Both flags start false, so a new configuration asks for no class statistics until one of the
     * enable methods is called.
     */
    private boolean classStatisticForLiveObjectsEnabled = false;
    private boolean classStatisticForDeadObjectsEnabled = false;
    
    /**
     * Return whether the profiling of class the class statistics for live object
     * allocations is enabled.
     * 
     * @return true if the class statistics for live objects will be recorded.
     */
    public boolean isClassStatisticForLiveObjectsEnabled() {
        return classStatisticForLiveObjectsEnabled;
    }
    
    /**
     * Return whether the profiling of class statistics for dead allocations is enabled. 
     * 
     * @return true if the class statistics for dead objects will be recorded.
     */
    public boolean isClassStatisticForDeadObjectsEnabled() {
        return classStatisticForDeadObjectsEnabled;
    }
    
    public void enableClassStatisticForLiveObjects() {
        classStatisticForLiveObjectsEnabled = true;
    }
    
    public void disableClassStatisticForLiveObjects() {
        classStatisticForLiveObjectsEnabled = false;
    }

    public void enableClassStatisticForDeadObjects() {
        classStatisticForDeadObjectsEnabled = true;
    }
    
    public void disableClassStatisticForDeadObjects() {
        classStatisticForDeadObjectsEnabled = false;
    }
    
    /**
     * Compare with an instance
     * @return true iff all the fields equal
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ProfilingSummaryConfiguration) {
            ProfilingSummaryConfiguration tmp = (ProfilingSummaryConfiguration)obj;
            // Equality depends only on the two flags. A null argument fails the instanceof test
            // and returns false.
            return (tmp.classStatisticForDeadObjectsEnabled == this.classStatisticForDeadObjectsEnabled &&
                    tmp.classStatisticForLiveObjectsEnabled == this.classStatisticForLiveObjectsEnabled) ? true : false;
        }
        return false;
    }

    /**
     * Return the hash code of the instance
     * @return a code implementing the equals contract
     */
    @Override
    public int hashCode() {
        // Each of the four flag combinations gives its own value, and equal configurations hash
        // equally. For example, live on and dead on gives 0x054d ^ 0x01d3 = 0x049e, while live off
        // and dead on gives 0x5a61 ^ 0x01d3 = 0x5bb2.
        int retValue = (this.classStatisticForLiveObjectsEnabled == true  ? 0x054d : 0x5a61);
        if(this.classStatisticForDeadObjectsEnabled == true) {
            retValue ^= 0x01d3;
        } else {
            retValue ^= 0x1577b;
        }
        return retValue;
    }
}
