/*
 * Produces the label, tooltip and context description for a selection of methods used as called or
 * calling roots. The label shows up to three methods as "Class.name()" or "Class.name(..)" joined
 * by commas; the tooltip lists up to twenty full method names, one per indented line. One text
 * node and its themed root are created in the constructor; createRendererNode overwrites that
 * node's text and returns the same root on every call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.util.MethodsWithInlineBase;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class MethodSelectionContextCreator implements ElementContextCreator {

	/*
	 * constants
	 */
	private static final String		TAG											= "context.selectedMethods";
	/**
	 * Methods shown in the label before ",..." is appended.
	 */
	private static final int		MAX_RENDER_METHODS							= 3;
	/**
	 * Methods listed in the tooltip before a "..." line is added.
	 */
	private static final int		MAX_TOOL_TIP_METHODS						= 20;
	
	
	/*
	 * members
	 */
	private TextNode				methodsNode;
	private RendererNode			root;
	
	/**
	 * constructor
	 */
	public MethodSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		methodsNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, methodsNode);
	}
	
	// ##############################################################################################################
	//
	// Interface ElementContextCreator
	//
	// ##############################################################################################################

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// Both supported classes are cast to MethodsWithInlineBase here and in the other methods,
		// so each must be of that type.
		methodsNode.setText(getRenderText((MethodsWithInlineBase) element));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		return getToolTipText((MethodsWithInlineBase) element);
	}

	@Override
	public Class[] getSupportedElements() {
		return new Class[] { UseMethodsAsCalledRoots.class, UseMethodsAsCallingRoots.class };
	}
	
	/**
	 * Example: one method with no parameters and one with parameters render as
	 * "A.run(),B.call(..)". The class name comes from getMethodClass().getName(), with no
	 * truncation.
	 */
	private String getRenderText(final MethodsWithInlineBase base) {
		MethodObject[] methods = base.getMethods();
		final int nrOfMethods = Math.min(MAX_RENDER_METHODS, methods.length);
		
		StringBuilder result = new StringBuilder();
		
		for (int i = 0; i < nrOfMethods; i++) {
			if (i > 0) {
				result.append(","); //$NON-NLS-1$
			}
			
			MethodObject method = methods[i];
			result.append(method.getMethodClass().getName());
			result.append('.');
			result.append(method.getName());
			
			String signature = method.getSignature();
			
			// An empty signature means no parameters are shown as "()"; any non-empty signature
			// collapses to "(..)".
			if (signature.length() == 0) {
				result.append("()"); //$NON-NLS-1$
			} else {
				result.append("(..)"); //$NON-NLS-1$
			}
		}
		
		// True only when the element holds more than three methods.
		if (nrOfMethods < methods.length) {
			result.append(",..."); //$NON-NLS-1$
		}
		
		return result.toString();
	}
	
	private String getToolTipText(MethodsWithInlineBase base) {
		MethodObject[] methods = base.getMethods();
		final int nrOfMethods = Math.min(MAX_TOOL_TIP_METHODS, methods.length);
		
		StringBuilder result = new StringBuilder();
		
		for (int i = 0; i < nrOfMethods; i++) {
			result.append("   "); //$NON-NLS-1$
			// The tooltip uses getFullName, not the shortened form built for the label.
			result.append(methods[i].getFullName());
			result.append('\n');
		}
		
		if (nrOfMethods < methods.length) {
			result.append("   ...\n"); //$NON-NLS-1$
		}
		
		return result.toString();
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		// Reuses the label text so the description matches the node.
		return getRenderText((MethodsWithInlineBase) element);
	}

}
