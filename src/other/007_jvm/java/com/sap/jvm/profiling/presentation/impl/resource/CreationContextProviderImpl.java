/*
 * Maps resource-name element classes to the creators that build creation contexts, and picks one
 * when moving from a source resource name to a destination name. The constructor derives one
 * renderer theme from the viewer and spec. It registers a fixed set of built-in creators, then one
 * creator from each factory in the static list, indexing each creator under every element class it
 * reports as supported. get compares the two names position by position and passes the first new
 * element that has a registered creator to an ElementContext; with no source it returns a root
 * context, and when nothing matches it returns a null context. A factory must be registered before
 * a provider is constructed for its creator to be included.
 */
package com.sap.jvm.profiling.presentation.impl.resource;

import com.sap.jvm.profiling.presentation.impl.resource.context.AllocatedClassesSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.AnnotationSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.ClassFilterContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.ClassSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.ElementContext;
import com.sap.jvm.profiling.presentation.impl.resource.context.EntitySelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.FileIdSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.FileNameSelectionContextCreator;
import com.sap.jvm.profiling.presentation.impl.resource.context.FilterEntityPathSelectionContextCreator;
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

public final class CreationContextProviderImpl implements CreationContextProvider {
	/**
	 * Shared by all instances and read only in the constructor, so a factory added later affects
	 * providers built afterwards, not existing ones.
	 */
	private static final ArrayList<ElementContextCreatorFactory> factories = new ArrayList<ElementContextCreatorFactory>();

	/**
	 * Keyed by exact element class; when two creators support the same class, the later
	 * addElementCreator call replaces the earlier mapping.
	 */
	private final HashMap<Class, ElementContextCreator> elementCreators;

	/**
	 * No duplicate check: registering a factory twice makes each constructor call it twice, and
	 * the second creator overwrites the first for every shared class.
	 */
	public static void registerElementContextCreatorFactory(ElementContextCreatorFactory factory) {
		factories.add(factory);
	}

	public CreationContextProviderImpl(ModelViewer viewer, RendererThemeSpec spec) throws IOException {
		// Builds a typed renderer for this viewer and spec only to take its theme, which every
		// creator below shares.
		RendererTheme theme = new TypedModelRendererImpl(new RendererThemeImpl(spec)).getForViewer(viewer,
				spec, null).getTheme();
		this.elementCreators = new HashMap<Class, ElementContextCreator>();

		// Order matters only where two creators claim the same element class, since the later
		// registration wins.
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
		addElementCreator(new GcIdSelectionContextCreator(viewer, theme));
		addElementCreator(new GcTimeSeriesSelectionContextCreator(viewer, theme));
		addElementCreator(new SocketIdSelectionContextCreator(viewer, theme));
		addElementCreator(new SocketConnectionSelectionContextCreator(viewer, theme));
		addElementCreator(new NetworkServiceSelectionContextCreator(viewer, theme));
		addElementCreator(new NetworkHostSelectionContextCreator(viewer, theme));
		addElementCreator(new RunningTypeSelectionContextCreator(viewer, theme));

		// Factory creators are added after all built-ins, so they replace any built-in creator for
		// the same element class.
		for (ElementContextCreatorFactory factory : factories) {
			addElementCreator(factory.create(viewer, theme));
		}
	}

	/**
	 * Example: source [A, B] and destination [A, B, C, D], where only D's class has a creator. A
	 * and B match and are skipped, C is the first new element but has no creator, and the scan
	 * moves on to return an ElementContext for D.
	 */
	public CreationContext get(Snapshot snapshot, ResourceName sourceName, ResourceName destName) {
		// With no source name the snapshot's root context is used and destName is not read.
		// Otherwise destName must be non-null, because its elements are read directly.
		if (sourceName == null) {
			return new RootContext(snapshot);
		} else {
			// look for the first element of the destination name that is
			// missing in the source name
			ResourceNameElement[] sourceElements = sourceName.getElements();
			ResourceNameElement[] elements = destName.getElements();
			for (int i = 0; i < elements.length; ++i) {
				// Comparison is by position, so once the destination diverges at index i,
				// everything from i onward counts as new, even elements that also occur later in
				// the source.
				if (i < sourceElements.length && elements[i].equals(sourceElements[i])) {
					// element also exists in source name
					continue;
				}
				// we found an element that is not in source name
				while (i < elements.length) {
					// Lookup uses the element's exact runtime class, so a subclass of a supported
					// element class gets no creator unless that subclass is itself listed by a
					// creator.
					ElementContextCreator creator = this.elementCreators.get(elements[i].getClass());
					if (creator != null) {
						return new ElementContext(creator, elements[i]);
					}
					++i;
				}
				// None of the new destination elements has a registered creator.
				return new NullCreationContext();
			}
			// Reached when every destination element equals the source element at the same
			// position, for example an empty destination, one equal to the source, or a prefix of
			// it.
			return new NullCreationContext();
		}
	}

	private void addElementCreator(ElementContextCreator creator) {
		// Every class the creator reports is mapped to this same creator instance.
		for (Class<?> clazz : creator.getSupportedElements()) {
			this.elementCreators.put(clazz, creator);
		}
	}
}
