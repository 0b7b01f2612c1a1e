package com.sap.jvm.tools.monitor.jvmmon;

import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;

/**
 * Class representing a connection to a cluster.
 *
 */
public class ClusterConnection {

	/**
	 * Underlying host connection.
	 */
	private HostConnection connection;
	
	/**
	 * Id of the cluster
	 */
	private int id;

	/**
	 * Index of the virtual machine for instance clusters.
	 * -1 means the instance is not defined yet.
	 */
	private int index;

	  /** The type of the cluster 
	   */
	  private ClusterType type;

	/**
	 * Public constructor.
	 */
	public ClusterConnection(HostConnection connection, int id) {
		this.connection = connection;
		this.id = id;
		// -1 leaves the index unset. Process clusters never read it.
		this.index = -1;
		this.type = ClusterType.CLUSTER_TYPE_PROCESS;
	}

	/**
	 * Public constructor.
	 */
	public ClusterConnection(HostConnection connection, int id, int index) {
		this.connection = connection;
		this.id = id;
		this.index = index;
		this.type = ClusterType.CLUSTER_TYPE_INSTANCE;
	}

	/**
	 * Get the virtual machine instance associated with the cluster.
	 * @return virtual machine associated with the cluster. A null Vm is
	 * returned if no matching vm is found, e.g. for an instance cluster with no index set.
	 */
	public Vm getVm() {
		Vm result = null;
		if (this.getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
			// For instance clusters the id is passed as the instance number.
			Vm[] vms = connection.getVms(id);
			// Stops at the first vm whose index matches. Vms that throw InvalidVmException are
			// skipped.
			for (int i = 0; i < vms.length && result == null; i++) {
				try {
					if (vms[i].getStateInfo().getVmIndex() == index) {
						result = vms[i];
					}
				} catch (InvalidVmException e) {
				}
			}
		} else {
			// For process clusters the id is looked up as a process id.
			result = connection.getVm(id);
		}

		return result;
	}

	/**
	 * Get all Vms.
	 * @return virtual machines of the cluster.
	 */
	public Vm[] getVms() {
		Vm[] result = null;
		if (this.getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
			result = connection.getVms(id);
		} else {
			Vm vm = getVm();
			if (vm == null) {
				// Returns an empty array rather than null when no vm is found.
				result = new Vm[0];
			} else {
				result = new Vm[] { vm };
			}
		}

		return result;
	}

	/**
	 * Gets all vms. If a vm index is set only the corresponding vm
	 * will be returned.
	 * @return selected vms.
	 */
	public Vm[] getSelectedVms() {
		Vm[] result = null;
		// An instance cluster without an index selects all of its vms. Otherwise the result holds
		// at most the vm from getVm.
		if (this.getType() == ClusterType.CLUSTER_TYPE_INSTANCE && index < 0) {
			result = getVms();
		} else {
			Vm vm = getVm();
			if (vm == null) {
				result = new Vm[0];
			} else {
				result = new Vm[] { vm };
			}
		}
		return result;
	}

	/**
	 * Getter cluster type
	 * @return cluster type.
	 */
	public ClusterType getType() {
		return type;
	}

	/**
	 * Getter for the cluster id.
	 * @return cluster id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Getter for the vm index.
	 * @return vm index.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Get the underlying host connection object.
	 * @return underlying host connection object.
	 */
	public HostConnection getHostConnection() {
		return connection;
	}
}
