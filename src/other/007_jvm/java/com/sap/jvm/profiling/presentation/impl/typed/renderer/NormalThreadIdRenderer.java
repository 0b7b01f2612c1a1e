package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * An example implementation of an {@link EntryRenderer} for the tag
 * <em>thread.id</em>.
 */
public final class NormalThreadIdRenderer extends EntryRendererBase
{
    /** The tag name for a thread-id: {@value}. */
    public static final String TAG = "thread.id"; //$NON-NLS-1$
    /**
     * One text node is shared by every call and overwritten each time, as in the other renderers.
     */
    private final TextNode id;
    private final RendererNode root;
    
    /**
     * Creates a new renderer instance.
     * 
     * @param viewer the model viewer
     * @param theme the renderer theme offering the elements for the text node and decoration
     * @param listener if not <code>null</code>, notified in case of a modification 
     */
    public NormalThreadIdRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener)
    {
        super(listener);
        id = viewer.newTextNode();
        root = theme.decorate(TAG, viewer, id);
    }

    public RendererNode getMaximumVersion(EntryContext context)
    {
        // Seven-digit sample here, against six digits in the minimum version.
        id.setText("1000000"); //$NON-NLS-1$
        return root;
    }

    public RendererNode getMinimumVersion(EntryContext context)
    {
        id.setText("100000"); //$NON-NLS-1$
        return root;
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context)
    {
        long threadId = ((NormalThreadId) entry).getId();
        // Ids of zero or below render as empty text. For example, 42 gives "42", while 0 and -1
        // both give "".
        id.setText(threadId <= 0 ? "" : "" + threadId); //$NON-NLS-1$ //$NON-NLS-2$
        return root;
    }
    
    @Override
    public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context)
    {
        // Only entries.length is read, never the entries themselves, so an empty array yields a
        // count of 0. Returns the bare id node without decoration.
        id.setText(I18n._n("{0} other thread", "{0} other threads", entries.length, entries.length));  //$NON-NLS-1$//$NON-NLS-2$
        return id;
    }
    
    @Override
    public RendererNode getRendererForSkippedChildren(ProviderEntry[] entries, EntryContext context)
    {
        id.setText(I18n._n("{0} skipped thread", "{0} skipped threads", entries.length, entries.length));  //$NON-NLS-1$//$NON-NLS-2$
        return id;
    }
    
    @Override
    public RendererNode getRendererForCombinedItems(ProviderEntry[] items, EntryContext context)
    {
        id.setText(I18n._n("{0} thread", "{0} threads", items.length, items.length));  //$NON-NLS-1$//$NON-NLS-2$
        return id;
    }

    public String getToolTip(Object entry)
    {
        NormalThreadId thread = (NormalThreadId) entry;
        return I18n.___3("Thread id {0}", thread.getId()); //$NON-NLS-1$
    }

    public String getToolTip(ProviderEntry entry, EntryContext context)
    {
        return getToolTip((Object) entry);
    }

    @Override
    public String getToolTipForCombinedItems(ProviderEntry[] items, EntryContext context)
    {
        // Same text as the combined-items node.
        return I18n._n("{0} thread", "{0} threads", items.length, items.length);  //$NON-NLS-1$//$NON-NLS-2$
    }

}
