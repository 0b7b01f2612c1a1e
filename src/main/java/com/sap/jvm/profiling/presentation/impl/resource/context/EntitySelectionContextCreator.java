package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.ElementWithFilterEntities;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * The <code>EntitySelectionContextCreator</code> implements a creator for selected filter entities.
 * 
 */
public class EntitySelectionContextCreator implements ElementContextCreator {

	/**
	 * Theme key under which the entity text node is decorated.
	 */
	private static final String TAG = "context.selectedFilterEntities";

	/**
	 * Inline limits passed to Utils.getRenderText are 3 entities with 20 as the name length
	 * argument. The tool tip limit is 20.
	 */
	private static final int MAX_RENDER_ENTITIES = 3;
	private static final int MAX_ENTITY_NAME = 20;
	private static final int MAX_TOOL_TIP_ENTITIES = 20;

	/**
	 * Shared by all calls. Each createRendererNode call replaces its text, so the returned root
	 * reflects only the latest element.
	 */
	private TextNode entityNode;
	private RendererNode root;

	/**
	 * Creates a new {@link EntitySelectionContextCreator} instance.
	 * 
	 * @param viewer
	 *            The viewer for which the renderer node should be created. Note that because
	 *            {@link EntitySelectionContextCreator} assumes that there is always a text node to be rendered we do
	 *            not require a {@link RendererFactory} here.
	 * @param theme
	 *            The render theme.
	 */
	public EntitySelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		entityNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, entityNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// Throws ClassCastException unless the element implements ElementWithFilterEntities.
		ElementWithFilterEntities impl = (ElementWithFilterEntities) element;
		entityNode.setText(Utils.getRenderText(Utils.toString(impl.getEntities()), MAX_RENDER_ENTITIES, MAX_ENTITY_NAME));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		ElementWithFilterEntities impl = (ElementWithFilterEntities) element;
		return Utils.getToolTipText(Utils.toString(impl.getEntities()), MAX_TOOL_TIP_ENTITIES);
	}

	/**
	 * @return the classes that are supported by this creator.
	 */
	@Override
	public Class<?>[] getSupportedElements() {
		// Both listed types must implement ElementWithFilterEntities, since every method casts to
		// it.
		return new Class<?>[] { UseCalledFilterCombinerBottomTotalAsRoots.class, UseCalledFilterCombinerBottomSelfAsRoots.class };
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		ElementWithFilterEntities impl = (ElementWithFilterEntities) element;
		// Same arguments as createRendererNode so description and rendered text agree, without
		// touching the shared node.
		return Utils.getRenderText(Utils.toString(impl.getEntities()), MAX_RENDER_ENTITIES, MAX_ENTITY_NAME);
	}
}
