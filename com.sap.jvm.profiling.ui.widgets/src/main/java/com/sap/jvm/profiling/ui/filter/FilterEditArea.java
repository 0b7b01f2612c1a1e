/*
 * Shows the editing form for whichever filter store entry the dialog has selected, swapping one
 * bordered content area between a help page, a folder page, class and method filter pages, and a
 * method parameter page. showEntry clears the dialog's error message, picks the page through
 * setView and then hands the entry to that page's connectToEntry, which loads the name,
 * description and pattern into widgets. Edits flow back the other way: modify listeners write
 * name, description or pattern into the connected entry and report duplicate names, empty names or
 * parse errors through the dialog. They also enable, disable or update the dialog's list area.
 * Focus listeners remember the text when a field gains focus and ask the list area to mark an undo
 * step when it loses focus with changed text.
 */
package com.sap.jvm.profiling.ui.filter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.snapshot.filter.AbstractFilterParser;
import com.sap.jvm.profiling.snapshot.filter.ClassFilterParser;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.MethodFilterParser;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry.EntryType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterConfigurationPage;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * All pages are children of this form and are built once; setContent decides which one is visible.
 */
final public class FilterEditArea extends ViewForm {

	/**
	 * Shared with every page; pages report errors through it and reach the list area through it.
	 */
	private FilterDialog dialog;
	private final DefaultPage defaultArea;
	private final FilterPage classFilterArea;
	private final FilterPage methodFilterArea;
	private final MethodParameterConfigurationPage methodParameterArea;
	private final FolderPage folderArea;
	/**
	 * Null until the first setView call, so that first call always counts as a change and installs
	 * a page.
	 */
	private EditorContentType contentType;
	
	/**
	 * METHOD_PARAMETR and METHOD_DEFINITION are shown by the same page; they stay separate values
	 * so setView can tell them apart.
	 */
	public enum EditorContentType {
		CLASS_FILTER, METHOD_FILTER, METHOD_PARAMETR, METHOD_DEFINITION, FOLDER, DEFAULT
	}
	
	/**
	 * Every page is constructed here, up front. The help page is tailored by the dialog's entry
	 * type and checked flag, and the two filter pages differ only in parser, completion provider,
	 * explanation text and help path.
	 */
	public FilterEditArea(Composite parent, FilterDialog dlg, ClassFilterCompletionProvider classFilterCompletion, MethodFilterCompletionProvider methodCompletionProvider) {
		super(parent, SWT.BORDER | SWT.FLAT);
		
		this.dialog = dlg;
		defaultArea = new DefaultPage(this, dlg.getEntriesType(), dlg.isCheckedDialog());
		folderArea = new FolderPage(this, dlg);

		// Link text escapes '&' as "&&"
		classFilterArea = new FilterPage(this, new ClassFilterParser(), classFilterCompletion,
				I18n._ts(TextType.YMSG, "Examples: 'java.lang.String' to match String " +
										"('*' and '?' can be used), " +
										"'instanceof java.lang.Exception' to match exceptions. " +
										"Use '&&&&' and '||' to combine expressions and '//' for comments. " +
										"See <a href=\"class\">here</a> for more."),
				"/com.sap.jvm.profiling.ui.help/html/contexts/dialogs/filter/class_filter_table.html", dlg);
		
		methodFilterArea = new FilterPage(this, new MethodFilterParser(), methodCompletionProvider,
				I18n._ts(TextType.YMSG, "Examples: '*.hashCode()' to match all methods named hashCode with no argument, " +
										"'*.equals(*)' to match all methods called 'equals' regardsless of their signature " +
										"or 'overwrites java.util.Set.toArray(*)' for all methods which overwrite the " +
										"'toArray' methods of 'Set'. " +
										"See <a href=\"method\">here</a> for more."),
				"/com.sap.jvm.profiling.ui.help/html/contexts/dialogs/filter/method_filter_table.html", dlg);
		
		methodParameterArea = new MethodParameterConfigurationPage(this, dlg);
		// The help page is visible until an entry is shown, even though contentType is still null
		// at this point.
		setContent(defaultArea);
		
	}
	
