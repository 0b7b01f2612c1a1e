/*
 * The JIT compiler counters returned by Vm.getJITInfo. The compile counts are ints, while the
 * maximum working memory is a long.
 */
package com.sap.vmc.core.monitor.vm;

/**
 * Figures of the VM's JIT compiler: attempts, successes, failures and working memory.
 */
public interface VmJITInfo {
    int getAllCompileAttempt();
    int getAllCompileSucceed();
    int getAllCompileFailOutOfMemory();
    int getAllCompileFailNotCompilable();
    long getAllMaxWorkingMemory();
}
