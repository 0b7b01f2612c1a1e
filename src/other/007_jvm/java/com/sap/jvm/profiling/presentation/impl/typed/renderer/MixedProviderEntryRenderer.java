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
 * Unwraps MixedProviderEntry instances and forwards every call to the renderer registered in the
 * TypedModelRenderer for the wrapped entry's class.
 */
public final class MixedProviderEntryRenderer extends EntryRendererBase {
  /**  The renderer. */
  private final TypedModelRenderer renderer;

  /**
   * Constructs a renderer for a mixed provider entry.
   *
   * @param viewer                the model viewer
   * @param theme                 the theme used for decoration
   * @param renderer              the renderer
   */
  public MixedProviderEntryRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelRenderer renderer) {
    this.renderer = renderer;
  }

  /**
   * Extracts the {@link ProviderEntry}s of the mixed {@link MixedProviderEntry}s.
   *
   * @param mixedEntries the mixed entries
   * @return  the unmixed entries
   */
  private ProviderEntry[] stripProviderEntries(ProviderEntry[] mixedEntries) {
    // The result has the same length and order as the input. Every element must be a
    // MixedProviderEntry, otherwise stripProviderEntry throws ClassCastException.
    ProviderEntry[] result = new ProviderEntry[mixedEntries.length];

    for (int i = 0; i < mixedEntries.length; ++i) {
      result[i] = stripProviderEntry(mixedEntries[i]);
    }

    return result;
  }


  /**
   * Extracts the {@link ProviderEntry} of the mixed {@link MixedProviderEntry}.
   *
   * @param mixedEntry  the mixed {@link ProviderEntry}
   * @return    the normal {@link ProviderEntry}
   */
  private ProviderEntry stripProviderEntry(ProviderEntry mixedEntry) {
    MixedProviderEntry mixed = ((MixedProviderEntry)mixedEntry);
    return mixed.getProviderEntry();
  }

  /**
   * Returns the {@link EntryRenderer} that is used to render the entry wrapped in {@code mixedEntry}.
   *
   * @param mixedEntry                 the mixed entry
   * @return  the normal entry renderer
   */
  private EntryRenderer stripRenderer(ProviderEntry mixedEntry) {
    ProviderEntry entry = stripProviderEntry(mixedEntry);

    // The lookup uses the runtime class of the wrapped entry, so subclasses resolve to their own
    // registered renderer.
    Class<?> clazz = entry.getClass();

    EntryRenderer rendererTemp = renderer.getRenderer(clazz);
    return rendererTemp;
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo info, EntryContext contextInfo,
    ColumnContext columnContext) {
    // With no entry available to choose a class, the maximum and minimum sizes are taken from the
    // NormalMethod renderer.
    return renderer.getRenderer(NormalMethod.class).getMaximumVersion(info, contextInfo, columnContext);
  }

  @Override
  public RendererNode getMinimumVersion(RendererInfo info, EntryContext contextInfo,
    ColumnContext columnContext) {
    return renderer.getRenderer(NormalMethod.class).getMinimumVersion(info, contextInfo, columnContext);
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext) {
    return stripRenderer(entry).getRenderer(stripProviderEntry(entry), entryContext, columnContext);
  }

  @Override
  public RendererNode getRendererForOtherChildren(ProviderEntry[] mixedEntries, EntryContext entryContext, ColumnContext columnContext) {
    ProviderEntry[] entries = stripProviderEntries(mixedEntries);
    // The delegate is chosen from the first entry alone, so all wrapped entries are expected to
    // share its class. mixedEntries must be non-empty, or this throws
    // ArrayIndexOutOfBoundsException.
    return stripRenderer(mixedEntries[0]).getRendererForOtherChildren(entries, entryContext, columnContext);
  }
  @Override
  public RendererNode getRendererForSkippedChildren(ProviderEntry[] mixedEntries, EntryContext entryContext, ColumnContext columnContext) {
      // Same first-entry rule as for other children.
      return stripRenderer(mixedEntries[0]).getRendererForSkippedChildren(stripProviderEntries(mixedEntries), entryContext, columnContext);
  }

  @Override
  public RendererNode getRendererForCombinedItems(ProviderEntry[] mixedEntries, EntryContext entryContext,
    ColumnContext columnContext) {
    // Same first-entry rule; the full unwrapped array is passed on.
    return stripRenderer(mixedEntries[0]).getRendererForCombinedItems(
      stripProviderEntries(mixedEntries), entryContext, columnContext);
  }

  @Override
  public String getToolTip(ProviderEntry mixedEntry, EntryContext entryContext, ColumnContext columnContext) {
    return stripRenderer(mixedEntry).getToolTip(stripProviderEntry(mixedEntry), entryContext, columnContext);
  }

  @Override
  public String getToolTipForCombinedItems(ProviderEntry[] mixedEntries, EntryContext entryContext,
    ColumnContext columnContext) {
    // Same first-entry rule as for the combined-item renderer.
    return stripRenderer(mixedEntries[0]).getToolTipForCombinedItems(
      stripProviderEntries(mixedEntries), entryContext, columnContext);
  }
}
