/*
 * Shows a dialog with three radio buttons that set how overriding methods are included when a
 * method is traced, next to an info panel describing the chosen mode. With a
 * ProfilingFilterStoreEntry the dialog is editable, and each radio selection writes the include
 * type into that entry at once. With a RequestedMethodParameter it is read-only: it shows the
 * stored type with the radios disabled and no listeners attached. The controls are built in a
 * Runnable queued from createDialogArea, so they appear only after that method has returned.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens a dialog to choose the include type<br>
 * <b>for the selected method</b>
 */
public class MethodParameterIncludeTypeDialog extends WorkbenchTitleAreaDialog {
  private Button                          butOnlyDeclaredClass;
  private Button                          butNotOverwritten;
  private Button                          butIncludeOverwritten;
  private MethodParameterWizardOptionsInfo info;
  private ProfilingFilterStoreEntry       entrySelection;
  /**
   * Only the read-only constructor sets this, and only the other constructor sets entrySelection;
   * the dialog area reads entrySelection first and falls back to this one, so one of the two must
   * be non-null.
   */
  private RequestedMethodParameter        defSelection;
  private boolean                         readOnly;

  /**
   * Creates the include type dialog
   */
  public MethodParameterIncludeTypeDialog(Shell parentShell, ProfilingFilterStoreEntry selection) {
    super(parentShell);
    this.entrySelection = selection;
    // Adds resizing to the inherited shell style bits rather than replacing them.
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  public MethodParameterIncludeTypeDialog(Shell parentShell, RequestedMethodParameter selection) {
    super(parentShell);
    this.defSelection = selection;
    // Makes createDialogArea disable the radios and skip attaching the listener, so the given
    // definition is never changed.
    this.readOnly = true;
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  /**
   * Opens the dialog and sets the new include type to the selected method (ProfEntry)
   * @return true if the user pressed OK
   */
  public static boolean openDialog(Shell parent, ProfilingFilterStoreEntry selection) {
    MethodParameterIncludeTypeDialog dlg = new MethodParameterIncludeTypeDialog(parent, selection);
    // Returns true only when the dialog's return code is Window.OK; the include type has already
    // been written to the entry by the radio listener by then.
    return (dlg.open() == Window.OK);
  }

  /**
   * Opens the dialog read-only, showing the include type of the given def (RequestedMethodParameter)
   * @return true if the user pressed OK
   */
  public static boolean openDialog(Shell parent, RequestedMethodParameter selection) {
    MethodParameterIncludeTypeDialog dlg = new MethodParameterIncludeTypeDialog(parent, selection);
    // The result can be true here too, but nothing has changed because the radios are disabled.
    return (dlg.open() == Window.OK);
  }

  @Override
  protected void configureShell(final Shell newShell) {
    super.configureShell(newShell);
    super.setShellStyle(SWT.RESIZE);
    newShell.setImage(ProfilingIconsPlugin.getImage("types/method_body.gif")); //$NON-NLS-1$
    newShell.setText(I18n._s("Include Type"));
    // The shell cannot be resized below 550 by 600 pixels.
    newShell.setMinimumSize(550, 600);
  }

  @Override
  protected void okPressed() {
    // Only delegates; the entry was already updated when a radio was selected, so OK stores
    // nothing further.
    super.okPressed();
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    final Composite mainCmp = (Composite) super.createDialogArea(parent);
    setTitle(I18n._s("Trace Options"));
    setMessage(I18n._s("Define the options the method has to bet traced with..."));
    // Runs later on the display's event loop, so the fields info and the three buttons stay null
    // until this Runnable has executed.
    getShell().getDisplay().asyncExec(new Runnable() {
      public void run() {
        mainCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setTitleImage(ProfilingIconsPlugin.getImage("profiling/method_param_wiz.gif")); //$NON-NLS-1$
        // Two columns: the info panel on the left, the options composite on the right.
        mainCmp.setLayout(new GridLayout(2, false));

        /** create an info label */
        info = new MethodParameterWizardOptionsInfo(mainCmp, SWT.BORDER | SWT.FLAT);
        // The info panel spans one column and two rows.
        info.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));

        final Composite cmpOptions = new Composite(mainCmp, SWT.NONE);
        cmpOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        cmpOptions.setLayout(new GridLayout());

        /** framework composite */
        Label lbl = new Label(cmpOptions, SWT.NONE);
        lbl.setText(I18n._ts(TextType.XFLD, "Methods to include"));
        MethodParameterWizard.setBoldFont(lbl);
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ViewForm frm = new ViewForm(cmpOptions, SWT.BORDER | SWT.FLAT);

        Composite includeTypeGroup = new Composite(frm, SWT.NONE);
        MethodParameterWizard.setStyle(frm, includeTypeGroup, new GridData(SWT.FILL, SWT.FILL, true, false));
        includeTypeGroup.setLayout(new RowLayout(SWT.VERTICAL));

        butIncludeOverwritten = new Button(includeTypeGroup, SWT.RADIO);
        butIncludeOverwritten.setText(I18n._tss(TextType.XRBL, "include methods ...", "Include overwriting methods"));
        // The accessible name joins the heading label text and the button text with a comma.
        MethodParameterWizard.setAccsessible(lbl.getText() + ',' + butIncludeOverwritten.getText(), butIncludeOverwritten);
        butNotOverwritten = new Button(includeTypeGroup, SWT.RADIO);
        butNotOverwritten.setText(I18n._tss(TextType.XRBL, "include methods ...", "As long as not overwritten"));
        MethodParameterWizard.setAccsessible(lbl.getText() + ',' + butNotOverwritten.getText(), butNotOverwritten);
        butOnlyDeclaredClass = new Button(includeTypeGroup, SWT.RADIO);
        butOnlyDeclaredClass.setText(I18n._tss(TextType.XRBL, "include methods ...", "Only if called on objects of the declared type"));
        MethodParameterWizard.setAccsessible(lbl.getText() + ',' + butOnlyDeclaredClass.getText(), butOnlyDeclaredClass);

        // Shared by all three radios; SWT fires selection events on both the deselected and the
        // newly selected radio, and because the listener reads the current selection rather than
        // the event source, both events set the same type. The entry is written only when it
        // exists, then the info panel is redrawn for that type.
        final SelectionListener includeTypeListener = new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            if (butOnlyDeclaredClass.getSelection()) {
              if (entrySelection != null) {
                entrySelection.setParameterIncludeType(MethodParameterIncludeType.ONLY_DECLARED_CLASS);
              }
              info.recreateMethodInfo(MethodParameterIncludeType.ONLY_DECLARED_CLASS);
            } else if (butNotOverwritten.getSelection()) {
              if (entrySelection != null) {
                entrySelection.setParameterIncludeType(MethodParameterIncludeType.NOT_OVERWRITTEN);
              }
              info.recreateMethodInfo(MethodParameterIncludeType.NOT_OVERWRITTEN);
            } else if (butIncludeOverwritten.getSelection()) {
              if (entrySelection != null) {
                entrySelection.setParameterIncludeType(MethodParameterIncludeType.INCLUDE_OVERWRITTEN);
              }
              info.recreateMethodInfo(MethodParameterIncludeType.INCLUDE_OVERWRITTEN);
            }
          }
        };

        /** select the include type */
        butIncludeOverwritten.setSelection((entrySelection != null ? entrySelection.getParameterIncludeType() : defSelection.getIncludeType()) == MethodParameterIncludeType.INCLUDE_OVERWRITTEN);
        // Like the lines around it, this compares the type of the entry, or of the def in
        // read-only mode, with one constant; if the type matches none of the three constants, no
        // radio is selected.
        butNotOverwritten.setSelection((entrySelection != null ? entrySelection.getParameterIncludeType() : defSelection.getIncludeType()) == MethodParameterIncludeType.NOT_OVERWRITTEN);
        butOnlyDeclaredClass.setSelection((entrySelection != null ? entrySelection.getParameterIncludeType() : defSelection.getIncludeType()) == MethodParameterIncludeType.ONLY_DECLARED_CLASS);
        // The radios are disabled and get no listener, so the def is never touched.
        if (readOnly) {
          butIncludeOverwritten.setEnabled(false);
          butNotOverwritten.setEnabled(false);
          butOnlyDeclaredClass.setEnabled(false);
        } else {
          /** listeners */
          butOnlyDeclaredClass.addSelectionListener(includeTypeListener);
          butNotOverwritten.addSelectionListener(includeTypeListener);
          butIncludeOverwritten.addSelectionListener(includeTypeListener);
        }
        // Programmatic setSelection fires no selection event in SWT, so the info panel is filled
        // once here for the initial type.
        info.recreateMethodInfo((entrySelection != null ? entrySelection.getParameterIncludeType() : defSelection.getIncludeType()));

        /** adjust the layout */
        mainCmp.layout(true, true);
      }
    });
    // Returned while still empty; the Runnable fills it and lays it out afterwards.
    return mainCmp;
  }
}
