/*
 * Builds a general time-series provider over proxy stubs and checks that the alerts graphs are
 * present. The stub system info answers false to every call, and the session stub answers that
 * system info for every call. The name stub answers its session, identity equality and a fixed
 * hash. The anonymous subclass calls addGeneralTimeSeries in its initializer, after the provider's
 * constructor has run, and overrides getCollectionName to return the stub name.
 */
package com.sap.jvm.profiling.presentation.typed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.resource.ResourceName;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

/**
 * The general time series of a session whose VM traced only the first monitoring board.
 */
public class TypedTimeSeriesProviderTest {

    @Test
    public void alertsAreShownWithoutFullMonitoringBoardTrace() {
        // Every SystemInfo method answers Boolean.FALSE, so each capability check on the session's
        // system info fails.
        SystemInfo systemInfo = (SystemInfo) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { SystemInfo.class }, (proxy, method, args) -> Boolean.FALSE);
        ProfilingSession session = (ProfilingSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ProfilingSession.class }, (proxy, method, args) -> systemInfo);
        // The fixed hash of 0 and identity equals keep the name usable as a map key. Any other
        // method returns the proxy itself, which works only where the return type accepts a
        // ResourceName.
        ResourceName name = (ResourceName) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ResourceName.class },
                (proxy, method, args) -> method.getName().equals("getSession") ? session
                        : method.getName().equals("hashCode") ? (Object) 0
                        : method.getName().equals("equals") ? (Object) (proxy == args[0]) : proxy);
        TypedTimeSeriesProvider provider = new TypedTimeSeriesProvider(name, "General", null, null) {
            {
                addGeneralTimeSeries();
            }

            @Override
            protected ResourceName getCollectionName() {
                return name;
            }
        };

        // The tag "general/alerts" has to be among the provider's tags even with every system info
        // flag false.
        assertTrue(Arrays.asList(provider.getTags()).contains("general/alerts"));
        // The CPU area's two lines, then errors, warnings, infos, profiling and debugging sessions.
        assertEquals(7, provider.getNrOfGraphs(0));
    }
}
