package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmJITInfo;

/**
 * This class is not intended for public use.
 */
@Deprecated
public final class VmJITInfoImpl implements VmJITInfo {

  /**
   * Package-private, so instances are created only within this package. Every getter returns a
   * constant zero.
   */
  VmJITInfoImpl() {
  }
  
	/**
	 * Returns the total number of JIT compilation attempts.
	 * <p>
	 * This includes succeeding as well as failed JIT compilation.
	 * <p>
	 * Returns always zero because data are not avaliable.
	 * 
	 * @see #getAllCompileSucceed()
	 */
  public int getAllCompileAttempt () {
    return 0;
  }
  
	/**
	 * Returns the total number of succeeded JIT compilations.
	 * <p>
	 * Returns always zero because data are not avaliable.
	 * 
	 * @see #getAllCompileFailOutOfMemory()
	 * @see #getAllCompileFailNotCompilable()
	 */
  public int getAllCompileSucceed () {
    return 0;
  }
  
	/**
	 * Returns the total number of JIT compilations that have failed due to out
	 * of memory.
	 * <p>
	 * Returns always zero because data are not avaliable.
	 * 
	 * @see #getAllCompileFailNotCompilable()
	 */
  public int getAllCompileFailOutOfMemory () {
    return 0;
  }

	/**
	 * Returns the total number of JIT compilations that have failed due to
	 * non-compilable code.
	 * <p>
	 * Returns always zero because data are not avaliable.
	 * 
	 * @see #getAllCompileFailOutOfMemory ()
	 */
  public int getAllCompileFailNotCompilable () {
    return 0;
  }

	/**
	 * Returns the maximum working memory used for JIT compilation.
	 * <p>
	 * Returns always zero because data are not avaliable.
	 * 
	 * @return Maximum working memory in bytes
	 */  
  public long getAllMaxWorkingMemory () {
    return 0L;
  }
  
}
