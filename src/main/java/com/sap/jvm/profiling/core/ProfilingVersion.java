package com.sap.jvm.profiling.core;

/**
 * The version of the profiling agent.
 */
public final class ProfilingVersion
{
  
  /**
   * Supported VM Versions
   *
   */
  private final static int[][] SUPPORTED_VERSIONS = 
  {
    {1, 4, 11},
    {1, 5, 2}
  };

  private final int vmMajor;
  private final int vmMinor;
  private final int vmMicro;
  private final boolean isInSupportedList;

  /**
   * Constructor.
   *
   * @param major The agent protocol major version.
   * @param minor The agent protocol minor version.
   * @param micro The agent protocol micro version.
   */
  public ProfilingVersion(int major, int minor, int micro)
  {
    this.vmMajor = major;
    this.vmMinor = minor;
    this.vmMicro = micro;
    // Computed once here, since the version parts are final.
    this.isInSupportedList = checkSupportedVms();
  }

  /**
   * The agent profiling major version.
   *
   * @return The major version.
   */
  public int getMajorVersion()
  {
    return vmMajor;
  }

  /**
   * The agent profiling minor version.
   *
   * @return The minor version.
   */
  public int getMinorVersion()
  {
    return vmMinor;
  }

  /**
   * The agent profiling micro version.
   *
   * @return The micro version.
   */
  public int getMicroVersion()
  {
    return vmMicro;
  }

  /**
   * Determines if the version assigned to this object is compatible with the passed version
   *
   * @param major The agent protocol major version  of the tested version.
   * @param minor The agent protocol minor version  of the tested version.
   * @param micro The agent protocol micro version  of the tested version.
   *
   */
  public boolean isCompatible(int major, int minor, int micro)
  {
    // An all-zero version counts as empty and is never compatible.
    if (this.vmMajor == 0 && this.vmMinor == 0 && this.vmMicro == 0)
    {
      // empty
      return false;
    }
    // The checks run in this order and the order decides the result: a newer major fails, a zero
    // micro passes, a newer minor passes, and otherwise only an exact SUPPORTED_VERSIONS entry
    // passes. The passed micro is never read. Example: against (1, 4, 0), 1.4.3 fails, 1.5.3
    // passes on minor and 1.4.11 passes from the list.
    if (this.vmMajor > major)
    {
      // Major in JVM is newer
      return false;
    }
    if (this.vmMicro == 0)
    {
      // No micro version in JVM
      return true;
    }
      
    if (this.vmMinor > minor)
    {
      // Minor in JVM is newer
      return true;
    }
    
    if (this.isInSupportedList)
    {
      return true;
    }
    
    return false;
  }

  /**
   * Determines if the version assigned to this object is at least the passed version
   *
   * @param major The agent protocol major version  of the tested version.
   * @param minor The agent protocol minor version  of the tested version.
   */
  public boolean isAtLeast(int major, int minor)
  {
    // The micro version is ignored. Example: 1.5.x is at least (1, 5) and (1, 4) but not (2, 0).
    if (this.vmMajor > major)
    {
      return true;
    }
    if (this.vmMajor < major)
    {
      return false;
    }
    return (this.vmMinor >= minor);
  }

  /**
   * Compares the objects by version number.
   *
   * @param other The other version.
   * @return <code>true</code> if this object represents the same version as the other version.
   */
  @Override
  public boolean equals(Object other)
  {
    if (other != null && (other instanceof ProfilingVersion))
    {
      ProfilingVersion otherVersion = (ProfilingVersion)other;
      return otherVersion.vmMajor == vmMajor &&
             otherVersion.vmMinor == vmMinor &&
             otherVersion.vmMicro == vmMicro;

    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Consistent with equals, but the same parts in another order collide: 1.4.11 and 1.11.4 both
    // hash to 14.
    return vmMajor ^ vmMinor ^ vmMicro;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    sb.append("major=");
    sb.append(vmMajor);
    sb.append(", minor=");
    sb.append(vmMinor);
    sb.append(", micro=");
    sb.append(vmMicro);
    sb.append("]");
    return sb.toString();
  }

  /**
   * Matches only when all three parts equal one entry.
   */
  private boolean checkSupportedVms()
  {
    for (int i = 0; i < SUPPORTED_VERSIONS.length; i++)
    {
      if ((this.vmMajor == SUPPORTED_VERSIONS[i][0]) && 
          (this.vmMinor == SUPPORTED_VERSIONS[i][1]) &&
          (this.vmMicro == SUPPORTED_VERSIONS[i][2]))
      {
        return true;
      }
    }
    return false;
  }
}
