package com.sap.jvm.monitor.os;

import com.sap.jvm.APIFactory;

/**
 * This class gives access to operating system information.
 */
public class OsInfo {

	/**
	 * Queries the total space of the underlying file system if mounted on the location specified by the given file
	 * system name. On failure an error value is returned instead.
	 * 
	 * @param fileSystemName the name of the file system
	 * @return the total space of the underlying file system
	 */
	public static long getTotalSpaceWithError(String fileSystemName) {
		// The failure value from APIFactory is passed through unchanged. The deprecated variants
		// below clamp negative results to 0; this method does not.
		return APIFactory.getTotalSpace(fileSystemName);
	}

	/**
	 * Queries the free space of the underlying file system if mounted on the location specified by the given file
	 * system name. On failure an error value is returned instead.
	 * 
	 * @param fileSystemName the name of the file system
	 * @return the free space of the underlying file system
	 */
	public static long getFreeSpaceWithError(String fileSystemName) {
		return APIFactory.getFreeSpace(fileSystemName);
	}

	/**
	 * Queries the usable space of the underlying file system if mounted on the location specified by the given file
	 * name. On failure an error value is returned instead.
	 * 
	 * @param fileSystemName the name of the file system
	 * @return the usable space of the underlying file system
	 */
	public static long getUsableSpaceWithError(String fileSystemName) {
		return APIFactory.getUsableSpace(fileSystemName);
	}

	/**
	 * Queries the total space of the underlying file system if mounted on the location specified by the given
	 * file system name. If the file system is not mounted on the given location, 0 is returned.
	 * 
	 * @param fileSystemName the name of the file system
	 * @return the total space of the underlying file system
	 * @deprecated Please use {@link #getTotalSpaceWithError(String)} instead.
	 */
	@Deprecated
	public static long getTotalSpace(String fileSystemName) {
		// Math.max turns any negative result into 0, so an error and an empty or unmounted file
		// system look the same. For example, -1 becomes 0 and 4096 stays 4096.
		return Math.max(getTotalSpaceWithError(fileSystemName), 0l);
	}

	/**
	 * Queries the free space of the underlying file system if mounted on the location specified by the given file
	 * system name. If the file system is not mounted on the given location, 0 is returned.
	 * 
	 * @param fileSystemName the name of the file system
	 * @return the free space of the underlying file system
	 * @deprecated Please use {@link #getFreeSpaceWithError(String)} instead.
	 */
	@Deprecated
	public static long getFreeSpace(String fileSystemName) {
		// Clamped to 0 in the same way as getTotalSpace, so a failure cannot be told apart from no
		// free space.
		return Math.max(getFreeSpaceWithError(fileSystemName), 0l);
	}

	/**
	 * Queries the usable space of the underlying file system if mounted on the location specified by the given
	 * file name. If the file system is not mounted on the given location, 0 is returned.
	 * 
	 * @param fileSystemName the name of the file system
	 * @return the usable space of the underlying file system
	 * @deprecated Please use {@link #getUsableSpaceWithError(String)} instead.
	 */
	@Deprecated
	public static long getUsableSpace(String fileSystemName) {
		// Clamped to 0 in the same way as getTotalSpace.
		return Math.max(getUsableSpaceWithError(fileSystemName), 0l);
	}

	/**
	 * Returns the service port associated with the specified service name and protocol.
	 * 
	 * @param serviceName The name of the requested service.
	 * @param protocolName The name of the requested protocol.
	 * @return The corresponding service port number.
	 */
	public static int getServiceByName(String serviceName, String protocolName) {
		// Arguments are not checked here; both names go to APIFactory as given.
		return APIFactory.getServiceByName(serviceName, protocolName);
	}
}
