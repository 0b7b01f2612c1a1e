/*
 * Fills an annotation set with two info stamps whose payloads are proxied alert events and hands
 * the set to the content provider together with a proxied session. The root node count must follow
 * the set: two before clearAnnotations and none after, without calling setData again.
 */
package com.sap.jvm.profiling.ui.workbench.views.alerts;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.alert.event.AlertEventBase;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The alerts tree follows the alert set when alerts are removed.
 */
public class AlertsViewerContentProviderTest {

	/** A stand-in whose long getters (id, time stamp) return the given value. */
	private static <T> T stub(Class<T> type, long value) {
		// Every method with a primitive long return type answers the given value and every other
		// method answers null, so a call with another primitive return type would fail on
		// unboxing.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> method.getReturnType() == long.class ? value : null));
	}

	@Test
	public void clearedAlertsLeaveAnEmptyTree() {
		LineGraphAnnotationSet alerts = new LineGraphAnnotationSet();
		alerts.addInfoStamp(1, "first", stub(AlertEventBase.class, 1));
		alerts.addInfoStamp(2, "second", stub(AlertEventBase.class, 2));
		AlertsViewerContentProvider provider = new AlertsViewerContentProvider();
		provider.setData(stub(ProfilingSession.class, 0), alerts);
		assertEquals(2, provider.getRootNodes().length);

		// The provider is not told about this change; the count below shows that it reads the set
		// on each call rather than keeping its own copy from setData.
		alerts.clearAnnotations();

		assertEquals(0, provider.getRootNodes().length);
	}
}
