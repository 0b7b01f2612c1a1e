package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.monitor.cluster.InstanceInfo;

/**
 * Implementation of a {@link InstanceInfo}
 * 
 */
public class InstanceInfoImpl implements InstanceInfo {

    private static final long serialVersionUID = -3725859833214888506L;
    private final int pid;
    private final int index;
    private final int uniqueId;

    /**
     * @param pid
     *            process id
     * @param index
     *            the vm index
     * @param uniqueId
     *            the unique id
     */
    public InstanceInfoImpl(final int pid, final int index, int uniqueId) {
	// The values are stored as given, with no range check. Cluster uses -1 from the natives to
	// mean there is no VM.
	this.pid = pid;
	this.index = index;
	this.uniqueId = uniqueId;
    }

    @Override
    public int getPid() {
	return pid;
    }

    @Override
    public int getVmIndex() {
	return index;
    }

    @Override
    public int getUniqueId() {
	return uniqueId;
    }

}
