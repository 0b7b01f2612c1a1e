/*
 * Reads JVM launch details from the dump on demand and caches them: the initial system properties
 * are collected by walking the linked list rooted at Arguments::_system_properties, and the VM
 * version string is assembled from three of those properties.
 */
package com.sap.jvm.tools.dumps.tools.jvm;

import java.util.HashMap;

public class JvmInformation extends DumpContentHolder {
    private final Jvm jvm;
    private String vmVersionString;
    private HashMap<String, String> initialSystemProperties;

    JvmInformation(Jvm jvm) {
        super(jvm.getDump());
        this.jvm = jvm;
    }

    /**
     * The cached map itself is returned, so changes made by a caller show up in later calls.
     */
    public HashMap<String, String> getInitialSystemProperties() {
        if (initialSystemProperties == null) {
            int keyOffset = getOffset("jvm!SystemProperty._key");
            int valueOffset = getOffset("jvm!SystemProperty._value");
            int nextOffset = getOffset("jvm!SystemProperty._next");
            long propertiesAddr = getAddress("jvm!Arguments::_system_properties");
            long properties = memory.getAddress(propertiesAddr);
            initialSystemProperties = new HashMap<String, String>();
            // Walks nodes until a null next pointer; a key seen twice keeps the value from the
            // later node.
            while (properties != 0) {
                String key = jvm.getCString(memory.getAddress(properties + keyOffset));
                String value = jvm.getCString(memory.getAddress(properties + valueOffset));
                properties = memory.getAddress(properties + nextOffset);
                initialSystemProperties.put(key, value);
            }
        }
        return initialSystemProperties;
    }

    public String getVmVersionString() {
        if (vmVersionString == null) {
            HashMap<String, String> props = getInitialSystemProperties();
            // A missing property appears as the text null in the result.
            vmVersionString = props.get("java.vm.name") + " (build " + props.get("java.vm.version") + ", "
                    + props.get("java.vm.info") + ")";
        }
        return vmVersionString;
    }
}
