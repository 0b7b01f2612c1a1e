/*
 * Describes a parameter-value filter element by converting its values with Utils.toString and
 * passing the strings to Utils for a short label, a tool tip and a context description. The label
 * and the description use the same call with the same limits, so they match. The single text node
 * is decorated once in the constructor, and createRendererNode overwrites its text and returns
 * that same root on each call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class ParameterValueSelectionContextCreator implements ElementContextCreator {
    private static final String TAG = "context.selectedParameterValues";

    /**
     * The label and the description get 3 values with names limited to 25, a wider limit than the
     * other creators here use; the tool tip gets 20 values.
     */
    private static final int MAX_RENDER_VALUES = 3;
    private static final int MAX_VALUE_NAME = 25;
    private static final int MAX_TOOL_TIP_VALUES = 20;

    private TextNode valueNode;
    private RendererNode root;

    public ParameterValueSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        this.valueNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, this.valueNode);
    }
    
    @Override
    public RendererNode createRendererNode(ResourceNameElement element) {
        FilterByParameterValues impl = (FilterByParameterValues)element;

        this.valueNode.setText(Utils.getRenderText(Utils.toString(impl.getValues()), MAX_RENDER_VALUES, MAX_VALUE_NAME));

        return this.root;
    }

    @Override
    public String createToolTip(ResourceNameElement element) {
        FilterByParameterValues impl = (FilterByParameterValues)element;

        return Utils.getToolTipText(Utils.toString(impl.getValues()), MAX_TOOL_TIP_VALUES);
    }

    @Override
    public Class[] getSupportedElements() {
        return new Class[] { FilterByParameterValues.class };
    }

    @Override
    public String createContextDescription(ResourceNameElement element) {
        FilterByParameterValues impl = (FilterByParameterValues)element;

        return Utils.getRenderText(Utils.toString(impl.getValues()), MAX_RENDER_VALUES, MAX_VALUE_NAME);
    }
}
