package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.swt.FontCache;
import com.sap.jvm.profiling.ui.util.AccHelper;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationTreeRenderer;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.views.ProfilingEditor;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.TemporarilyClosable;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.alloc.AllocationSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.cls.ClsSnapshotStatusUI;
import com.sap.jvm.profiling.ui.workbench.widgets.gc.GcSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.hprof.HprofDumpSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.io.IOSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.mpt.MethodParameterSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.net.NetSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.sync.SynchronizationSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.tbs.PerformanceSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.thread.ThreadDumpSnapshotStatusEditorUI;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This is a view of the UI concepts to support the view of
 * a profiling file stored in the repository.
 */
public class ProfilingSnapshotStatusEditor extends ProfilingStatusEditor implements TemporarilyClosable  {
    /**
     * The SnapshotStatusUI represents the user interface control 
     * for a single profiling file.
     */
    public static abstract class SnapshotStatusUI {
        
        /**
         * Answers the key for the image in the image registry. This string is used as the title image for the snapshot editor.
         * 
         * @return The title image key for the image descriptor.
         */
        protected abstract String getTitleImageKey();
        
        /**
         * Answers the name of the data section that represents the data collected in the snapshot.
         * 
         * @return The name of the data section.
         */
        protected String getDataSectionName(){
            return I18n._ts(I18n.TextType.XGRP, "Statistics");
        }
        
        /**
         * Creates the summary section with details of the snapshot.
         * Normally there are controls that answer questions like: 
         * Which type of data is stored, or which events are the specific limitations of the event?
         *  
         * @param parent The editor the UI has to be build for.
         * @param propsSection The section which contains the details of the snapshot as controls.
         */
        protected abstract void createSummarySection(ProfilingStatusEditor parent, Composite propsSection);
        
        /**
         * Creates the data section that contains the details.
         * Typically the statistics of the collected data or graphical representations.
         *  
         * @param parent The editor the UI has to be build for.
         * @param dataSection The section which contains the UI specific data. 
         */
        protected abstract void createDataSection(ProfilingSnapshotStatusEditor parent, Composite dataSection);
       
        /* bold separator font */
        private Font boldFont;
        
        /**
         * Creates a section separator
         * @param parent The parent of the section.
         * @param header The header of the section.
         * @param toolKitUtil The toolkit util for the parent editor.
         * @return A section headline and separator.
         */
        protected Composite createSeparator(Composite parent, final String header, ToolKitUtil toolKitUtil) {
            // Zero vertical spacing keeps the optional header, the separator line and the empty
            // spacer label tightly stacked in one column.
            Composite sepCmp = new Composite (parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.verticalSpacing = 0;
            sepCmp.setLayout(layout);
            
            // This empty label always comes first and acts as a spacer above the header. When a
            // header is given, lbl is reassigned to the header label.
            Label lbl= toolKitUtil.getToolkit().createLabel(sepCmp, ""); //$NON-NLS-1$
            
            if (header != null && header.length() > 0) {
                lbl = toolKitUtil.getToolkit().createLabel(sepCmp, header);
                // The bold font is created once per SnapshotStatusUI instance from the first
                // header label's font, one point larger, and reused for later separators.
                if (boldFont == null) {
                    FontData data = lbl.getFont().getFontData()[0];
                    boldFont = FontCache.getFont(lbl.getDisplay(), data.getName(), data.getHeight() + 1, SWT.BOLD);
                }
                lbl.setFont(boldFont);
                lbl.setLayoutData(new GridData(SWT.BEGINNING,SWT.FILL,true,false));
            }
            lbl = toolKitUtil.getToolkit().createSeparator(sepCmp, SWT.HORIZONTAL);
            lbl.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
            // ACC
            AccHelper.setAccFocusComposite(sepCmp, new AccHelper.TextProvider() {   
                public String getText() {
                    return header;
                }
            });
            
            return sepCmp;
        }
    }
    
