package com.sap.jdk.ext.util;

import com.sap.jdk.ext.WithJDKExtNativeLib;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * This helper class is a wrapper for native functions
 * used to query for processes that are using a file.
 */
public final class ProcessManagement extends WithJDKExtNativeLib {

  /**
   * Process information - pid and name.
   */
  public static final class ProcessInfo {
    
    private long pid;
    private String name;

    /**
     * This constructor is private, and no Java code here calls it. The fields are never reassigned
     * after construction because there are no setters.
     */
    private ProcessInfo(long pid, String name) {
      this.pid = pid;
      this.name = name;
    }
    
    /**
     * Returns the process id.
     * @return The process id.
     */
    public long getPid() {
      return pid;
    }

    /**
     * Returns the name of the process.
     * @return The name of the process.
     */
    public String getName() {
      return name;
    }

    /**
     * Returns a string describing this process.
     * @return a string describing this process.
     */
    @Override
    public String toString() {
      return name + "(" + pid + ")";
    }

  }

  /**
   * Returns a list of all Windows processes that currently use the
   * file specified by <code>f</code>. On other platforms the list is empty.
   * @return The processes that use the specified file.
   * @param f a not null file.
   * @throws IOException If the operation fails.
   */
  public static List<ProcessInfo> getProcessesReferencingFile(File f)
    throws IOException {
    // This explicit check gives IllegalArgumentException with a clear message, before
    // f.getAbsolutePath() could fail with NullPointerException.
    if (f == null) {
      throw new IllegalArgumentException("Parameter file must not be null");
    }
    // The native query runs only on Windows. Everywhere else pis is null here, and a null result
    // from native code is treated the same way.
    List<ProcessInfo> pis = onWindows ? getProcessesReferencingFile0(f.getAbsolutePath()) : null;
    if (pis == null) {
      // The empty list is immutable, so callers must not add to the result. They also never see
      // null.
      pis = Collections.emptyList();
    }
    return pis;
  }

  /**
   * A relative File is resolved against the JVM's working directory before the path crosses to
   * native code.
   */
  private static native List<ProcessInfo> getProcessesReferencingFile0(String absolutePath)
    throws IOException;

  private ProcessManagement() {
    super();
    // Not-used.
  }

}
