package jdk.internal.misc;

import java.util.zip.ZipEntry;

/**
 * This gives code outside java.util.zip read and write access to the unix mode of a ZipEntry. It
 * is obtained through SharedSecrets.
 */
public interface JavaUtilZipEntryAccess {
	/**
	 * Sets the new unix mode for the given object.
	 * 
	 * @param obj
	 *            the object to set the new unix mode for.
	 * @param newMode
	 *            the new unix mode.
	 */
	@SuppressWarnings("javadoc")
	public void setUnixMode(ZipEntry obj, int newMode);

	/**
	 * Gets the unix mode of the given object.
	 * 
	 * @param obj
	 *            the object to get the unix mode for.
	 * 
	 * @return the unix mode of the given object.
	 */
	@SuppressWarnings("javadoc")
	public int getUnixMode(ZipEntry obj);
}
