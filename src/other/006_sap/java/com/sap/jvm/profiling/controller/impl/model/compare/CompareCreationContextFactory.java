/*
 * Renders and describes CreateCompareTableController elements of a resource name. The factory
 * hands out an element context creator bound to one viewer and theme. That creator builds a
 * renderer node showing the title of the old view (controller B), with a creation-context suffix
 * when B's parent yields one; it also builds a tooltip and a context description. The static
 * helpers compose a title with a " | " suffix and turn a controller's parent chain, or a stored
 * name path, into an indented path string. When B cannot be resolved, the element's stored base
 * name and name path are used instead.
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
 * Tool class providing creation contexts for CreateCompareTableController 
 */

public class CompareCreationContextFactory implements ElementContextCreatorFactory {

  public ElementContextCreator create(final ModelViewer viewer, final RendererTheme theme) {
    return new ElementContextCreator() {

      private static final String PATH_TAG = "context.selectedView"; 
      
      // The text node and both decorated roots are built once per creator and reused by every
      // call, so each createRendererNode call overwrites their text and suffix child; a node
      // returned earlier shows whatever the latest call set.
      private TextNode otherPathTextNode = viewer.newTextNode(null);
      private MultiChildNode withSuffix = viewer.newMultiChildNode(otherPathTextNode, null);
      private RendererNode rootWithSuffix = theme.decorate(PATH_TAG, viewer,  withSuffix);  
      private RendererNode rootWithoutSuffix = theme.decorate(PATH_TAG, viewer,  otherPathTextNode);  

      public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
        CreateCompareTableController compareCtrl = (CreateCompareTableController)element;
        ResourceController base = compareCtrl.getTableResourceControllerB();
        // B's lookup returns null when it fails, so the title saved in the element at creation
        // time is shown, without any suffix.
        if (base == null) {
        	String baseName = compareCtrl.getBaseViewName();
            otherPathTextNode.setText(baseName);
            return rootWithoutSuffix;
        }
        // Normal rendering of the name of the controller
        String name = getName(base);
        otherPathTextNode.setText(name);
        
        ResourceName parentName = base.getParentName();
        if (parentName != null) {
        	// The provider is looked up per call from the viewer and the theme's spec, as in the
        	// other methods here.
        	CreationContextProvider provider = CreationContextFactory.getProvider(viewer, theme.getSpec());
            ResourceName baseViewName = base.getResourceName();
            CreationContext context = provider.get(null, parentName, baseViewName);
            RendererNode suffixNode = context.getRendererNode(session);
            if (suffixNode != null) {
              // Slot 1 of the multi-child node was created as null and holds the suffix; it is
              // replaced on each render that has one.
              withSuffix.getChildren()[1] = suffixNode;
              return rootWithSuffix;
            }
        }
        // Reached when B has no parent name or the context yields no suffix node: only the plain
        // title is shown.
        return rootWithoutSuffix;
      }

      public String createToolTip(ResourceNameElement element, ProfilingSession session) {
        CreateCompareTableController createController = (CreateCompareTableController)element;
        CreationContextProvider provider = CreationContextFactory.getProvider(viewer, theme.getSpec());
        ResourceController newCtrl = createController.getTableResourceControllerA();
        ResourceController base = createController.getTableResourceControllerB();
        String newName = getFullName(newCtrl, provider);
        String baseName = null;
        String basePath = null;
        
        // Without a resolvable B, the old view's name and path come from the values stored in the
        // element rather than from live controllers.
        if (base == null) {
        	baseName = createController.getBaseViewName();
        	basePath = CompareCreationContextFactory.getPathString(createController.getBaseNamePath());
        }
        else {
        	baseName = getFullName(base, provider);
        	basePath = CompareCreationContextFactory.getPathString(base, provider);
        }
        
        // Placeholders 0, 1 and 2 receive the new view's full name, the old view's full name and
        // the old view's indented path.
        return I18n.___2("Comparison of view '{0}' [new] \nwith view '{1}' [old]\n\nPath of [old] view:\n{2}", new Object[] {newName, baseName, basePath});
      }
      
      public Class<?>[] getSupportedElements() {
        return new Class[] {CreateCompareTableController.class};
      }

      public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
        CreateCompareTableController createController = (CreateCompareTableController)element;
        CreationContextProvider provider = CreationContextFactory.getProvider(viewer, theme.getSpec());
        ResourceController base = createController.getTableResourceControllerB();
        // Without controller B there is no parent name to ask a context for, so no description
        // exists.
        if (base == null) {
        	return null;
        }
        ResourceName parentName = base.getParentName();
        ResourceName baseViewName = base.getResourceName();
        CreationContext context = provider.get(null, parentName, baseViewName);
        // A null context yields no description rather than an exception.
        return context != null ? context.getContextDescription(session) : null;
      }
    };
  }
  
  /**
   * Collects full names from the controller up to the root, stopping when getParent returns null
   * or throws (the error is logged). It then writes them root first, each line indented three
   * spaces more than the one before. For C with parent P and root R, the result is "R\n   P\n
   * C", with no trailing newline.
   */
  protected static String getPathString(ResourceController controller, CreationContextProvider provider) {
    ArrayList<String> pathElements = new ArrayList<String>();
    
    ResourceController current = controller;
    while (current != null) {
      String text = getFullName(current, provider);
      pathElements.add(text);
      try {
        current = current.getParent();
      }
      catch (IOException e) {
        Trace.error("Could not get the parent of a resource controller", e);
        current = null;
      }
    }
    
    StringBuilder result = new StringBuilder();
    String indent = "";
    for (int i=pathElements.size()-1; i >= 0 ; i--) {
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
   * Expects the path already ordered root first and uses the same layout as the controller
   * variant; an empty array gives an empty string.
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
   * Returns the model title, followed by " | " and the suffix node's text when one exists, e.g.
   * "Title | suffix".
   */
  protected static String getFullName(ResourceController controller, CreationContextProvider provider) {
    String result = getName(controller);
    ResourceName parentName = controller.getParentName();
    CreationContext context = provider.get(null, parentName, controller.getResourceName());
    // The session comes from the parent name, so a controller without a parent name gets no suffix
    // and the context is not consulted.
    RendererNode suffixNode = parentName == null ? null : context.getRendererNode(parentName.getSession());
    if (suffixNode != null) {
      result += " | " + suffixNode.asString();
    }
    return result;
  }
   
  public static String getName(ResourceController controller) {
    return controller.getModel().getTitle();
  }

  public static String getIconKey(ResourceController controller) {
    return controller.getModel().getIconKey();
  }

}
