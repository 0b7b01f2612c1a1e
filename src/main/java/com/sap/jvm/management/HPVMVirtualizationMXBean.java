package com.sap.jvm.management;

/**
 * This MXBean provides an interface for getting information about the current virtualization environment the JVM runs in.
 * This interface only applies to HP-UX systems.
 */
public interface HPVMVirtualizationMXBean extends VirtualizationMXBean{

    /**
     * If the default platform attributes can provide information about the
     * HP virtualization of the current VM the WLM type e.g “HPVM” is returned.
     *
     * @return the WLM type e.g “HPVM” <br>
     * else it returns an empty string.
     */
    public String getType();
}
