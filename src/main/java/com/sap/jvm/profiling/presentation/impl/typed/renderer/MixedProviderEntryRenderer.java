/*
 * Renders entries that wrap another entry by delegating to the renderer registered for the wrapped
 * entry's runtime class. Every call first unwraps the entry or entries, then looks up that
 * renderer from the TypedModelRenderer. The call is forwarded with the unwrapped arguments. For
 * array calls, the first entry alone picks the renderer, so the array must be non-empty. Every
 * element must be a MixedProviderEntry, or the cast fails. Size samples come from the renderer
 * registered for NormalMethod.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.entries.MixedProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Renderer which unwrap the MixedProviderEntry and uses the respective registered entry renderer.
 */
public final class MixedProviderEntryRenderer extends EntryRendererBase {

    /**
     * Registry used to find the delegate renderer for each unwrapped entry class.
     */
    private final TypedModelRenderer renderer;

    /**
     * Constructor
     *
     * @param viewer
     *          model viewer
     * @param theme
     *          theme implementation
     */
    public MixedProviderEntryRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelRenderer renderer) {
        super(viewer, theme);
        this.renderer = renderer;
    }

    private ProviderEntry[] stripProviderEntries(ProviderEntry[] mixedEntries) {
        // Builds a new array of the same length in the same order, so delegates receive the plain
        // entries in their original positions.
        ProviderEntry[] result = new ProviderEntry[mixedEntries.length];
        for (int i = 0; i < mixedEntries.length; i++) {
            result[i] = stripProviderEntry(mixedEntries[i]);
        }
        return result;
    }

    private ProviderEntry stripProviderEntry(ProviderEntry mixedEntry) {
        return ((MixedProviderEntry) mixedEntry).getProviderEntry();
    }

    /**
     * The lookup uses the exact runtime class of the inner entry, not the wrapper's class.
     */
    private EntryRenderer stripRenderer(ProviderEntry mixedEntry) {
        ProviderEntry entry = stripProviderEntry(mixedEntry);
        Class<?> clazz = entry.getClass();
        return renderer.getRenderer(clazz);
    }

    @Override
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
      // Same as for a normal method
      return renderer.getRenderer(NormalMethod.class).getMaximumVersion(info, context, columnContext);
    }

    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
      // Same as for a normal method
      return renderer.getRenderer(NormalMethod.class).getMinimumVersion(info, context, columnContext);
    }

    @Override
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        // Both the renderer choice and the argument use the unwrapped entry.
        return stripRenderer(entry).getRenderer(stripProviderEntry(entry), context, columnContext);
    }

    @Override
    public RendererNode getRendererForOtherChildren(ProviderEntry[] mixedEntries, EntryContext context, ColumnContext columnContext) {
        // Only mixedEntries[0] decides the delegate, so the whole array is handled as if every
        // entry had the first entry's inner type.
        ProviderEntry[] entries = stripProviderEntries(mixedEntries);
        return stripRenderer(mixedEntries[0]).getRendererForOtherChildren(entries, context, columnContext);
    }

    @Override
    public RendererNode getRendererForSkippedChildren(ProviderEntry[] mixedEntries, EntryContext context, ColumnContext columnContext) {
        // Same rule: the first entry picks the renderer, and the delegate gets the unwrapped
        // array.
        return stripRenderer(mixedEntries[0]).getRendererForSkippedChildren(stripProviderEntries(mixedEntries), context, columnContext);
    }

    @Override
    public RendererNode getRendererForCombinedItems(ProviderEntry[] mixedEntries, EntryContext context, ColumnContext columnContext) {
        // Same rule: the first entry picks the renderer, and the delegate gets the unwrapped
        // array.
        return stripRenderer(mixedEntries[0]).getRendererForCombinedItems(stripProviderEntries(mixedEntries), context, columnContext);
    }

    @Override
    public String getToolTip(ProviderEntry mixedEntry, EntryContext context, ColumnContext columnContext) {
        // The single-entry tooltip is unwrapped the same way as getRenderer.
        return stripRenderer(mixedEntry).getToolTip(stripProviderEntry(mixedEntry), context, columnContext);
    }

    @Override
    public String getToolTipForCombinedItems(ProviderEntry[] mixedEntries, EntryContext context, ColumnContext columnContext) {
        // Same rule: the first entry picks the renderer, and the delegate gets the unwrapped
        // array.
        return stripRenderer(mixedEntries[0]).getToolTipForCombinedItems(stripProviderEntries(mixedEntries), context, columnContext);
    }

}
