/*
 * Shows one filter string in a resizable title-area dialog whose only button is Cancel. The entry
 * type picks the title, image, message, parser and completion provider, and these are handed to a
 * FilterEditor that displays the text. Class filters are pretty-printed before display, while
 * method filters are shown as given. Dialog bounds are kept in a "FilterDisplayDialog" settings
 * section shared by every instance.
 */
package com.sap.jvm.profiling.ui.filter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.AbstractFilterParser;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilterParser;
import com.sap.jvm.profiling.snapshot.filter.FilterPrettyPrinter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilterParser;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog displaying a single filter.
 */
public class FilterDisplayDialog extends WorkbenchTitleAreaDialog {
  
  /**
   * Settings section that getDialogBoundsSettings returns, so size and position carry over between
   * openings.
   */
  private IDialogSettings dialogSettings;
  private final String message;
  /**
   * Raw filter text from the caller; createDialogArea reads it once the dialog is opened.
   */
  String filter;
 
  private final ProfilingFilterStoreEntry.EntryType entriesType;
  
  private String title;

  /**
   * Constructor.
   * 
   * @param parent shell
   * @param title of this dialog
   * @param message of this dialog
   * @param filter to be displayed in this dialog
   * @param entriesType of this dialog
   */
  public FilterDisplayDialog(Shell parent, String title, String message, String filter, ProfilingFilterStoreEntry.EntryType entriesType) {
    super(parent);
    
    this.title = title;
    this.message = message;
    this.entriesType = entriesType;
    this.filter = filter;
    
    IDialogSettings workbenchSettings = ProfilingRuntime.getRuntime().getDialogSettings();
    // getSection yields null the first time, so the section is created on demand and later found
    // again.
    this.dialogSettings = workbenchSettings.getSection("FilterDisplayDialog"); //$NON-NLS-1$
    if (this.dialogSettings == null) {
      this.dialogSettings = workbenchSettings.addNewSection("FilterDisplayDialog"); //$NON-NLS-1$
    }
    
    setHelpAvailable(false);
    setTitleAreaColor(new RGB(255, 255, 255));
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }  
  
  /**
   * @return the type of the entries shown in this dialog
   */
  protected ProfilingFilterStoreEntry.EntryType getEntriesType() {
    return this.entriesType;
  }
  
  /**
   * {@inheritDoc}
   */
  protected IDialogSettings getDialogBoundsSettings() {
    return this.dialogSettings;
  }
 

  /**
   * {@inheritDoc}
   */
  protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
    // Every id except Cancel yields null, so the dialog never gets an OK button and getButton for
    // any other id returns null.
    return (id != Window.CANCEL) ? null : super.createButton(parent, id, label, defaultButton);
  }
  
  /**
   * {@inheritDoc}
   */
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setImage(ProfilingIconsPlugin.getImage("views/filter_statistic.gif"));
    newShell.setText(this.title);
    newShell.setMinimumSize(700, 600);
  }
  
  
  /**
   * {@inheritDoc}
   */
  protected Control createDialogArea(Composite parent) {
    
    AbstractFilterParser parser = null;
    FilterCompletionProvider provider = null;
    // Starts as the raw text, so any type that is not reformatted below shows the filter
    // unchanged.
    String prettyFilter = this.filter;
            
    switch (getEntriesType()) {
      
      case CLASS_FILTER :
        setTitle(I18n._s("Class Filters"));
        setTitleImage(ProfilingIconsPlugin.getImage("navigation/class_filter_wiz.gif"));
        setMessage(I18n._s("The class filter"));
        parser = new ClassFilterParser();
        // The provider gets no profiling session here.
        provider = new ClassFilterCompletionProvider(null);
        FilterPrettyPrinter printer = new FilterPrettyPrinter();
        // prettyPrint writes the formatted class filter into the printer, and toString then
        // returns that text.
        ClassFilter.prettyPrint(printer, this.filter);
        prettyFilter = printer.toString();
        break;
        
      case METHOD_FILTER :
        setTitle(I18n._s("Method Filters"));
        setTitleImage(ProfilingIconsPlugin.getImage("navigation/method_filter_wiz.gif"));
        setMessage(I18n._s("The method filter"));
        parser = new MethodFilterParser();
        provider = new MethodFilterCompletionProvider(null);
        break;

      default :
        // This trips only when assertions are enabled; otherwise parser and provider stay null,
        // and no title or message is set here.
        assert(false);
    }
    
    // Placed after the switch so a caller's message replaces the per-type default message.
    if (this.message != null) {
      setMessage(this.message);
    }
    
    // The title area is configured first, so the base composite is built with the chosen title and
    // message already in place.
    Composite mainArea = (Composite)super.createDialogArea(parent);
    mainArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    mainArea.setLayout(new GridLayout());
    
    FilterEditor editor = new FilterEditor(mainArea, parser, provider, SWT.NONE, false);
    editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    
    // The editor shows the prettified text, not the raw value held in the filter field.
    editor.setFilter(prettyFilter);
    
    return mainArea;
  }
}
