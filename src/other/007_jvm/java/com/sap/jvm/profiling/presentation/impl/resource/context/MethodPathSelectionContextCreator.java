/*
 * Shows the method paths of a called-path or calling-path shift element as a compact one-line
 * label, which is also the context description, and as a multi-line tool tip. Both formats keep
 * only the last methods of each path and only the first paths, and mark what they drop with dots.
 * The arrows read "<-" when the element is a ShiftByCallingMethodPath and "->" otherwise. One text
 * node is created and decorated once, and each createRendererNode call overwrites its text and
 * returns the same root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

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
    private static final String TAG = "context.selectedMethodPaths";

    /**
     * The label keeps at most 3 paths with 2 methods each; the tool tip keeps at most 5 paths with
     * 5 methods each.
     */
    private static final int MAX_RENDER_PATHS = 3;
    private static final int MAX_RENDER_METHODS_PER_PATH = 2;
    private static final int MAX_TOOL_TIP_PATHS = 5;
    private static final int MAX_TOOL_TIP_METHODS_PER_PATH = 5;

    private TextNode pathsNode;
    private RendererNode root;
    
    public MethodPathSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        this.pathsNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, this.pathsNode);
    }

    @Override
    public RendererNode createRendererNode(ResourceNameElement element) {
        this.pathsNode.setText(createRendererNodeText(element));
        return this.root;
    }

    private String createRendererNodeText(ResourceNameElement element) {
        ElementWithMethodPath impl = (ElementWithMethodPath)element;

        MethodPath[] paths = impl.getPaths();
        int nrOfPaths = Math.min(paths.length, MAX_RENDER_PATHS);
        StringBuilder text = new StringBuilder();
        boolean isCalling = element instanceof ShiftByCallingMethodPath;

        for (int i = 0; i < nrOfPaths; i++) {
            if (i > 0)
                text.append(',');

            MethodLocation[] path = paths[i].getPath();
            int nrOfMethods = Math.min(path.length, MAX_RENDER_METHODS_PER_PATH);

            if (nrOfMethods < path.length)
                text.append(isCalling ? "..<-" : "..->");

            for (int j = 0; j < nrOfMethods; j++) {
                if (j > 0)
                    text.append(isCalling ? "<-" : "->");

                // The offset path.length - nrOfMethods selects the tail of the path, so the last
                // entries are kept and the leading dots stand for the dropped head.
                MethodLocation location = path[j + path.length - nrOfMethods];
                MethodObject method = location.getMethod();
                int lineNr = location.getLineNumber();

                text.append(method.getName());

                if (method.getSignature().length() == 0)
                    text.append("()");
                else
                    text.append("(..)");

                // A line number of 0 is left out of the label.
                if (lineNr != 0) {
                    text.append(':');
                    text.append(lineNr);
                }
            }
        }

        if (nrOfPaths < paths.length)
            text.append(",..");

        return text.toString();
    }

    @Override
    public String createToolTip(ResourceNameElement element) {
        ElementWithMethodPath impl = (ElementWithMethodPath)element;

        MethodPath[] paths = impl.getPaths();
        int nrOfPaths = Math.min(paths.length, MAX_TOOL_TIP_PATHS);
        StringBuilder text = new StringBuilder();
        String indent = "  ";

        for (int i = 0; i < nrOfPaths; i++) {
            if (i > 0)
                text.append('\n');

            MethodLocation[] path = paths[i].getPath();
            int nrOfMethods = Math.min(path.length, MAX_TOOL_TIP_METHODS_PER_PATH);

            if (nrOfMethods < path.length)
                text.append(indent + "...\n");

            // Each method line is indented by j + 2 copies of two spaces (4, 6, 8 spaces and so
            // on), so deeper path entries step further right. Every line already ends in a
            // newline, so the separator before the next path leaves a blank line between paths.
            for (int j = 0; j < nrOfMethods; j++) {
                for (int k = 0; k < j + 2; k++)
                    text.append(indent);

                MethodLocation location = path[j + path.length - nrOfMethods];
                text.append(location.getMethod().getFullNameWithoutReturnType());
                if (location.getLineNumber() != 0) {
                    text.append(':');
                    text.append(location.getLineNumber());
                }
                text.append('\n');
            }
        }

        // When there are more than 5 paths, the tip ends with a line of dots after the last path
        // shown.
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
    public String createContextDescription(ResourceNameElement element) {
        return createRendererNodeText(element);
    }
}
