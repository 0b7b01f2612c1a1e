/*
 * Shows the live status of a loaded profiling configuration. buildViewContents sets the part name,
 * icon and caption according to the configuration type. It then builds a header with the target
 * name and a connection-state icon, fills a sash with a heartbeat section and a snapshots section,
 * and adds toolbar actions. Each section is a StatusSection subclass that creates its own widget
 * and contents, and the editor keeps the sections that have a widget in the sections list. While
 * the target is online, a timer task calls update on the initialized sections on the display
 * thread and cancels itself once the target goes offline or the widgets are gone. refresh does a
 * full redraw on demand.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.util.AccHelper;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationTreeRenderer;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.dialogs.ProfilingSystemInfoDialog;
import com.sap.jvm.profiling.ui.workbench.preferences.DisplayPreferencesPage;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ProfilingConfigurationStatusEditor extends ProfilingConfigurationEditorBase {
    /**
     * Parent of every section widget. UpdateTask also uses its disposal to tell that the editor's
     * widgets are gone.
     */
    private SashForm content;

    /**
     * Holds only sections that created a live widget. An entry is removed asynchronously after its
     * widget is disposed.
     */
    private List<StatusSection> sections = new ArrayList<ProfilingConfigurationStatusEditor.StatusSection>();

    /**
     * Created only when the configuration is online at build time, so it stays null for offline
     * files or for targets already gone.
     */
    private UpdateTask updateTask;

    private Label lblCfgStateImg;

    /**
     * Becomes true at the end of createUI. Until then refresh does nothing, because the state
     * label and sections don't exist yet.
     */
    private boolean initializedUI = false;

    /**
     * Adds a new status section to this editor.
     * 
     * @param section
     *            the section to add.
     * @return <code>true</code> if the section could be added, <code>false</code> otherwise, i.e. if the section
     *         created no section widget or it is already disposed.
     */
    public boolean addStatusSection(final StatusSection section) {
        
    	// The section creates its widget first. A section whose init returned false has no widget
    	// and is rejected here.
    	section.createSectionContents(this);
    	
    	if(section.getSection() == null || section.getSection().isDisposed()) {
    	    //can not add section, seems to be an empty section
    	    return false;
    	}
    	
    	sections.add(section);
        
        // remove the section when it's disposed
    	section.getSection().addDisposeListener(new DisposeListener() {
    	    
            public void widgetDisposed(DisposeEvent e) {
            
                // Removal is posted to the display queue instead of done in the listener.
                // dispose() iterates this list and disposes each widget, which fires this
                // listener, so the list stays unchanged during that loop.
                Display.getDefault().asyncExec(new Runnable() {
                    
                    public void run() {
                        
                        sections.remove(section);
                        
                    }
                });
            }
        });      
        return true;
    	
    }
    
    @Override
    public void dispose() {

        // Disposing each section widget triggers the dispose listeners, whose removals run later
        // on the display queue.
        for (StatusSection section : sections) {
            section.dispose();
        }

        super.dispose();
    }

    @Override
    protected void setFocusImpl() {
        toolKitUtil.getMainForm().getParent().forceFocus();
    }

    public void refresh() {

        // Nothing to redraw before createUI has finished, after the main form is disposed, or
        // without a configuration.
        if(!initializedUI || toolKitUtil.getMainForm() == null || toolKitUtil.getMainForm().isDisposed() || configuration == null) {
            return;
        }
        
        // stop updates, if target is no longer running
        if (!isOnline() && updateTask != null) {
            // Stops the periodic task once the target disconnects or terminates. For offline files
            // isOnline is false, but no task was ever created.
            updateTask.cancel();
        }

        updateConfigState();

        for (StatusSection section : sections) {
            if (section.isInitialized()) {
                // Sections skip the redraw themselves when they are collapsed or their widget is
                // disposed.
                section.refresh();
            }
        }

        if (!DisplayPreferencesPage.useTableGraphs()) {
            // The scroll area is reflowed only when graphs are not shown as tables.
            toolKitUtil.getContentScrollArea().reflow(true);
        }
     
    }

    @Override
    public void setShellTitle() {

        if (configuration != null) {
            // Unlike the base class, the title also carries the type description, in the form
            // "name - type".
            setPartName(configuration.getDisplayName() + " - " + configuration.getTypeDescription());
        }
    }

    @Override
    protected void buildViewContents() {

        // The part name starts without the type suffix. The base class adds the suffix through
        // setShellTitle right after this call, and only when this editor is active.
        setPartName(configuration.getDisplayName());
        String titleImageKey = ConfigurationTreeRenderer.getConfigurationImageKey(configuration);
        setTitleImage(ProfilingIconsPlugin.getImage(titleImageKey));

        // Types without a case keep whatever caption the editor already had.
        switch (configuration.getType()) {
            case ONLINE:
                setCaption(I18n._ts(I18n.TextType.XGRP, "Remote Profiling"), getTitleImage());
                break;
            case OFFLINE:
                setCaption(I18n._ts(I18n.TextType.XGRP, "Profiling File Analysis"), getTitleImage());
                break;
            case LOCAL:
                setCaption(I18n._ts(I18n.TextType.XGRP, "Java Application Profiling"), getTitleImage());
                break;
            case JUNIT:
                setCaption(I18n._ts(I18n.TextType.XGRP, "JUnit Tests Profiling"), getTitleImage());
                break;
            case PDE:
                setCaption(I18n._ts(I18n.TextType.XGRP, "Eclipse Application Profiling"), getTitleImage());
                break;
            case PDEJUNIT:
                setCaption(I18n._ts(I18n.TextType.XGRP, "JUnit Plug-in Tests Profiling"), getTitleImage());
                break;
            case OSGI:
                setCaption(I18n._ts(I18n.TextType.XGRP, "OSGi Application Profiling"), getTitleImage());
                break;
            case NW_CLOUD:
                setCaption(I18n._ts(I18n.TextType.XGRP, "HANA Cloud Profiling"), getTitleImage());
                break;
            case HANA_CLOUD:
                setCaption(I18n._ts(I18n.TextType.XGRP, "HANA Cloud Profiling"), getTitleImage());
                break;
             default:
                break;
        }

        // The UI comes before the toolbar. createUI ends with a refresh, so the state icon and
        // sections are drawn before the timer starts.
        createUI();
        completeToolBar();

        if (isOnline()) {
            // The task first runs after a delay of 3000 and then repeats with a period of 3000
            // until it cancels itself.
            ProfilingWorkbenchPlugin.getDefault().getWorkbenchTimer().schedule(this.updateTask = new UpdateTask(), 3000, 3000);

        }

        setFocus();
    }

    private void createUI() {

        // Two columns. The header section sits in the first cell, and the sash below spans both
        // columns through horizontalSpan 2.
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.marginBottom = 0;
        layout.marginTop = 0;
        
        toolKitUtil.getContentBody().setLayout(layout);

        createConfigurationHeader();

        // The sash must exist before any section is added, because each section creates its widget
        // inside getContentComposite.
        content = new SashForm(toolKitUtil.getContentBody(), 328192);
        
        content.setBackground(toolKitUtil.getContentBody().getBackground());
      
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.horizontalSpan = 2;
        content.setLayoutData(gridData);

        // The heartbeat section comes first. It also supplies the site's selection provider and is
        // handed to the snapshots section.
        heartBeatSection = new ProfilingHeartBeatEditorSection();        
        
        boolean hasHeartBeat = addStatusSection(heartBeatSection);
 
        getSite().setSelectionProvider(heartBeatSection.getSelectionProvider());
        
        final ProfilingStatusSnapshotsEditorSection snapshotsSection = new ProfilingStatusSnapshotsEditorSection(heartBeatSection);
        boolean hasSnapshots =  addStatusSection(snapshotsSection);
        
        toolKitUtil.getContentBody().layout(true, true);

        // Set before the refresh call below, which would otherwise return immediately.
        initializedUI = true;
        
        if(hasHeartBeat && hasSnapshots) {
            // SWT requires one weight per sash child, so the 65:35 split is applied only when both
            // sections created a widget.
            content.setWeights(new int[] {65,35});
        }
        
        refresh();
    }

    private Composite getContentComposite() {
        return content;
    }

    private void createConfigurationHeader() {

        // An untitled header section whose client holds the state icon and the target name.
        Section configSection = toolKitUtil.creatSection(toolKitUtil.getContentBody(), null, false);

        GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
        configSection.setLayoutData(gridData);

        createConfigUISection((Composite)configSection.getClient());
    }

    private void createConfigUISection(Composite parent) {

        GridLayout layout = new GridLayout(2, false);
        parent.setLayout(layout);

        String targetName = configuration.getProfilingTarget().getTargetName();

        /* Status image. The state of the configuration is queried online only */
        lblCfgStateImg = toolKitUtil.getToolkit().createLabel(parent, null);

        final StyledText text = new StyledText(parent, SWT.NONE);

        // For offline files the target name is a file path. The full path stays in the tooltips,
        // while only the file name is shown, e.g. "/tmp/run.prf" shows as "run.prf".
        if (configuration.getType() == Configuration.Type.OFFLINE) {
            lblCfgStateImg.setImage(ProfilingIconsPlugin.getImage("profiling/prof_file.gif"));
            text.setToolTipText(targetName);
            lblCfgStateImg.setToolTipText(targetName);

            targetName = new File(targetName).getName();
        } else {
            // Online types get the current connection icon and tooltip. lblCfgStateImg must
            // already exist for this call.
            updateConfigState();
        }

        text.setText(targetName);
        text.setEditable(false);
        // A read-only StyledText with a hidden caret, so the name can be selected but not edited.
        text.getCaret().setVisible(false);

        // Screen readers get the form title and the target name joined by a comma, read at the
        // time they ask.
        AccHelper.setControlAcc(text, new AccHelper.TextProvider() {

            public String getText() {

                return toolKitUtil.getMainForm().getText() + ',' + text.getText();
            }
        });
    }

    /**
     * Does nothing for offline files, whose icon is fixed in the header. Disconnected or
     * terminated takes precedence over suspended, so a target that is both suspended and
     * terminated shows "Disconnected".
     */
    private void updateConfigState() {

        if (configuration.getType() == Configuration.Type.OFFLINE) {
            return;
        }

        ProfilingTarget target = configuration.getProfilingTarget();

        String iconKey = null;

        String text = null;

        if (target.isDisconnected() || target.isTerminated()) {
            text = I18n._ts(I18n.TextType.XFLD, "Disconnected");
            iconKey = "profiling/online_target_terminated.gif";
        } else {
            if (target.isSuspended()) {
                text = I18n._ts(I18n.TextType.XFLD, "Suspended");
                iconKey = "profiling/online_target_suspended.gif";
            } else {
                iconKey = "profiling/online_target.gif";
                text = I18n._ts(I18n.TextType.XFLD, "Connected");
            }
        }
        lblCfgStateImg.setImage(ProfilingIconsPlugin.getImage(iconKey));
        lblCfgStateImg.setToolTipText(text);
    }
    
    private void completeToolBar() {

        final IToolBarManager mgr = getHeaderToolBar();

        // Saving is offered only for configurations that are not offline files.
        if (configuration.getType() != Configuration.Type.OFFLINE) {

            Action actSave = new Action(I18n._ts(I18n.TextType.XMIT, "Save Configuration..."), ProfilingIconsPlugin
                    .getImageDescriptor("navigation/save.gif")) {

                @Override
                public void run() {

                    BusyIndicator.showWhile(Display.getDefault(), new Runnable() {

                        public void run() {

                            AbstractProfilingConfigurationView.openSaveConfigurationDialog(
                                    toolKitUtil.getContentBody().getShell(), configuration);
                        }
                    });
                }
            };
            mgr.add(actSave);

        }

        Action systemInfoAction = new Action(I18n._ts(I18n.TextType.XMIT, "System Info..."), ProfilingIconsPlugin
                .getImageDescriptor("vm_monitor/sys_info.png")) {

            @Override
            public void run() {

                BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {

                    public void run() {

                        ProfilingSystemInfoDialog.showSystemInfoDialog(getSite().getShell(), getConfiguration()
                                .getProfilingSession());
                    }
                });
            }
        };
        // Enabled only if the session had system info when the toolbar was built. The state is not
        // checked again later.
        systemInfoAction.setEnabled(getConfiguration().getProfilingSession().getSystemInfo() != null);
        mgr.add(systemInfoAction);
        mgr.add(new Separator());

        // add telemetry action
        final HeartBeatInfo heartBeatInfo =  configuration.getController().getHeartBeatInfo();
        
	   // Telemetry is offered only if heartbeat data had already arrived when the toolbar was
	   // built.
	   final boolean hasHeartBeat = heartBeatInfo != null && heartBeatInfo.isDataReceived();
            
        if (hasHeartBeat) {
            
            Action showTelemetry = new Action(I18n._ts(I18n.TextType.XMIT, "Show Telemetry"), ProfilingIconsPlugin
                    .getImageDescriptor("decorators/telemetry_editor.png")) {
                @Override
                public void run() {

                    Configuration cfg = getConfiguration();

                    try {
                        // Asks the configuration's controller for its alerts resource controller,
                        // passing true, and opens it in an editor. An IOException is only traced.
                        ResourceControllerEditor.showController((ResourceController)(cfg.getController())
                                .getAlertsResourceController(true));
                    } catch (IOException e) {
                        Trace.error(e.getMessage(), e);
                    }
                }
            };
            mgr.add(showTelemetry);
        }

        // Actions added to the header toolbar appear only after updateToolBar.
        toolKitUtil.getMainForm().updateToolBar();

        /* Decorate the form heading */
        toolKitUtil.getToolkit().decorateFormHeading(toolKitUtil.getMainForm());
    }

    /**
     * Runs on the timer thread. It only checks the shell there and posts all widget work to the
     * display thread.
     */
    private class UpdateTask extends TimerTask {

        @Override
        public void run() {

            // Cancels itself once the editor site or its shell is gone, so the timer stops calling
            // into a closed editor.
            if (getEditorSite() == null || getEditorSite().getShell() == null || getEditorSite().getShell().isDisposed()
                    || getEditorSite().getShell().getDisplay() == null) {
                this.cancel();
                return;
            }

            getEditorSite().getShell().getDisplay().asyncExec(new Runnable() {

                public void run() {

                    // Disposed content means the sections are gone too, so the task cancels
                    // instead of touching them.
                    if (content.isDisposed()) {
                        UpdateTask.this.cancel();
                    } else {

                        updateConfigState();

                        for (StatusSection section : sections) {
                            if (section.isInitialized()) {
                                // update is the periodic call and refresh is the full redraw. Both
                                // skip sections that are collapsed or disposed.
                                section.update();
                            }
                        }
                        
                        // Checked after updating, so the final state, such as "Disconnected", is
                        // shown once before the task stops.
                        if (!isOnline()) {
                            UpdateTask.this.cancel();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Base for one collapsible part of the status editor. createSectionContents must run first: it
     * binds the editor, calls init, and creates the widget only if init returned true. For a
     * section that declined, getSection stays null.
     */
    protected static abstract class StatusSection {

        private String name;

        private boolean expanded;

        /**
         * Result of init. False means no widget was created and the editor will not list the
         * section.
         */
        private boolean initialized;

        /**
         * Passed as grabExcessVerticalSpace of the section's layout data, so maximized sections
         * take the spare height.
         */
        private boolean maximized;

        private ProfilingConfigurationStatusEditor statusView;

        private Section section;

        protected StatusSection(String name, boolean expanded, boolean maximized) {

            this.name = name;
            this.expanded = expanded;
            this.maximized = maximized;
        }

        protected final ProfilingConfigurationStatusEditor getView() {
            return statusView;
        }

        protected String getSectionName() {
            return name;
        }

        protected final boolean isInitialized() {
            return initialized;
        }

        protected final Section getSection() {
            return section;
        }

        protected final Configuration getConfig() {
            return statusView.configuration;
        }

        protected final FormToolkit getToolkit() {
            return statusView.toolKitUtil.getToolkit();
        }

        /**
         * Must run before getView, getConfig or getToolkit are used, since they all depend on the
         * editor set here.
         */
        protected void prepareSection(final ProfilingConfigurationStatusEditor view) {
            this.statusView = view;

            this.initialized = init();

            if (this.initialized) {

                // The section is titled with its name and placed inside the editor's sash.
                this.section = view.toolKitUtil.creatSection(getView().getContentComposite(), name, false);

                GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, this.maximized);
                this.section.setLayoutData(gridData);
                
                this.section.addExpansionListener(new IExpansionListener() {

                    // At this point the new state is in effect. Expanding redraws the contents and
                    // rebuilds the toolbar, while collapsing removes the toolbar, and refresh
                    // skips collapsed sections.
                    public void expansionStateChanged(ExpansionEvent e) {
                        refresh();

                        if (section.isExpanded()) {
                            updateToolbar();
                        } else {
                            section.setTextClient(null);
                        }
                        
                        // Relayout and reflow, so the sash and scroll area adapt to the section's
                        // new size.
                        statusView.getContentComposite().layout(true, true);
                        statusView.toolKitUtil.getContentScrollArea().reflow(true);
                    }

                    public void expansionStateChanging(ExpansionEvent e) {}
                });
            }
        }

        protected void createSectionContents(final ProfilingConfigurationStatusEditor view) {
            prepareSection(view);

            if (this.initialized) {
                createContents((Composite)section.getClient());
                // Contents are built before the expansion state is applied. updateToolbar then
                // sees the final state and adds nothing to a collapsed section.
                section.setExpanded(this.expanded);

                updateToolbar();
            }
        }

        /**
         * Full redraw called by the editor. It skips sections that are disposed, uninitialized or
         * collapsed.
         */
        private void refresh() {
            if (!section.isDisposed() && initialized && section.isExpanded()) {
                refreshSection();
            }
        }
        
        /**
         * Periodic counterpart of refresh, called from UpdateTask with the same conditions.
         */
        private void update() {
            if (!section.isDisposed() && initialized && section.isExpanded()) {
                updateSection();
            }
        }
        
        /**
         * Subclasses return false to skip creating a widget. addStatusSection then rejects the
         * section.
         */
        protected boolean init() {
            return true;
        }

        protected void fillToolBar(IToolBarManager manager) {
        }

        /**
         * Each call creates a new toolbar manager and toolbar and sets it as the section's text
         * client in place of the previous one. Collapsed or disposed sections get none.
         */
        protected void updateToolbar() {

            if (section.isDisposed() || !section.isExpanded()) {
                return;
            }
            ToolBarManager toolMgr = new ToolBarManager(SWT.FLAT);
            ToolBar toolbar = toolMgr.createControl(section);

            fillToolBar(toolMgr);

            section.setTextClient(toolbar);
            toolMgr.update(true);

            // Tab order runs from the toolbar to the section's client.
            section.setTabList(new Control[] {toolbar , section.getClient() });
        }

        protected abstract void createContents(Composite parent);

        protected abstract void refreshSection();
        
        protected abstract void updateSection();

        protected boolean isDisposed() {

            return section.isDisposed();
        }

        protected void dispose() {

            // Handles both sections that never created a widget and those already disposed.
            if(section != null && !section.isDisposed()) {
                section.dispose();
            }
        }
    }

    /**
     * Variant whose client is a ViewForm created here. Subclasses build into getForm and cannot
     * change how contents are created, since createSectionContents is final.
     */
    public static abstract class StatusFormSection extends StatusSection {

        private ViewForm sectionForm;

        protected StatusFormSection(String name, boolean expanded, boolean maximized) {
            super(name, expanded, maximized);
        }

        protected final ViewForm getForm() {
            return this.sectionForm;
        }

        @Override
        protected final void createSectionContents(ProfilingConfigurationStatusEditor view) {
            prepareSection(view);

            if (isInitialized()) {
                sectionForm = new ViewForm(getSection(), SWT.NONE);

                // The ViewForm becomes the section's client and is passed to createContents as its
                // parent.
                getSection().setClient(sectionForm);

                createContents(sectionForm);
                updateToolbar();

            }
        }
    }
    
    @Override
    protected boolean supportsLazyOpen()
    {
       return false;
    }
    
    ProfilingHeartBeatEditorSection heartBeatSection;

   @Override
   public void updateForTimeZoneChange() {
      refresh();
      if(heartBeatSection != null) {
         // Calls refreshSection directly, so the heartbeat section picks up the time zone change
         // even when collapsed, which refresh would skip.
         heartBeatSection.refreshSection();
      }
   }
}
