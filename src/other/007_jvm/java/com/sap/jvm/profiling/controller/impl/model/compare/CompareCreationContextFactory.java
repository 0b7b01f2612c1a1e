/*
 * Builds, for each viewer and theme, a renderer for compare-table elements: a text node with the
 * base ([old]) view's title, optionally followed by a suffix node taken from the creation context
 * of that view's parent. Tooltips and context descriptions come from the same creation context
 * provider. The static helpers turn a controller into its title plus suffix text, and into an
 * indented path that runs from the root down to the controller.
 */
package com.sap.jvm.profiling.controller.impl.model.compare;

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
 * A creation context factory that delivers renderer nodes for the compare tables.
 */
public class CompareCreationContextFactory implements ElementContextCreatorFactory {

    @Override
    public ElementContextCreator create(final ModelViewer viewer, final RendererTheme theme) {
        // One creator instance keeps its nodes for its whole lifetime, so each call to
        // createRendererNode overwrites the shared text and suffix slot and returns one of the
        // same two root nodes rather than building new ones.
        return new ElementContextCreator() {
            // Theme key under which both root nodes are decorated.
            private static final String PATH_TAG = "context.selectedView";

            private TextNode otherPathTextNode = viewer.newTextNode();
            // The second child starts as null and is filled with a suffix node only when one is
            // found.
            private MultiChildNode withSuffix = viewer.newMultiChildNode(otherPathTextNode, null);
            private RendererNode rootWithSuffix = theme.decorate(PATH_TAG, viewer, withSuffix);
            // Both roots wrap the same text node, so setting its text affects whichever root is
            // returned.
            private RendererNode rootWithoutSuffix = theme.decorate(PATH_TAG, viewer, otherPathTextNode);

            @Override
            public RendererNode createRendererNode(ResourceNameElement element) {
                //Get the corresponding path
                CreateCompareTableController compareCtrl = (CreateCompareTableController)element;
                // Controller B is the base, shown as the [old] view; when it is absent, only the
                // stored base view name is shown.
                ResourceController base = compareCtrl.getTableResourceControllerB();
                if (base == null) {
                    String baseName = compareCtrl.getBaseViewName();
                    otherPathTextNode.setText(baseName);
                    return rootWithoutSuffix;
                }
                String name = getName(base);
                otherPathTextNode.setText(name);
                ResourceName parentName = base.getParentName();
                // Without a parent name no context lookup is made, and the root without a suffix
                // is returned.
                if(parentName != null)
                {
                    CreationContextProvider provider = CreationContextFactory.getProvider(viewer, theme.getSpec());
                    ResourceName baseViewName = base.getResourceName();
                    CreationContext context = provider.get(null, parentName, baseViewName);
                    RendererNode suffixNode = context.getRendererNode();
                    if(suffixNode != null)
                    {
                        // Writes the suffix into the slot that was passed as null at construction;
                        // if a later call finds no suffix, the old one stays there, but the root
                        // without a suffix is returned instead.
                        withSuffix.getChildren()[1] = suffixNode;
                        return rootWithSuffix;
                    }
                }
                return rootWithoutSuffix;
            }

            @Override
            public String createToolTip(ResourceNameElement element) {
                CreateCompareTableController createController = (CreateCompareTableController) element;
                CreationContextProvider provider = CreationContextFactory.getProvider(viewer, theme.getSpec());
                // Controller A is the [new] view and B the [old] one; each name is the title plus
                // any context suffix, via getFullName.
                ResourceController newCtrl = createController.getTableResourceControllerA();
                ResourceController base = createController.getTableResourceControllerB();
                String newName = getFullName(newCtrl, provider);
                String basePath = null;
                String baseName = null;
                // Without a base controller, the path comes from the stored name array instead of
                // from walking parent controllers.
                if (base == null) {
                    baseName = createController.getBaseViewName();
                    basePath = getPathString(createController.getBaseNamePath());
                }else {
                    baseName = getFullName(base, provider);
                    basePath = getPathString(base, provider);
                }
                
                // The third argument is the multi-line indented path built by getPathString.
                return I18n.___3("Comparison of view '{0}' [new] \nwith view '{1}' [old]\n\nPath of [old] view:\n{2}", newName, baseName, basePath);
            }

            @Override
            public Class[] getSupportedElements() {
                // Only this element type is declared, and the casts in the other methods depend on
                // it; any other type would fail with ClassCastException.
                return new Class[]{CreateCompareTableController.class};
            }

            @Override
            public String createContextDescription(ResourceNameElement resourceElement) {
                CreateCompareTableController createController = (CreateCompareTableController)resourceElement;
                CreationContextProvider provider = CreationContextFactory.getProvider(viewer, theme.getSpec());
                ResourceController base = createController.getTableResourceControllerB();
                // There is no description when there is no base controller or when the provider
                // returns no context.
                if (base == null) {
                    return null;
                }
                ResourceName parentName = base.getParentName();
                ResourceName baseViewName = base.getResourceName();
                CreationContext context = provider.get(null, parentName, baseViewName);
                return context != null ? context.getContextDescription() : null;
                
            }
        };
    }

    /**
     * Example: for controller C with parent P, whose parent R has no parent, the walk collects [C,
     * P, R] and the output is R, then P indented three spaces, then C indented six, one per line,
     * with no trailing newline.
     */
    protected static String getPathString(ResourceController controller, CreationContextProvider provider) {
        ArrayList<String> pathElements = new ArrayList<String>();
        ResourceController current = controller;
        // Walks up through getParent until it returns null; an IOException is traced and ends the
        // walk, keeping the names collected so far.
        while (current != null) {
            String text = getFullName(current, provider);
            pathElements.add(text);
            try {
                current = current.getParent();
            } catch (IOException e) {
                Trace.error("Could not get the parent of a resource controller", e);
                current = null;
            }
        }
        StringBuilder result = new StringBuilder();
        String indent = "";
        // Iterates in reverse so the root comes first.
        for (int i = pathElements.size() - 1; i >= 0; i--) {
            result.append(indent);
            result.append(pathElements.get(i));
            if (i > 0) {
                result.append("\n");
            }
            indent = indent + "   ";
        }
        return result.toString();
    }
    
    /**
     * Uses the same layout as the controller version but takes the names in array order, with the
     * first line unindented; an empty array gives an empty string.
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
            indent = indent + "   ";
        }
        return result.toString();
    }

    /**
     * The result is the model title, plus " | " and the suffix node's text when the creation
     * context for the parent and resource name has a renderer node; for example, title T with
     * suffix S gives "T | S".
     */
    protected static String getFullName(ResourceController controller, CreationContextProvider provider) {
        String result = getName(controller);
        ResourceName parentName = controller.getParentName();
        CreationContext context = provider.get(null, parentName, controller.getResourceName());
        RendererNode suffixNode = context.getRendererNode();
        if(suffixNode != null)
        {
            result = result + " | " + suffixNode.asString();
        }
        return result;
    }

    /**
     * Returns the title of the controller's model, which serves as its display name.
     */
    public static String getName(ResourceController controller) {
        return controller.getModel().getTitle();
    }
    /**
     * Returns the icon key of the controller's model.
     */
    public static String getIconKey(ResourceController controller) {
        return controller.getModel().getIconKey();
    }
}
