/*
 * Builds the short label, tooltip and context description for a selection of class loaders, read
 * from the element's loader array. The label lists up to three loader display names joined by
 * commas, each cut to at most fifteen characters. The tooltip lists up to twenty full names, one
 * per line. One text node and its themed root are built in the constructor and reused, with
 * createRendererNode overwriting the text on each call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.util.LoadersWithInlineBase;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class LoaderSelectionContextCreator implements ElementContextCreator {
	
	/*
	 * constants
	 */
	private static final String		TAG											= "context.selectedLoaders";
	/**
	 * Loaders shown in the label before ",..." is appended.
	 */
	private static final int		MAX_RENDER_LOADERS							= 3;
	/**
	 * Longest name the label keeps; longer names are cut from the front so their tail stays
	 * visible.
	 */
	private static final int		MAX_LOADER_NAME								= 15;
	private static final int		MAX_TOOL_TIP_LOADERS						= 20;
	
	/*
	 * members
	 */
	private TextNode				loaderNode;
	private RendererNode			root;
	
	/**
	 * constructor
	 */
	public LoaderSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		loaderNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, loaderNode);
	}
	
	// ##############################################################################################################
	//
	// Interface ElementContextCreator
	//
	// ##############################################################################################################

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// Both supported element classes are cast to LoadersWithInlineBase here and in the other
		// methods, so each must be of that type.
		loaderNode.setText(getRenderText((LoadersWithInlineBase) element));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		return getToolTipText((LoadersWithInlineBase) element);
	}

	@Override
	public Class[] getSupportedElements() {
		// Selects elements that use loaders as either called or calling roots; both go through the
		// same formatting.
		return new Class[] { UseLoadersAsCalledRoots.class, UseLoadersAsCallingRoots.class };
	}
	
	private String getRenderText(final LoadersWithInlineBase base) {
		ClassLoaderObject[] loaders = base.getLoaders();
		final int nrOfLoaders = Math.min(MAX_RENDER_LOADERS, loaders.length);
		
		StringBuilder result = new StringBuilder();
		
		for (int i = 0; i < nrOfLoaders; i++) {
			if (i > 0) {
				result.append(","); //$NON-NLS-1$
			}
			
			String name = loaders[i].getDisplayName();
			
			if (name.length() > MAX_LOADER_NAME) {
				// The ".." prefix plus the last MAX_LOADER_NAME - 2 characters gives exactly
				// fifteen. A 20-character name keeps substring(7), its last 13 characters.
				result.append(".." + name.substring(name.length() - MAX_LOADER_NAME + 2)); //$NON-NLS-1$
			} else {
				result.append(name);
			}
		}
		
		// Only true when more than three loaders were given, since nrOfLoaders is the smaller of
		// the cap and the array length.
		if (nrOfLoaders < loaders.length) {
			result.append(",..."); //$NON-NLS-1$
		}
		
		return result.toString();
	}
	
	private String getToolTipText(LoadersWithInlineBase base) {
		ClassLoaderObject[] loaders = base.getLoaders();
		final int nrOfLoaders = Math.min(MAX_TOOL_TIP_LOADERS, loaders.length);
		
		StringBuilder result = new StringBuilder();
		
		for (int i = 0; i < nrOfLoaders; i++) {
			result.append("   "); //$NON-NLS-1$
			// Tooltip lines use the full display name with no truncation.
			result.append(loaders[i].getDisplayName());
			result.append('\n');
		}
		
		// Unlike the label, the overflow marker here ends with a newline to match the
		// one-name-per-line layout.
		if (nrOfLoaders < loaders.length) {
			result.append("   ...\n"); //$NON-NLS-1$
		}
		
		return result.toString();
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		// Matches the label text so the description and the rendered node agree.
		return getRenderText((LoadersWithInlineBase) element);
	}

}
