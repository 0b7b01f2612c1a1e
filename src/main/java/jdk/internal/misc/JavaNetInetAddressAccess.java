package jdk.internal.misc;

/**
 * This interface provides JVM internal access to {@link java.net} to perform miscellaneous tasks.
 */
public interface JavaNetInetAddressAccess {
	/**
	 * Clear the complete address name lookup cache.
	 */
	void clearCache();

	/**
	 * Remove a single entry to a central place for address name lookup cache
	 *
	 * @param hostName
	 *            the name of the host to remove from the cache
	 */
	void remove(String hostName);
}
