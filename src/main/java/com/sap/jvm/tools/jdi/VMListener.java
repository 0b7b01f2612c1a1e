package com.sap.jvm.tools.jdi;

import java.util.EventListener;

/**
 * JDI internal class to handle consistent update of JDI objects after a vm resume.
 *
 */
interface VMListener extends EventListener {

	/**
	 * Method to revalidate an object after the vm was unsuspended.
	 * @param vmAction corresponding VMaction of the resume after which the object should be reloaded
	 * @return true if the object is still valid or false if the object is not valid anymore
	 */
	boolean vmSuspended(VMAction vmAction);
	
	/**
	 * Method to handle the case if the vm is not longer suspended
	 * @param vmAction corresponding VMaction of the suspension after which the object should be invalidated
	 * @return true if the object is still valid or false if the object is not valid anymore
	 */
	boolean vmNotSuspended(VMAction vmAction);
	
}
