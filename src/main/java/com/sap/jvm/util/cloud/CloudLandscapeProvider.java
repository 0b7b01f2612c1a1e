package com.sap.jvm.util.cloud;

import java.util.Map;

/**
 * Provider for available landscapes.
 *
 */
public interface CloudLandscapeProvider {

	/**
	 * Retrieves all available landscapes with their respective URLs. 
	 * Each landscape is expected to be represented with its name and the corresponding URL.
	 * 
	 * @return a map with landscapes
	 */
	Map<String, String> getLandscapes();

}
