/*
 * Serializable, so it can be written with Java serialization; all three identifiers are ints.
 */
package com.sap.jvm.monitor.cluster;

import java.io.Serializable;

/**
 * A VM of a cluster instance: its process id, its index in the instance and its unique id.
 */
public interface InstanceInfo extends Serializable {

    int getPid();

    int getVmIndex();

    int getUniqueId();
}