    private Configuration configuration;
    private SnapshotController<?,?> snapshotController;
    private SnapshotStatusUI snapshotUI;
    private ResourceControllerEditor.ResourceControllerInput resourceInput;
    
    //temporarily closed and initialized.
    private boolean temporarilyClosed;
    private boolean closePending;
    private boolean wasInitialized;
    private Composite cmpProps;
    private Composite dataCmp;
    
    /**
     * {@inheritDoc}
     */
    public void setShellTitle() {
        // Before the asynchronous initialization has resolved the controller, this does nothing.
        if (snapshotController != null) {
            Snapshot snp = snapshotController.getSnapshot();
            setPartName(snp.getName());
        }
    }
    
    public void refresh(){
        // This dereferences snapshotController without a null check, so it may only be called
        // after createPartControlImpl has finished resolving it.
        setPartName(snapshotController.getModel().getTitle());
    }
    
    /**
     * Answers the parent configuration of the resource.
     *  
     * @return The configuration, to which the resource belongs.
     */
    public Configuration getConfiguration() {
        return configuration;
    }
    
    @Override
    public void dispose() {
        // Disposing the snapshot UI children first leaves only the base editor's controls for
        // super.dispose().
        closeTemporarily();
        super.dispose();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void createPartControlImpl() {
        // The cast below requires this input type. With assertions disabled, a wrong input fails
        // with a ClassCastException instead.
        assert getEditorInput() instanceof ResourceControllerEditor.ResourceControllerInput;
        resourceInput = (ResourceControllerEditor.ResourceControllerInput)getEditorInput();
        
        // The view contents are built only after the profiling target is available.
        super.createPartControlImpl();
        
        // Everything below runs as a background job. Until it completes, configuration and
        // snapshotController stay null.
        updateUIAsync ("Building Snapshot View", new ProfilingEditor.ProgressRunnable(){

            public void run(IProgressMonitor monitor) {
                
                ProfilingViewUtils.SnapshotViewContext snapshotViewCtx = null;
                
                // The input itself does not have access to the configuration. Retrieving this is async and may needs
                // some wait/for/loop.
                AbstractConfigurationManager mgr = (AbstractConfigurationManager)ProfilingRuntime.getRuntimeAndWait().getProfilingConfigurationManager();
                
                
                // Each pass waits up to 3000 ms for the configuration manager to finish restoring.
                // The loop ends when restore completes, the job is cancelled, the parent is
                // disposed, or a context with an initialized profiling target is found.
                while (!mgr.checkRestoreStateAndWait (3000L)  && !monitor.isCanceled()) {
                    if (parentComposite.isDisposed()){
                        return;                        
                    }
                    
                    // This may return null while the restore is still running, so the lookup is
                    // retried on every pass.
                    snapshotViewCtx = ProfilingViewUtils.getSnapshotViewContext(resourceInput.getCfgID(), resourceInput.getResID());
                    if (snapshotViewCtx != null && snapshotViewCtx.getConfiguration().getProfilingTarget().isInitialized()){
                            break;
                        }
                    }
                
                if (!monitor.isCanceled()) {
                    
                    // If the restore had already finished before the first check, the loop body
                    // never ran, so the context is looked up once here.
                    if (snapshotViewCtx == null) {
                        snapshotViewCtx = ProfilingViewUtils.getSnapshotViewContext(resourceInput.getCfgID(), resourceInput.getResID());
                    }
                    
                    // A missing context leaves configuration null, which closes the editor on the
                    // UI thread below.
                    if (snapshotViewCtx != null) {
                        configuration = snapshotViewCtx.getConfiguration();
                        snapshotController = snapshotViewCtx.getSnapshotController();
                    }
                    
                    monitor.worked(80);
                }
                
                
                // Widgets may only be touched on the display thread. syncExec blocks this job
                // until the build below is done.
                parentComposite.getDisplay().syncExec(new Runnable() {
                    public void run() {
                        // Without a configuration nothing can be shown, so the editor closes
                        // without saving.
                        if(configuration == null){
                            Trace.warn("The snapshot status view could not be restored because the associated configuration is not available!");
                            getSite().getPage().closeEditor(ProfilingSnapshotStatusEditor.this, false);
                        }else{
                            
                            if (monitor.isCanceled()) {
                                getSite().getPage().closeEditor(ProfilingSnapshotStatusEditor.this, false);
                            } else {
                                //the content body may already be disposed, e.g. while the workbench is closing
                                try{
                                    if (!toolKitUtil.getContentBody().isDisposed()){
                                        buildViewContents();
                                        
                                        // The shell title is only updated for the active editor.
                                        if (getSite().getPage().getActiveEditor() == ProfilingSnapshotStatusEditor.this)
                                            setShellTitle();
                                        
                                        // This is set only after a successful build. reopen()
                                        // relies on it to know that the layout composites exist.
                                        wasInitialized = true;
                                    } 
                                }catch(Throwable th){
                                    // Any failure while building is traced and closes the editor
                                    // rather than leaving a half-built view.
                                    Trace.error(th.getMessage(), new Object[]{th});
                                    getSite().getPage().closeEditor(ProfilingSnapshotStatusEditor.this, false);
                                }
                            }
                        }
                    }
                });
            }
        });
    }
    
    
    @Override
    protected void setFocusImpl() {
        toolKitUtil.getContentScrollArea().forceFocus();
    }
    
    /**
     * Adds the snapshotUI for the open snapshot.
     */
    private void addSnapshotUI(){
        // This requires configuration, snapshotController, cmpProps and dataCmp to be set. The
        // first matching snapshot type wins. Unlisted types leave snapshotUI unchanged, which is
        // null on both call paths.
        Snapshot snapshot = snapshotController.getSnapshot();
        ModelController modelController = configuration.getModelController();
        
        if (snapshot instanceof AllocationSnapshot){
            snapshotUI = new AllocationSnapshotStatusEditorUI(
                    modelController.getAllocationModel().getSnapshotController((AllocationSnapshot)snapshot));
        }else if (snapshot instanceof PerformanceHotspotSnapshot){
            snapshotUI = new PerformanceSnapshotStatusEditorUI (
                    modelController.getPerformanceHotspotModel().getSnapshotController((PerformanceHotspotSnapshot)snapshot));
        }
        else if (snapshot instanceof MethodParameterSnapshot){
            snapshotUI = new MethodParameterSnapshotStatusEditorUI (
                    modelController.getMethodParameterModel().getSnapshotController((MethodParameterSnapshot)snapshot));
        }
        else if (snapshot instanceof IOSnapshot){
             snapshotUI = new IOSnapshotStatusEditorUI (
                     modelController.getIOModel().getSnapshotController ((IOSnapshot)snapshot));
        }
        else if (snapshot instanceof SynchronizationSnapshot){
            snapshotUI = new SynchronizationSnapshotStatusEditorUI (
                    modelController.getSynchronizationModel().getSnapshotController ((SynchronizationSnapshot)snapshot));
        } else if (snapshot instanceof NetworkSnapshot){
            snapshotUI = new NetSnapshotStatusEditorUI (
                    modelController.getNetworkModel().getSnapshotController((NetworkSnapshot)snapshot));
        } else if (snapshot instanceof HprofDumpSnapshot){
            // Only the heap dump UI also receives the configuration.
            snapshotUI = new HprofDumpSnapshotStatusEditorUI(configuration,
                    modelController.getHprofDumpModel().getSnapshotController((HprofDumpSnapshot)snapshot));
        } else if (snapshot instanceof ThreadDumpSnapshot){
            snapshotUI = new ThreadDumpSnapshotStatusEditorUI(
                    modelController.getThreadDumpModel().getSnapshotController((ThreadDumpSnapshot) snapshot));
        } else if (snapshot instanceof GcSnapshot){
            snapshotUI = new GcSnapshotStatusEditorUI(
                    modelController.getGcModel().getSnapshotController((GcSnapshot) snapshot));
        } else if (snapshot instanceof ClsSnapshot){
            snapshotUI = new ClsSnapshotStatusUI(
                    modelController.getClassStatisticsModel().getSnapshotController((ClsSnapshot) snapshot));
        } else if (snapshot instanceof GcHistoryFileDumpSnapshot){
            //The GcHistoryFile Snapshot does not have any special UI.
            snapshotUI = null;
        }
        
        // Without a type-specific UI, the summary and data composites stay empty.
        if (snapshotUI!=null){
            buildUI(snapshotUI, cmpProps, dataCmp);
        }
    }
    
    private void udpateTitle(){
        Snapshot snapshot = snapshotController.getSnapshot();
        
        // The caption reads as "<type description> [<start> - <end>]", with both timestamps
        // formatted in the session's time zone, so it must be rebuilt after a time zone change.
        setCaption(snapshot.getType().getDescription()
                    + " [" + DataFormatter.getTimeStamp(snapshot.getStartCollectionTimeStamp(), configuration.getProfilingSession().getTimeZone())
                    + " - " + DataFormatter.getTimeStamp(snapshot.getEndCollectionTimeStamp(), configuration.getProfilingSession().getTimeZone()) + "]",
                    ConfigurationTreeRenderer.getSnapshotImage(snapshot));
    }
    
    private void buildViewContents (){
        setPartName(snapshotController.getModel().getTitle());
        
        Snapshot snapshot = snapshotController.getSnapshot();
        
        udpateTitle();
       
        // Both children below span all 3 columns, so each occupies a full row.
        toolKitUtil.getContentBody().setLayout(new GridLayout(3, false));
        
        cmpProps = toolKitUtil.getToolkit().createComposite(toolKitUtil.getContentBody());
        cmpProps.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        
        AccHelper.setAccFocusComposite(cmpProps, new AccHelper.TextProvider() {
            public String getText() {
            	return toolKitUtil.getMainForm().getText();
            }
        });
        
        final Section spDataSection = toolKitUtil.getToolkit().createSection(toolKitUtil.getContentBody(), Section.TITLE_BAR | Section.COMPACT);
        spDataSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        
        dataCmp = toolKitUtil.getToolkit().createComposite(spDataSection);
        spDataSection.setClient(dataCmp);
        
        AccHelper.setAccFocusComposite(dataCmp, new AccHelper.TextProvider() {
            public String getText() {
            	return spDataSection.getText();
            }
        });
        
        // cmpProps and dataCmp must exist before this, because the type-specific UI is built into
        // them.
        addSnapshotUI();
        
        if (snapshotUI != null){        
            // The data section title stays empty when there is no type-specific UI.
            spDataSection.setText(snapshotUI.getDataSectionName());
        }
        
        //The show alerts menu should displayed only when there are alerts that might be retrieved
        HeartBeatInfo heartBeatInfo = configuration.getController().getHeartBeatInfo();
        // Telemetry can only be shown once heartbeat data has arrived and the snapshot type has an
        // explicit start and stop.
        boolean hasHeartBeat = heartBeatInfo != null && heartBeatInfo.isDataReceived();
        completeToolBar(hasHeartBeat && snapshot.getType().hasExplicitStartAndStop());
        
        // Controls were added after the first layout, so the body is re-laid out and the scroll
        // area reflowed to match its new size.
        toolKitUtil.getContentBody().layout(true, true);
        toolKitUtil.getContentScrollArea().reflow(true);

        setFocus();
    }
    
    private void completeToolBar(boolean showSnapShotAlerts) {
    	IToolBarManager mgr = getHeaderToolBar();
    	
        if ( showSnapShotAlerts){
            mgr.add (
                new Action (I18n._ts (I18n.TextType.XMIT, "Show Snapshot Telemetry"), ProfilingIconsPlugin.getImageDescriptor("decorators/telemetry_editor.png")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    
                    @Override
                    public void run() {
                        try {
                            // IOExceptions from opening the telemetry editor are only traced. The
                            // action stays available.
                            ResourceControllerEditor.showController((ResourceController)getSnapshotController().getAlertsController());
                        } catch (IOException e1) {
                            Trace.error(e1.getMessage(), new Object [] {e1});
                        }
                    }
                }
            );    
        }
        
    	// The header toolbar only shows newly added actions after this update.
    	toolKitUtil.getMainForm().updateToolBar();
        toolKitUtil.getToolkit().decorateFormHeading(toolKitUtil.getMainForm());
    }
    
    /**
     * Builds the UI for the snapshot.
     * All logic that depends on the snapshot type and controller is separated from
     * the algorithm that build this basis data (filled in by createPartControlImpl()).
     * 
     * @param spUI The UI which has to build.  
     */
    private void buildUI (SnapshotStatusUI spUI, Composite propsSection, Composite dataSection){
        // Nothing is built while a temporary close is pending, which is between closeTemporarily()
        // and reopen().
        if (closePending){
            return;
        }
        
        String titleImageKey = spUI.getTitleImageKey();
        setTitleImage(ProfilingIconsPlugin.getImage(titleImageKey));
        
        // build the property section
        spUI.createSummarySection(this, propsSection);
        
        // build the data section
        dataSection.setLayout(new GridLayout(2, true));
        // The data area uses two equal-width columns and grows horizontally only.
        dataSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        spUI.createDataSection(this, dataSection);
        
        toolKitUtil.getToolkit().decorateFormHeading(toolKitUtil.getMainForm());
    }
    
    public SnapshotController<?,?> getSnapshotController(){
        return snapshotController;
    }

    @Override
    public boolean isEnabled() {
        // Thread dump snapshot editors always report themselves disabled.
        if (snapshotController != null && snapshotController.getSnapshot() instanceof ThreadDumpSnapshot){
            return false;
        }
        
        return true;
    }
    
    public void closeTemporarily() {
        // This is set first so that any buildUI call during or after the close does nothing.
        closePending = true;
        
        if (snapshotUI != null){
            // Only the children are disposed. The composites are kept so that reopen() can rebuild
            // the UI into them.
            if (!cmpProps.isDisposed()){
                for (Control child: cmpProps.getChildren()){
                    child.dispose();
                }
            }
                
            if (!dataCmp.isDisposed()){
                for (Control child: dataCmp.getChildren()){            
                    child.dispose();
                }
            }
            snapshotUI = null;
        }
        
        // This is set even when no UI was built, so reopen() still knows a close happened.
        temporarilyClosed = true;
    }

    public void reopen() {
        // Rebuilding happens only if a temporary close happened and the view had been initialized.
        // Otherwise temporarilyClosed stays true.
        closePending = false;
        
        if (temporarilyClosed) {
            //if the editor was never be initialized, the layout setting
            //fails, anyway there is no need to call it here.
            if (!wasInitialized){
                return;
            }
            
            temporarilyClosed = false;
            // This recreates the type-specific UI from scratch in the kept composites.
            addSnapshotUI();
            
            toolKitUtil.getContentBody().layout(true, true);
            toolKitUtil.getContentScrollArea().reflow(true);
        }
    }
    
    @Override
    protected boolean supportsLazyOpen() {
        // This only delegates, so lazy opening behaves as in the base editor.
        return super.supportsLazyOpen();
    }
    
    /**
     * An action to provide a simple UI command. It takes over the IOExceptions.
     */
    public static abstract class SnapshotAction extends Action {
        
        /**
         * Subclasses put their work here. run() is final, so every IOException reaches the
         * workbench plugin's handler.
         */
        protected abstract void execute() throws IOException;
        
        @Override
        public final void run() {
            try {
                execute();
            } catch (IOException e){
                ProfilingWorkbenchPlugin.getDefault().handleIOException(e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateForTimeZoneChange() {
        // Rebuilding the UI and the caption reformats all timestamps in the new time zone.
        closeTemporarily();
        reopen();
        udpateTitle();
    }
}
