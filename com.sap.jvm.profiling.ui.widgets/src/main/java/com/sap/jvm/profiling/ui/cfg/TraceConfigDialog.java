/*
 * A resizable JFace title-area dialog that shows the option page of one trace item. configureShell
 * sets the window text, a minimum size and an icon chosen by the item's trace type.
 * createDialogArea fills the title area from the same item and places the item's option page under
 * a separator. The item given to the constructor is kept and read by both methods.
 */
package com.sap.jvm.profiling.ui.cfg;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TraceConfigDialog extends TitleAreaDialog {
	/**
	 * Source of the window text, trace type, wizard image and option page. The dialog reads it but
	 * never replaces it.
	 */
	private CfgUIPage.TraceItem traceItem;
	
	public TraceConfigDialog(Shell parentShell, CfgUIPage.TraceItem traceItem) {
		super(parentShell);
		this.traceItem=traceItem;
		setHelpAvailable(false);
		// Adds resizing to the default style. This has to happen in the constructor, because
		// setShellStyle only affects shells created after the call.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(traceItem.getText());
		// Base minimum size. The allocation and performance hotspot cases raise it to 500x550 by
		// calling it again below.
		newShell.setMinimumSize(500,400);
		String shellIcon;
		switch (traceItem.getTraceType()) {
		case ALLOCATION_TRACE:{
			newShell.setMinimumSize(500,550);
			shellIcon = "profiling/allocation_analysis.gif";
			break;
		}
		case CLASS_STATISTIC_TRACE:{
			shellIcon = "profiling/class_analysis.gif";
			break;
		}
		case GC_TRACE:{
			shellIcon = "profiling/gc_analysis.gif";
			break;
		}
		case HPROF_DUMP:{
			shellIcon = "profiling/hprof_dump_analysis.png";
			break;
		}
		case THREAD_DUMP_TRACE:{
			shellIcon = "profiling/hprof_dump_analysis.png";
			break;
		}
		case IO_TRACE:{
			shellIcon = "profiling/io_analysis.gif";
			break;
		}
		case METHOD_PARAMETER_TRACE:{
			shellIcon = "profiling/method_parameter_analysis.gif";
			break;
		}
		case NETWORK_TRACE:{
			shellIcon = "profiling/net_analysis.gif";
			break;
		}
		case PERFORMANCE_HOTSPOT_TRACE:{
			newShell.setMinimumSize(500,550);
			shellIcon = "profiling/performance_analysis.gif";
			break;
		}
		case SYNCHRONIZATION_TRACE:{
			shellIcon = "profiling/synchronization_analysis.png";
			break;
		}
		case THREAD_HOTSPOT_TRACE:{
			shellIcon = "profiling/thread_analysis.gif";
			break;
		}
		case GC_HISTORY_FILE_DUMP: {
			shellIcon = "types/gc_partial.gif";
			break;
		}
		// Any trace type without its own case gets the generic analysis icon.
		default:{
			shellIcon = "profiling/analysis.gif";
			break;
		}
		}
		// The icon is resolved from its relative path by the icons plugin.
		newShell.setImage(ProfilingIconsPlugin.getImage(shellIcon));
	}

	@Override
    protected Control createDialogArea(Composite parent) {
		setTitleImage(traceItem.getWizardImage());
		setTitle(I18n._ts(I18n.TextType.XGRP, "Analysis Options"));
		// The item's text is substituted for the {0} placeholder in the localized message.
		setMessage(I18n._s("Start the {0} with the following settings:", new Object[]{traceItem.getText()}));
		//General layout
		Composite content = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// With zero margins and spacing, the separator and the option page reach the edges of the
		// dialog area.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		content.setLayout(layout);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		content.setFont(parent.getFont());
		//Create separator
		Label titleBarSeparator = new Label(content, SWT.HORIZONTAL | SWT.SEPARATOR);
	    titleBarSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    //Add page
	    Composite optionPage = traceItem.createOptionPage(content).body;
	    // The page grabs the extra space in both directions, so it grows when the dialog is
	    // resized.
	    optionPage.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		return content;
	}
}
