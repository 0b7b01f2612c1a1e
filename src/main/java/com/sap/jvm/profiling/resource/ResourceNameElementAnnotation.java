/*
 * A tag plus version bounds; lacking @Retention, reflection cannot read it at runtime.
 */
package com.sap.jvm.profiling.resource;

public @interface ResourceNameElementAnnotation {
	int version() default 0;
	int minVersion() default 0;
	int maxVersion() default 0;
	String tag();
}
