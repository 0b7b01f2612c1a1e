/*
 * Wraps an Eclipse launch as a profiling configuration. The display name comes from the launch
 * configuration, and the launch configuration type identifier is sorted into a Type value when the
 * object is built; the Type never changes afterwards. The launch is kept so the manager and view
 * can match configurations to launches and reach their debug targets. The profiling target and
 * session fields inherited from the superclass can be replaced later through the setters, and
 * closing destroys whichever target is set at that moment.
 */
package com.sap.jvm.profiling.ui.views;

import com.sap.jvm.profiling.ConnectionListener;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.ui.ProfilingUIConstants;
import com.sap.jvm.profiling.ui.actions.ProfilingLaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationManager;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.tracing.Trace;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;

public class ConfigurationImpl extends Configuration implements ConnectionListener {

    private final ILaunch launch;
    private final Type type;
    private final String typeStr;

    public ConfigurationImpl(final String configId, ConfigurationManager configManager, ProfilingTarget profilingTarget, ILaunch launch,
            final ProfilingSession session) {
        super(ProfilingLaunchConfigurationAccessor.getProfilingConfigurationName(launch.getLaunchConfiguration()), configId,
                configManager, profilingTarget, session);

        // These defaults remain if getType or getIdentifier throws CoreException, leaving the type
        // UNDEFINED and the description null.
        String tmpTypeStr = null;
        Type tmpType = Type.UNDEFINED;
        try {
            // The identifier, not the display name, is used to classify the launch, because only
            // the identifier is compared against the known values below.
            tmpTypeStr = launch.getLaunchConfiguration().getType().getIdentifier();

            if (tmpTypeStr.equals(ProfilingUIConstants.LOCAL_CONFIGURATION_TYPE_ID)) {
                tmpType = Type.LOCAL;
            } else if (tmpTypeStr.equals("org.eclipse.jdt.junit.launchconfig")) {
                tmpType = Type.JUNIT;
            } else if (tmpTypeStr.equals("org.eclipse.pde.ui.RuntimeWorkbench")) {
                tmpType = Type.PDE;
            } else if (tmpTypeStr.equals("org.eclipse.pde.ui.JunitLaunchConfig")) {
                tmpType = Type.PDEJUNIT;
            } else if (tmpTypeStr.equals("com.sap.jvm.profiling.ui.launching.OnlineProfilingLaunchConfigurationType")) {
                tmpType = Type.ONLINE;
            } else if (tmpTypeStr.equals("com.sap.jvm.profiling.ui.launching.OfflineAnalysisLaunchConfigurationType")) {
                tmpType = Type.OFFLINE;
            } else if (tmpTypeStr.equals("org.eclipse.pde.ui.EquinoxLauncher")) {
                tmpType = Type.OSGI;
            } else if (tmpTypeStr.equals("com.sap.core.tools.eclipse.server.local.launch")) {
                tmpType = Type.NW_CLOUD;
            } else if (tmpTypeStr.equals("com.sap.jvm.profiling.ui.launching.CloudProfilingLaunchConfigurationType")) {
                tmpType = Type.HANA_CLOUD;
            } else {
                // a cloud debugging password marks the launch as a cloud launch
                String password = launch.getLaunchConfiguration().getAttribute("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Password", "NONE");
                // getAttribute returns the default "NONE" when the attribute is absent. Only a
                // launch that stores some other value becomes HANA_CLOUD, and any unlisted
                // identifier without it stays UNDEFINED.
                if(!password.equals("NONE")) {
                    tmpType = Type.HANA_CLOUD;
                }
            }
            // The identifier is replaced by the human-readable type name, so getTypeDescription
            // returns the name. If only this call throws, the identifier already read is kept as
            // the description.
            tmpTypeStr = launch.getLaunchConfiguration().getType().getName();
        } catch (CoreException e) {
            Trace.error(e, "ProfilingView determining the launch type");
        }

        // The fields are assigned after the try block so each final field is set exactly once,
        // whether or not the lookup failed.
        this.launch = launch;
        this.type = tmpType;
        this.typeStr = tmpTypeStr;
    }


    /**
     * Reads the attribute from the launch configuration on every call rather than caching it. A
     * missing attribute yields "false", and parseBoolean gives true only for "true" in any letter
     * case. A CoreException is traced and answered with false.
     */
    public boolean isStarted4ActionExecution() {
        try {
            return Boolean.parseBoolean(launch.getLaunchConfiguration().getAttribute(
                    "com.sap.jvm.profiling.ui.widgets.started4ActionExecution", "false"));
        } catch (CoreException e) {
            Trace.error(e, "isFechtingaGcHistoryDumpDuringStartup fails ");
            return false;
        }
    }

    @Override
    public Type getType() {
        return type;
    }

    public String getTypeDescription() {
        return typeStr;
    }

    /**
     * Without a target there is nothing to destroy. The field is not cleared afterwards.
     */
    public void closing() {
        if (target == null) {
            return;
        }
        target.destroy();
    }

    public void closed() {

    }

    public ILaunch getLaunch() {
        return launch;
    }


    /**
     * Replaces the inherited target without destroying the previous one; only closing destroys a
     * target.
     */
    public void setProfilingTarget(ProfilingTarget target) {
        this.target = target;
    }

    public void setProfilingSession(final ProfilingSession session) {
        this.session = session;
    }
}
