package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Renderer for file name entries. It renders the path and the name of a file.
 */
public final class NormalFileNameRenderer extends EntryRendererBase {

    /**
     * Tag identifying the decoration for the file name nodes.
     */
    public static final String IMAGE_TAG = "classObject.image";
    
    /**
     * Tag identifying the decoration for the path nodes.
     */
    public static final String PATH_TAG = "fileName.path";
    
    /**
     * Tag identifying the decoration for the name nodes.
     */
    public static final String NAME_TAG = "fileName.name";
    
    /**
     * Both text nodes are shared and rewritten on every call, so the returned root reflects only
     * the last call.
     */
    private final TextNode pathText;
    private final TextNode nameText;
    private final RendererNode root;
    
    /**
     * Creates a new instance using viewer and theme.
     * 
     * @param viewer the viewer to use
     * @param theme the theme revealing the renderer decorations
     */
    public NormalFileNameRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        setCombinedTexts(I18n.___2("{0} files"), 
                I18n.___2("{0} other files"), 
                I18n.___2("{0} skipped files"),
                viewer);

        this.pathText = viewer.newTextNode(null);
        this.nameText = viewer.newTextNode(null);
        // The children array lists the path first and the name second, and {1, 0} is handed to the
        // viewer as their ordering. Both children are aligned with 1 and decorated separately.
        this.root = theme.decorate(IMAGE_TAG, viewer,
                viewer.newOrderedMultiChildNode(new int[] {1, 0},
                        new RendererNode[] {
                viewer.newAlignNode(1, theme.decorate(PATH_TAG, viewer, this.pathText)),
                viewer.newAlignNode(1, theme.decorate(NAME_TAG, viewer, this.nameText))
            }));
    }
    
    /**
     * {@inheritDoc}
     */
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
            ColumnContext columnContext) {
        String path, name;
        NormalFileName fileNameEntry = (NormalFileName) entry;
        // An empty or null name shows "<unknown file>" with no path.
        if (fileNameEntry.getName() == null || fileNameEntry.getName().isEmpty()) {
            path   = "";
            name   = "<unknown file>";
        } else {
            path    = fileNameEntry.getPathName();
            name    = fileNameEntry.getFileName();
        }
        this.pathText.setText(path);
        this.nameText.setText(name);
        return this.root;
    }
    
    /**
     * {@inheritDoc}
     */
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context,
            ColumnContext columnContext) {
        // A long path and a long name used only to measure the maximum width.
        this.pathText.setText("d:\\very\\very\\very\\very\\very\\very\\very\\very\\very\\path\\");
        this.nameText.setText("filenamefilename.txt");
        return this.root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context,
            ColumnContext columnContext) {
        // A shorter path and a shorter name used only to measure the minimum width.
        this.pathText.setText("d:\\short\\short\\short\\short\\short\\path\\");
        this.nameText.setText("filename.txt");
        return this.root;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context,
            ColumnContext columnContext) {
        NormalFileName thread = (NormalFileName) entry;
        // Unlike getRenderer, only a null name gets the generic text. An empty name falls through
        // to getDisplayFileName.
        if (thread.getName() == null) {
            return I18n.___2("Unknown file");
        } else {
            return I18n.___3("File '{0}'", thread.getDisplayFileName());
        }
    }
}
