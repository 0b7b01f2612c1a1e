/*
 * Shows profiling alerts in a three-column tree (alert, time stamp, message) and keeps it in step
 * with a line graph's annotation set and with the AlertsTypedModel that stores the view state.
 * setSession passes the session and annotations to AlertsViewerContentProvider, refreshes the
 * tree, and restores expansion, selection and sorting from the model. Tree listeners write
 * expansion, sorting and selection back to the model. Annotation changes queue refreshes on the
 * display thread, and selections coming from elsewhere are mapped onto top-level alert rows.
 * ContentRendererImpl reuses a few shared render nodes for every cell, and ColumnResizer sizes
 * columns from rendered widths and caches them in the tree model.
 */
package com.sap.jvm.profiling.ui.workbench.views.alerts;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.presentation.typed.alerts.AlertsTypedModel;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSetListener;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.viewer.models.SWTTreeModelViewer;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTImageNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTMultiChildNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTRendererNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTTextNode;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingAlertsHandler;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.SimpleMultiColumnTreeModel;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.SimpleMultiColumnTreeModel.ContentRenderer;
import com.sap.jvm.profiling.ui.workbench.views.alerts.AlertsViewerContentProvider.ItemType;
import com.sap.jvm.profiling.ui.workbench.views.alerts.AlertsViewerContentProvider.Node;
import com.sap.jvm.profiling.ui.workbench.views.alerts.AlertsViewerContentProvider.StackFrame;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.WidgetUtils;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.TreeColumnResizer;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Listens to the annotation set for content changes, and to external selection providers so that
 * selections are mirrored into the tree.
 */
public class AlertsViewer implements LineGraphAnnotationSetListener, ISelectionChangedListener{
  private SWTTreeModelViewer treeViewer;
  private SimpleMultiColumnTreeModel treeModel;
  private AlertsViewerContentProvider dataProvider;
  private ContentRendererImpl contentRenderer;
  private ColumnResizer resizer;
  /**
   * Notified when an alert row is double-clicked or performSelection is called;
   * addAlertSelectionListener keeps entries unique.
   */
  private List<AlertSelectionListener> alertsListeners = new ArrayList<AlertSelectionListener>();
  
  private AlertsTypedModel model;
  
  public AlertsViewer(Composite parent, AlertsTypedModel model) {
    this.model = model;
    treeViewer = new SWTTreeModelViewer(parent, SWT.MULTI);
    treeViewer.getTree().setHeaderVisible(true);
    treeViewer.getTree().setLinesVisible(true);
    
    contentRenderer = new ContentRendererImpl();
    // dataProvider is assigned inline here. The column count of 3 matches the three names
    // ContentRendererImpl.getColumnName provides.
    treeModel = new SimpleMultiColumnTreeModel(3, dataProvider = new AlertsViewerContentProvider(), contentRenderer);
    
    treeViewer.setColumnResizer(resizer = new ColumnResizer(contentRenderer, treeViewer, treeModel));
    treeModel.addTreeListener(new SimpleMultiColumnTreeModel.TreeListener() {
      
      @Override
      public void expansionChanges(Object node, boolean expand) {
        // Expansion is stored both on the node and in the model by path, so restoreViewState can
        // reapply it after a session change.
        if (node instanceof Node) {
          Node n = (Node)node;
          n.setExpansionState(expand);
          AlertsViewer.this.model.saveExpansionState(((Node) node).getPath(), expand);
        }
      }

      @Override
      public void columnSorted(int column, int direction) {
        AlertsViewer.this.model.setSorting(column, direction);
      }
    });
    
    treeViewer.getTree().addMouseListener(new MouseAdapter(){
      public void mouseDoubleClick(MouseEvent e) {
        // Only the first selected element is acted on, even though the tree allows multiple
        // selection.
        AlertsViewer.this.handelItemDoubleClick(AlertsViewer.this.treeModel.getSelection().getFirstElement());
      }
    });
    
    treeModel.addSelectionChangedListener(new ISelectionChangedListener() {
      
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        StructuredSelection selection = AlertsViewer.this.treeModel.getSelection();
        long[] selectionPath = null;
        if (selection != null && !selection.isEmpty()) {
          selectionPath = ((Node)AlertsViewer.this.treeModel.getSelection().getFirstElement()).getPath();
        }
        // A null path is stored when the selection is empty, which clears the saved selection.
        AlertsViewer.this.model.setSelectionPath(selectionPath);
      }
    });
    
