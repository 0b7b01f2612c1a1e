/*
 * Renders a thread-name entry as a multi-child root made of two decorated text nodes: the display
 * name and a modification label. Each render method overwrites the shared text nodes and returns
 * the same objects, so a returned node only reflects the most recent call. The group renderers for
 * other, skipped and combined items fill only the name node with a pluralized count and return it
 * alone, without the label.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * An example implementation of an {@link EntryRenderer} for the tag
 * <em>thread.name</em>.
 */
public final class NormalThreadNameRenderer extends EntryRendererBase
{
    /** The tag name for a thread name: {@value}. */
    public static final String TAG = "thread.name"; //$NON-NLS-1$
    /** The tag name for a modification label: {@value}. */
    public static final String MODIFICATION_LABEL_TAG = "thread.label"; //$NON-NLS-1$

    private final TextNode name;
    private final TextNode modificationLabelText;
    /**
     * Built once in the constructor and returned by every single-entry method; its two children
     * are the name and label nodes, which those methods rewrite in place.
     */
    private final RendererNode root;

    /**
     * Creates a new renderer instance.
     * 
     * @param viewer
     *            the model viewer
     * @param theme
     *            the renderer theme offering the elements for the text node and
     *            decoration
     * @param listener
     *            if not <code>null</code>, notified in case of a modification
     */
    public NormalThreadNameRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener)
    {
        super(listener);
        name = viewer.newTextNode();
        modificationLabelText = viewer.newTextNode();
        // Each child is decorated under its own tag, TAG for the name and MODIFICATION_LABEL_TAG
        // for the label.
        root = viewer.newMultiChildNode(new RendererNode[] { theme.decorate(TAG, viewer, name),
            theme.decorate(MODIFICATION_LABEL_TAG, viewer, modificationLabelText) });
    }

    public RendererNode getMaximumVersion(EntryContext context)
    {
        name.setText("A very very very very vervy long thread name"); //$NON-NLS-1$
        modificationLabelText.setText("#1234_Old"); //$NON-NLS-1$
        return root;
    }

    public RendererNode getMinimumVersion(EntryContext context)
    {
        name.setText("A quite normal Thread name to use"); //$NON-NLS-1$
        // The label is emptied so the minimum sample shows the name with no label text.
        modificationLabelText.setText(""); //$NON-NLS-1$
        return root;
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context)
    {
        NormalThreadName tname = (NormalThreadName) entry;
        name.setText(tname.getDisplayThreadName());
        if (tname.getModificationLabel() != null)
        {
            modificationLabelText.setText(tname.getModificationLabel());
        } else
        {
            // Clearing is required because the node is shared: without it, the label from a
            // previously rendered entry would stay visible.
            modificationLabelText.setText(""); //$NON-NLS-1$
        }
        return root;
    }

    @Override
    public RendererNode getRendererForOtherChildren(ProviderEntry[] items, EntryContext context)
    {
        // Returns the bare name node instead of root, so no label is shown; three items, for
        // example, pass 3 as both the plural selector and the {0} argument.
        name.setText(I18n._n("{0} other thread", "{0} other threads", items.length, items.length)); //$NON-NLS-1$//$NON-NLS-2$
        return name;
    }

    @Override
    public RendererNode getRendererForSkippedChildren(ProviderEntry[] items, EntryContext context)
    {
        name.setText(I18n._n("{0} skipped thread", "{0} skipped threads", items.length, items.length)); //$NON-NLS-1$//$NON-NLS-2$
        return name;
    }

    @Override
    public RendererNode getRendererForCombinedItems(ProviderEntry[] items, EntryContext context)
    {
        name.setText(I18n._n("{0} thread", "{0} threads", items.length, items.length)); //$NON-NLS-1$//$NON-NLS-2$
        return name;
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context)
    {
        NormalThreadName thread = (NormalThreadName) entry;
        StringBuilder result = new StringBuilder();
        // The raw name decides between the two texts, while the display name is what gets shown
        // when it is present.
        if (thread.getName() == null)
        {
            result.append(I18n.___2("Unknown thread")); //$NON-NLS-1$
        } else
        {
            result.append(I18n.___3("Thread '{0}'", thread.getDisplayThreadName())); //$NON-NLS-1$
        }
        String label = thread.getModificationLabel();
        // Any non-null label, even an empty one, adds the second line; the label text itself never
        // appears in the tooltip.
        if (label != null)
        {
            result.append("\n"); //$NON-NLS-1$
            result.append(I18n.___2("This is one of multiple threads with the same name.")); //$NON-NLS-1$
        }
        return result.toString();
    }

    @Override
    public String getToolTipForCombinedItems(ProviderEntry[] items, EntryContext context)
    {
        return I18n._n("{0} thread", "{0} threads", items.length, items.length); //$NON-NLS-1$//$NON-NLS-2$
    }

}
