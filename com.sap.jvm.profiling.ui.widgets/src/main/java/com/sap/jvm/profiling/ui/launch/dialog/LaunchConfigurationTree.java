/*
 * Shows launch configuration types as tree roots, with each type's configurations from the
 * dialog's repository as children, and a toolbar to create, duplicate, delete, expand and
 * collapse. The class serves as the tree's content provider, label provider, selection listener
 * and double-click listener. Each toolbar action changes the repository, then calls refresh, which
 * reloads the tree and re-derives which actions are enabled, and then selects the affected
 * element. Changes to a single selection become deselected/selected callbacks to registered
 * listeners and update the dialog's header info. The tree shows no roots until
 * setConfigurationTypes gets a non-empty array.
 */
package com.sap.jvm.profiling.ui.launch.dialog;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.launch.LaunchConfiguration;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationType;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationWorkingCopy;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;

/**
 * LaunchConfigurationTree encapsulates the configuration tree in the launch
 * configuration dialog.
 *
 */
public class LaunchConfigurationTree extends ViewForm implements ITreeContentProvider, ILabelProvider, ISelectionChangedListener, IDoubleClickListener {

    /**
     * Supplies the repository, the optional creation adapter, header-info updates and okPressed.
     */
    private LaunchConfigurationDialog dlg;
    private TreeViewer configTree;
    
    private Action actNew;
    private Action actDuplicate;
    private Action actDel;

    /**
     * Returned by getElements as the tree roots; null until setConfigurationTypes receives a
     * non-empty array.
     */
    private LaunchConfigurationType[] configTypes;
    /**
     * A set, so registering the same listener twice notifies it once; notification order is
     * unspecified.
     */
    private HashSet<LaunchConfigurationTreeListener> listeners;
    /**
     * Holds the element of the last single selection. A multi-selection or an empty selection
     * clears it.
     */
    private Object lastSelection;
    /** When set, the next selection change restores the previous selection. */
    private boolean skippedSelection;

    /**
     * Builds the toolbar and tree, then refreshes; all three item actions start disabled because
     * nothing is selected yet.
     */
    LaunchConfigurationTree(LaunchConfigurationDialog dlg, Composite parent, int style) {
        super(parent, style);
        listeners = new HashSet<LaunchConfigurationTreeListener>();
        
        this.dlg = dlg;

        ToolBar toolbar = new ToolBar(this, SWT.FLAT);
        toolbar.setBackground(getBackground());

        ToolBarManager toolMgr = new ToolBarManager(toolbar);
        
        toolbar.setLayoutData(new GridData(GridData.FILL_BOTH));
        setTopLeft(toolbar);
        setTopCenterSeparate(true);
        
        // MULTI allows mixed selections of types and configurations, which setActionState and
        // selectionChanged both handle.
        configTree = new TreeViewer(this, SWT.FLAT | SWT.MULTI);
        configTree.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        setContent(configTree.getControl());
        configTree.setContentProvider(this);
        configTree.setLabelProvider(this);
        configTree.addSelectionChangedListener(this);
        configTree.addDoubleClickListener(this);
        

        actNew = new Action(I18n._ts(I18n.TextType.XMIT, "New launch configuration"), //$NON-NLS-1$
            ProfilingIconsPlugin.getImageDescriptor("decorators/new_config.gif")) { //$NON-NLS-1$

            @Override
            public void run() { createNewConfiguration(); }
        };
        actNew.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("decorators/new_config_disabled.gif")); //$NON-NLS-1$
        toolMgr.add(actNew);
        
        actDuplicate = new Action(I18n._ts(I18n.TextType.XMIT, "Duplicate the currently selected launch configuration"), //$NON-NLS-1$
            ProfilingIconsPlugin.getImageDescriptor("navigation/copy_edit.gif")) { //$NON-NLS-1$

            @Override
            public void run() { duplicateSelectedConfiguration(); }
        };
        actDuplicate.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/copy_edit_disabled.gif")); //$NON-NLS-1$
        toolMgr.add(actDuplicate);
        
        actDel = new Action(I18n._ts(I18n.TextType.XMIT, "Delete selected launch configuration(s)"), //$NON-NLS-1$
            ProfilingIconsPlugin.getImageDescriptor("navigation/delete_config.gif")) { //$NON-NLS-1$

            @Override
            public void run() { removeSelectedConfigurations(); }
        };
        actDel.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/delete_config_disabled.gif")); //$NON-NLS-1$
        toolMgr.add(actDel);

