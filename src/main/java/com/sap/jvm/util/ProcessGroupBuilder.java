/*
 * Wraps a ProcessBuilder and an optional environment array. start applies the array through
 * APIFactory only when it is non-null, then starts a process group and wraps the returned Process
 * in a ProcessGroup.
 */
package com.sap.jvm.util;

import com.sap.jvm.APIFactory;

import java.io.IOException;

public class ProcessGroupBuilder {
  private ProcessBuilder builder;
  private String[] envp = null;
  
  public ProcessGroupBuilder(ProcessBuilder builder) {
    this.builder = builder;
  }
  
  public ProcessGroupBuilder(ProcessBuilder builder, String[] envp) {
    this.builder = builder;
    this.envp = envp;
  }

  public void setEnv(String[] envp) {
    this.envp = envp;
  }

  public ProcessGroup start() throws IOException {
    // With a null array the builder's own environment is used unchanged, so setEnv(null) stops any
    // earlier array from being applied on the next start.
    if(envp != null) {
      APIFactory.setProcessBuilderEnvironment(builder, envp);
    }
    return new ProcessGroup(APIFactory.startProcessGroup(builder));
  }
}
