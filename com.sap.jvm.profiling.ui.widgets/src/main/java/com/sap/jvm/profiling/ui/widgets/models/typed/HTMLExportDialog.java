/*
 * Collects a page title and optional tool-tip and selection flags in an SWT dialog, then turns a
 * chosen file path into a background Eclipse Job that writes the exporter's model as MHTML, HTML
 * or ZIP. addContent builds the widgets that getExportJob later reads. getAdditionalState and
 * setAdditionalState turn the checkbox selections into a string array and back, under a key from
 * getExportKey. Both methods must use the same entry order. The file-type index used in
 * getExportJob follows the order of getFileExtensions.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListenerAdapter;
import com.sap.jvm.profiling.viewer.HTMLModelExporter;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog to configure HTMLExport.
 */
public final class HTMLExportDialog extends ExportDialogBase {
	
	/**
	 * Write export as single MHTML file.  
	 */
	private static final int MHTML_TYPE = 0;
	
	/**
	 * Write export as single HTML file. Save all other resources to a directory.  
	 */
	private static final int HTML_TYPE = 1;
	
	/**
	 * ZIP export and HTML bundled in one file.
	 */
	private static final int ZIP_TYPE = 2;
	
	
	private final HTMLModelExporter exporter;
	
	private Text titleText;
	
	/**
	 * Created only when showIncludeToolTipBtn is true and null otherwise, so every read is guarded
	 * by that flag.
	 */
	private Button includeToolTipButton;
	private final boolean showIncludeToolTipBtn;
	/**
	 * Created only when showIncludeSelectionBtn is true and null otherwise, so every read is
	 * guarded by that flag.
	 */
	private Button includeSelectionButton;
	private final boolean showIncludeSelectionBtn;
	private final String initialTitle;
	
	/**
	 * Appended to the export key, so callers passing different suffixes get separate stored
	 * settings.
	 */
	private final String exportKeySuffix;
	
	/**
	 * Shows both checkboxes and uses an empty key suffix.
	 */
	public HTMLExportDialog(Shell parent, HTMLModelExporter exporter, String title) {
		this(parent, exporter, title, true, true, "");
	}

	public HTMLExportDialog(Shell parent, HTMLModelExporter exporter, String title, boolean showIncludeToolTipsButton, boolean showIncludeSelectionButton, String stateExportKey) {
		super(parent, I18n._s("Export as HTML"), "navigation/export_html_wiz.gif", null);
		this.initialTitle = title;
		this.exporter = exporter;
		this.showIncludeToolTipBtn = showIncludeToolTipsButton;
		this.showIncludeSelectionBtn = showIncludeSelectionButton;
		this.exportKeySuffix = stateExportKey;
	}
	
	@Override
	protected String getShellIconKey() {
		return "navigation/export_html.gif";
	}
	
	@Override
	protected void addContent(Composite contentArea) {
		Label titleLabel = new Label(contentArea, SWT.NONE);
		titleLabel.setText(I18n._ts(I18n.TextType.XFLD, "&Title:"));
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		titleLabel.setLayoutData(data);
		
		titleText = new Text(contentArea, SWT.BORDER | 8388608);
		titleText.setText(initialTitle);
		titleText.setToolTipText(I18n._ts(I18n.TextType.XTOL, "Add the title of the exported page"));
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		titleText.setLayoutData(data);
		
		// The empty label fills the first column so the checkbox lines up under the title field,
		// which spans the next two columns.
		if (showIncludeToolTipBtn) {
			new Label(contentArea, SWT.NONE);
			
			includeToolTipButton = new Button(contentArea, SWT.CHECK);
			includeToolTipButton.setText(I18n._ts(I18n.TextType.XCKL, "With tool tips"));
			data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
			includeToolTipButton.setLayoutData(data);
			includeToolTipButton.setSelection(true);
		}
		
		if (showIncludeSelectionBtn) {
			new Label(contentArea, SWT.NONE);
			includeSelectionButton = new Button(contentArea, SWT.CHECK);
			includeSelectionButton.setText(I18n._ts(I18n.TextType.XCKL, "Show selection"));
			data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
			includeSelectionButton.setLayoutData(data);
			includeSelectionButton.setSelection(true);
		}
	}

	@Override
	protected String[] getAdditionalState() {
		
		// Holds one entry per visible checkbox, tool tips first and selection second. For example,
		// with only the selection box shown and cleared, the result is {"false"}.
		int stateLength = 0;
		if (showIncludeToolTipBtn) {
			++stateLength;
		}
		if (showIncludeSelectionBtn) {
			++stateLength;
		}
		
		String[] result = new String[stateLength];
		
		int index = 0;
		if (showIncludeToolTipBtn) {
			result[index++] = includeToolTipButton.getSelection() ? "true" : "false";
		}
		if (showIncludeSelectionBtn) {
			result[index++] = includeSelectionButton.getSelection() ? "true" : "false";
		}
		return result;
	}
	
