/*
 * A tag string retained at runtime, so reflection can read it.
 */
package com.sap.jvm.profiling.resource;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ResourceNameElementTag {
	String value();
}
