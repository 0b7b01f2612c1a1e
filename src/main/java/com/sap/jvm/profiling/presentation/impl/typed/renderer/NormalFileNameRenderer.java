/*
 * Renders a file-name entry as a decorated pair of text parts, the directory path and the bare
 * file name, inside one icon-tagged root node. The constructor builds that node tree once. Each
 * method only rewrites the two shared text nodes and returns the same root, either with real entry
 * data or with long and short sample strings for size measurement. getToolTip builds its text from
 * the entry separately and does not touch the nodes.
 */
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
 * Renderer for {@link NormalFileName} entries.
 * 
 */
public final class NormalFileNameRenderer extends EntryRendererBase
{

    final static public String IMAGE_TAG = "classObject.image";

    final static public String PATH_TAG = "fileName.path";

    final static public String NAME_TAG = "fileName.name";

    private final RendererNode root;

    private final TextNode pathText;

    private final TextNode nameText;

    public NormalFileNameRenderer(ModelViewer viewer, RendererThemeImpl theme)
    {
        super(viewer, theme);
        setCombinedTexts(I18n.___2("{0} files"), I18n.___2("{0} other files"), I18n.___2("{0} skipped files"));
        pathText = viewer.newTextNode(null);
        nameText = viewer.newTextNode(null);
        // The path and name nodes are each aligned and themed, then grouped with the ordering
        // array {1, 0} and wrapped in the IMAGE_TAG decoration.
        root = theme.decorate(IMAGE_TAG, viewer, viewer.newOrderedMultiChildNode(new int[] { 1, 0 }, new RendererNode[] { viewer.newAlignNode(1, theme.decorate(PATH_TAG, viewer,
                pathText)), viewer.newAlignNode(1, theme.decorate(NAME_TAG, viewer, nameText)) }));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
    {
        // The long sample path and name set the maximal width the layout measures; the returned
        // root is the same node that getRenderer fills.
        pathText.setText("d:\\very\\very\\very\\very\\very\\very\\very\\very\\very\\path\\"); //$NON-NLS-1$
        nameText.setText("filenamefilename.txt"); //$NON-NLS-1$
        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
    {
        pathText.setText("d:\\short\\short\\short\\short\\short\\path\\"); //$NON-NLS-1$
        nameText.setText("filename.txt"); //$NON-NLS-1$
        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
    {
        NormalFileName fileNameEntry = (NormalFileName) entry;
        String pathName;
        String fileName;
        // An empty name shows "<unknown file>" with no path instead of asking the entry to split
        // an empty name.
        if (fileNameEntry.getName().isEmpty())
        {
            pathName = ""; //$NON-NLS-1$
            fileName = "<unknown file>"; //$NON-NLS-1$
        }
        else
        {
            pathName = fileNameEntry.getPathName();
            fileName = fileNameEntry.getFileName();
        }
        pathText.setText(pathName);
        nameText.setText(fileName);
        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
    {
        NormalFileName fileNameEntry = (NormalFileName) entry;
        // Only a null name gives "Unknown file"; an empty name falls through to the display file
        // name.
        if (fileNameEntry.getName() == null)
        {
            return I18n.___2("Unknown file");
        }
        else
        {
            return I18n.___3("File '{0}'", fileNameEntry.getDisplayFileName()); //$NON-NLS-1$
        }
    }
}
