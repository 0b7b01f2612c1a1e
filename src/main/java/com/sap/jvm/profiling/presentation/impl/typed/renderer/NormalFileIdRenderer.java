/*
 * Renders a file-access entry as one theme-decorated text node that shows the entry's numeric
 * index. The constructor creates the text node once and wraps it under TAG. Every render call
 * rewrites that node and returns the same shared root, so a returned node shows only the latest
 * call's text. The maximum and minimum versions put fixed seven- and six-digit sample numbers in
 * place of entry data.
 */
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
 * The renderer for file IDs.
 */
public final class NormalFileIdRenderer extends EntryRendererBase
{
	public static final String TAG = "file.index";
	
	/**
	 * The single text node that every method writes into; the theme decoration in root wraps it,
	 * so changing its text changes what root shows.
	 */
	private final TextNode index;
	private final RendererNode root;

	public NormalFileIdRenderer(ModelViewer viewer, RendererThemeImpl theme)
	{
		super(viewer, theme);
		
		this.setCombinedTexts(I18n.___2("{0} file accesses"), 
		                      I18n.___2("{0} other file accesses"),
		                      I18n.___2("{0} skipped file accesses"));
		
		this.index = viewer.newTextNode(null);
		this.root = theme.decorate(TAG, viewer, this.index);
	}

	public RendererNode getMaximumVersion(RendererInfo info, 
			                              EntryContext context,
                                          ColumnContext columnContext)
	{
		// Seven digits, one more than the minimum version's six, as fixed sample content
		// independent of any entry.
		this.index.setText("1000000");
		return this.root;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info,
			                              EntryContext context,
                                          ColumnContext columnContext)
	{
		this.index.setText("100000");
		return this.root;
	}

	public RendererNode getRenderer(ProviderEntry entry, 
			                        EntryContext context,
                                    ColumnContext columnContext)
	{
		// Concatenating with an empty string turns the index into its decimal text; the cast
		// throws ClassCastException for any entry that is not a NormalFileId.
		this.index.setText(""+((NormalFileId)entry).getIndex());
		return this.root;
	}
	
	public String getToolTip(Object object)
	{
		NormalFileId fileId = (NormalFileId)object;
		// The tooltip builds its text from the entry's index and does not use the shared text
		// node.
		return this.formatText(I18n.___2("File index {0}"),fileId.getIndex());
	}
}
