/*
 * Provides a launch configuration tab where the user names a profiling file, either typed or
 * chosen by browsing. Every edit of the path is checked against the file system, and the dialog is
 * told to refresh. initializeFrom and performApply read and write the same attribute key, and the
 * text field is the only state between them.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.tracing.Trace;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ProfilingOfflineTab extends AbstractLaunchConfigurationTab {

	private Text txtFilePath;

	@Override
	public void createControl(final Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		GridLayout topLayout = new GridLayout(1, false);
		comp.setLayout(topLayout);
		Label lblEmpty = new Label(comp, SWT.NONE);
		lblEmpty.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		Group grResource = new Group(comp, SWT.FLAT);
		grResource.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		grResource.setText(I18n._s("Profiling File"));
		// This second filler label grabs spare vertical space, which keeps the group at the top of
		// the tab.
		lblEmpty = new Label(comp, SWT.NONE);
		lblEmpty.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));

		grResource.setLayout(new GridLayout(3, false));
		Label lblPath = new Label(grResource, SWT.NONE);
		lblPath.setText(I18n._s("&Path"));
		lblPath.setLayoutData(new GridData(GridData.BEGINNING));

		txtFilePath = new Text(grResource, SWT.BORDER);
		txtFilePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button butBrowse = new Button(grResource, SWT.FLAT);
		butBrowse.setImage(ProfilingIconsPlugin.getImage("decorators/folder_opened.gif"));
		butBrowse.setToolTipText(I18n._s("&Browse..."));
		butBrowse.setLayoutData(new GridData(GridData.END));
		butBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(getShell());
				// open returns null on cancel, which leaves the current path unchanged; setting
				// the text fires the modify listener below, so a browsed path is checked too.
				String path = dlg.open();
				if (path != null) {
					txtFilePath.setText(path);
				}
			}
		});

		txtFilePath.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The message is cleared first so that an existing path removes an earlier error;
				// an empty field names no existing file and so shows the error.
				setErrorMessage(null);
				File f = new File(txtFilePath.getText());
				if (f.exists() == false) {
					setErrorMessage(I18n._s("Invalid resource path specification!"));
				}
				updateLaunchConfigurationDialog();
			}
		});

	}

	@Override
	public String getName() {
		return I18n._s("File");
	}

	@Override
	public Image getImage() {
		return ProfilingIconsPlugin.getImage("profiling/prof_file.gif");
	};

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// A configuration without the attribute shows an empty path; on failure the error is
			// logged and the field keeps its text.
			txtFilePath.setText(configuration.getAttribute("com.sap.jvm.profiling.ui.widgets.profFilePath", ""));
		} catch (CoreException e) {
			Trace.error("Profiling Offline Tab...", e);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// The text is stored as typed, even when the check above rejected it.
		configuration.setAttribute("com.sap.jvm.profiling.ui.widgets.profFilePath", txtFilePath.getText());
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}
}
