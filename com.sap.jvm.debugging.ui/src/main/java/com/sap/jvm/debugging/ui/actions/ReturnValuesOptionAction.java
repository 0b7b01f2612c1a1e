/*
 * Stores, in the plugin preference store, the options for showing method return values while
 * stepping, and offers a dialog to edit them: an on/off switch, three "ignore" flags, and a list
 * of named regular expressions for methods whose return values are skipped. Each flag is a
 * tri-state int, and its static getter writes a default on first read. run opens OptionsDialog,
 * which loads the entries into a working list and saves everything in okPressed. Afterwards every
 * SAP JVM debug target is told to resend its filter, so open sessions pick up the change.
 * EntryDialog edits one name/regexp pair for Add and Edit.
 */
package com.sap.jvm.debugging.ui.actions;

import com.sap.jvm.debugging.ui.Plugin;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;
import com.sap.jvm.profiling.i18n.I18n;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ReturnValuesOptionAction implements IViewActionDelegate {

	/**
	 * Every key below starts with this prefix, so values saved under a different prefix are not
	 * found.
	 */
	private static final String PREFIX = "com.sap.jvm.debugging.ui1";
	
	private static final String ENABLED_KEY = PREFIX + ".returnValuesInVariablesView";
	private static final String LOCAL_VAR_KEY = PREFIX + ".returnValuesInVariablesViewIgnoreForLocalvarStore";
	private static final String PARAM_KEY = PREFIX + ".returnValuesInVariablesViewIgnoreForDirectParameter";
	private static final String THIS_KEY = PREFIX + ".returnValuesInVariablesViewIgnoreForDirectReceivers";
	private static final String ENTRY_COUNT_KEY = PREFIX + ".returnValuesInVariablesViewEntryCount";
	/**
	 * The three entry prefixes get the entry index appended, e.g. ENTRY_NAME_PREFIX + 0 for the
	 * first entry; indices run from 0 to the stored count minus one.
	 */
	private static final String ENTRY_ENABLED_PREFIX = PREFIX + ".returnValuesInVariablesViewEntryEnabled";
	private static final String ENTRY_NAME_PREFIX = PREFIX + ".returnValuesInVariablesViewEntryName";
	private static final String ENTRY_REGEXP_PREFIX = PREFIX + ".returnValuesInVariablesViewEntryRegexp";
	
	/**
	 * IPreferenceStore.getInt returns 0 for a key with no value and no default, so UNKNOWN means
	 * the option was never written.
	 */
	private static final int UNKNOWN = 0;
	private static final int ENABLED = 1;
	private static final int DISABLED = 2;
	
	/**
	 * Defaults to showing return values: on the first read the store gets ENABLED, and later reads
	 * return the saved choice.
	 */
	public static boolean showReturnValuesInVariables() {
		IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
		int type = store.getInt(ENABLED_KEY);
		if (type == UNKNOWN) {
			type = ENABLED;
			store.setValue(ENABLED_KEY, type);
		}
		return type == ENABLED;
	}
	
	/**
	 * Defaults to not ignoring; only a stored ENABLED yields true, so DISABLED or any other number
	 * reads as false.
	 */
	public static boolean ignoreReturnValuesStoredInLocalVars() {
		IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
		int type = store.getInt(LOCAL_VAR_KEY);
		if (type == UNKNOWN) {
			type = DISABLED;
			store.setValue(LOCAL_VAR_KEY, type);
		}
		return type == ENABLED;
	}
	
	/**
	 * Same tri-state scheme as the local-variable flag, defaulting to DISABLED.
	 */
	public static boolean ignoreReturnValuesUsedAsParameters() {
		IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
		int type = store.getInt(PARAM_KEY);
		if (type == UNKNOWN) {
			type = DISABLED;
			store.setValue(PARAM_KEY, type);
		}
		return type == ENABLED;
	}
	
	/**
	 * Same tri-state scheme, defaulting to DISABLED.
	 */
	public static boolean ignoreReturnValuesUsedAsReceiver() {
		IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
		int type = store.getInt(THIS_KEY);
		if (type == UNKNOWN) {
			type = DISABLED;
			store.setValue(THIS_KEY, type);
		}
		return type == ENABLED;
	}
	
	/**
	 * Returns the patterns of enabled entries only, in list order; disabled entries stay stored
	 * but are left out. With no saved list this returns the two built-in patterns.
	 */
	public static String[] getRegexpsForMethodsToIgnore() {
		ArrayList<String> result = new ArrayList<String>();
		for (TableEntry entry : getEntries()) {
			if (entry.enabled) {
				result.add(entry.regexp);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public void init(IViewPart view) {}

	public void run(IAction action) {
		// The dialog writes the preferences in its okPressed before open() returns OK, so the
		// filter packets below are sent with the new values.
		if (new OptionsDialog(Display.getCurrent().getActiveShell()).open() == Window.OK) {
			ILaunch[] launchs = DebugPlugin.getDefault().getLaunchManager().getLaunches();
			for (ILaunch launch : launchs) {
				for (IDebugTarget target : launch.getDebugTargets()) {
					// Only SAP JVM targets get the packet; other debug targets in the same launch
					// are skipped.
					if (target instanceof AbstractSapJvmDebugTarget) {
						((AbstractSapJvmDebugTarget) target).getVariableController().sendFilterPacket();						
					}
				}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {}

	
	/**
	 * Opens EntryDialog prefilled with the given values and returns a new, always enabled entry,
	 * or null on cancel, so callers must check for null. Display.getCurrent() is non-null only on
	 * the UI thread, so this must run there.
	 */
	private static TableEntry getEntry(String name, String regexp) {
		EntryDialog dlg = new EntryDialog(Display.getCurrent().getActiveShell(), name, regexp);
		if (dlg.open() == Window.OK) {
			return new TableEntry(true, dlg.name, dlg.regexp);
		}
		return null;
	}
	
	/**
	 * Builds a fresh list on every call, so the dialog can edit its copy freely; nothing reaches
	 * the store until setEntries.
	 */
	private static ArrayList<TableEntry> getEntries() {
		ArrayList<TableEntry> entries = new ArrayList<TableEntry>();
		
		IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
		// The -1 default tells "never saved" apart from "saved as empty": -1 gives the two
		// built-in entries, while a stored 0 gives an empty list and the built-ins are not
		// restored.
		store.setDefault(ENTRY_COUNT_KEY, -1);
		
		int entryCount = store.getInt(ENTRY_COUNT_KEY);
		if (entryCount == -1) {
			entries.add(new TableEntry(true, I18n._s("StringBuffer/StringBuilder append operations"), "java[.]lang[.]String(Builder|Buffer)[.]append[(].*"));
			entries.add(new TableEntry(true, I18n._s("Synthetic access methods for private fields"), ".*access[$][0-9]+[(][)].*"));
		} else {
			for (int i = 0; i < entryCount; i++) {
				// Keys that are missing read as the store's defaults, false and the empty string.
				boolean enabled = store.getBoolean(ENTRY_ENABLED_PREFIX + i);
				String name = store.getString(ENTRY_NAME_PREFIX + i);
				String regexp = store.getString(ENTRY_REGEXP_PREFIX + i);
				entries.add(new TableEntry(enabled, name, regexp));
			}
		}
		
		return entries;
	}
	
	/**
	 * Writes the count and then each entry at its list index. Keys left over from an earlier,
	 * longer list stay in the store but are never read, because getEntries stops at the count.
	 */
	private static void setEntries(ArrayList<TableEntry> entries) {
		IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
		store.setValue(ENTRY_COUNT_KEY, entries.size());
		for (int i = 0; i < entries.size(); i++) {
			TableEntry entry = entries.get(i);
			store.setValue(ENTRY_ENABLED_PREFIX + i, entry.enabled);
			store.setValue(ENTRY_NAME_PREFIX + i, entry.name);
			store.setValue(ENTRY_REGEXP_PREFIX + i, entry.regexp);
		}
	}
	
	
	/**
	 * Edits one name/regexp pair; the OK button stays disabled until validate accepts both fields.
	 */
	private static class EntryDialog extends TitleAreaDialog {

		private Text nameField;
		private Text regexpField;
		
		/**
		 * These hold the initial values passed in; okPressed overwrites them with the field text,
		 * and getEntry reads them after open() returns OK.
		 */
		public String name;
		public String regexp;
		
		public EntryDialog(Shell parentShell, String name, String regexp) {
			super(parentShell);
			this.name = name;
			this.regexp = regexp;
			this.setHelpAvailable(false);
			this.setTitleAreaColor(new RGB(0xFF, 0xFF, 0xFF));
			this.setShellStyle(getShellStyle() | SWT.RESIZE);
		}

		
		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(I18n._s("Specify a name and regular expression"));
			newShell.setMinimumSize(250, 70);
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			// Adds an inner composite with its own GridLayout inside the standard dialog area,
			// filling it in both directions.
			Composite control = (Composite) super.createDialogArea(parent);
			control = new Composite(control, SWT.NONE);
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			this.setTitle(I18n._s("Specify a regular expression"));
			this.setMessage(I18n._s("Specify a name and a regular expression to match methods for which no return values should be reported."));
			
			control.setLayout(new GridLayout());
			
			Label lbl = new Label(control, SWT.NONE);
			lbl.setLayoutData(new GridData());
			lbl.setText("Name:");
			nameField = new Text(control, SWT.BORDER);
			nameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// The listener is added after setText, so filling in the initial text does not call
			// validate; the explicit call further down covers that.
			nameField.setText(name);
			nameField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validate();
				}
			});
			
			// An empty label serves as vertical spacing between the name and regexp rows.
			new Label(control, SWT.NONE);
			
			lbl = new Label(control, SWT.NONE);
			lbl.setLayoutData(new GridData());
			lbl.setText("Regular expression (must match a method including the signature and return type):");
			regexpField = new Text(control, SWT.BORDER);
			regexpField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			regexpField.setText(regexp);
			regexpField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validate();
				}
			});
			
			// During createDialogArea the button bar does not exist yet, so this call sets only
			// the error message; createButtonsForButtonBar validates again to set the OK state.
			validate();
			
			return control;
		}
		
		/**
		 * Checks the name first and then the regexp, and shows only the first problem: an empty
		 * name with an invalid pattern reports just "Name is empty". A null message clears the
		 * error line.
		 */
		private void validate() {
			String errorMessage = null;
			
			if (nameField.getText().length() == 0) {
				errorMessage = I18n._s("Name is empty");
			} else {
				String pattern = regexpField.getText();
				if (pattern.length() == 0) {
					errorMessage = I18n._s("Regular expression is empty");
				} else {
					try {
						// Compiles only to test the syntax; the Pattern is discarded and the raw
						// text is stored.
						Pattern.compile(pattern);
					} catch (PatternSyntaxException e) {
						errorMessage = I18n._s("Regular expression is invalid: {0}", new Object[] { e.getMessage() });
					}
				}
			}
			
			this.setErrorMessage(errorMessage);
			
			// getButton returns null before the button bar is built, which is the case during the
			// first validate call.
			Button b = this.getButton(OK);
			if (b != null) {
				b.setEnabled(errorMessage == null);
			}
		}
		
		@Override
		protected void okPressed() {
			// Reads the widgets before super.okPressed closes the dialog and disposes them.
			name = nameField.getText();
			regexp = regexpField.getText();
			super.okPressed();
		}
		
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			// For Add the dialog opens with "" and "", so this leaves OK disabled until both
			// fields are filled and the pattern compiles.
			validate();
		}
	}
	
	
	/**
	 * Edits all options at once; nothing is written unless OK is pressed, and Cancel drops every
	 * change, including table edits.
	 */
	private static class OptionsDialog extends TitleAreaDialog {
		
		private Button enableBut;
		private Button varBut;
		private Button paramBut;
		private Button thisBut;
		/**
		 * A working copy from getEntries, changed in place by the table listeners and saved only
		 * in okPressed.
		 */
		private ArrayList<TableEntry> entries;
		
		public OptionsDialog(Shell parentShell) {
			super(parentShell);
			this.setHelpAvailable(false);
			this.setTitleAreaColor(new RGB(0xFF, 0xFF, 0xFF));
			this.setShellStyle(getShellStyle() | SWT.RESIZE);
		}

		
		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setImage(Plugin.getImage("decorators/return_values_options.png"));
			newShell.setText(I18n._s("Return Types in the Variables View"));
			newShell.setMinimumSize(250, 70);
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite control = (Composite) super.createDialogArea(parent);
			control = new Composite(control, SWT.NONE);
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			this.setTitle(I18n._s("Return Types in the Variables View"));
			this.setMessage(I18n._s("Specify if return values should be shown in the variables view when stepping in the SAP JVM debugger..."));
			
			control.setLayout(new GridLayout(2, false));
			
			enableBut = new Button(control, SWT.CHECK);
			enableBut.setText(I18n._s("Show Return Values"));
			// Each checkbox takes its state from a static getter, which may store a default as a
			// side effect the first time.
			enableBut.setSelection(showReturnValuesInVariables());
			enableBut.setToolTipText(I18n._s("If checked the SAP JVM debugger will shown return values when stepping."));
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			enableBut.setLayoutData(gridData);
			
			varBut = new Button(control, SWT.CHECK);
			varBut.setText(I18n._s("Ignore return values directly stored in local variables"));
			varBut.setSelection(ignoreReturnValuesStoredInLocalVars());
			varBut.setToolTipText(I18n._s("If checked no return values will be shown, if the return value is\n" +
			                              "directly stored in a local variable, so it can be accessed by that\n" +
					                      "variable."));
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			varBut.setLayoutData(gridData);
			
			paramBut = new Button(control, SWT.CHECK);
			paramBut.setText(I18n._s("Ignore return values directly used as a parameter of another method"));
			paramBut.setSelection(ignoreReturnValuesUsedAsParameters());
			paramBut.setToolTipText(I18n._s("If checked no return values will be shown, if the return value is\n" +
			                                "directly used in another method call."));
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			paramBut.setLayoutData(gridData);
			
			thisBut = new Button(control, SWT.CHECK);
			thisBut.setText(I18n._s("Ignore return values directly used as the receiver of a method call"));
			thisBut.setSelection(ignoreReturnValuesUsedAsReceiver());
			thisBut.setToolTipText(I18n._s("If checked no return values will be shown, if the return value is\n" +
			                               "directly used as the receiver another method call (meaning a method\n" +
					                       "is directy called on the return value)."));
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			thisBut.setLayoutData(gridData);
			
			// An empty label in the two-column grid pushes the spanning caption onto its own row,
			// leaving a blank line before it.
			new Label(control, SWT.NONE);
			Label lbl = new Label(control, SWT.NONE);
			lbl.setText("Methods for which not to report the return values: ");
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			lbl.setLayoutData(gridData);
			// The table fills the first column and grows with the dialog; the button box sits in
			// the second column.
			Table table = new Table(control, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.MULTI);
			gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
			table.setLayoutData(gridData);
			table.setLinesVisible(false);
			table.setHeaderVisible(false);
			// A single column with weight 100 fills the whole table width.
			TableLayout tableLayout = new TableLayout();
			ColumnLayoutData[] columnLayoutData = {
					new ColumnWeightData(100)
			};
			tableLayout.addColumnData(columnLayoutData[0]);
			
			table.setLayout(tableLayout);
			table.setFont(control.getFont());
			
			new TableColumn(table, SWT.NONE);
			
			
			Composite buttonBox = new Composite(control, SWT.NONE);
			gridData = new GridData();
			gridData.horizontalIndent = 10;
			buttonBox.setLayoutData(gridData);
			buttonBox.setLayout(new GridLayout());
			final Button addButton = new Button(buttonBox, SWT.NONE);
			addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			addButton.setText("  " + I18n._s("Add...") + "  ");
			final Button removeButton = new Button(buttonBox, SWT.NONE);
			removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			removeButton.setText("  " + I18n._s("Remove") + "  ");
			removeButton.setEnabled(false);
			final Button editButton = new Button(buttonBox, SWT.NONE);
			editButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			editButton.setText("  " + I18n._s("Edit...") + "  ");
			editButton.setEnabled(false);
			
			// Loaded here so the content provider and the listeners below all share the same list.
			entries = getEntries();
			
			final CheckboxTableViewer tableViewer = new CheckboxTableViewer(table);
			tableViewer.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((TableEntry) element).name;
				}
			});
			tableViewer.setContentProvider(new IStructuredContentProvider() {
				public void dispose() {}
				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
				public Object[] getElements(Object inputElement) {
					// Rebuilt from the list on every refresh(), so add and remove show up once
					// refresh() is called.
					return entries.toArray();
				}
			});
			// The input is only a placeholder; the content provider ignores it and reads the
			// entries field.
			tableViewer.setInput(this);
			tableViewer.addCheckStateListener(new ICheckStateListener() {
				public void checkStateChanged(CheckStateChangedEvent event) {
					TableEntry entry = (TableEntry) event.getElement();
					// Flips the model flag on each check change, so model and checkbox must start
					// in step, which the loop at the end of this method ensures.
					entry.enabled = !entry.enabled;
				}
			});
			tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					ISelection selection = event.getSelection();
					// Remove needs any selection; Edit needs exactly one selected entry.
					removeButton.setEnabled(!selection.isEmpty());
					editButton.setEnabled(((IStructuredSelection) selection).size() == 1);
				}
			});
			
			tableViewer.getTable().addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent event) {
					// 127 is delete
					if (event.character == 127 && event.stateMask == 0) {
						// Acts only when no modifier is held. removeAll compares with equals, and
						// TableEntry keeps Object identity, so exactly the selected objects are
						// removed.
						Object[] selected = ((IStructuredSelection) tableViewer.getSelection()).toArray();
						entries.removeAll(Arrays.asList(selected));
						tableViewer.refresh();
					}
				}
			});
			
			removeButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] selected = ((IStructuredSelection) tableViewer.getSelection()).toArray();
					entries.removeAll(Arrays.asList(selected));
					tableViewer.refresh();
				} 
			});
			
			addButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A new entry starts enabled; after refresh its row must be checked
					// explicitly, or the checkbox would not match the model.
					TableEntry result = getEntry("", "");
					if (result != null) {
						entries.add(result);
						tableViewer.refresh();
						tableViewer.setChecked(result, result.enabled);
					}
				} 
			});
			
			editButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] selected = ((IStructuredSelection) tableViewer.getSelection()).toArray();
					// The Edit button is disabled for other selection sizes; this guards the call
					// anyway.
					if (selected.length != 1) {
						return;
					}
					TableEntry initial = (TableEntry) selected[0];
					TableEntry result = getEntry(initial.name, initial.regexp);
					if (result != null) {
						// Copies the fields into the existing object, so its place in the list and
						// its checked state are kept; enabled is not changed by editing.
						initial.name = result.name;
						initial.regexp = result.regexp;
						tableViewer.refresh();
					}
				} 
			});
			
			// Sets each row's checkbox from its entry once the rows exist, keeping the toggling
			// listener in step.
			for (TableEntry entry : entries) {
				tableViewer.setChecked(entry, entry.enabled);
			}
			
			return control;
		}

		@Override
		protected void okPressed() {
			IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
			// Stores explicit ENABLED or DISABLED, never UNKNOWN, so the getters' first-read
			// defaults do not apply again.
			store.setValue(ENABLED_KEY, enableBut.getSelection() ? ENABLED : DISABLED);
			store.setValue(LOCAL_VAR_KEY, varBut.getSelection() ? ENABLED : DISABLED);
			store.setValue(PARAM_KEY, paramBut.getSelection() ? ENABLED : DISABLED);
			store.setValue(THIS_KEY, thisBut.getSelection() ? ENABLED : DISABLED);
			// Saves the list before super.okPressed closes the dialog and run sends the filter
			// packets.
			setEntries(entries);
			super.okPressed();
		}
	}
	
	/**
	 * A mutable holder compared by identity; the dialog edits its fields in place.
	 */
	private static class TableEntry {
		public boolean enabled;
		public String name;
		public String regexp;
		
		public TableEntry(boolean enabled, String name, String regexp) {
			this.enabled = enabled;
			this.name = name;
			this.regexp = regexp;
		}
	}
}
