package jdk.internal.misc;

/**
 * The interface provides access to private methods of the ClassLoader class.
 */

public interface JavaLangClassLoaderAccess {
	/**
	 * Initializes the given ClassLoader with the specified classloader id, as the resources of
	 * this classloader are nested arrays to resolve the complete classpath chain. Return true
	 * if this classloader is safe for jsm caching i.e., if it contains no jars.
	 *
	 * @param cl The given classloader to set the classloader related info.
	 * @param clid The classloader id of the classloader.
	 * @param resources The resources of this classloader.
	 * @param parents The parent classloaders of this classloader.
	 * @param banners The banners of the parent classloaders of this classloader.
	 * @return true if the classloader is safe for jsm caching.
	 */
	boolean setClassLoaderInfo(ClassLoader cl, byte[] clid, byte[][] resources, ClassLoader[] parents,
                                   byte[][] banners);
	/**
	 * Mark the handles to this classloader as disabled, because the referenced classloader
	 * was destroyed by the garbage collector.
	 *
	 * @param cl The given classloader to mark its handles to disabled.
	 */
	void setClassLoaderDisabled(ClassLoader cl);
}
