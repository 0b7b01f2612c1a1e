package com.sap.jvm.profiling.tools.jvmprof;

import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.Vm;

/**
 * Class wrapping a remote or local connection.
 */
public class ClusterConnection {

	/**
	 * The member for the remote or local cluster connection.
	 */
	private HostConnection connection;
	
	/**
	 * The process identifier or instance number. 
	 */
	private int id;
	
	/**
	 * The cluster type of this cluster connection.
	 */
	private ClusterType type;

	/**********************************************************************************************/

	/** 
	 * Creates a new cluster connection.
	 * 
	 * @param connection The reference to the remote or local connection.
	 * @param id The ID or instance number.
	 * @param type The cluster type which decides whether this connection id PID or instance specific.
	 */
	public ClusterConnection(HostConnection connection, int id, ClusterType type) {
		this.connection = connection;
		this.id = id;
		this.type = type;
	}
	
	/**********************************************************************************************/
	
	/**
	 * In case this connection is a process specific connection
	 * (type == {@link ClusterType#CLUSTER_TYPE_PROCESS}), the 
	 * {@link Vm} details are returned.
	 * 
	 * If this connection is an instance specific one, <code>null</code> is returned.
	 * 
	 * @return The process specific information about a Java VM. 
	 */
	public Vm getVm() {
		// Instance connections yield null here even though their id is valid; use getVms() for
		// them.
		if(type != ClusterType.CLUSTER_TYPE_PROCESS)
			return null;
		
		// The id is used as a process identifier here; the lookup may return null, for example
		// when a remote call fails.
		return connection.getVm(id);
	}
	
	/**
	 * Returns all VMs of this cluster id. 
	 * <ul>
	 * <li>In case the connection type is instance specific, it is an array of all VMs running in that instance.</li>
	 * <li>In case the connection type is process specific, an array of length 1 is returned.</li>
	 * </ul>
	 * 
	 * @return The VMs belonging to this connection.
	 * @see HostConnection#getVm(int)
	 * @see HostConnection#getVms(int)
	 * @see com.sap.jvm.monitor.cluster.Cluster
	 */
	public Vm[] getVms() {
		// For instance connections the id is an instance number and the array may hold any number
		// of VMs.
		if(type == ClusterType.CLUSTER_TYPE_INSTANCE)
			return connection.getVms(id);
		
		// For any type other than instance, this falls back to the single-process lookup. A null
		// result becomes an empty array, so callers never get null from this method.
		Vm vm = getVm();
		if(vm == null)
			return new Vm[0];
		
		return new Vm[]{vm};
	}
	
	/**********************************************************************************************/
	
	/**
	 * Returns the {@link ClusterType} of this connection.
	 * 
	 * @return The type of this connection. 
	 */
	public ClusterType getType() {
		return type;
	}
	
	/**
	 * Returns the id of the remote VM. In case of a process
	 * specific connection, the process identifier is returned. 
	 * The instance number in case of an instance specific connection.
	 * <ul>
	 * <li>type == {@linkplain ClusterType#CLUSTER_TYPE_INSTANCE} => instance number</li>
	 * <li>type == {@linkplain ClusterType#CLUSTER_TYPE_PROCESS} => process identifier (short pid)</li>
	 * </ul>
	 * 
	 * @return The instance number or process identifier of this connection.  
	 */
	public int getId() {
		return id;
	}
	
	/**********************************************************************************************/
}