    // Initialized only after the resizer and listeners are in place, so the first layout uses
    // ColumnResizer.
    treeViewer.init(treeModel);
    
    treeViewer.setAutoColumnResize(false);
    treeViewer.setAutoMinHeaderColumnResize(false);
    treeViewer.setTreeModifiable(false);
  }
  
  public void setSession(ProfilingSession session, LineGraphAnnotationSet alerts){
    // Setting the same session again returns early, so the annotation listener is not registered
    // twice and the view state is not reset.
    if(dataProvider.getSession() == session){
      return;
    }
    // Render nodes are rebuilt for the new session before the refresh below renders any rows.
    contentRenderer.setSessionData(treeViewer, session);
    if(dataProvider.getSession() != null){
      // Detaches this viewer through the provider while it still holds the previous data, before
      // setData replaces it.
      dataProvider.removeAnnotationSetListener(this);
    }
    dataProvider.setData(session, alerts);
    alerts.addAnnotationSetListener(this);
    // Makes ColumnResizer ignore previously saved widths and measure the new content.
    resizer.init = true;
    treeModel.refresh();
    
    // Runs after the refresh so that the saved paths resolve to nodes of the new content.
    restoreViewState();
  }
  
  private void restoreViewState(){
    List<long[]> expanded = model.getExpanded();
    if(expanded != null){
       // Each saved path is resolved to a node and marked expanded.
       for(long[] p : model.getExpanded()){
         dataProvider.getNodeFromPath(p).setExpansionState(true);
       } 
    }
    // The saved selection path is null when nothing was selected before.
    Node node = dataProvider.getNodeFromPath(model.getSelectionPath());
    treeModel.select(node);
    treeModel.setSorting(model.getSortedColumn(), model.getSortDirection());
  }
  
  public void dispose(){
    // Cleanup only happens when a session was set; listeners are cleared along with it.
    if(dataProvider.getSession() != null){
      dataProvider.removeAnnotationSetListener(this);
      dataProvider.dispose();
      alertsListeners.clear();
    }
  }
  
  public SWTTreeModelViewer getViewer() {
    return treeViewer;
  }
  
  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    // An empty outside selection clears the tree selection.
    if(event.getSelection().isEmpty()){
      treeModel.setSelection((ISelection)null);
      return;
    }
    
    // Annotations are matched through a HashSet, and only top-level rows are checked. For example,
    // selecting two annotations on the graph selects the two root rows whose annotations are among
    // them; nested rows are never selected this way.
    List<?> selectedAnnotations = ((StructuredSelection)event.getSelection()).toList();
    Set<Object> check = new HashSet<Object>(selectedAnnotations);
    
    List<Node> selection = new ArrayList<Node>();
    for(TreeModelItem item : treeModel.getRootItems()){
      if(item.isNormalItem()){
        Node node = (Node)((NormalItem)item).getNode();
        if(check.contains(node.getLineGraphAnnotation())){
          selection.add(node);
        }
      }
    }
    treeModel.setSelection(new StructuredSelection(selection));
  }

  @Override
  public void annotationAdded(LineGraphAnnotationSet set, LineGraphAnnotation annotation) {
    refreshAsyncTreeModel();
  }
  
  @Override
  public void allAnnotationsRemoved(LineGraphAnnotationSet lineGraphAnnotationSet) {
    refreshAsyncTreeModel();
  }
  
  @Override
  public void annotationRemoved(LineGraphAnnotationSet set, LineGraphAnnotation annotation) {
    refreshAsyncTreeModel();
  }
  
  private void refreshAsyncTreeModel(){
    // The refresh is queued on the default display's UI thread, whichever thread reported the
    // annotation change.
    Display.getDefault().asyncExec(new Runnable() {
      
      @Override
      public void run() {
        treeModel.refresh();
      }
    });
  }
  
  public void addAlertSelectionListener(AlertSelectionListener listener){
    if(!alertsListeners.contains(listener)){
      alertsListeners.add(listener);
    }
  }
  
  private void notifyListeners(LineGraphAnnotation alert){
    for(AlertSelectionListener l : alertsListeners){
      l.alertSelected(alert);
    }
  }
  
  /**
   * Runs the same action as a double-click on the first selected item.
   */
  public void performSelection() {
    handelItemDoubleClick(treeModel.getSelection().getFirstElement());
  }
  
  /**
   * Stack frames open the source when they carry a method location, alert nodes notify listeners
   * with their annotation, and anything else is ignored.
   */
  private void handelItemDoubleClick(Object item){
    if(item instanceof StackFrame){
      MethodLocation method = ((StackFrame)item).getMethodLocation();
      if(method != null) {
        WidgetUtils.showSources(method, dataProvider.getSession());
      }
    }else if(item instanceof Node){
      notifyListeners(((Node)item).getLineGraphAnnotation());
    }
  }

  /**
   * Returns the type of the first selected node, or null when nothing is selected.
   */
  public ItemType getSelectedItemType() {
    StructuredSelection selection = treeModel.getSelection();
    if(selection != null && !selection.isEmpty()) {
      Node node = (Node)selection.getFirstElement();
      return node != null ? node.getType() : null;
    }
    
    return null;
  }

  public void expandAll() {
    treeModel.expandAll();
  }

  public void collapseAll() {
    treeModel.collapseAll();
  } 
  
  
  /**
   * Holds shared mutable render nodes: each call overwrites their text or children and returns the
   * same node, so a result must be used before the next call. setSessionData must run before any
   * rendering, or the fields are still null.
   */
  private static class ContentRendererImpl implements ContentRenderer{
    
    private SWTTextNode TXT_NODE;
    private SWTMultiChildNode TXT_DEF_NODE;
    private SWTMultiChildNode IMG_TXT_DEF_NODE;
    private SWTMultiChildNode stackFrameNode;
    private SWTTextNode linePartNode;
    private EntryRenderer rendererProvider;
    private EntryContext entryCtx;
    
    void setSessionData(SWTTreeModelViewer viewer, ProfilingSession session){
      TXT_NODE = viewer.newTextNode(null);
      // Plain text cell: a space node of 5 followed by the shared text node.
      TXT_DEF_NODE = viewer.newMultiChildNode(viewer.newSpaceNode(5), TXT_NODE);
      IMG_TXT_DEF_NODE = viewer.newMultiChildNode(
          viewer.newImageNode(ProfilingAlertsHandler.getImageURI(null), null),
          viewer.newSpaceNode(5), 
          TXT_NODE
          );
      // Renders method entries as NormalMethod using the runtime's render theme.
      rendererProvider = TypedModelRendererFactory.get(viewer, ProfilingRuntime.getRuntime().getRenderThemeSpec()).getRenderer(NormalMethod.class);
      entryCtx = new EntryContext(session);
      linePartNode = viewer.newTextNode(null);
      SWTTextNode separatorNode = viewer.newTextNode(" : ");
      // the first child is replaced by the rendered method of the current frame
      stackFrameNode = viewer.newMultiChildNode(
         (RendererNode)null,
         separatorNode,
         viewer.newChangeBoldNode(true, linePartNode));
    }
    
    /**
     * For an empty stack, only the bold child carrying the frame's text is returned. Otherwise the
     * method at frameIdx is rendered into child 0 and its line number set in the bold part. For
     * example, a frame whose line number is 42 renders as "method : 42".
     */
    RendererNode getStackFrameNode(StackFrame frame){
      if(frame.getType() == ItemType.EMPTY_STACK){
        linePartNode.setText(String.valueOf(frame.getText(0)));
        return stackFrameNode.getChildren()[2];
      }
      StackFrames frames = frame.stack.frames;
      
      RendererNode methodNode = rendererProvider.getRenderer(new NormalMethod(frames.getMethod(frame.frameIdx)),
                                                              entryCtx,
                                                              new ColumnContext());
      // The method placeholder is replaced by writing into the children array returned by
      // getChildren.
      stackFrameNode.getChildren()[0] = (SWTRendererNode)methodNode;
      
      linePartNode.setText(String.valueOf(frames.getLineNr(frame.frameIdx)));
      return stackFrameNode;
    }
    
    @Override
    public RendererNode getRenderedNode(ModelViewer viewer, Object obj, int col) {
      // Column 0 distinguishes stack frames from alerts. Every other column, and any other object
      // in column 0, falls through to plain text taken from a Node.
      if(col == 0){
        if(obj instanceof StackFrame){
          StackFrame frame = (StackFrame)obj;
          return getStackFrameNode(frame);
        }else if(obj instanceof Node){
          Node alert = (Node)obj;
          URI imgURI = ProfilingAlertsHandler.getImageURI(alert.getLineGraphAnnotation());
          TXT_NODE.setText(alert.getText(col));
          ((SWTImageNode)(Object)IMG_TXT_DEF_NODE.getChildren()[0]).setImage(imgURI);
          return IMG_TXT_DEF_NODE;
        }
      }
      TXT_NODE.setText(((Node)obj).getText(col));
      return TXT_DEF_NODE;
    }

    @Override
    public String getColumnName(int col) {
      // Names for the three tree columns; any other index yields an empty string.
      switch (col) {
        case(0):
          return I18n._ts(TextType.XCOL, "Alert");
        case(1):
          return I18n._ts(TextType.XCOL, "Time Stamp");
        case(2):
          return I18n._ts(TextType.XCOL, "Message");
        default:
          return "";
      }
    }

    public String getColumnToolTip(int col) {
      return "";
    }
    
    public String getTooltip(Object node, int col){
      return ((Node)node).getText(col);
    }
  }
  
  /**
   * Computes column widths from header text and rendered content and caches them in the tree
   * model. The init flag, set by setSession, forces a fresh measurement.
   */
  private static class ColumnResizer implements TreeColumnResizer{
  SimpleMultiColumnTreeModel.ContentRenderer treeRenderer;
  SWTTreeModelViewer treeViewer;
  SimpleMultiColumnTreeModel treeModel;
  boolean init;
  int lastMaxFirstColumnOffset = -1;
  
  public ColumnResizer(
      SimpleMultiColumnTreeModel.ContentRenderer treeRenderer,
      SWTTreeModelViewer treeViewer,
      SimpleMultiColumnTreeModel treeModel) {
    this.treeRenderer = treeRenderer;
    this.treeViewer = treeViewer;
    this.treeModel = treeModel;
  }

  @Override
  public int[] getInitialSizes(int availableWidth,
      int maxFirstColumnOffset, int[] columnWidths, int[] minColumnWidths,
      boolean[] visible, RendererInfo rendererInfo) {
    return resizeAfterWidthChange(availableWidth, 0, maxFirstColumnOffset, columnWidths, minColumnWidths, visible, rendererInfo);
  }
  
  @Override
  public int[] resizeAfterColumnChange(int availableWidth,
      int maxFirstColumnOffset, int[] columnWidths, int[] minColumnWidths,
      boolean[] visible, RendererInfo rendererInfo) {
    return resizeAfterWidthChange(availableWidth, 0, maxFirstColumnOffset, columnWidths, minColumnWidths, visible, rendererInfo);
  }

  @Override
  public int[] resizeAfterWidthChange(int availableWidth, int widthDiff, int maxFirstColumnOffset , int[] columnWidths, 
      int[] minColumnWidths, boolean visible[], RendererInfo rendererInfo){
    // Saved widths are reused only when not initializing and the first-column offset has not
    // changed. For example, two calls with offset 16 measure once; a later call with offset 32
    // measures again.
    int[] savedCols = init ? null : treeModel.getSavedColums();
    if(savedCols != null ){
      if(lastMaxFirstColumnOffset == maxFirstColumnOffset){
        return treeModel.getSavedColums();
      }
    }
    lastMaxFirstColumnOffset = maxFirstColumnOffset;
    init = false;
    savedCols = new int[columnWidths.length];
    // The GC measures header text on the tree control and is disposed right after.
    GC gc = new GC(treeViewer);
    // Each column starts as its header text width plus 10.
    savedCols[0] = gc.textExtent(treeRenderer.getColumnName(0)).x + 10;
    savedCols[1] = gc.textExtent(treeRenderer.getColumnName(1)).x + 10;
    savedCols[2] = gc.textExtent(treeRenderer.getColumnName(2)).x + 10;
    gc.dispose();
    int w;
    
    // Columns 1 and 2 are measured from root rows only; column 0 also includes expanded
    // descendants through getWidth.
    for(TreeModelItem item : treeModel.getRootItems()){
      if(item.isNormalItem()){
        w = getWidth(rendererInfo, item);
        savedCols[0] = w > savedCols[0] ? w : savedCols[0];
        
        w = rendererInfo.getWidth(treeRenderer.getRenderedNode(treeViewer, ((NormalItem)item).getNode(), 1));
        savedCols[1] = w > savedCols[1] ? w : savedCols[1];

        w = rendererInfo.getWidth(treeRenderer.getRenderedNode(treeViewer, ((NormalItem)item).getNode(), 2));
        savedCols[2] = w > savedCols[2] ? w : savedCols[2];
      }
    }

    // Column 0 also gets the indentation offset. For example, widest content 120 with offset 16
    // becomes 120 + 16 + 10 = 146.
    savedCols[0] += maxFirstColumnOffset+10;
    savedCols[1] += 10;
    savedCols[2] += 10;
    
    // Saved so that later calls with the same offset return these widths without measuring.
    treeModel.saveColumnWidths(savedCols);
    return savedCols;
  }

  /**
   * Only ever widens column 0. With widest content 100, offset 16 and minimum 20 the target is
   * 146; a current width of 200 is kept.
   */
  @Override
  public int resizeFirstColumnAfterExpand(int firstColumnOffset,
      int columnWidth, int minFirstColumnWidth, RendererInfo rendererInfo) {
    int width = 0;
    int w;
    for(TreeModelItem item : treeModel.getRootItems()){
      if(item.isNormalItem()){
        w = getWidth(rendererInfo, item);
        width = w > width ? w : width;
      }
    }
    width += firstColumnOffset + minFirstColumnWidth + 10;
    return columnWidth < width ? width : columnWidth; 
  }
  
  /**
   * Recursive: the item's own column-0 width, compared with each expanded child's width; children
   * of collapsed items are skipped.
   */
  int getWidth(RendererInfo rendererInfo, TreeModelItem item){
    int itemWidth = rendererInfo.getWidth(treeRenderer.getRenderedNode(treeViewer, 
        ((NormalItem)item).getNode(), 0));
    if(item.isExpanded()){
      for(TreeModelItem i : item.getChildren()){
        itemWidth = Math.max(itemWidth, getWidth(rendererInfo, i));
      }
    }
    return itemWidth;
  }
}
  /**
   * Receives the annotation of the alert row that was double-clicked or chosen through
   * performSelection.
   */
  public static interface AlertSelectionListener{
    void alertSelected(LineGraphAnnotation alert);
  }
}