	@Override
	protected Job getExportJob(String file, int extensionIndex) {
		int type = -1;
		
		String realFile = file;
		// The second pass determines the type once a missing extension has been appended.
		for (int i = 0; i < 2; ++i) {
			
			// Matching is case-sensitive to all-lower or all-upper suffixes, so "out.Html" gets
			// ".html" appended. Example: "out" with extensionIndex 2 becomes "out.zip" on the
			// first pass and ZIP_TYPE on the second, and an index of -1 falls back to ".html".
			if (realFile.endsWith(".mhtml") || realFile.endsWith(".mhtm") || realFile.endsWith(".MHTML") || realFile.endsWith(".MHTM")) {
				type = MHTML_TYPE;
			} else if (realFile.endsWith(".html") || realFile.endsWith(".htm") || realFile.endsWith(".HTML") || realFile.endsWith(".HTM")) {
				type = HTML_TYPE;
			} else if (realFile.endsWith(".zip") || realFile.endsWith(".ZIP")) {
				type = ZIP_TYPE;
			} else if (extensionIndex == 0) {
				realFile += ".mhtml";
			} else {
				if (extensionIndex == 1 || extensionIndex == -1) {
					realFile += ".html";
				} else if (extensionIndex == 2) {
					realFile += ".zip";
				}
			}
			
		}
		
		// If the user declines to overwrite, no job is created and null is returned.
		if (!checkOverwrite(realFile)) {
			return null;
		}
		
		// Widget values are captured here because the job runs later on a worker thread, where SWT
		// widgets may not be accessed. A hidden checkbox counts as selected.
		final int finalType = type;
		final File finalFile = new File(realFile);
		final String titleString = titleText.getText();
		final boolean includeToolTips = showIncludeToolTipBtn ? includeToolTipButton.getSelection() : true;
		final boolean showSelection = showIncludeSelectionBtn ? includeSelectionButton.getSelection() : true;
		
		return new Job(I18n._s("Exporting to HTML")) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final ProgressReporter reporter = new ProgressReporter();
				// A total of -1 is IProgressMonitor.UNKNOWN, so progress is shown as
				// indeterminate.
				monitor.beginTask(I18n._s("Exporting to HTML"), -1);
				// Lets the exporter poll, through the reporter, whether the user has cancelled the
				// job.
				reporter.addListener(new ProgressReporterListenerAdapter() {

					@Override
					public boolean shouldCancel() {
						return monitor.isCanceled();
					}
					
				});
				try {
					if (finalType == MHTML_TYPE) {
						exporter.writeMHTML(finalFile, titleString, includeToolTips, showSelection, true, reporter);
					} else if (finalType == HTML_TYPE) {
						exporter.writeHTML(finalFile, titleString, includeToolTips, showSelection, false, reporter);
					} else {
						assert(finalType == ZIP_TYPE);
						exporter.writeZipped(finalFile, titleString, includeToolTips, showSelection, true, reporter);
					}
					reporter.finish();
				} catch (IOException e) {
					// The reporter is finished on the failure path as well. The IOException
					// becomes an ERROR status carrying the exception rather than being thrown.
					reporter.finish();
					return new Status(Status.ERROR, "PLUGIN_RUNTIME_ID", Status.OK, I18n._s("Writing failed"), e);
				}
				return Status.OK_STATUS;
			}
		};
	}
	
	@Override
	protected String getExportKey() {
		// With the short constructor the suffix is empty, so the key is just the prefix ending in
		// an underscore.
		return "KEY_EXPORT_HTML_DIALOG_CONFIGURATION_" + exportKeySuffix;
	}
	
	@Override
	protected String getHelpKey() {
		return "com.sap.jvm.profiling.ui.help.export_dialog";
	}
	
	@Override
	protected void setAdditionalState(String[] state) {
		// Reads entries in the order getAdditionalState writes them. With one checkbox shown,
		// state[0] belongs to whichever box is visible. With both shown, {"true","false"} checks
		// tool tips and clears selection.
		if (state.length >= 1) {
			assert(showIncludeSelectionBtn || showIncludeToolTipBtn);
			if (showIncludeToolTipBtn) {
				includeToolTipButton.setSelection("true".equals(state[0]));
			} else if (showIncludeSelectionBtn) {
				includeSelectionButton.setSelection("true".equals(state[0]));
			}
		}
		if (state.length >= 2) {
			assert(showIncludeSelectionBtn && showIncludeToolTipBtn);
			includeSelectionButton.setSelection("true".equals(state[1]));
		}
	}

	@Override
	protected String[] getFileExtensions() {
		// The index order matches extensionIndex in getExportJob: 0 is MHTML, 1 is HTML and 2 is
		// ZIP.
		return new String[] {"*.mhtml;*.mhtm", "*.html;*.htm", "*.zip"};
	}

	@Override
	protected String[] getFileExtensionDescriptions() {
		return new String[] {I18n._s("*.mhtml (HTML and pictures in one file)"), 
			I18n._s("*.html (HTML and pictures in separate files)"), 
			I18n._s("*.zip (HTML and pictures in a zipped file)") };
	}
	
}
