/*
 * Builds the context label, tooltip and description for a selection of class loaders used as
 * called or calling roots. Both supported element types are read through LoadersWithInlineBase,
 * and the loaders' display names are formatted here directly rather than through Utils. The label
 * joins up to three names with commas, shortening long ones from the left, and the tooltip lists
 * up to twenty names, each indented on its own line; either ends with an ellipsis when loaders
 * were left out. The text node and themed root built in the constructor are reused and rewritten
 * by every createRendererNode call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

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

	private static final String TAG                   = "context.selectedLoaders";

	private static final int    MAX_RENDER_LOADERS    = 3;
	private static final int    MAX_LOADER_NAME       = 15;
	private static final int    MAX_TOOL_TIP_LOADERS  = 20;

	private TextNode            loaderNode;
	private RendererNode        root;

	public LoaderSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		this.loaderNode = viewer.newTextNode();
		this.root = theme.decorate(TAG, viewer, loaderNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element) {
		// Both supported types are handled through the one LoadersWithInlineBase cast, so they
		// share a single formatting path.
		loaderNode.setText(getRenderText((LoadersWithInlineBase)element));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element) {
		return getToolTipText((LoadersWithInlineBase)element);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class[] getSupportedElements() {
		return new Class[]{UseLoadersAsCalledRoots.class, UseLoadersAsCallingRoots.class};
	}

	private String getRenderText(LoadersWithInlineBase base){
		ClassLoaderObject[] loaders = base.getLoaders();

		int nrOfLoaders = Math.min(MAX_RENDER_LOADERS, loaders.length);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < nrOfLoaders; i++) {
			if (i > 0) {
				result.append(",");
			}
			String name = loaders[i].getDisplayName();
			if (name.length() > MAX_LOADER_NAME) {
				// Keeps the end of the name so the result is exactly MAX_LOADER_NAME long: a
				// 20-character name becomes ".." plus its last 13 characters, 15 in all.
				result.append(".." + name.substring(name.length() - MAX_LOADER_NAME + 2));
			} else {
				result.append(name);
			}
		}
		if (nrOfLoaders < loaders.length) {
			result.append(",...");
		}
		return result.toString();
	}

	private String getToolTipText(LoadersWithInlineBase base){
		ClassLoaderObject[] loaders = base.getLoaders();

		int nrOfLoaders = Math.min(MAX_TOOL_TIP_LOADERS, loaders.length);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < nrOfLoaders; i++) {
			result.append("   ");
			result.append(loaders[i].getDisplayName());
			result.append('\n');
		}
		if (nrOfLoaders < loaders.length) {
			// Every line, including this one, ends with a newline, so the tooltip text ends with a
			// line break.
			result.append("   ...\n");
		}
		return result.toString();
	}

    @Override
    public String createContextDescription(ResourceNameElement element) {
        // Same text as the label, returned without updating loaderNode.
        return getRenderText((LoadersWithInlineBase)element);
    }

}
