package com.sap.jvm.profiling.ui.widgets.configuration;

/**
 * Manages the current configurations of the profiling configurations widget.
 */
public interface ConfigurationManager
{

    public boolean configurationsAvailable();

    /**
     * Callers receive an array rather than a live view of the managed configurations.
     */
    public Configuration[] getConfigurations();

    public void removeConfiguration(Configuration configuration);

    /**
     * Registered listeners are given the callbacks defined by ConfigurationListener.
     */
    public void addConfigurationListener(ConfigurationListener configurationListener);

    public void removeConfigurationListener(ConfigurationListener configurationListener);

    /**
     * Notifies the manager that the configuration has been renamed.
     * @param configuration the renamed configuration
     */
    public void configurationRenamed(Configuration configuration);
}
