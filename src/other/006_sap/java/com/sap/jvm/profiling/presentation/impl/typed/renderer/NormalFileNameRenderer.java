/*
 * Renders a file-name entry as a path text and a name text. Each is decorated with its own tag and
 * wrapped in an align node, the two are combined in an ordered multi-child node, and the whole is
 * decorated under IMAGE_TAG. The two text nodes are created once and rewritten on every call, so
 * the shared root reflects only the latest call. A null or empty name shows "<unknown file>" with
 * an empty path. The tooltip uses the entry's display file name.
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
 * The renderer for file names.
 */
public final class NormalFileNameRenderer extends EntryRendererBase
{
	public static final String IMAGE_TAG = "classObject.image";
	public static final String PATH_TAG = "fileName.path";
	public static final String NAME_TAG = "fileName.name";

	private final TextNode pathText;
	private final TextNode nameText;
	private final RendererNode root;

	public NormalFileNameRenderer(ModelViewer viewer, RendererThemeImpl theme)
	{
		super(viewer, theme);

		this.setCombinedTexts(I18n.___2("{0} files"), I18n.___2("{0} other files"), I18n.___2("{0} skipped files"));

		this.pathText = viewer.newTextNode(null);
		this.nameText = viewer.newTextNode(null);

		// The children array lists the path node first and the name node second, and the int array
		// {1, 0} is passed together with it.
		this.root = theme.decorate(IMAGE_TAG, viewer, viewer.newOrderedMultiChildNode(new int[] { 1, 0 },
			new RendererNode[] { viewer.newAlignNode(1, theme.decorate(PATH_TAG, viewer, this.pathText)),
					viewer.newAlignNode(1, theme.decorate(NAME_TAG, viewer, this.nameText)) }));
	}

	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
	{
		// Fixed sample strings with a long path and name; the minimum version below uses shorter
		// samples.
		this.pathText.setText("d:\\very\\very\\very\\very\\very\\very\\very\\very\\very\\path\\");
		this.nameText.setText("filenamefilename.txt");
		return this.root;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
	{
		this.pathText.setText("d:\\short\\short\\short\\short\\short\\path\\");
		this.nameText.setText("filename.txt");
		return this.root;
	}

	public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
	{
		NormalFileName fileNameEntry = (NormalFileName)entry;
		String pathName;
		String fileName;
		
		// Both null and empty names count as unknown. getToolTip checks only for null, so an empty
		// name gives the tooltip "File ''" filled with the display name.
		if (fileNameEntry.getName() == null || fileNameEntry.getName().isEmpty())
		{
			pathName = "";
			fileName = "<unknown file>";
		}
		else
		{
			// The path and the bare file name are read separately, so each fills its own decorated
			// node.
			pathName = fileNameEntry.getPathName();
			fileName = fileNameEntry.getFileName();
		}
		
		this.pathText.setText(pathName);
		this.nameText.setText(fileName);
		
		return this.root;
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
	{
		NormalFileName thread = (NormalFileName)entry;
		// A null name gives "Unknown file"; every other entry is described by getDisplayFileName
		// rather than by the path and name split used in the cell.
		if (thread.getName() == null)
		{
			return I18n.___2("Unknown file");
		}
		return I18n.___2("File '{0}'", thread.getDisplayFileName());
	}
}
