/*
 * Formats the methods of a called-root or calling-root element in two ways: as a one-line label,
 * which is reused as the context description, and as a tool tip with one method per line. Every
 * entry point casts the element to MethodsWithInlineBase, so each class named in
 * getSupportedElements has to be one. The single text node is decorated once in the constructor
 * and refilled on each createRendererNode call, which returns the same root every time.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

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
    private static final String TAG = "context.selectedMethods";

    /**
     * The label shows at most 3 methods, and the tool tip at most 20.
     */
    private static final int MAX_RENDER_METHODS = 3;
    private static final int MAX_TOOL_TIP_METHODS = 20;

    private TextNode methodsNode;
    private RendererNode root;

    public MethodSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        this.methodsNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, this.methodsNode);
    }
    
    @Override
    public RendererNode createRendererNode(ResourceNameElement element) {
        this.methodsNode.setText(getRenderText((MethodsWithInlineBase)element));
        
        return this.root;
    }

    @Override
    public String createToolTip(ResourceNameElement element) {
        return getToolTipText((MethodsWithInlineBase)element);
    }

    @Override
    public Class[] getSupportedElements() {
        return new Class[] { UseMethodsAsCalledRoots.class, UseMethodsAsCallingRoots.class };
    }

    /**
     * Builds "Class.name()" for an empty signature and "Class.name(..)" otherwise, separated by
     * commas. With five methods the result is the first three followed by ",...", and with none it
     * is empty.
     */
    private String getRenderText(MethodsWithInlineBase base) {
        MethodObject[] methods = base.getMethods();
        int nrOfMethods = Math.min(MAX_RENDER_METHODS, methods.length);
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < nrOfMethods; i++) {
            if (i > 0)
                result.append(",");

            MethodObject method = methods[i];

            result.append(method.getMethodClass().getName());
            result.append('.');
            result.append(method.getName());

            String signature = method.getSignature();

            if (signature.length() == 0)
                result.append("()");
            else
                result.append("(..)");
        }

        if (nrOfMethods < methods.length)
            result.append(",...");

        return result.toString();
    }

    /**
     * Each of the first 20 methods goes on its own line under its full name, indented by three
     * spaces. A further line of dots follows when the list was cut.
     */
    private String getToolTipText(MethodsWithInlineBase base) {
        MethodObject[] methods = base.getMethods();
        int nrOfMethods = Math.min(MAX_TOOL_TIP_METHODS, methods.length);
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < nrOfMethods; i++) {
            result.append("   "); // indentation
            result.append(methods[i].getFullName());
            result.append('\n');
        }
        if (nrOfMethods < methods.length)
            result.append("   ...\n");

        return result.toString();
    }

    @Override
    public String createContextDescription(ResourceNameElement element) {
        return getRenderText((MethodsWithInlineBase)element);
    }
}
