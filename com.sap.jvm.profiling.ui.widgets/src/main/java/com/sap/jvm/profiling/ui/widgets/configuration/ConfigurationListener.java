/*
 * Callbacks run when a configuration is created, removed or renamed; each receives the affected
 * configuration.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

public interface ConfigurationListener
{
    public void configurationCreated(Configuration configuration);

    public void configurationRemoved(Configuration configuration);

    public void configurationRenamed(Configuration configuration);
}
