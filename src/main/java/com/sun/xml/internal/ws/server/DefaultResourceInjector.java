/*
 * Injects the given web service context into an endpoint instance by building an injection plan
 * for the instance's class and applying it.
 */
package com.sun.xml.internal.ws.server;

import com.sun.istack.internal.NotNull;
import com.sun.xml.internal.ws.api.server.ResourceInjector;
import com.sun.xml.internal.ws.api.server.WSWebServiceContext;
import com.sun.xml.internal.ws.util.InjectionPlan;

import javax.xml.ws.WebServiceContext;

/**
 * Default {@link ResourceInjector} that uses {@link InjectionPlan}.
 *
 */
public final class DefaultResourceInjector extends ResourceInjector {
    public void inject(final @NotNull WSWebServiceContext context, @NotNull Object instance) {
        // The plan is rebuilt from the instance's runtime class on every call rather than cached;
        // a null instance throws NullPointerException at getClass.
        InjectionPlan<Object,WebServiceContext> ip = InjectionPlan.buildInjectionPlan(instance.getClass(), WebServiceContext.class, false);
        ip.inject(instance, context);
    }
}
