/*
 * Keeps profiling configurations in step with the Eclipse launch manager in both directions.
 * removeConfiguration handles removal started from the profiling side: it tears down a target that
 * is also a debug target, then removes the launch from the launch manager and the configuration
 * from the base list. launchRemoved handles the opposite direction. For a profile-mode launch, it
 * looks up the matching configuration and drops it only from the base list.
 */
package com.sap.jvm.profiling.ui.views;

import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractConfigurationManager;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IDebugTarget;

public class ConfigurationManagerImpl extends AbstractConfigurationManager {

    private final ILaunchManager launchManager;

    public ConfigurationManagerImpl(ILaunchManager manager) {
        launchManager = manager;
    }

    @Override
    public void removeConfiguration(Configuration config) {
        // Every configuration handled here is expected to be a ConfigurationImpl; any other kind
        // fails this cast.
        ILaunch launch = ((ConfigurationImpl) config).getLaunch();
        ProfilingTarget target = config.getProfilingTarget();
        if (target instanceof IDebugTarget) {
            try {
                target.disconnectTarget();
                // notify the launch that its target has terminated
                ((Launch) launch).handleDebugEvents(new DebugEvent[] { new DebugEvent(target, DebugEvent.TERMINATE) });
                // The terminate event is delivered to the launch before terminate is called, so
                // the launch already sees its target as terminated.
                launch.terminate();
            } catch (DebugException e) {
            }
        }
        // Runs whether or not disconnecting or terminating threw, because the DebugException above
        // is swallowed.
        launchManager.removeLaunch(launch);
        super.removeConfiguration(config);
    }

    public ConfigurationImpl launchRemoved(ILaunch launch) {
        // Only profile-mode launches have configurations here, so all others return null at once.
        if (!launch.getLaunchMode().equals(ILaunchManager.PROFILE_MODE)) {
            return null;
        }

        ConfigurationImpl configToRemove = null;
        for (Configuration cfg : getConfigurations()) {
            // Launches are matched with equals, and the first match wins.
            if (((ConfigurationImpl) cfg).getLaunch().equals(launch)) {
                configToRemove = (ConfigurationImpl) cfg;
                break;
            }
        }

        if (configToRemove == null) {
            return null;
        }

        // Calls the base removal directly so the launch is not terminated or removed from the
        // launch manager a second time; the caller receives the removed configuration.
        super.removeConfiguration(configToRemove);
        return configToRemove;
    }
}
