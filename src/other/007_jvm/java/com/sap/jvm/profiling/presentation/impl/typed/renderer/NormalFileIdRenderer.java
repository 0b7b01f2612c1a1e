package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Renderer for file index entries.
 */
public final class NormalFileIdRenderer extends EntryRendererBase {

    /**
     * Tag identifying file index renderers.
     */
    public static final String TAG = "file.index";
    
    /**
     * Shared text node. Every call overwrites it before returning root, so root shows the last
     * value set.
     */
    private final TextNode index;
    private final RendererNode root;
    
    /**
     * Creates a new instance using viewer and theme.
     * 
     * @param viewer the viewer to use
     * @param theme the theme revealing the renderer decorations
     */
    public NormalFileIdRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        // Labels used when several file index entries are shown as one combined, other or skipped
        // item.
        setCombinedTexts(I18n.___2("{0} file accesses"), 
                I18n.___2("{0} other file accesses"), 
                I18n.___2("{0} skipped file accesses"),
                viewer);
        this.index = viewer.newTextNode(null);
        this.root = theme.decorate(TAG, viewer, this.index);
    }

    /**
     * {@inheritDoc}
     */
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context,
            ColumnContext columnContext) {
        // A seven-digit sample used to size the column for the widest expected index.
        this.index.setText("1000000");
        return this.root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context,
            ColumnContext columnContext) {
        // A six-digit sample, one digit shorter than the maximum, used to size the column for the
        // minimum width.
        this.index.setText("100000");
        return this.root;
    }

    /**
     * {@inheritDoc}
     */
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
            ColumnContext columnContext) {
        // The index is turned into its decimal string. The cast throws ClassCastException for
        // other entry types.
        this.index.setText("" + ((NormalFileId) entry).getIndex());
        return this.root;
    }

    /**
     * Returns the tool tip for the given file index entry.
     * 
     * @param entry the file index entry
     * @return the tool tip text
     */
    public String getToolTip(Object entry) {
        NormalFileId fileId = (NormalFileId) entry;
        // Precondition: entry must be a NormalFileId, otherwise the cast throws
        // ClassCastException.
        return I18n.___3("File index {0}", fileId.getIndex());
    }
}
