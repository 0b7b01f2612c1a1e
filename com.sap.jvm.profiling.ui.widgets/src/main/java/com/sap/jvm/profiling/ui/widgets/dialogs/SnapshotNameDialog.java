/*
 * Asks for a snapshot name in a titled dialog whose heading and icon reflect the trace type. The
 * static open methods block until the dialog closes. They return the name typed when OK was
 * pressed, or null otherwise, since result is set only in okPressed. An optional warning replaces
 * the default prompt in the message area, and OK is disabled whenever the name is edited to blank.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SnapshotNameDialog extends WorkbenchTitleAreaDialog {

    private final String initial;
    /**
     * Stays null unless OK is pressed; the open methods return it.
     */
    private String result;
    private Text txtName;
    
    private ProfilingTraceType traceType;
    private String warning;

    /**
     * Same as the four-argument form, with no warning.
     */
    public static String openSnapshotNameDialog(Shell shell, String initial, ProfilingTraceType type) {
        SnapshotNameDialog dlg = new SnapshotNameDialog(shell, initial, type, null);
        dlg.open();
        return dlg.result;
    }

    public static String openSnapshotNameDialog(Shell shell, String initial, ProfilingTraceType type, String warning) {
        SnapshotNameDialog dlg = new SnapshotNameDialog(shell, initial, type, warning);
        dlg.open();
        return dlg.result;
    }

    private SnapshotNameDialog(Shell parentShell, String initial, ProfilingTraceType type, String warning) {
        super(parentShell);
        this.initial = initial;
        this.traceType = type;
        this.warning = warning;
        setHelpAvailable(false);
        // White title area, resizable shell, and no help button.
        setTitleAreaColor(new RGB(255, 255, 255));
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.
     * Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(I18n._s("New Snapshot"));
        // Keeps the resizable shell from shrinking below 250 by 70 pixels.
        newShell.setMinimumSize(250, 70);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // The fields go in a nested two-column composite inside the default dialog area, stretched
        // to fill it.
        Composite control = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setTitle(getTraceName(traceType));
        setTitleImage(getTraceTypeWizImage(traceType));
        
        // A warning, when given, is shown at warning level in place of the default prompt.
        if(warning != null) {
            setMessage(warning, IMessageProvider.WARNING);
        } else {        
            setMessage(I18n._s("Specify a new snapshot name..."));
        }

        control.setLayout(new GridLayout(2, false));

        // Empty label spanning both columns, used as top spacing.
        Label lblName = new Label(control, SWT.NONE);
        lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        lblName = new Label(control, SWT.NONE);
        lblName.setText(I18n._s("Snapshot Name:"));
        lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

        txtName = new Text(control, SWT.BORDER);
        // initial must not be null, as SWT's Text.setText rejects null. The text is fully selected
        // so that typing replaces it.
        txtName.setText(initial);
        txtName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        txtName.selectAll();

        // Empty label that takes the remaining height below the name row.
        lblName = new Label(control, SWT.NONE);
        lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        txtName.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                // Checked on each edit, OK is enabled only while the trimmed text is non-empty,
                // e.g. "  " disables it.
                getButton(IDialogConstants.OK_ID).setEnabled(txtName.getText().trim().length() != 0);
            }
        });

        return control;
    }

    @Override
    protected void okPressed() {
        if(txtName.getText() != null) {
            // The name is stored untrimmed.
            result = txtName.getText();
        }
        super.okPressed();
    }
    
    /**
     * Picks the title image for the trace type; null or any type not listed falls back to the
     * rename wizard image.
     */
    private static Image getTraceTypeWizImage(ProfilingTraceType type) {
        if(type != null) {
            switch(type) {
            case ALLOCATION_TRACE:
                return ProfilingIconsPlugin.getImage("profiling/allocation_trace.png");
            case PERFORMANCE_HOTSPOT_TRACE:
                return ProfilingIconsPlugin.getImage("profiling/performance_trace.png");
            case METHOD_PARAMETER_TRACE:
                return ProfilingIconsPlugin.getImage("profiling/method_parameter_trace.png");
            case IO_TRACE:
                return ProfilingIconsPlugin.getImage("profiling/io_trace.png");
            case SYNCHRONIZATION_TRACE:
                return ProfilingIconsPlugin.getImage("profiling/synchronization_trace.png");
            case NETWORK_TRACE:
                return ProfilingIconsPlugin.getImage("profiling/net_trace.png");
            case GC_TRACE:
                return ProfilingIconsPlugin.getImage("profiling/gc_trace.png");
            default:
                break;
            }

        }

        return ProfilingIconsPlugin.getImage("decorators/view_rename_wiz.gif");
    }

    /**
     * The title is the description of the first SnapshotType whose trace type equals the given
     * one; with null or no match it is the generic "Snapshot".
     */
    private static String getTraceName(ProfilingTraceType type) {
        if(type != null) {
            for(SnapshotType snapshotType : SnapshotType.values()) {
                if(snapshotType.getTraceType() == type) {
                    return snapshotType.getDescription();
                }
            }
        }
        return I18n._s("Snapshot");
    }
}
