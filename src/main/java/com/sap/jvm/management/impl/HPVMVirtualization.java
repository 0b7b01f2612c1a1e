/*
 * Reports HP-UX virtualization data through the MXBean, with a fixed platform label and a type
 * string read once from the platform attributes.
 */
package com.sap.jvm.management.impl;

import com.sap.jvm.management.HPVMVirtualizationMXBean;

import javax.management.ObjectName;

public class HPVMVirtualization implements HPVMVirtualizationMXBean{
	
	/**
	 * Read once when the class initializes, with an empty string as the fallback argument, so
	 * later changes to the attributes are not seen.
	 */
	private static String _type = Util.getStringValue("Type", VirtualizationMBeanProvider.getPlatformAttributes(), "");

	/* (non-Javadoc)
	 * @see com.sap.jvm.management.VirtualizationMXBean#getVirtualizationPlatform()
	 */
	@Override
	public String getVirtualizationPlatform() {
		return "HP-UX Virtualization";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.management.HPVMVirtualizationMXBean#getType()
	 */
	@Override
	public String getType() {
		return _type;
	}

	/* (non-Javadoc)
	 * @see java.lang.management.PlatformManagedObject#getObjectName()
	 */
	@Override
	public ObjectName getObjectName() {
		return sun.management.Util.newObjectName(PLATFORM_VIRTUALIZATION_MBEAN_NAME);
	}

}
