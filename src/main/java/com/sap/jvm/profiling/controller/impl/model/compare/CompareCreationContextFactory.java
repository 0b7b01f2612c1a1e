/*
 * Builds the label node, tooltip and context description that show a CreateCompareTableController
 * element in the profile explorer. The anonymous creator loads the element's second (old, base)
 * controller. If it loads, the label is that controller's model title, followed by its parent's
 * creation-context node when one exists. If it does not load, the label is the base view name
 * stored in the element. The static helpers build " | "-suffixed names and indented root-first
 * path strings for the tooltip. Each creator builds one set of nodes and reuses it on every call,
 * changing the text and suffix child in place.
 */
package com.sap.jvm.profiling.controller.impl.model.compare;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.CreationContext;
import com.sap.jvm.profiling.presentation.resource.CreationContextFactory;
import com.sap.jvm.profiling.presentation.resource.CreationContextProvider;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreatorFactory;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.MultiChildNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Provides renderer nodes for {@link CreateCompareTableController} which are shown in the profile explorer
 */
public class CompareCreationContextFactory implements ElementContextCreatorFactory {

    @Override
    public ElementContextCreator create(final ModelViewer viewer, final RendererTheme theme) {
        return new ElementContextCreator() {

            // The nodes are built once per creator and shared by every createRendererNode call.
            // Both roots wrap the same otherPathTextNode, so setting its text updates whichever
            // root is returned. The second child of withSuffix starts as null and is filled only
            // when a suffix node exists.
            private static final String PATH_TAG = "context.selectedView";
            private TextNode otherPathTextNode = viewer.newTextNode(null);
            private MultiChildNode withSuffix = viewer.newMultiChildNode(new RendererNode[] { otherPathTextNode, null });
            private RendererNode rootWithSuffix = theme.decorate(PATH_TAG, viewer, withSuffix);
            private RendererNode rootWithoutSuffix = theme.decorate(PATH_TAG, viewer, otherPathTextNode);

            @Override
            public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
                // The cast relies on getSupportedElements listing only
                // CreateCompareTableController.
                CreateCompareTableController compareCtrl = (CreateCompareTableController) element;
                ResourceController<?> base = compareCtrl.getTableResourceControllerB();
                // A null base means the old controller could not be loaded, so the label falls
                // back to the title captured when the element was created.
                if (base == null) {
                    String baseName = compareCtrl.getBaseViewName();
                    this.otherPathTextNode.setText(baseName);
                    return this.rootWithoutSuffix;
                }
                String name = CompareCreationContextFactory.getName(base);
                this.otherPathTextNode.setText(name);

                ResourceName parentName = base.getParentName();
                // A controller without a parent name gets no suffix and is shown through
                // rootWithoutSuffix.
                if (parentName != null) {
                    CreationContextProvider provider = CreationContextFactory.getProvider(viewer, theme.getSpec());
                    ResourceName baseViewName = base.getResourceName();
                    CreationContext context = provider.get(null, parentName, baseViewName);
                    RendererNode suffixNode = context.getRendererNode(session);
                    if (suffixNode != null) {
                        // Overwrites the shared child slot in place. A suffix left from an earlier
                        // call stays in the array, but it is shown only through rootWithSuffix,
                        // which is returned right after this write.
                        this.withSuffix.getChildren()[1] = suffixNode;
                        return this.rootWithSuffix;
                    }
                }
                return this.rootWithoutSuffix;
            }

            @Override
            public String createToolTip(ResourceNameElement element, ProfilingSession session) {
                CreateCompareTableController createController = (CreateCompareTableController) element;
                CreationContextProvider provider = CreationContextFactory.getProvider(viewer, theme.getSpec());
                ResourceController<?> newCtrl = createController.getTableResourceControllerA();
                ResourceController<?> base = createController.getTableResourceControllerB();

                String newName = CompareCreationContextFactory.getFullName(newCtrl, provider);
                String basePath = null;
                String baseName = null;
                if (base == null) {
                    baseName = createController.getBaseViewName();
                    // Without a loaded base controller, the path comes from the name array stored
                    // in the element, which is already ordered root first.
                    basePath = CompareCreationContextFactory.getPathString(createController.getBaseNamePath());
                } else {
                    baseName = CompareCreationContextFactory.getFullName(base, provider);
                    basePath = CompareCreationContextFactory.getPathString(base, provider);
                }
                // {0} and {1} are the full names of the new and old views, and {2} is their
                // multi-line, indented path.
                return I18n._s("Comparison of view '{0}' [new] \nwith view '{1}' [old]\n\nPath of [old] view:\n{2}",
                    newName, baseName, basePath);
            }

            @Override
            public Class<?>[] getSupportedElements() {
                return new Class<?>[] { CreateCompareTableController.class, };
            }

            @Override
            public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
                CreateCompareTableController createController = (CreateCompareTableController) element;
                CreationContextProvider provider = CreationContextFactory.getProvider(viewer, theme.getSpec());
                ResourceController<?> base = createController.getTableResourceControllerB();

                // Without a loaded base there is no creation context to describe, so the result is
                // null.
                if (base == null) {
                    return null;
                }
                ResourceName parentName = base.getParentName();
                ResourceName baseViewName = base.getResourceName();
                CreationContext context = provider.get(null, parentName, baseViewName);
                return context != null ? context.getContextDescription(session) : null;
            }
        };
    }

    /**
     * Walks up the parents, collecting full names, then emits them in reverse so the root comes
     * first. Each line is indented three spaces more than the one before, with no trailing
     * newline. Example: leaf C under B under root A gives "A\n   B\n      C". An IOException while
     * fetching a parent is traced and ends the walk, so the path then starts at the last ancestor
     * reached.
     */
    protected static String getPathString(ResourceController<?> controller, CreationContextProvider provider) {
        ArrayList<String> pathElements = new ArrayList<String>();
        ResourceController<?> current = controller;
        while (current != null) {
            String text = CompareCreationContextFactory.getFullName(current, provider);
            pathElements.add(text);
            try {
                current = current.getParent();
            } catch (IOException e) {
                Trace.error(e, "Could not get the parent of a resource controller");
                current = null;
            }
        }
        StringBuilder result = new StringBuilder();
        String indent = "";
        for (int i = pathElements.size() - 1; i >= 0; --i) {
            result.append(indent);
            result.append(pathElements.get(i));
            if (i > 0) {
                result.append("\n");
            }
            indent += "   ";
        }
        return result.toString();
    }

    /**
     * Produces the same indented layout for names already ordered root first; an empty array
     * yields an empty string.
     */
    protected static String getPathString(String[] path) {
        StringBuilder result = new StringBuilder();
        String indent = "";
        for (int i = 0; i < path.length; i++) {
            result.append(indent);
            result.append(path[i]);
            if (i < path.length - 1) {
                result.append("\n");
            }
            indent += "   ";
        }
        return result.toString();
    }

    /**
     * Returns the model title, adding " | " and the text of the parent's creation-context node
     * when a parent name exists and that node is non-null. The node is rendered with the session
     * taken from the parent name.
     */
    protected static String getFullName(ResourceController<?> controller, CreationContextProvider provider) {
        String result = CompareCreationContextFactory.getName(controller);
        ResourceName parentName = controller.getParentName();
        CreationContext context = provider.get(null, parentName, controller.getResourceName());
        RendererNode suffixNode = parentName == null ? null : context.getRendererNode(parentName.getSession());
        if (suffixNode != null) {
            result += " | " + suffixNode.asString();
        }
        return result;
    }

    public static String getName(ResourceController<?> controller) {
        return controller.getModel().getTitle();
    }

    public static String getIconKey(ResourceController<?> controller) {
        return controller.getModel().getIconKey();
    }

}
