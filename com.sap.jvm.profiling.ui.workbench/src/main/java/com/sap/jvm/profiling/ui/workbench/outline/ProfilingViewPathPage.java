/*
 * Backs the profiling configuration tree: it supplies child lists, parents, labels, icons,
 * tooltips and context menus for resource-controller nodes, and turns menu clicks and
 * double-clicks into opening, closing, renaming, deleting and comparing views. The four actions
 * are built once in the constructor and act on the shared selectedNode field, which
 * createViewNodeMenu or nodeSelectedDBClick sets before an action runs. setConfigurationWidget
 * must be called before refresh and selectPath can reach the widget; those two skip a null or
 * disposed widget. When a single comparison controller is selected, its two source nodes are
 * stored with their labels in highlightedNodes, and renderNode draws them with a bold colored
 * prefix.
 */
package com.sap.jvm.profiling.ui.workbench.outline;

import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.CompareTableController;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.model.gc.GcEventValueStatisticController;
import com.sap.jvm.profiling.controller.model.gc.GcValueStatisticController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationTreeRenderer;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingConfigurationWidget;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingViewsManagementDataProvider;
import com.sap.jvm.profiling.ui.widgets.dialogs.CompareSelectionDialog;
import com.sap.jvm.profiling.ui.widgets.dialogs.ViewRenamingDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.outline.contexts.ViewCreationContext;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractProfilingConfigurationView;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManagerFactory;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.ImageNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Connects the configuration tree to the rest of the application.
 *
 */
public class ProfilingViewPathPage implements ProfilingViewsManagementDataProvider {

  /**
   * Menu actions created once in createActions; each one reads selectedNode when it runs rather
   * than capturing a node.
   */
  private Action actDelete;
  private Action actOpen;
  private Action actRename;
  private Action actCompare;

  /**
   * Node the actions apply to; set by createViewNodeMenu and nodeSelectedDBClick, cleared by
   * resetSelection, and null until one of those is called.
   */
  private ResourceController<?> selectedNode;
  
  /**
   * Source nodes of the selected comparison mapped to their side label; filled only by
   * selectionChanged, and a label found here makes renderNode prepend it to the node.
   */
  private HashMap<ResourceController<?>,String> highlightedNodes = new HashMap<ResourceController<?>, String>();
  private ProfilingConfigurationWidget cfgWidget;
  /**
   * Outline view that owns the widget; the delete action delegates to it, so it must be set before
   * delete runs.
   */
  private AbstractProfilingConfigurationView view;

  /**
   * Creates a new instance of this class.
   */
  public ProfilingViewPathPage() {
    // Actions are built here so createViewNodeMenu can add them at once; building them does not
    // need cfgWidget or view.
    createActions();
  }

  private void createActions() {
    actOpen = new Action(I18n._ts(I18n.TextType.XMIT, "Open"), ProfilingIconsPlugin.getImageDescriptor("views/show_view.gif")) {
      public void run() {
        // Snapshot nodes open in a status view through the view manager of their configuration;
        // other controllers open in the controller editor.
        if (selectedNode instanceof SnapshotController) {
          ViewManagerFactory.get().getViewManager(ProfilingViewUtils.getConfiguration(selectedNode)).showSnapshotStatusView((SnapshotController<?, ?>) selectedNode, false);
        } else {
          ResourceControllerEditor.showController(selectedNode);
        }
        // Updating just this node re-renders its tree item, whose icon in renderNode depends on
        // whether the controller is open.
        refresh(selectedNode);
      }
    };
    
    actDelete = new Action(I18n._ts(I18n.TextType.XMIT, "Delete"), ProfilingIconsPlugin.getImageDescriptor("navigation/delete_config.gif")) {
      public void run() {
        // Deletion works on the outline view's own selection, not on selectedNode.
        view.deleteSelected();
      }
    };
    
    actRename = new Action(I18n._ts(I18n.TextType.XMIT, "Rename...")) {
      public void run() {
        // A controller without a model cannot be renamed, so the action does nothing then.
        TypedModel model = selectedNode.getModel();
        if (model != null) {
          String newName = ViewRenamingDialog.openViewRenamingDialog(ProfilingWorkbenchPlugin.getShell(), model.getTitle());
          // A cancelled or empty dialog result stores null as the title instead of an empty
          // string.
          if(newName == null || newName.equals("")){
            model.setTitle(null);
          }else{
            model.setTitle(newName);
          }
          // Breadcrumbs, the tree item and the editor title all show the model title, so each is
          // updated after the change.
          ResourceControllerEditor.updateBreadCrumbs();
          refresh(selectedNode);
          ResourceControllerEditor.updateViewTitle(selectedNode);
        }
      }
    };
    
    actCompare = new Action(I18n._ts(I18n.TextType.XMIT, "Compare with..."), ProfilingIconsPlugin.getImageDescriptor("profiling/compare_tiny.png")) {
      public void run() {
        // The cast relies on createViewNodeMenu offering this action only for table controllers.
        TableResourceController selectedTable = (TableResourceController) selectedNode;
        TableResourceController compareWithTable = (TableResourceController) CompareSelectionDialog.open(ProfilingWorkbenchPlugin.getActiveWorkbenchWindow(), 
            selectedNode);
        // A null dialog result means no second table was chosen, so nothing is opened.
        if (compareWithTable == null) {
          return;
        }
        
        try {
          // A comparison controller is built from the two tables and opened as its own editor; an
          // IOException goes to the plugin's handler rather than only the trace.
          ResourceController<?> comparisonController = selectedTable.getComparison(compareWithTable);
          ResourceControllerEditor.showController(comparisonController);
        } catch (IOException e) {
          ProfilingWorkbenchPlugin.getDefault().handleIOException(e);
        }
      }
    };
  }
  
