package jdk.internal.misc;

import java.util.Properties;

/**
 * Provides access to modifying private fields of Properties.
 */
public interface JavaUtilPropertiesAccess {
	/**
	 * Sets the system properties.
	 * 
	 * @param baseProps
	 *            the new system properties
	 */
	void setSysProps(Properties baseProps);
}