        toolMgr.add(new Separator());
        toolMgr.add(new Action(I18n._ts(I18n.TextType.XMIT, "Expand all launch configurations"), //$NON-NLS-1$
            ProfilingIconsPlugin.getImageDescriptor("navigation/expand.gif")) { //$NON-NLS-1$

            @Override
            public void run() { configTree.expandAll(); }
        });
        
        toolMgr.add(new Action(I18n._ts(I18n.TextType.XMIT, "Collapse all expanded launch configurations"), //$NON-NLS-1$
            ProfilingIconsPlugin.getImageDescriptor("navigation/collapse.gif")) { //$NON-NLS-1$

            @Override
            public void run() { configTree.collapseAll(); }
        });

        // Forces the toolbar to create its items for the actions added above.
        toolMgr.update(true);
        
        configTree.getControl().setFocus();

        refresh();
        if (dlg.getCreationAdapter() != null) {
            // Deferred to a later turn of the UI event loop. It either selects an existing
            // configuration of the adapter's type that the adapter accepts, or creates one with
            // modify=true so the adapter can adjust it before saving.
            Display.getCurrent().asyncExec(new Runnable() {

                public void run() {
                    LaunchConfigurationType type = dlg.getCreationAdapter().getLaunchConfigurationType();
                    LaunchConfiguration[] cfgs = dlg.getRepository().getConfigurationItems(type);
                    LaunchConfiguration cfg = dlg.getCreationAdapter().isConfigurationAvailable(cfgs);
                    if (cfg == null) {
                        createNewConfiguration(dlg.getCreationAdapter().getLaunchConfigurationType(), true);
                    } else {
                        configTree.setSelection(new StructuredSelection(cfg), true);
                    }
                }
            });
        }
    }
    
    /**
     * The delete action is enabled only when the selection holds no type, so every element can be
     * cast to LaunchConfiguration.
     */
    private void removeSelectedConfigurations() {
        if (getSelection() != null && getSelection().size() > 0) {
            if (MessageDialog.openQuestion(getShell(), I18n._ts(I18n.TextType.XGRP, "Confirm Configuration Deletion?"), //$NONI18N
                    I18n._ts(I18n.TextType.XMSG, "Do you want to delete the selected configuration?"))) { //$NONI18N
                Iterator<?> i = getSelection().iterator();
                LaunchConfigurationType lastType = null;
                while (i.hasNext()) {
                    LaunchConfiguration config = (LaunchConfiguration) i.next();
                    dlg.getRepository().deleteConfigurationItem(config);
                    lastType = config.getType();
                }
                refresh();
                // lastType is non-null here because the selection had at least one element; the
                // type of the last deleted item receives the selection.
                configTree.setSelection(new StructuredSelection(lastType), true);
            }
        }
    }

    private void duplicateSelectedConfiguration() {
        // The duplicate action is enabled only when exactly one configuration is selected, so the
        // first element is that configuration.
        final LaunchConfiguration config = (LaunchConfiguration) getSelection().getFirstElement();
        final LaunchConfiguration copy = dlg.getRepository().duplicateConfigurationItem(config);

        refresh();
        configTree.setSelection(new StructuredSelection(copy), true);
    }

    private void createNewConfiguration() {
        // Takes the selected type, or the type of the selected configuration. A non-empty
        // selection is required: actNew is enabled only for a single selection, and doubleClick
        // calls this only when a type was clicked.
        LaunchConfigurationType type = (getSelection().getFirstElement() instanceof LaunchConfigurationType) ? (LaunchConfigurationType) getSelection().getFirstElement() : ((LaunchConfiguration) getSelection().getFirstElement()).getType();
        createNewConfiguration(type, false);
    }
    
    /**
     * Gets a name from the repository for the type, creates the item, lets every UI tab of the
     * type write its defaults into a working copy, and optionally lets the creation adapter change
     * it. It then saves the copy, refreshes, and selects the new item, which fires
     * selectionChanged and listener callbacks.
     */
    private void createNewConfiguration(LaunchConfigurationType type, boolean modify) {
        final String name = dlg.getRepository().createNewConfigurationName(I18n._ss("default name for new configuration", //$NON-NLS-1$
            "New_configuration"), type); //$NON-NLS-1$


        final LaunchConfiguration config = dlg.getRepository().createConfigurationItem(type, name);
        final LaunchConfigurationWorkingCopy cfgCopy = config.createCopy();

        for (LaunchConfigurationTab tab : config.getType().getConfigurationUITabs()) {
            tab.setDefaults(cfgCopy);
        }
        
        // modify is true only on the constructor's deferred path, and the adapter is asked to
        // adapt only there.
        if (modify && dlg.getCreationAdapter() != null) {
            dlg.getCreationAdapter().adaptNewLaunchConfiguration(cfgCopy);
        }

        dlg.getRepository().saveConfigurationItem(cfgCopy);

        refresh();
        // Selects the created item, not the working copy, because the tree holds repository items.
        configTree.setSelection(new StructuredSelection(config), true);
    }

    public void addConfigurationTreeListener(LaunchConfigurationTreeListener listener) {
        listeners.add(listener);
    }

    public void removeConfigurationTreeListener(LaunchConfigurationTreeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each notify method walks the listener set directly, so a listener must not add or remove
     * listeners during its callback, or the HashSet iterator throws
     * ConcurrentModificationException.
     */
    private void notifyConfigurationSelected(LaunchConfiguration node) {
        Iterator<LaunchConfigurationTreeListener> i = listeners.iterator();
        while (i.hasNext()) {
            i.next().configurationSelected(node);
        }
    }

    private void notifyConfigurationDeselected(LaunchConfiguration node) {
        Iterator<LaunchConfigurationTreeListener> i = listeners.iterator();
        while (i.hasNext()) {
            i.next().configurationDeselected(node);
        }
    }

    private void notifyConfigurationTypeSelected(LaunchConfigurationType type) {
        Iterator<LaunchConfigurationTreeListener> i = listeners.iterator();
        while (i.hasNext()) {
            i.next().configurationTypeSelected(type);
        }
    }

    private void notifyConfigurationTypeDeselected(LaunchConfigurationType type) {
        Iterator<LaunchConfigurationTreeListener> i = listeners.iterator();
        while (i.hasNext()) {
            i.next().configurationTypeDeselected(type);
        }
    }

    /**
     * Null or empty input is ignored, so the previous types and tree input stay in place.
     */
    public void setConfigurationTypes(LaunchConfigurationType[] types) {
        if (types != null && types.length > 0) {
            configTypes = types;
            configTree.setInput(types);
        }
    }

    public LaunchConfigurationType[] getConfigurationTypes() {
        return configTypes;
    }

    /**
     * Reloads children from the repository, then recomputes the action states for whatever remains
     * selected.
     */
    public void refresh() {
        configTree.refresh();
        setActionState(getSelection());
    }

    public void expandAll() {
        configTree.expandAll();
    }

    /**
     * Returns null for an empty selection, a multi-selection or a selected type.
     */
    public LaunchConfiguration getSelectedConfiguration() {
        if (getSelection() != null && getSelection().size() == 1 && getSelection().getFirstElement() instanceof LaunchConfiguration) {
            return (LaunchConfiguration) getSelection().getFirstElement();
        }

        return null;
    }

    private IStructuredSelection getSelection() {
        return (IStructuredSelection) configTree.getSelection();
    }
    
    /**
     * Enables actions as follows: a single type enables only New; a single configuration enables
     * all three; several configurations enable only Delete; any type within a multi-selection, or
     * an empty selection, disables all three.
     */
    private void setActionState(IStructuredSelection selection) {
        if (selection != null && selection.size() > 0) {
            if (selection.size() == 1) {
                if (selection.getFirstElement() instanceof LaunchConfigurationType) {
                    actNew.setEnabled(true);
                    actDuplicate.setEnabled(false);
                    actDel.setEnabled(false);
                } else {
                    actNew.setEnabled(true);
                    actDuplicate.setEnabled(true);
                    actDel.setEnabled(true);
                }
            } else {
                Iterator<?> i = selection.iterator();
                while (i.hasNext()) {
                    if (i.next() instanceof LaunchConfigurationType) {
                        actNew.setEnabled(false);
                        actDuplicate.setEnabled(false);
                        actDel.setEnabled(false);
                        return;
                    }
                }
                
                actNew.setEnabled(false);
                actDuplicate.setEnabled(false);
                actDel.setEnabled(true);
            }
        } else {
            actNew.setEnabled(false);
            actDuplicate.setEnabled(false);
            actDel.setEnabled(false);
        }
    }
        

    /**
     * Reselecting the same single element returns early with no callbacks. Otherwise the previous
     * element gets a deselected callback, and then either the skip flag restores it or the new
     * single element is announced.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = getSelection();

        if (selection != null && selection.size() == 1) {
            if (selection.getFirstElement() == lastSelection) return;
        }

        if (lastSelection != null) {
            // A configuration deleted since it was selected is no longer in the repository, so no
            // deselected callback is sent for it.
            if (lastSelection instanceof LaunchConfiguration && dlg.getRepository().isConfigurationItemAvailable((LaunchConfiguration) lastSelection)) {
                notifyConfigurationDeselected((LaunchConfiguration) lastSelection);
            } else if (lastSelection instanceof LaunchConfigurationType) {
                notifyConfigurationTypeDeselected((LaunchConfigurationType) lastSelection);
            }
        }

        // The deselected callback has already been sent. setSelection re-enters this method, where
        // the restored element equals lastSelection and returns early, so no selected callback
        // follows.
        if (skippedSelection) {
            skippedSelection = false;
            configTree.setSelection(new StructuredSelection(lastSelection), true);
            return;
        }

        setActionState(selection);
        // A multi-selection clears lastSelection and changes neither the header info nor the
        // selection events.
        if (selection == null || selection.size() != 1) {
            lastSelection = null;
        } else if (selection.size() == 1) {
            if (selection.getFirstElement() instanceof LaunchConfigurationType) {
                // For a configuration, the header shows the info of its type rather than anything
                // specific to the configuration.
                dlg.updateHeadInfo(((LaunchConfigurationType) selection.getFirstElement()).getInfo());
                notifyConfigurationTypeSelected((LaunchConfigurationType) selection.getFirstElement());
            } else {
                dlg.updateHeadInfo(((LaunchConfiguration) selection.getFirstElement()).getType().getInfo());
                notifyConfigurationSelected((LaunchConfiguration) selection.getFirstElement());
            }
            lastSelection = selection.getFirstElement();
        }
    }

    /**
     * Sets a one-shot flag that the next selectionChanged consumes and clears.
     */
    void skipSelection() {
        skippedSelection = true;
    }

    /**
     * Configurations are leaves, so only types have children.
     */
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof LaunchConfigurationType) {
            return dlg.getRepository().getConfigurationItems((LaunchConfigurationType) parentElement);
        }
        return null;
    }

    public Object getParent(Object element) {
        if (element instanceof LaunchConfiguration)
            return ((LaunchConfiguration) element).getType();
        return null;
    }

    /**
     * Queries the repository on each call, so a type without configurations shows no expand
     * control.
     */
    public boolean hasChildren(Object element) {
        if (element instanceof LaunchConfigurationType && dlg.getRepository().getConfigurationItems((LaunchConfigurationType) element).length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Ignores the viewer input and returns the stored types, which are the same array passed to
     * setInput.
     */
    public Object[] getElements(Object inputElement) {
        return configTypes;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    /**
     * Any element that is not a type is cast to LaunchConfiguration, and a configuration shows its
     * type's image.
     */
    public Image getImage(Object element) {
        if (element instanceof LaunchConfigurationType) {
            return ((LaunchConfigurationType) element).getImage();
        } 
        return ((LaunchConfiguration) element).getType().getImage();
    }

    public String getText(Object element) {
        if (element instanceof LaunchConfigurationType) {
            return ((LaunchConfigurationType) element).getName();
        }
        return ((LaunchConfiguration) element).getName();
    }

    /**
     * Always false, so label changes appear only after refresh.
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    /**
     * Label provider listeners are not stored, so none are notified.
     */
    public void addListener(ILabelProviderListener listener) {
    }

    public void removeListener(ILabelProviderListener listener) {
    }

    /**
     * Double-clicking a type creates a new configuration under it, and double-clicking a
     * configuration calls okPressed on the dialog. Both use the first selected element.
     */
    public void doubleClick(DoubleClickEvent event) {
        Object selection = getSelection().getFirstElement();
        if (selection instanceof LaunchConfigurationType) {
            createNewConfiguration();
        } else if (selection instanceof LaunchConfiguration) {
            dlg.okPressed();
        }
    }

}
