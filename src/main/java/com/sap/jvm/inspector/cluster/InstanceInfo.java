package com.sap.jvm.inspector.cluster;

/**
 * Information about one virtual machine instance.
 *
 */
public class InstanceInfo {
  
  /**
   * The process id of the virtual machine.
   */
  private final int pid;
  
  /**
   * The cluster index of the virtual machine.
   */
  private final int index;
  
  /**
   * The unique identifier.
   */
  private final int uniqueId;

  /**
   * Creates a new instance info object.
   * @param pid The pid
   * @param index The index
   * @param uniqueId The unique id
   */
  public InstanceInfo(int pid, int index, int uniqueId) {
    // Argument order is pid, vm index, unique id; getInstanceInfo reads the vm index first from
    // the stream and reorders the values when it calls this.
    this.pid = pid;
    this.index = index;
    this.uniqueId = uniqueId;
  }

  /**
   * Gets the pid.
   * @return The pid
   */
  public int getPid() {
    return pid;
  }

  /**
   * Gets the index.
   * @return The index
   */
  public int getVmIndex() {
    // Returns the vm index within the instance, the value getInstanceVm expects.
    return index;
  }

  /**
   * Gets the unique id.
   * @return The id
   */
  public int getUniqueId() {
    return uniqueId;
  }
  
}
