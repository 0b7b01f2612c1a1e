package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import org.eclipse.swt.widgets.Menu;

/**
 * Supplies tree content, labels, tooltips and context menus for the views management UI. Nodes are
 * passed as plain Object, so each method must accept any node that getViews or getParentView
 * returns, and any object isViewNode is asked about.
 */
public interface ProfilingViewsManagementDataProvider {

    /**
     * Checks if an object is a view node
     *
     * @param viewNode node to check
     * @return flag
     */
    boolean isViewNode(Object viewNode);

    /**
     * Compares view nodes
     *
     * @param view the view which has to be compared
     * @param model the model to compare
     * @return true if both nodes can be compared
     */
    boolean areComparable(Object view, Object model);

    /**
     * @param viewNode view node to check
     * @return <true> if this viewNode has child nodes, <false> otherwise
     */
    boolean hasViews(Object viewNode);

    /**
     * @param parentViewNode the parent node to be checked for child nodes
     * @return the child nodes of the given node
     */
    Object[] getViews(Object parentViewNode);

    /**
     * @param viewNode the view node to be checked for a parent
     * @return the parent node
     */
    Object getParentView(Object viewNode);

    /**
     * @param viewNode the base object representing a node in the view
     * @param modelViewer the model viewer containing the model
     * @return a {@link RendererNode}
     */
    RendererNode renderNode(ModelViewer modelViewer, Object viewNode);

    /**
     * Retreives the tooltip of the view
     * @param viewNode the view node to be checked for a model
     * @return <code>null</code> or the tooltip text
     */
    String getViewToolTip(Object viewNode);

    /**
     * Fills the contextMenu for the given menu. Items could be added by using new MenuItem(menu...)
     *
     * @param menu The menu to be filled with context menu entries
     * @param viewNode the node where the menu should be created
     */
    void createViewNodeMenu(Menu menu, Object viewNode);
}
