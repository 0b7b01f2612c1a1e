/*
 * I/O exception for a snapshot file whose version is not supported, carrying that profiling
 * version, which getVersion returns, alongside the message.
 */
package com.sap.jvm.profiling.controller.exception;

import com.sap.jvm.profiling.core.ProfilingVersion;

import java.io.IOException;

public final class UnsupportedSnapshotFileVersionException extends IOException {
  private final ProfilingVersion version;
  
  public UnsupportedSnapshotFileVersionException(String message, ProfilingVersion version) {
    super(message);
    this.version = version;
  }

  public ProfilingVersion getVersion() {
    return version;
  }
  
}