  /**
   * Reloads all data and refresh the corresponding view if one.
   * @param node the node to reload, <code>null</code> for all nodes.
   */
  public void refresh(ResourceController<?> node) {
    // Does nothing before setConfigurationWidget or after the widget is disposed; a null node
    // refreshes the whole tree, otherwise only that node's item.
    if (cfgWidget != null && !cfgWidget.isDisposed()) {
      if(node == null){
        cfgWidget.refresh();
      } else {
        cfgWidget.update(node);
      }
    }
  }
  
  /**
   * Select the corresponding path of the given part.
   * @param part The workbench part.
   * @param reveal <code>true</code> if the path should get revealed.
   */
  public void selectPath(IWorkbenchPart part, boolean reveal) {
    if (cfgWidget != null && !cfgWidget.isDisposed()) {
      // The part's view resource is looked up and its path expanded and selected; reveal is passed
      // on to the widget.
      cfgWidget.expandWithSelection(ProfilingViewUtils.getViewResource(part), reveal);
    }
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.widgets.configuration.ProfilingViewsManagementDataProvider#selectionChanged(java.lang.Object[])
   */
  public void selectionChanged(Object[] selection) {
    // Only a single selected comparison controller turns highlighting on; any other selection,
    // including several items or an empty array, removes it.
    if (selection.length == 1 && selection[0] instanceof CompareTableController) {
      CompareTableController controller = (CompareTableController) selection[0];
      
      ResourceController<?> srcA = controller.getSourceControllerA();
      ResourceController<?> srcB = controller.getSourceControllerB();
      String labelA = controller.getSourceControllerALabel();
  	  String labelB = controller.getSourceControllerBLabel();

      // A full refresh is skipped when the same two sources with the same labels are already
      // highlighted. Example: selecting comparison X twice refreshes only the first time;
      // switching to comparison Y with other sources clears and refills the map and refreshes.
      if (this.highlightedNodes.size() != 2 || !labelA.equals(this.highlightedNodes.get(srcA)) || !labelB.equals(this.highlightedNodes.get(srcB))) {
        //old and new sources are not equals -> refresh
        this.highlightedNodes.clear();
        this.highlightedNodes.put(srcA, labelA);
        this.highlightedNodes.put(srcB, labelB);
        
        // A full refresh is needed because both the previously and the newly highlighted nodes
        // must be re-rendered.
        cfgWidget.refresh();
      }
    } else {
      // Refreshes only when something was highlighted, so ordinary selection changes do not redraw
      // the tree.
      if (this.highlightedNodes.size() > 0) {
        //old source exists but comparison controller was closed-> refresh
        this.highlightedNodes.clear();
        cfgWidget.refresh();
      }
    }
  }

  
  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.widgets.configuration.ProfilingViewsManagementDataProvider#resetSelection()
   */
  public void resetSelection() {
    // After this the actions have no node until the menu or a double-click sets one again.
    selectedNode = null;      
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.widgets.configuration.ProfilingViewsManagementDataProvider#nodeSelectedDBClick(com.sap.jvm.profiling.controller.ResourceController)
   */
  public void nodeSelectedDBClick(ResourceController<?> node) {
    // A null node still clears the previous selection but opens nothing.
    selectedNode = node;
    if(selectedNode != null) {
      actOpen.run();
    }
  }
  
  /**
   * Closes depth-first, so descendants are closed before their parent. If getChildren throws for
   * this resource, the error is traced and neither its children nor the resource itself is closed;
   * a failure inside a child is caught by that child's own call.
   */
  private void closeAndAllChildren(ResourceController<?> resource) {
    try {
      ResourceController<?> children[] = resource.getChildren();
      if (children.length > 0) {
        for (ResourceController<?> cnt : children) {
          closeAndAllChildren(cnt);
        }
      }
      
      // Snapshot editors are matched by their editor input on the workbench page; other
      // controllers are closed through the controller editor.
      if (resource instanceof SnapshotController) {
        closeSnapshotEditor((SnapshotController<?, ?>) resource);
      } else {
        ResourceControllerEditor.closeController(resource);
      }
      
    } catch (IOException e) {
      Trace.error(e);
    }
  }
  
  
  /**
   * Close all open view editors of all snapshots.
   * 
   * @param controller the controller to work with.
   */
  public void closeAll(Controller controller) {
    try {
      // Every snapshot of the controller is closed with all its descendants; if listing the
      // snapshots throws, nothing is closed and the error is traced.
      for (SnapshotController<?, ?> snp : controller.getSnapshotResourceController()) {
        closeAndAllChildren(snp);
      }  
    } catch (IOException e) {
      Trace.error(e);
    }
  }
  
  /**
   * Close all open view editors un given snapshot.
   * @param snapshot the snapshot to handle.
   */
  public void closeAll(SnapshotController<?, ?> snapshot) {
    // closeAndAllChildren already closes the snapshot's editor when it completes; the second call
    // still closes it when getChildren threw.
    closeAndAllChildren(snapshot);
    closeSnapshotEditor(snapshot);
  }
  
  private void closeSnapshotEditor(SnapshotController<?, ?> snapshot) {
    // Without an active page there are no editors to look up, so nothing happens.
    IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
    if (page != null) {
      // MATCH_INPUT matches editors by input only, so the empty editor id plays no part; false
      // closes them without saving.
      page.closeEditors(page.findEditors(ResourceControllerEditor.createEditorInput(snapshot), "", IWorkbenchPage.MATCH_INPUT), false);
    }
  }

  /**
   * Sets the configuration widget.
   * @param cfgWidget The configuration widget.
   * @param view the outline view of the configuration widget.
   */ 
  public void setConfigurationWidget(ProfilingConfigurationWidget cfgWidget, AbstractProfilingConfigurationView view) {
    // Both values are stored as given and replace any earlier pair.
    this.cfgWidget = cfgWidget;
    this.view = view;
  }

  /**
   * Checks if the given view has child views.
   * @param node The view to check.
   * @return <code>true</code> if there are child views, <code>false</code> otherwise.
   */
  public boolean hasViews(Object node) {
    try {
      // Assumes node is a ResourceController; a failed child lookup is logged and counts as having
      // no views.
      return ((ResourceController<?>) node).getChildren().length > 0;
    } catch (IOException e) {
      Trace.error(e.getMessage(), e);
      return false;
    }
  }

  /**
   * Gets all child views of the given view.<br>
   * If {@link ResourceController#getChildren()} throws an IOException it will be logged and <code>null</code> will be returned.
   * @param node The parent view.
   * @return The list of child views.
   */
  public Object[] getViews(Object node) {
    // null is returned for a null node, for a null or empty child array and for a failed lookup
    // alike.
    if (node == null) {
      return null;
    }
    
    try {
      ResourceController<?>[] children = ((ResourceController<?>) node).getChildren();
      if (children != null && children.length > 0) {
        // The returned array itself is sorted by ascending id, so ids 7, 2, 5 come out as 2, 5, 7.
        Arrays.sort(children, new Comparator<ResourceController<?>>() {
          public int compare(ResourceController<?> o1, ResourceController<?> o2) {
            return o1.getId() - o2.getId();
          }
        });
        
        return children;
      }      
    } catch (IOException e) {
      Trace.error(e.getMessage(), e);
    }
    return null;
  }

  /**
   * Gets the parent view of one view.<br>
   * If the given view is a {@link AlertsController} or a {@link SnapshotController} then its parent view is returned,
   * or its configuration if it has no parent view.<br>
   * If the given view is a {@link ResourceController} then we return the parent view. 
   * @param node The given view.
   * @return The parent view.
   */
  public Object getParentView(Object node) {
    // Alerts and snapshot nodes without a parent controller use their configuration as the tree
    // parent.
    if (node instanceof AlertsController) {
      try {
        ResourceController<?> parent = ((ResourceController<?>) node).getParent();
        if (parent != null) {
          return parent;
        }      
        return ProfilingViewUtils.getConfiguration((ResourceController<?>) node);
      } catch (IOException e) {
        Trace.error(e.getMessage(), e);
        return null;
      }            
    }
    
    if (node instanceof SnapshotController<?, ?>) {
      try {
        ResourceController<?> parent = ((SnapshotController<?, ?>) node).getParent();
        if (parent != null) {
          return parent;
        }      
        return ProfilingViewUtils.getConfiguration((ResourceController<?>) node);
      } catch (IOException e) {
        Trace.error(e.getMessage(), e);
      }      
    }
    
    // Any other controller returns its parent as is, which is null for a root controller.
    if (node instanceof ResourceController<?>) {
      try {
        return ((ResourceController<?>) node).getParent();
      } catch (IOException e) {
        Trace.error(e.getMessage(), e);
      }      
    }
    
    // Non-controller nodes, such as a configuration, get null.
    return null;
  }

  /**
   * Gets a boolean state if the view is really a view.
   * @param node The view.
   * @return State if the view is really a view.
   */
  public boolean isViewNode(Object node) {
    return node instanceof ResourceController;
  }

  /**
   * Gets a boolean state if two views are comparable.
   * @param viewNode1 The first view.
   * @param viewNode2 The second view.
   * @return State if the views are comparable.
   */
  public boolean areComparable(Object viewNode1, Object viewNode2) {
    // Both nodes must be controllers before any resource lookup happens.
    if (!isViewNode(viewNode1) || !isViewNode(viewNode2)) {
      return false;
    }
    
    ResourceName viewResourceName1 = ((ResourceController<?>)viewNode1).getResourceName();
    ResourceName viewResourceName2 = ((ResourceController<?>)viewNode2).getResourceName();
    
    try {
      // Each controller is looked up again through its resource manager by name, and the
      // comparison uses the resources that lookup returns.
      Resource viewResource1 = viewResourceName1.getResourceManager().get((viewResourceName1), null);
      Resource viewResource2 = viewResourceName2.getResourceManager().get((viewResourceName2), null);
      // A table compares only with a table that accepts it; two trees compare by their column
      // specs; any other mix, such as a table with a tree, is not comparable.
      if (viewResource1 instanceof TableResourceController) {
        TableResourceController trc1 = (TableResourceController) viewResource1;
        if (viewResource2 instanceof TableResourceController) {
          return trc1.isComparableWith((TableResourceController) viewResource2);
        } else {
          return false;
        }
      } else if (viewResource1 instanceof TreeResourceController && viewResource2 instanceof TreeResourceController) {
        TypedColumnSpec colSpec1 = ((TreeResourceController) viewResource1).getModel().getSpec();
        TypedColumnSpec colSpec2 = ((TreeResourceController) viewResource2).getModel().getSpec();
        return colSpec1.isComparableWith(colSpec2);
      } else {
        return false;
      }
    } catch (IOException e) {
      // On IOException the plugin's handler is called and the nodes count as not comparable.
      ProfilingWorkbenchPlugin.getDefault().handleIOException(e);
    }    
    return false;
  }
  
  /**
   * Image nodes are cached by icon key and reused across calls, so each key's image node is
   * created once per page instance.
   */
  private Map<String, ImageNode> imageNodeCache = new HashMap<String, ImageNode>();

  /**
   * Renders a view to a {@link RendererNode}.
   * @param viewer The view renderer.
   * @param node The view to render.
   * @return The rendered node.
   */
  public RendererNode renderNode(ModelViewer viewer, Object node) {    
    // Get TypedModel and data
    ResourceController<?> vNode = (ResourceController<?>)node;
    // null unless the node is a source of the highlighted comparison.
    String highlightLabel = highlightedNodes.get(vNode);

    ViewCreationContext ctx = null;
    TypedModel model = vNode.getModel();
    String imgKey;
    RendererNode suffixContext = null;
    // Snapshots take their icon key from their snapshot and never get a suffix; other nodes show
    // the model's icon when open or a closed-view icon otherwise, plus an optional suffix from
    // their creation context.
    if (node instanceof SnapshotController) {
      imgKey = ConfigurationTreeRenderer.getSnapshotImageKey(((SnapshotController<?, ?>) node).getSnapshot());
    } else {
      imgKey = vNode.isOpen() ? model.getIconKey() : "views/closed_view.gif";      
      ctx = ResourceControllerEditor.getCreationContext(vNode);    
      if(ctx != null){
        suffixContext = ctx.getTreeNodeSuffix(viewer);
      }
    }
    
    // Render icon and text
    if (!imageNodeCache.containsKey(imgKey)) {
      imageNodeCache.put(imgKey, viewer.newImageNode(ImageRepository.getImageURI(imgKey), "")); //$NON-NLS-1$      
    }    
    ImageNode imgNode = imageNodeCache.get(imgKey);
    
    TextNode textNode = viewer.newTextNode(model.getTitle());
    RendererNode result = null;
    
    // Layout is icon, a 4-unit space and the title, then another space and the suffix when one
    // exists.
    if(suffixContext != null){
      result = viewer.newMultiChildNode(imgNode, viewer.newSpaceNode(4), textNode, viewer.newSpaceNode(4), suffixContext);
    }else{
      result = viewer.newMultiChildNode(imgNode, viewer.newSpaceNode(4), textNode);
    }
    
    // A highlighted node gets its label, colored, in front of the usual content, and the whole
    // line is bold.
    if (highlightLabel != null) {
      TextNode labelNode = viewer.newTextNode(highlightLabel);
      return viewer.newChangeBoldNode(true, viewer.newMultiChildNode(viewer.newColorNode(0xec0000, 0, 0, 0, 0, 0, 0, labelNode), viewer.newSpaceNode(4), result));
    } else {
      return result;
    }
  }
  
  public String getViewToolTip(Object node){
    // The tooltip comes from the node's creation context; a node without one has no tooltip.
    ViewCreationContext ctx = ResourceControllerEditor.getCreationContext((ResourceController<?>)node);
    return ctx != null ? ctx.getViewToolTip() : null;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.widgets.configuration.ProfilingViewsManagementDataProvider#createViewNodeMenu(org.eclipse.swt.widgets.Menu, java.lang.Object)
   */
  public void createViewNodeMenu(Menu menu, Object data) {
    // Snapshots and non-controller entries get no menu items.
    if (data instanceof SnapshotController) {
      return;
    } else if (data instanceof ResourceController) {
      // Building the menu also sets the node that the chosen action will act on.
      selectedNode = (ResourceController<?>) data;
      // Compare is offered only for plain tables: comparison results and the two GC statistic
      // tables are left out, which is what keeps the cast in the compare action valid.
      if (selectedNode instanceof TableResourceController 
          && !(selectedNode instanceof CompareTableController)
          && !(selectedNode instanceof GcValueStatisticController)
          && !(selectedNode instanceof GcEventValueStatisticController)) {
        addMenuAction(menu, actCompare);
        new MenuItem(menu, SWT.SEPARATOR);
      }
      addMenuAction(menu, actOpen);
      addMenuAction(menu, actDelete);
      addMenuAction(menu, actRename);
    } else {
      return;
    }
  }
  
  /**
   * Copies an action's text, enabled state and image into a push item whose selection runs the
   * action, and always returns true. The image is created per item and disposed along with the
   * item, since SWT images hold native resources.
   */
  private boolean addMenuAction(Menu menu, final Action act) {
    MenuItem item = new MenuItem(menu, SWT.PUSH);
    item.setText(act.getText());
    item.setEnabled(act.isEnabled());
    
    if (act.getImageDescriptor() != null) {
      final Image image = act.getImageDescriptor().createImage();
      item.setImage(image);
      item.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
          image.dispose();
        }
      });
    }
    
    item.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        act.run();
      }
    });
    return true;
  }
}
