/*
 * Gives BlockedCallingActionProvider a proxied widget whose every method returns one proxied
 * controller implementing both ResourceController and CallingSynchronizationController. The
 * controller records the first argument of getSelectedBlockedCallingThreadAnnotationStatistic, so
 * calling the provider's tenant action shows which slot the provider asks for.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.sync.CallingSynchronizationController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * "Show Tenants" on blocked calling data asks for the tenant annotation slot (5; 3 is applications).
 */
public class BlockedCallingActionProviderTest {

	@Test
	public void tenantsAskForTheTenantSlot() throws Exception {
		// A one-element array lets the lambda write the slot; -1 remains if the method is never
		// called, and the assertion then fails.
		final int[] slot = { -1 };
		final Object controller = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ResourceController.class, CallingSynchronizationController.class }, (proxy, method, args) -> {
					if (method.getName().equals("getSelectedBlockedCallingThreadAnnotationStatistic")) {
						slot[0] = (Integer) args[0];
					}
					// Every call returns null, so nothing the provider does with the result is
					// checked.
					return null;
				});
		ResourceControllerViewWidget widget = (ResourceControllerViewWidget) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ResourceControllerViewWidget.class }, (proxy, method, args) -> controller);
		BlockedCallingActionProvider provider = new BlockedCallingActionProvider();
		provider.setWidget(widget);

		provider.getSelectedCallingThreadTenantStatistic();

		assertEquals(5, slot[0]);
	}
}
