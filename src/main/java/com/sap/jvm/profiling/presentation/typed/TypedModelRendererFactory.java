/*
 * Hands out entry renderers and whole model renderers, all built from one lazily created
 * TypedModelRendererImpl. getRenderer and getNode resolve a renderer for the entry's runtime class
 * on every call. get caches one TypedModelRenderer per viewer and theme name behind soft
 * references, so the garbage collector may clear a cached renderer and a later call rebuilds it.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.impl.typed.TypedModelRendererImpl;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class TypedModelRendererFactory {
	/**
	 * Created on first use, by either getRenderer or get.
	 */
	private static TypedModelRendererImpl impl;
	/**
	 * Entries stay in the map after their renderer is cleared; get then replaces such an entry
	 * with a freshly built renderer.
	 */
	private static HashMap<Key, SoftReference<TypedModelRenderer>> cache = new HashMap<Key, SoftReference<TypedModelRenderer>>();
	
    /**
     * Creates an entry renderer for the given entry type
     * @param viewer the model viewer
     * @param spec the renderer theme spec 
     * @param entry the entry
     * @return the entry renderer
     */
    public static EntryRenderer getRenderer(ModelViewer viewer, RendererThemeSpec spec, ProviderEntry entry) {
    	if (impl == null) {
    		impl = new TypedModelRendererImpl();
    	}
    	Class<?> entryClass = entry.getClass();
		// Both the per-viewer lookup and the renderer choice use the entry's concrete class, so a
		// subclass is looked up by its own class.
		return impl.getForViewer(viewer, spec, entryClass).getRenderer(entryClass);
	}
    
    public static RendererNode getNode(ModelViewer viewer, RendererThemeSpec spec, ProviderEntry entry) {
    	return getRenderer(viewer, spec, entry).getRenderer(entry, null, null);
    }
    
    public static synchronized TypedModelRenderer get(ModelViewer viewer, RendererThemeSpec spec) {
    	if (impl == null) {
    		impl = new TypedModelRendererImpl();
    	}
    	// Themes are matched by name only, so two specs with equal names share one cached
    	// renderer.
    	Key key = new Key(viewer, spec.getName());
    	SoftReference<TypedModelRenderer> resultRef = cache.get(key);
    	TypedModelRenderer result = null;
    	if (resultRef != null) {
    		result = resultRef.get();
    	}
    	if (result == null) {
    		result = impl.getForViewer(viewer, spec);
    		cache.put(key, new SoftReference<TypedModelRenderer>(result));
    	}
		return result;
    }
    
    private static class Key {
    	private final ModelViewer viewer;
    	private final String theme;
    	public Key(ModelViewer viewer, String theme) {
    		this.viewer = viewer;
    		// A null theme name is stored as empty, so it matches an empty name and hashCode never
    		// calls a method on null. The viewer must be non-null, since hashCode and equals call
    		// its methods.
    		this.theme = theme == null ? "" : theme;
    	}
    	@Override
		public int hashCode() {
			return viewer.hashCode() ^ theme.hashCode();
		}
    	@Override
		public boolean equals(Object obj) {
    		if (obj instanceof Key) {
    			Key other = (Key) obj;
    			return other.viewer.equals(viewer) && theme.equals(other.theme);
    		}
    		return false;
    	}
    }
}
