/*
 * Turns a method-parameter filter element into a short themed label, a tool tip and a context
 * description, all built from the one parameter name the element holds. The constructor creates a
 * single text node and wraps it once through the theme under the tag key. Each createRendererNode
 * call rewrites that node's text and returns the same decorated root, so a node returned earlier
 * shows the text of the latest call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class MethodParameterSelectionContextCreator implements ElementContextCreator{
    private static final String TAG = "context.selectedMethodParameters";

    /**
     * Limits passed to Utils: the first two, an item count and a name length, go with the label
     * and the description, and the last one goes with the tool tip.
     */
    private static final int MAX_RENDER_PARAMETERS = 3;
    private static final int MAX_PARAMETER_NAME = 17;
    private static final int MAX_TOOL_TIP_PARAMETERS = 20;

    private TextNode parameterNode;
    private RendererNode root;

    public MethodParameterSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        this.parameterNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, this.parameterNode);
    }
    
    @Override
    public RendererNode createRendererNode(ResourceNameElement element) {
        // The cast fails for any element that is not a FilterByMethodParameter, the only class
        // getSupportedElements reports.
        FilterByMethodParameter impl = (FilterByMethodParameter)element;

        // The single name is wrapped in a one-element array so that it can use the same Utils
        // helpers that format the multi-item filters.
        this.parameterNode.setText(Utils.getRenderText(new String[] { impl.getMethodParameterName() }, MAX_RENDER_PARAMETERS, MAX_PARAMETER_NAME));

        return this.root;
    }

    @Override
    public String createToolTip(ResourceNameElement element) {
        FilterByMethodParameter impl = (FilterByMethodParameter)element;

        return Utils.getToolTipText(new String[] { impl.getMethodParameterName() }, MAX_TOOL_TIP_PARAMETERS);
    }

    @Override
    public Class[] getSupportedElements() {
        return new Class[] { FilterByMethodParameter.class };
    }

    @Override
    public String createContextDescription(ResourceNameElement element) {
        FilterByMethodParameter impl = (FilterByMethodParameter)element;

        return Utils.getRenderText(new String[] { impl.getMethodParameterName() }, MAX_RENDER_PARAMETERS, MAX_PARAMETER_NAME);
    }
}
