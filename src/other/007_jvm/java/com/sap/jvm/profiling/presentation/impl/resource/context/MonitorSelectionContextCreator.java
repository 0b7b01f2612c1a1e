/*
 * Describes a monitor filter element by turning its monitors into "class name[object id]" strings,
 * which are then handed to Utils for a short label, a tool tip and a context description. The
 * label and the description come from the same call with the same limits, so they match. The text
 * node is built and decorated once, and each createRendererNode call replaces its text and returns
 * the same root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByMonitor;
import com.sap.jvm.profiling.snapshot.sync.MonitorObject;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class MonitorSelectionContextCreator implements ElementContextCreator {
    private static final String TAG = "context.selectedMonitors";

    /**
     * The label and the description get 3 names with a length limit of 17; the tool tip gets 20
     * names.
     */
    private static final int MAX_RENDER_NAMES = 3;
    private static final int MAX_NAME_LENGTH = 17;
    private static final int MAX_TOOL_TIP_NAMES = 20;

    private TextNode nameNode;
    private RendererNode root;

    public MonitorSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        this.nameNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, this.nameNode);
    }

    @Override
    public RendererNode createRendererNode(ResourceNameElement element) {
        FilterByMonitor impl = (FilterByMonitor)element;

        this.nameNode.setText(Utils.getRenderText(toString(impl.getFilter().getMonitors()), MAX_RENDER_NAMES, MAX_NAME_LENGTH));

        return this.root;
    }

    @Override
    public String createToolTip(ResourceNameElement element) {
        FilterByMonitor impl = (FilterByMonitor)element;

        return Utils.getToolTipText(toString(impl.getFilter().getMonitors()), MAX_TOOL_TIP_NAMES);
    }

    @Override
    public Class[] getSupportedElements() {
        return new Class[] { FilterByMonitor.class };
    }

    /**
     * Keeps the order and length of the array. For example, a monitor of class java.lang.Object
     * with object id 42 becomes "java.lang.Object[42]".
     */
    private static String[] toString(MonitorObject[] monitors) {
        String[] result = new String[monitors.length];

        for (int i = 0; i < result.length; i++)
            result[i] = monitors[i].getClassObject().getName() + "[" + monitors[i].getObjectId() + "]";

        return result;
    }

    @Override
    public String createContextDescription(ResourceNameElement element) {
        FilterByMonitor impl = (FilterByMonitor)element;

        return Utils.getRenderText(toString(impl.getFilter().getMonitors()), MAX_RENDER_NAMES, MAX_NAME_LENGTH);
    }
}
