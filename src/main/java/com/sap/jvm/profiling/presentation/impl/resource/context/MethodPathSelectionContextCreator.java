/*
 * Formats one or more method call paths for display: a compact one-line label and an indented
 * multi-line tooltip. Each path is shown by its last methods only, with an ellipsis marking the
 * dropped leading part. Elements of the calling variant are joined with "<-" and all others with
 * "->". A single text node and its themed root are built once; createRendererNode rewrites the
 * text and returns that root, and createContextDescription reuses the same label text.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.util.MethodPath;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class MethodPathSelectionContextCreator implements ElementContextCreator {

	/*
	 * constants
	 */
	private static final String		TAG											= "context.selectedMethodPaths";
	/**
	 * Paths shown in the label before ",.." is appended.
	 */
	private static final int		MAX_RENDER_PATHS							= 3;
	/**
	 * Only the last two methods of each path appear in the label.
	 */
	private static final int		MAX_RENDER_METHODS_PER_PATH					= 2;
	/**
	 * Paths shown in the tooltip before a trailing "..." line.
	 */
	private static final int		MAX_TOOL_TIP_PATHS							= 5;
	/**
	 * Methods kept from the tail of each path in the tooltip.
	 */
	private static final int		MAX_TOOL_TIP_METHODS_PER_PATH				= 5;
	
	/*
	 * members
	 */
	private TextNode				pathsNode;
	private RendererNode			root;
	
	/**
	 * constructor
	 */
	public MethodPathSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		pathsNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, pathsNode);
	}
	
	// ##############################################################################################################
	//
	// Interface ElementContextCreator
	//
	// ##############################################################################################################

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		pathsNode.setText(createRendererNodeText(element));
		return root;
	}

	private String createRendererNodeText(ResourceNameElement element) {
		ElementWithMethodPath impl = (ElementWithMethodPath) element;
		MethodPath[] paths = impl.getPaths();
		
		final int nrOfPaths = Math.min(paths.length, MAX_RENDER_PATHS);
		StringBuilder text = new StringBuilder();
		// The arrow direction depends only on this check, so every non-calling element, including
		// ShiftByCalledMethodPath, uses "->".
		boolean isCalling = element instanceof ShiftByCallingMethodPath;
		
		for (int i = 0; i < nrOfPaths; ++i) {
			if (i > 0) {
				text.append(',');
			}
			
			MethodLocation[] path = paths[i].getPath();
			final int nrOfMethods = Math.min(path.length, MAX_RENDER_METHODS_PER_PATH);
			
			// The path is longer than the methods shown, so a leading ellipsis marks the dropped
			// front part.
			if (nrOfMethods < path.length) {
				text.append(isCalling ? "..<-" : "..->"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			for (int j = 0; j < nrOfMethods; ++j) {
				if (j > 0) {
					text.append(isCalling ? "<-" : "->"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				// Offsets into the tail of the path. With 3 locations and 2 shown, j = 0 and 1
				// read indexes 1 and 2. For the called variant the path a, b, c renders as
				// "..->b(..)->c()", with parameters as "(..)".
				MethodLocation location = path[j + path.length - nrOfMethods];
				MethodObject method = location.getMethod();
				int lineNr = location.getLineNumber();
				
				text.append(method.getName());
				// An empty signature renders as "()" and any other as "(..)", so parameter details
				// never reach the label.
				if (method.getSignature().length() == 0) {
					text.append("()");
				} else {
					text.append("(..)");
				}
				
				// A line number of 0 is left out, so only known lines get the ":n" suffix.
				if (lineNr != 0) {
					text.append(':');
					text.append(lineNr);
				}
			}
		}
		
		if (nrOfPaths < paths.length) {
			text.append(",..");
		}
		
		return text.toString();
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		ElementWithMethodPath impl = (ElementWithMethodPath) element;
		MethodPath[] paths = impl.getPaths();
		
		final int nrOfPaths = Math.min(paths.length, MAX_TOOL_TIP_PATHS);
		
		StringBuilder text = new StringBuilder();
		String indent = "  ";
		
		// Paths are separated by an extra newline; since each method line already ends in '\n',
		// this leaves a blank line between paths.
		for (int i = 0; i < nrOfPaths; ++i) {
			if (i > 0) {
				text.append('\n');
			}
			
			MethodLocation[] path = paths[i].getPath();
			final int nrOfMethods = Math.min(path.length, MAX_TOOL_TIP_METHODS_PER_PATH);
			
			if (nrOfMethods < path.length) {
				text.append(indent + "...\n"); //$NON-NLS-1$
			}
			
			for (int j = 0; j < nrOfMethods; ++j) {
				// The j-th shown method gets j + 2 indents of two spaces, so each step down the
				// path is indented further than the one before.
				for (int k = 0; k < j + 2; ++k) {
					text.append(indent);
				}
				
				// Same tail offset as in the label, with up to five methods kept.
				MethodLocation location = path[j + path.length - nrOfMethods];
				text.append(location.getMethod().getFullNameWithoutReturnType());
				
				if (location.getLineNumber() != 0) {
					text.append(':');
					text.append(location.getLineNumber());
				}
				
				text.append('\n');
			}
		}
		
		// Only true when more than five paths were given.
		if (nrOfPaths < paths.length) {
			text.append("\n   ...");
		}
		
		return text.toString();
	}

	@Override
	public Class[] getSupportedElements() {
		return new Class[] { ShiftByCalledMethodPath.class, ShiftByCallingMethodPath.class };
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		// Same text as the rendered label.
		return createRendererNodeText(element);
	}
}