	/**
	 * Clears any stale error first, for example a duplicate-name message left by the previous
	 * entry. Then it picks the page by testing the entry's kind in a fixed order: directory, class
	 * filter, method filter, method parameter, method definition. An entry of no known kind falls
	 * back to the help page.
	 */
	public void showEntry(ProfilingFilterStoreEntry entry) {
		dialog.setErrorMessage(null);
		if (entry == null) {
			setView(EditorContentType.DEFAULT);
		} else if (entry.isDirectory()) {
			setView(EditorContentType.FOLDER);
			folderArea.connectToEntry(entry);
		} else if (entry.isClassFilter()) {
			setView(EditorContentType.CLASS_FILTER);
			classFilterArea.connectToEntry(entry);
		} else if (entry.isMethodFilter()) {
			setView(EditorContentType.METHOD_FILTER);
			methodFilterArea.connectToEntry(entry);
		} else if (entry.isMethodParameter()) {
			setView(EditorContentType.METHOD_PARAMETR);
			methodParameterArea.connectToEntry(entry);
		} else if (entry.isMethodDefinition()) {
			setView(EditorContentType.METHOD_DEFINITION);
			// A method definition is loaded into the same page as a method parameter.
			methodParameterArea.connectToEntry(entry);
		} else {
			setView(EditorContentType.DEFAULT);
		}		
	}
	
	/**
	 * Returns the pattern editor only while a class or method filter page is showing; for all
	 * other page kinds the caller gets null. This relies on showEntry having already set
	 * contentType.
	 */
	public FilterEditor getFilterEditor() {
		switch (contentType) {
		case CLASS_FILTER: return classFilterArea.filterPattern;
		case METHOD_FILTER: return methodFilterArea.filterPattern;
		
		default: return null;		
		}		
	}
	
	/**
	 * Calls setContent only when the page kind changes. Selecting a second class filter after a
	 * first keeps the same page, and only connectToEntry reloads its fields.
	 */
	private void setView(EditorContentType type) {
		if (type != contentType) {
			contentType = type;
			switch (contentType) {
			case CLASS_FILTER: setContent(classFilterArea); break;
			case METHOD_FILTER: setContent(methodFilterArea); break;
			case DEFAULT: setContent(defaultArea); break;
			case METHOD_PARAMETR:
			case METHOD_DEFINITION: setContent(methodParameterArea); break;
			case FOLDER: setContent(folderArea); break;
			default:
			}
		}
	}
	
	public static interface FilterDialogPage {
		void connectToEntry(ProfilingFilterStoreEntry entry);
	}
	
	/**
	 * Lays out a name row, then a slot filled by the subclass, then the description label and
	 * field. It listens to its own two text fields so that edits go straight into the connected
	 * entry.
	 */
	public abstract static class AbstractFilterDialogPage extends Composite implements FilterDialogPage, ModifyListener, FocusListener {

		private Text txtName;
		private Text txtDescription;
		private Composite contents;
		/**
		 * Text at focus gain; focusLost compares against it to decide whether an undo step is
		 * needed.
		 */
		private String focusedName;
		private String focusedDescription;
		
		protected FilterDialog dlg;
		/**
		 * Null until connectToEntry runs, and modifyText dereferences it, so an entry must be
		 * connected before the fields can be edited.
		 */
		protected ProfilingFilterStoreEntry filter;
		
		
		protected AbstractFilterDialogPage(Composite parent, int style, FilterDialog dlg) {
			super(parent, style);
			this.dlg = dlg;
			
			setLayout(new GridLayout());
			Composite nameArea = new Composite(this, SWT.FLAT);
			GridLayout layout = new GridLayout(2, false);
			layout.horizontalSpacing = 0;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			nameArea.setLayout(layout);
			nameArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			Label lbl = new Label(nameArea, SWT.NONE);
			lbl.setText(I18n._ts(TextType.XFLD, "Name: "));
			lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));			
			
			// The ViewForm only supplies the border around the borderless text field.
			ViewForm frm = new ViewForm(nameArea, SWT.BORDER | SWT.FLAT);
			frm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			txtName = new Text(frm, SWT.NONE);
			setAccessible(lbl.getText(), txtName);
			frm.setContent(txtName);
			
			// Empty placeholder between the name row and the description; cmpleteUIContents lays
			// it out and fills it.
			contents = new Composite(this, SWT.FLAT);
			
