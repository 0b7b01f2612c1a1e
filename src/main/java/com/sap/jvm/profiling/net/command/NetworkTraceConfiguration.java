package com.sap.jvm.profiling.net.command;

import com.sap.jvm.profiling.core.ThreadFilter;

import java.io.Serializable;

/**
 * Serializable, so the field set and serialVersionUID must stay compatible with instances already
 * serialized.
 */
public final class NetworkTraceConfiguration implements Serializable {
  private static final long serialVersionUID = 4535905267237985749L;
  private ThreadFilter      threadFilter     = new ThreadFilter();
  private boolean           resolveAllHosts  = true;

  public NetworkTraceConfiguration() {
  }

  /**
   * Sets the new thread filter for this Network Trace Configuration. If a null parameter is provided, all threads will be traced.
   * 
   * @param threadFilter The new thread filter for this Network Trace Configuration. null to trace all threads.
   */
  public void setThreadFilter(final ThreadFilter threadFilter) {
    // Null becomes a fresh default filter, so the constructor and setter keep threadFilter
    // non-null and equals and hashCode can call it without a check.
    this.threadFilter = (threadFilter == null) ? new ThreadFilter() : threadFilter;
  }

  /**
   * @return The threadfilter used for tracing this JVM.
   */
  public ThreadFilter getThreadFilter() {
    return this.threadFilter;
  }
  
  /**
   * Checks, whether all IP-Addresses shall be resolved to their host name.
   */
  public boolean isResolveAllHosts() {
    return resolveAllHosts;
  }
  
  /**
   * If true, all IP-Addresses are resolved to their host names, else only the IP-Addresses are used and no reverse lookup is
   * performed
   * 
   * @param resolveAllHosts whether all IP-Addresses shall be resolved to their host names
   */
  public void setResolveAllHosts(boolean resolveAllHosts) {
    this.resolveAllHosts = resolveAllHosts;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof NetworkTraceConfiguration)) {
      return false;
    }
    
    NetworkTraceConfiguration other = (NetworkTraceConfiguration) obj;
    // Compares both fields; hashCode must use the same two so that equal configurations hash
    // equally.
    return other.resolveAllHosts == this.resolveAllHosts && other.threadFilter.equals(this.threadFilter);
  }

  @Override
  public int hashCode() {
    // XOR with 1 only flips the lowest bit: a filter hash of 6 gives 7 when resolveAllHosts is
    // true and 6 when false.
    return this.threadFilter.hashCode() ^ (this.resolveAllHosts ? 1 : 0);
  }
}
