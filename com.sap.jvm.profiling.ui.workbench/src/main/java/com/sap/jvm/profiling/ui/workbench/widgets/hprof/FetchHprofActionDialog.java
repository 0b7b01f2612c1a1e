/*
 * Runs the "Create Heap Dump" dialog for the HPROF_DUMP trace type, adding a single "Force GC"
 * check box to the base dialog. The check box state is copied into forceGc when start is pressed.
 * Once a profiling session is established, the progress animation is started and the heap dump
 * action runs through the session's remote controller with that flag.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.hprof;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardAccessor;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.CheckProfilingSessionsCallBack;
import com.sap.jvm.profiling.ui.workbench.widgets.util.ActionNotSupported;
import com.sap.jvm.profiling.ui.workbench.widgets.util.FetchActionDialogBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FetchHprofActionDialog extends FetchActionDialogBase {

    private Button butGc;

    /**
     * Defaults to true and is read by sessionEstablished, so a GC is forced unless
     * startButtonWasPressed copied an unchecked box into it first.
     */
    private boolean forceGc = true;

    public FetchHprofActionDialog(Shell parent, String prfFile,BoardAccessor ba,CheckProfilingSessionsCallBack prfCallback) {
        super(parent,I18n._ts(I18n.TextType.XMIT,"Create Heap Dump"), "",prfFile,ba,prfCallback,ProfilingTraceType.HPROF_DUMP,"profiling/heap_dump_wiz.png", false);
    }

    @Override
    public boolean startButtonWasPressed() {
        // process options
        forceGc=butGc.getSelection();
        // Always returns true, since the option is only copied here and never validated.
        return true;
    }

    @Override
    public void addControls(Composite parent) {
        butGc=new Button(parent, SWT.CHECK);
        butGc.setText(I18n._s("Force GC"));        
        butGc.setSelection(forceGc);
        butGc.setToolTipText(I18n._s("If checked triggers a GC before the class statistic is created"));
        butGc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

    }

    @Override
    public void sessionEstablished(ProfilingSession session, Configuration configuration) throws ActionNotSupported {

        // Posted with asyncExec so the animation starts on the display thread. The dump call below
        // does not wait for it.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                progressIndicator.beginAnimatedTask();
            }
        });
        
        // The controller is cast to RemoteController, so any other controller type throws
        // ClassCastException here.
        HprofDumpUiAction.executeAction((RemoteController) configuration.getController(), forceGc);

    }
    
    @Override
    public void disableControls() {
        // butGc only exists after addControls has run, so this must not be called before it.
        butGc.setEnabled(false);
    }
    
}