			lbl = new Label(this, SWT.NONE);
			lbl.setText(I18n._ts(TextType.XFLD, "Description:"));
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
			data.verticalIndent = 10;
			lbl.setLayoutData(data);			
			
			frm = new ViewForm(this, SWT.BORDER | SWT.FLAT);
			txtDescription = new Text(frm, SWT.WRAP);
			frm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			setAccessible(lbl.getText(), txtDescription);
			frm.setContent(txtDescription);
			
			// Listeners are attached only when a dialog exists, because every handler calls into
			// the dialog or its list area.
			if (dlg != null) {
				txtName.addModifyListener(this);
				txtName.addFocusListener(this);
				txtDescription.addModifyListener(this);
				txtDescription.addFocusListener(this);
			}
		}
		
		/**
		 * Must be called by the subclass constructor after it has stored the fields that
		 * createContents needs. The flag decides whether the slot takes extra vertical space.
		 */
		protected void cmpleteUIContents(boolean grubVertical) {
			contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, grubVertical, 2, 1));
			createContents(contents);			
		}
		
		protected abstract void createContents(Composite parent);
		
		/**
		 * A changed name also refreshes the list, since the name is shown there. A changed
		 * description only marks an undo step.
		 */
		public void focusLost(FocusEvent e) {
			if (e.getSource() == txtName && !txtName.getText().equals(focusedName)) {
				dlg.listArea.markForUndo();
				dlg.listArea.refresh();
			}
			if (e.getSource() == txtDescription && !txtDescription.getText().equals(focusedDescription)) {
				dlg.listArea.markForUndo();
			}
		}

		public void focusGained(FocusEvent e) {
			if (e.getSource() == txtName) {
				focusedName = txtName.getText();
			} else if (e.getSource() == txtDescription) {
				focusedDescription = txtDescription.getText();
			}
		}
		
		/**
		 * Ignores edits to read-only entries. A name is trimmed before use, so "  foo " is stored
		 * as "foo". An empty or all-blank name is never written: it shows an error and disables
		 * the list. When setName returns false the duplicate-name error is shown and the list
		 * stays disabled until a later edit succeeds.
		 */
		public void modifyText(ModifyEvent e) {
			if (!filter.isReadOnly()) {
				if (e.getSource() == txtName) {
					String text = txtName.getText().trim();
					if (text != null && !text.equals("")) {
						if (!filter.setName(text)) {
							dlg.setErrorMessage(I18n._ts(TextType.XMSG, "The specified name is already available!"));
							dlg.listArea.setEnabled(false);
						} else {
							dlg.setErrorMessage(null);
							dlg.listArea.setEnabled(true);
							dlg.listArea.update(filter);
						}
					} else {
						dlg.setErrorMessage(I18n._ts(TextType.XMSG, "Empty name definition is not allowed!"));
						dlg.listArea.setEnabled(false);
					}				
				} else if (e.getSource() == txtDescription) {
					 // Descriptions are stored trimmed, and an empty one is accepted.
					 filter.setDescription(txtDescription.getText().trim());
				}
			}
		}
		
		/**
		 * The entry is assigned before the setText calls because setText fires modifyText, which
		 * writes back into the connected entry. A null description is shown as an empty field.
		 */
		public void connectToEntry(ProfilingFilterStoreEntry entry) {
			setEnabled(!entry.isReadOnly());
			filter = entry;
			txtName.setText(entry.getName());
			txtDescription.setText(entry.getDescription() != null ? entry.getDescription() : "");			
		}
		
		/**
		 * Toggles editability of the two fields instead of disabling the composite, so the text
		 * stays readable.
		 */
		public void setEnabled(boolean enabled) {
			txtName.setEditable(enabled);
			txtDescription.setEditable(enabled);
		}
		
		/**
		 * Like any setText, this triggers modifyText and so writes into the connected entry.
		 */
		protected void setNameDescription(String name, String description) {
			txtName.setText(name);
			txtDescription.setText(description);
		}
		
		/**
		 * Gives the control the label text as its accessible name, so a screen reader announces
		 * the field by its label. Only requests for the control itself are answered.
		 */
		protected void setAccessible(final String text, Control control) {
			control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					if (e.childID == ACC.CHILDID_SELF) {
						e.result = text;
					}
				}
			});
		}		
		
	}

	/**
	 * Edits one class or method filter. The parser and completion provider passed in decide which
	 * syntax the pattern editor accepts and suggests.
	 */
	private static class FilterPage extends AbstractFilterDialogPage implements IDocumentListener {
		private FilterEditor filterPattern;
		
		/**
		 * Pattern text at focus gain, used to decide on an undo step at focus loss.
		 */
		private String focusedPattern;
		private AbstractFilterParser parser;
		private FilterCompletionProvider completionProvider;
		private String explanation;
		private String helpRef; 
		
		public FilterPage(Composite parent, AbstractFilterParser parser, FilterCompletionProvider completionProvider,
				String explanation, String helpRef, FilterDialog dlg) {
			super(parent, SWT.NONE, dlg);
			
			this.parser = parser;
			this.completionProvider = completionProvider;
			this.explanation = explanation;
			this.helpRef = helpRef;
			
			// Runs after the fields above are set because createContents reads the parser,
			// completion provider, explanation and help path.
			cmpleteUIContents(true);
		}
		
		protected void createContents(Composite parent) {

			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			parent.setLayout(layout);
			
			Label lbl = new Label(parent, SWT.NONE);
			lbl.setText(I18n._ts(TextType.XFLD, "Filter Pattern:"));
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
			data.verticalIndent = 10;
			lbl.setLayoutData(data);			
			
			ViewForm frm = new ViewForm(parent, SWT.BORDER | SWT.FLAT);
			// The pattern editor gets the page's parser and completion provider, so one page class
			// serves both filter kinds.
			filterPattern = new FilterEditor(frm, parser, completionProvider, SWT.NONE, false);			
			frm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			setAccessible(lbl.getText(), filterPattern.getStyledTextControl());			
			
			frm.setContent(filterPattern);
			// The link is added to the page itself rather than to the contents slot, so it is
			// created after the description widgets and appears below them.
			addFilterExplanation(this);
			
			// Each document change re-parses and stores the pattern; see documentChanged.
			filterPattern.addDocumentListener(this);
			filterPattern.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					// An undo step is marked only if the pattern differs from its text at focus
					// gain.
					if (!filterPattern.getFilter().equals(FilterPage.this.focusedPattern)) {
						dlg.listArea.markForUndo();
					}
				}
				public void focusGained(FocusEvent e) {
					FilterPage.this.focusedPattern = filterPattern.getFilter();					
				}
			});
			
		}		
		
		/**
		 * Overrides the base version without calling it, so on this page only the pattern editor
		 * is toggled. Here the read-only check in modifyText is what keeps name and description
		 * edits out of the entry.
		 */
		public void setEnabled(boolean enabled) {
			filterPattern.setEnabled(enabled);
		}

		/**
		 * The width hint of 200 pixels keeps the long explanation from setting the page's
		 * preferred width.
		 */
		private void addFilterExplanation(Composite parent) {
			Link link = new Link(parent, SWT.NONE);
			link.setText(explanation);
			GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
			data.widthHint = 200;
			link.setLayoutData(data);
			link.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Every link in the text opens the same help page; the href value inside the
					// explanation is not consulted.
					PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(helpRef);
				}
			});
		}
		
		/**
		 * The base call runs first so the entry is connected before setFilter fires
		 * documentChanged, which writes into it.
		 */
		public void connectToEntry(ProfilingFilterStoreEntry entry) {
			super.connectToEntry(entry);
			filterPattern.setFilter(entry.getFilterPattern());
		}
		
		public void documentAboutToBeChanged(DocumentEvent event) {}

		/**
		 * Stores the current pattern in the entry and then reads back the entry's parse result. On
		 * success it clears the highlight and the message. On failure it marks the span from the
		 * exception's start to end index and shows its message. The list is updated in both cases.
		 */
		public void documentChanged(DocumentEvent event) {
			filter.setFilterPattern(filterPattern.getFilter());
			FilterParseException error = filter.getParseException();
			if (error == null) {
				filterPattern.clearErrorRange();
				dlg.setErrorMessage(null);
			} else {
				filterPattern.setErrorRange(error.getStartIndex(), error.getEndIndex());
				dlg.setErrorMessage(error.getMessage());
			}
			dlg.listArea.update(filter);						
		}
		
	}
	
	/**
	 * Edits a folder's name and description with the same rules as the filter pages, but has no
	 * extra contents slot and no accessible names. Its listeners are always attached, so a dialog
	 * is required.
	 */
	private static class FolderPage extends Composite implements ModifyListener, FocusListener {
		
		Text txtFolderName;
		Text txtFolderDescription;
		/**
		 * Null until connectToEntry; modifyText dereferences it.
		 */
		ProfilingFilterStoreEntry folder;
		FilterDialog dlg;
		String focusedName;
		String focusedDescription;
		
		public FolderPage(Composite parent, FilterDialog dlg) {
			super(parent, SWT.NONE);
			this.dlg = dlg;
			setLayout(new GridLayout());
			Composite nameArea = new Composite(this, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			nameArea.setLayout(layout);

			nameArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			Label lbl = new Label(nameArea, SWT.NONE);
			lbl.setText(I18n._ts(TextType.XFLD, "Folder Name: "));
			lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));			
			ViewForm frm = new ViewForm(nameArea, SWT.BORDER | SWT.FLAT);
			frm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			txtFolderName = new Text(frm, SWT.NONE);
			frm.setContent(txtFolderName);
			
			lbl = new Label(this, SWT.NONE);
			lbl.setText(I18n._ts(TextType.XFLD, "Description:"));
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
			data.verticalIndent = 10;
			lbl.setLayoutData(data);			
			
			frm = new ViewForm(this, SWT.BORDER | SWT.FLAT);
			txtFolderDescription = new Text(frm, SWT.WRAP);
			frm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			frm.setContent(txtFolderDescription);
			txtFolderName.addModifyListener(this);
			txtFolderName.addFocusListener(this);
			txtFolderDescription.addModifyListener(this);
			txtFolderDescription.addFocusListener(this);			
		}
		
		public void setEnabled(boolean enabled) {
			txtFolderName.setEditable(enabled);
			txtFolderDescription.setEditable(enabled);
		}	
		
		/**
		 * The same rules as the filter page's modifyText: edits are ignored for read-only folders,
		 * names are trimmed, empty names and duplicates disable the list, and descriptions are
		 * stored trimmed.
		 */
		public void modifyText(ModifyEvent e) {
			if (!folder.isReadOnly()) {
				if (e.getSource() == txtFolderName) {
					String text = txtFolderName.getText().trim();
					if (text != null && !text.equals("")) {
						if (!folder.setName(text)) {
							dlg.setErrorMessage(I18n._ts(TextType.XMSG, "The specified name is already available!"));
							dlg.listArea.setEnabled(false);
						} else {
							dlg.setErrorMessage(null);
							dlg.listArea.setEnabled(true);
							dlg.listArea.update(folder);
						}
					} else {
						dlg.setErrorMessage(I18n._ts(TextType.XMSG, "Empty folder name is not allowed!"));
						dlg.listArea.setEnabled(false);
					}				
				} else if (e.getSource() == txtFolderDescription) {
					 folder.setDescription(txtFolderDescription.getText().trim());
				}
			}
		}

		/**
		 * A renamed folder refreshes the list; a changed description only marks an undo step.
		 */
		public void focusLost(FocusEvent e) {
			if (e.getSource() == txtFolderName && !txtFolderName.getText().equals(focusedName)) {
				dlg.listArea.markForUndo();
				dlg.listArea.refresh();
			}
			if (e.getSource() == txtFolderDescription && !txtFolderDescription.getText().equals(focusedDescription)) {
				dlg.listArea.markForUndo();
			}
		}

		public void focusGained(FocusEvent e) {
			if (e.getSource() == txtFolderName) {
				focusedName = txtFolderName.getText();
			} else if (e.getSource() == txtFolderDescription) {
				focusedDescription = txtFolderDescription.getText();
			}
		}
		
		/**
		 * The folder is assigned before setText, because setText triggers modifyText, which writes
		 * into it.
		 */
		public void connectToEntry(ProfilingFilterStoreEntry entry) {
			setEnabled(!entry.isReadOnly());
			folder = entry;
			txtFolderName.setText(entry.getName());
			txtFolderDescription.setText(entry.getDescription() != null ? entry.getDescription() : "");			
		}		
	}
		
	/**
	 * Static help text shown when no entry is selected. Each line is an icon cell and a text cell
	 * in a two-column grid, and which lines appear depends on the entry types the dialog offers.
	 */
	private static class DefaultPage extends Composite {
		public DefaultPage(Composite parent, EntryType type, boolean isCheckedDialog) {
			super(parent, SWT.NONE);
			setLayout(new GridLayout(2, false));
			
			Label lbl = new Label(this, SWT.NONE);
			// CLASS_FILTER, METHOD_FILTER and FILTERS share the filter heading. Any type not
			// listed gets an empty heading.
			switch (type) {
			case CLASS_FILTER:
			case METHOD_FILTER:				
			case FILTERS: lbl.setText(I18n._ts(TextType.XGRP, "Create filters in this dialog:")); break;
			case METHOD_PARAMETER: lbl.setText(I18n._ts(TextType.XGRP, "Create method parameters in this dialog:")); break;
			case ALL: lbl.setText(I18n._ts(TextType.XGRP, "Create filters and method parameters in this dialog:")); break;
			default: lbl.setText("");
			}
			lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			
			// Empty full-width label used as a spacer under the heading.
			lbl = new Label(this, SWT.NONE);
			lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
						
			addLine(ProfilingIconsPlugin.getImage("decorators/new_folder.gif"), I18n._s("- Press the 'Create New Folder' button to create a new folder."));
			// ALL shows every create line, FILTERS shows both filter lines, and each single-filter
			// type shows only its own line.
			if (type == EntryType.FILTERS || type == EntryType.CLASS_FILTER || type == EntryType.ALL) {
				addLine(ProfilingIconsPlugin.getImage("navigation/class_filter.gif"), I18n._s("- Press the 'Create New Class Filter' button to create a new class filter."));
			}
			if (type == EntryType.FILTERS ||type == EntryType.METHOD_FILTER || type == EntryType.ALL) {
				addLine(ProfilingIconsPlugin.getImage("navigation/method_filter.gif"), I18n._s("- Press the 'Create New Method Filter' button to create a new method filter."));
			}
			if (type == EntryType.METHOD_PARAMETER || type == EntryType.ALL) {
				addLine(ProfilingIconsPlugin.getImage("types/parameter.gif"), I18n._s("- Press the 'Create New Method Parameter' button to create a new method parameter."));
				addLine(ProfilingIconsPlugin.getImage("types/method_body.gif"), I18n._s("- Press the 'Create New Method Definition' button to create a new method definition."));				
			}
			addLine(ProfilingIconsPlugin.getImage("navigation/copy_edit.gif"), I18n._s("- Press the 'Copy' button to copy the selected item."));
			addLine(ProfilingIconsPlugin.getImage("navigation/delete_config.gif"), I18n._s("- Press the 'Remove' button to remove the selected item(s)."));
			addLine(I18n._s("- Edit or view the existing item definition by selecting it."));
			// These notes on how selections combine appear only in a checked dialog limited to
			// filter types; ALL and METHOD_PARAMETER do not get them.
			if (isCheckedDialog) {
				if (type == EntryType.CLASS_FILTER || type == EntryType.METHOD_FILTER || type == EntryType.FILTERS) {
					addLine(I18n._ts(TextType.YMSG, 
							"- You can always select more than one filter. This is treated as a single filter which matches\n" +
							"  everything that matches at least one of the selected filters."));
					addLine(I18n._ts(TextType.YMSG, 
							"- When you select a folder, it is treated as a filter that matches everything that is matched\n" +
						    "  at least by one of the filters included in the folder or its sub-folders."));
					addLine(I18n._ts(TextType.YMSG,
							"- A class filter used for method filtering matches all methods that are defined in a class that\n" +
							"  matches the class filter."));
				}				
			}
		}	
		
		/**
		 * Passes a null image so text-only lines still fill both grid columns and later rows stay
		 * aligned.
		 */
		private void addLine(String text) {
			addLine(null, text);
		}
		
		/**
		 * Always adds exactly two labels, an icon cell and a text cell, which keeps the two-column
		 * grid paired row by row. Only the text cell grabs extra horizontal space.
		 */
		private void addLine(Image img, String text) {
			Label lbl = new Label(this, SWT.NONE);			
			if (img != null) {
				lbl.setImage(img);
			}			
			lbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
			
			lbl = new Label(this, SWT.NONE);
			lbl.setText(text);			
			lbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false));
		}
	}

}
