/*
 * Keeps a table from resource-name element classes to the creators that build element contexts,
 * and uses it to pick one creator when navigating from a source resource name to a destination.
 * The constructor derives one renderer theme for the viewer, then registers a fixed set of
 * built-in creators, followed by one creator from each statically registered factory. Each creator
 * is stored once for every element class it reports as supported. get compares the source and
 * destination names element by element, and from the first differing position takes the first
 * destination element whose class has a creator. The static factory list is read only while a
 * provider is constructed, so factories must be registered before the provider is built to take
 * part.
 */
package com.sap.jvm.profiling.presentation.impl.resource;

import com.sap.jvm.profiling.presentation.impl.resource.context.AllocatedClassesSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.AllocationTypeSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.AnnotationSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.ClassFilterContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.ClassSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.ElementContext;
import com.sap.jvm.profiling.presentation.impl.resource.context.EntitySelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.FileIdSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.FileNameSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.FilterEntityPathSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.GcEventTypeSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.GcFilterPromotionFailuresContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.GcIdSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.GcTimeSeriesSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.InlineContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.InvocationIdSelectionContexCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.LengthRangeSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.LengthSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.LoaderSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.MethodFilterContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.MethodParameterSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.MethodPathSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.MethodSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.MonitorSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.NetworkHostSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.NetworkServiceSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.NullCreationContext;
import com.sap.jvm.profiling.presentation.impl.resource.context.PackageSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.ParameterValueSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.ReentrantLockSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.RemoveInlineContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.RootContext;
import com.sap.jvm.profiling.presentation.impl.resource.context.RunningTypeSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.SocketConnectionSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.SocketIdSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.SynchronizationEventSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.ThreadIdSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.ThreadNameSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.ThreadRunContextCreator;
import com.sap.jvm.profiling.presentation.impl.typed.TypedModelRendererImpl;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.resource.CreationContext;
import com.sap.jvm.profiling.presentation.resource.CreationContextProvider;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreatorFactory;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.viewer.ModelViewer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class CreationContextProviderImpl implements CreationContextProvider
{
    /**
     * Keyed by the exact runtime class of an element; a later registration for the same class
     * replaces an earlier one, so registration order decides which creator wins.
     */
    private final HashMap<Class, ElementContextCreator> elementCreators;
    
    /**
     * Shared by every instance of this class; a provider copies the creators it gets from these
     * factories into its own map when it is constructed, so adding a factory later does not change
     * existing providers.
     */
    private static final ArrayList<ElementContextCreatorFactory> factories = new ArrayList<ElementContextCreatorFactory>();
    
    /**
     * Appends without checking for duplicates, so a factory registered twice is asked for a
     * creator twice by each later constructor.
     */
    public static void registerElementContextCreatorFactory(ElementContextCreatorFactory factory)
    {
        CreationContextProviderImpl.factories.add(factory);    
    }
    
    public CreationContextProviderImpl(ModelViewer viewer, RendererThemeSpec themeSpec) throws IOException
    {
        // Built once and handed to every creator, so all element contexts from this provider
        // render with the same theme.
        final RendererTheme theme = new TypedModelRendererImpl(new RendererThemeImpl(themeSpec))
            .getForViewer(viewer, themeSpec).getTheme();
        // Must exist before the first addElementCreator call, which writes into it.
        this.elementCreators = new HashMap<Class, ElementContextCreator>();
        addElementCreator(new MethodSelectionContextCreator(viewer, theme));
        addElementCreator(new ClassSelectionContextCreator(viewer, theme));
        addElementCreator(new LoaderSelectionContextCreator(viewer, theme));
        addElementCreator(new PackageSelectionContextCreator(viewer, theme));
        addElementCreator(new AllocatedClassesSelectionContextCreator(viewer, theme));
        addElementCreator(new LengthSelectionContextCreator(viewer, theme));
        addElementCreator(new MethodFilterContextCreator(viewer, theme));
        addElementCreator(new ClassFilterContextCreator(viewer, theme));
        addElementCreator(new AnnotationSelectionContextCreator(viewer, theme));
        addElementCreator(new ThreadNameSelectionContextCreator(viewer, theme));
        addElementCreator(new ThreadIdSelectionContextCreator(viewer, theme));
        addElementCreator(new MethodPathSelectionContextCreator(viewer, theme));
        addElementCreator(new InlineContextCreator(viewer, theme));
        addElementCreator(new EntitySelectionContextCreator(viewer, theme));
        addElementCreator(new FilterEntityPathSelectionContextCreator(viewer, theme));
        addElementCreator(new RemoveInlineContextCreator(viewer, theme));
        addElementCreator(new MethodParameterSelectionContextCreator(viewer, theme));
        addElementCreator(new ParameterValueSelectionContextCreator(viewer, theme));
        addElementCreator(new InvocationIdSelectionContexCreator(viewer, theme));
        addElementCreator(new LengthRangeSelectionContextCreator(viewer, theme));
        addElementCreator(new MonitorSelectionContextCreator(viewer, theme));
        addElementCreator(new ReentrantLockSelectionContextCreator(viewer, theme));
        addElementCreator(new SynchronizationEventSelectionContextCreator(viewer, theme));
        addElementCreator(new FileNameSelectionContextCreator(viewer, theme));
        addElementCreator(new FileIdSelectionContextCreator(viewer, theme));
        addElementCreator(new GcEventTypeSelectionContextCreator(viewer, theme));
        addElementCreator(new GcIdSelectionContextCreator(viewer, theme));
        addElementCreator(new GcFilterPromotionFailuresContextCreator(viewer, theme));
        addElementCreator(new GcTimeSeriesSelectionContextCreator(viewer, theme));
        addElementCreator(new SocketIdSelectionContextCreator(viewer, theme));
        addElementCreator(new SocketConnectionSelectionContextCreator(viewer, theme));
        addElementCreator(new NetworkServiceSelectionContextCreator(viewer, theme));
        addElementCreator(new NetworkHostSelectionContextCreator(viewer, theme));

        addElementCreator(new RunningTypeSelectionContextCreator(viewer, theme));
        addElementCreator(new AllocationTypeSelectionContextCreator(viewer, theme));

        addElementCreator(new ThreadRunContextCreator(viewer, theme));
        
        // Factory creators are added after all built-ins, so for any element class both support,
        // the factory's creator replaces the built-in one.
        for (ElementContextCreatorFactory factory : CreationContextProviderImpl.factories)
        {
            addElementCreator(factory.create(viewer, theme));
        }
        
    }

    /**
     * {@inheritDoc}
     */
    public CreationContext get(Snapshot snapshot, ResourceName source, ResourceName destination)
    {
        // With no source, the context starts from the snapshot root and the destination is not
        // consulted at all.
        if (source == null)
        {
            return new RootContext(snapshot);
        }
        final ResourceNameElement[] sourceElements = source.getElements();
        final ResourceNameElement[] destinationElements = destination.getElements();
        // Example: source [A,B,C] and destination [A,B,D,E] match at 0 and 1, and D differs from C
        // at 2, so the search starts at D; if D's class has no creator but E's does, E's creator
        // is used.
        for (int i = 0; i < destinationElements.length; i++)
        {
            // A destination longer than the source counts as differing at the first index past the
            // source's end.
            if(i >= sourceElements.length || !destinationElements[i].equals(sourceElements[i]))
            {
                for (int j = i; j < destinationElements.length; j++)
                {
                    // Lookup is by exact class, so a subclass of a registered element class finds
                    // no creator unless it is registered itself.
                    ElementContextCreator creator = this.elementCreators.get(destinationElements[j].getClass());
                    if(creator != null)
                    {
                        return new ElementContext(creator, destinationElements[j]);
                    }
                }
                // Every element from the first difference onward lacked a creator.
                return new NullCreationContext();
            }
        }
        // Reached when the destination equals the source or is a prefix of it, e.g. source [A,B,C]
        // and destination [A,B].
        return new NullCreationContext();
    }
    
    private void addElementCreator(ElementContextCreator creator)
    {
        // One creator can serve several element classes, so it is put under each one it reports.
        for (Class clazz : creator.getSupportedElements())
        {
            this.elementCreators.put(clazz, creator);
        }
    }

}
