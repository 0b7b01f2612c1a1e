/*
 * Renders a single thread-run name as a node, tooltip and description. The name is wrapped in a
 * one-element array so the shared Utils helpers can be used with a limit of one entry. The theme
 * tag is the same one used by the thread-id creator, and the node content is preceded by a fixed
 * space.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.ThreadRunName;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class ThreadRunContextCreator implements ElementContextCreator {

	private static final String TAG = "context.selectedThreadIds";

	private static final int MAX_NAME_LENGTH = 17;

	private RendererNode root;
	private TextNode nameNode;

	public ThreadRunContextCreator(
			ModelViewer viewer,
			RendererTheme theme) {

		this.nameNode = viewer.newTextNode(null);

		// The root decorates a two-child node, a 4-unit space followed by nameNode, so the name is
		// drawn after that gap inside the theme decoration.
		this.root = theme.decorate(
				TAG,
				viewer,
				viewer.newMultiChildNode(
						viewer.newSpaceNode(4),
						this.nameNode));
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		ThreadRunName impl = (ThreadRunName) element;
		// The limit of 1 matches the single entry, so only MAX_NAME_LENGTH constrains the text.
		nameNode.setText(Utils.getRenderText(new String[] { impl.getName().toString() }, 1, MAX_NAME_LENGTH));

		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		ThreadRunName impl = (ThreadRunName) element;
		// The tooltip carries just the one name, with a tooltip limit of 1.
		return Utils.getToolTipText(new String[] { impl.getName().toString() }, 1);
	}

	public Class[] getSupportedElements() {
		return new Class[] {
			ThreadRunName.class,
		};
	}

	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		ThreadRunName impl = (ThreadRunName) element;
		// Gives the same string the renderer node would show, without updating nameNode.
		return Utils.getRenderText(new String[] { impl.getName().toString() }, 1, MAX_NAME_LENGTH);
	}

}
