package com.sap.jvm.profiling.presentation.resource;

import com.sap.jvm.profiling.presentation.impl.resource.CreationContextProviderImpl;
import com.sap.jvm.profiling.presentation.impl.resource.context.NullCreationContext;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Factory resource to create {@link CreationContext} for a resource. This
 * enables resources to create specific element or families of elements a
 * specific way.
 */
public final class CreationContextFactory {

    /**
     * Get a {@link CreationContextProvider} for <code>viewer</code> and
     * <code>theme</code>. The last created provider is reused as long as it
     * is still reachable and viewer and theme match.
     * 
     * @param viewer
     *            the {@link ModelViewer} for the created contexts.
     * @param theme
     *            the {@link RendererThemeSpec} for the created contexts.
     * @return a {@link CreationContextProvider}
     */
    public static CreationContextProvider getProvider(ModelViewer viewer, RendererThemeSpec theme) {
        // Reads and comparison run under the class lock so the three references are seen as one
        // set. A cached provider is reused only for the same viewer instance and an equal theme;
        // theme must be non-null.
        synchronized (CreationContextFactory.class) {
            CreationContextProvider lastProvider = providerRef.get();
            ModelViewer lastViewer = viewerRef.get();
            RendererThemeSpec lastTheme = themeRef.get();
            if (lastProvider != null && lastViewer == viewer && theme.equals(lastTheme)) {
                return lastProvider;
            }
        }
        // Construction runs outside the lock, so two threads that both miss the cache may each
        // build a provider; the last one stored stays cached.
        try {
            CreationContextProvider provider = new CreationContextProviderImpl(viewer, theme);
            synchronized (CreationContextFactory.class) {
                // Weak references let provider, viewer and theme be collected once no caller holds
                // them; a cleared provider forces a new one on the next call.
                providerRef = new WeakReference<CreationContextProvider>(provider);
                viewerRef = new WeakReference<ModelViewer>(viewer);
                themeRef = new WeakReference<RendererThemeSpec>(theme);
            }
            return provider;
        } catch (IOException e) {
            Trace.error("Could not create creation context provider", e);
            // On IOException callers still get a provider, and every context it returns is a
            // NullCreationContext.
            return new CreationContextProvider() {

                @Override
                public CreationContext get(Snapshot snapshot, ResourceName sourceName, ResourceName destName) {
                    return new NullCreationContext();
                }

            };
        }
    }

    /**
     * Register a factory to create factories for specific elements
     * 
     * @param factory
     *            the {@link ElementContextCreatorFactory} to register.
     */
    public static void registerElementContextCreatorFactory(ElementContextCreatorFactory factory) {
        CreationContextProviderImpl.registerElementContextCreatorFactory(factory);
    }

    /**
     * These start cleared, so the first call always builds a provider.
     */
    private static WeakReference<CreationContextProvider> providerRef = new WeakReference<CreationContextProvider>(null);
    private static WeakReference<ModelViewer> viewerRef = new WeakReference<ModelViewer>(null);
    private static WeakReference<RendererThemeSpec> themeRef = new WeakReference<RendererThemeSpec>(null);
}
