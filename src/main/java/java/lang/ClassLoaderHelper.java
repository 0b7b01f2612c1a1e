package java.lang;

import java.io.File;

/**
 * Helper class to support the loading of native libraries
 */

class ClassLoaderHelper
{

	/**
	 * There are no instances. The class only holds static hooks.
	 */
	private ClassLoaderHelper() {
	}

	/**
	 * Returns <code>true</code> if native libraries should be loaded only if they are present.
	 */
	static boolean loadLibraryOnlyIfPresent()
	{
		// This is constant in this class, so callers always take the load-only-if-present path.
		return true;
	}

	/**
	 * Utility method to map an alternate library name
	 */
	static File mapAlternativeName(File lib)
	{
		// This is a hook where we do not really provide additional functions
		return null;
	}
}
