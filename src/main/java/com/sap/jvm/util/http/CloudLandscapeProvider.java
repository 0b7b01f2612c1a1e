/*
 * Supplies landscapes as a map from string keys to string values.
 */
package com.sap.jvm.util.http;

import java.util.Map;

public interface CloudLandscapeProvider {

	Map<String, String> getLandscapes();

}
