package com.sap.jvm.profiling.ui.workbench.widgets.typed;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.ui.widgets.models.typed.CancelListener;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Composite;

/**
 * Defines a widget that can be shown in a view and which is created from a resource controller containing a type-specific model.
 *
 */
public interface ResourceControllerViewWidget {
    
    /** Adds a new controller listener.
     */
    void addShowControllerListener(ShowControllerListener showControllerListener);
    
    /**
     * Removes a controller listener.
     * @param showControllerListener the listener to remove
     * @return <code>true</code> if an instance was removed
     */
    boolean removeShowControllerListener(ShowControllerListener showControllerListener);

    /**
     * Returns the SWT composite which represents the view.
     * 
     * @return the composite
     */
    Composite getComposite();
    
    /**
     * Sets the status line manager which is associated with all views of the workbench.
     * @param status
     *                the status line manager
     */
    void setStatusLineManager(IStatusLineManager status);
    
    /**
     * Returns the controller which manages <code>this</code>.
     */
    ResourceController getController();
    
    /**
     * Shows a resource controller. Most likely, this contains the same data. However, the actual
     * type of the model may be of a different style, so called complementary view.
     * 
     * @param tobeShown
     *            the controller to be shown. Must not be <code>null</code>.
     */
    void show(ResourceController tobeShown);

    /**
     * returns the name of the view as shown in the header.
     */
    String getViewTitle();

    /**
     * returns the key into the image registry which identifies the icon to be used in the tab.
     */
    String getIconKey();
    
    /**
     * Returns the resource name of this widget.
     */
    ResourceName getResourceName();

    /**
     * Updates the theme of this widget to the specified theme.
     * @param theme The new theme
     */
    void updateTheme(RendererThemeSpec theme);

    /**
     * update status bar.
     */
    void updateStatusBar();

    /**
     * Returns a "select all" action object which is triggered by CTRL+A.
     */
    IAction getSelectAllAction();

    /**
     * Returns a "copy" action object which is triggered by CTRL+C.
     */
    IAction getCopyAction();

    /**
     * Returns a "goto source" action object which is triggered by CTRL+T.
     */
    IAction getGotoSourceAction();

    /**
     * Initializes the components of the view
     * @param cancelListener the cancel listener
     */
    void init(CancelListener cancelListener);
    
    /**
     * Called when the time zone offset setting is changed. In this method, all the
     * widgets should be refreshed so that the changes take effect.
     */
    void updateForTimeZoneChange();
}
