/*
 * Stand-in for the Eclipse Memory Analyzer (MAT) API, which no Maven registry serves.
 * Only the members that the profiler workbench calls are declared here.
 */
package org.eclipse.mat.query.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stands in for MAT's org.eclipse.mat.query.annotations.CommandName: gives the query's command name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CommandName {
    String value();
}
