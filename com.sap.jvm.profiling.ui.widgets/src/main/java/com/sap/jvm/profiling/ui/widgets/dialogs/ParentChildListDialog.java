package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import org.eclipse.core.text.StringMatcher;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The dialog holds one list of parent items and another list of child items. It
 * allows to group childs under a parent. It can show a filtered list of parents
 * by using path pattern filter. It also can add a toolbar on top that showing a
 * separate area.
 * 
 * Subclasses can override getParentLabel, getChildLabel, and
 * getParentImage,getChildImage to get the label and image to display on the
 * table. They can also override notifyParentSelected, notifyChildSelected,
 * notifyParentRenamed to handle events send from the model table.
 * 
 * @param <P>
 *            - Class for parentItem
 * @param <C>
 *            - Class for child type
 *            
 */
public class ParentChildListDialog<P, C> extends WorkbenchTitleAreaDialog implements ModifyListener {

	private Table tableChildren;
	private Table tableParents;
	private TableEditor parentsEditor;
	private Label lblFilterStatus;
	private ViewForm mainForm;
	private String currentFilterPattern = "*";
	/**
	 * The LinkedHashMap lists parents in insertion order. Each parent's children are a HashSet, so
	 * duplicates collapse and children appear in no fixed order.
	 */
	private Map<P,Set<C>> dataModel = new LinkedHashMap<P, Set<C>>();
	private ToolBarManager toolMgr;

	public ParentChildListDialog(Shell parentShell, boolean withToolbar) {
		super(parentShell);
		if (withToolbar) {
			// Without a toolbar, toolMgr stays null, and so does getToolBarManager().
			toolMgr = new ToolBarManager(SWT.FLAT);
		}
	}

	/**
	 * Creates the OK and Cancel buttons.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void handleShellCloseEvent() {
		// since parent lable item are put in an editor overlay that is outside
		// of the dialog
		// we have to handle the disposing here
		if (isEditable()) {
			// parentsEditor exists only if isEditable() was true when the dialog area was created,
			// so isEditable() must keep returning the same value.
			Control oldEditor = parentsEditor.getEditor();
			if (oldEditor != null)
				oldEditor.dispose();
		}
		super.handleShellCloseEvent();
	}

	/**
	 * Creates the dialog content composite. Overwrite this method to create
	 * other dialog content, but please call super.createDialogArea(parent) to
	 * create the base content composite.
	 */
	protected Control createDialogArea(Composite parent) {

		// create the base composite, which is a child of the parent
		// WorkbenchTitleAreaDialogs's composite
		Composite content = (Composite) super.createDialogArea(parent);

		// create the form composite of the page
		ViewForm form = new ViewForm(content, SWT.FLAT);
		form.setLayoutData(new GridData(GridData.FILL_BOTH));

		SashForm splitter = new SashForm(form, SWT.FLAT);
		form.setContent(splitter);

		// --- the parent list --//
		mainForm = new ViewForm(splitter, SWT.FLAT | SWT.BORDER);

		// create the toolbar
		if (toolMgr != null) {
			ToolBar toolbar = toolMgr.createControl(mainForm);
			toolbar.setLayoutData(new GridData(GridData.FILL_BOTH));
			mainForm.setTopCenter(toolbar);
			mainForm.setTopCenterSeparate(true);
		}

		// create the composite to hold the list and search field
		Composite cmpList = new Composite(mainForm, SWT.NONE);
		cmpList.setLayout(new GridLayout());
		mainForm.setContent(cmpList);

		// create the find toolbar
		form = new ViewForm(cmpList, SWT.FLAT | SWT.BORDER);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		final Text txtSearch = new Text(form, SWT.NONE);
		txtSearch.setText(I18n._s("type filter text"));
		txtSearch.setSelection(0, txtSearch.getText().length());
		// The hint text is set before this listener is added, so it never acts as a filter. It is
		// preselected so that typing replaces it.
		txtSearch.addModifyListener(this);
		txtSearch.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				txtSearch.setSelection(0, txtSearch.getText().length());
			}
		});
		form.setContent(txtSearch);

		// and the parent list
		tableParents = new Table(cmpList, SWT.NONE);
		tableParents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableParents.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (tableParents.getSelectionCount() > 0) {
					@SuppressWarnings("unchecked")
					P parent = (P) tableParents.getSelection()[0].getData();
					notifyParentSelected(parent);
				}
			}
		});
		
		// set editor for editable mode
		if (isEditable()) {
			parentsEditor = new TableEditor(tableParents);
			parentsEditor.horizontalAlignment = SWT.LEFT;
			parentsEditor.grabHorizontal = true;
			parentsEditor.minimumWidth = 70;
			tableParents.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent e) {
					TableItem item = tableParents.getItem(new Point(e.x, e.y));
					if (item != null)
						editParentItem(item);
				}
			});
		}

		cmpList.setBackground(tableParents.getBackground());

		// finally the label for the filter state
		lblFilterStatus = new Label(cmpList, SWT.NONE);
		lblFilterStatus.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		lblFilterStatus.setBackground(cmpList.getBackground());

		// --- the children list --//
		form = new ViewForm(splitter, SWT.FLAT | SWT.BORDER);

		// the list of children
		tableChildren = new Table(form, SWT.NONE);
		form.setContent(tableChildren);

		tableChildren.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (tableChildren.getSelectionCount() > 0) {
					@SuppressWarnings("unchecked")
					C child = (C) tableChildren.getSelection()[0].getData();
					notifyChildSelected(child);
				}
			}
		});
		tableChildren.addTraverseListener(new TraverseListener() {

			@SuppressWarnings("unchecked")
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// Cancels the traversal so that Return opens the selected child instead of
					// activating the dialog's default button.
					e.doit = false;
					TableItem item = tableChildren.getSelectionCount() > 0 ? tableChildren.getSelection()[0] : null;
					if (item != null) {
						C child = (C) item.getData();
						notifyChildDoubleClicked(child);
					}

				} else {
					e.doit = true;
				}
			}
		});
		tableChildren.addMouseListener(new MouseAdapter() {
			@SuppressWarnings("unchecked")
			public void mouseDoubleClick(MouseEvent e) {
				TableItem item = tableChildren.getItem(new Point(e.x, e.y));
				if (item != null) {
					C child = (C) item.getData();
					notifyChildDoubleClicked(child);
				}
			}
		});
		
		// show initial filtering
		showFilteredParents("*");

		splitter.setWeights(new int[] { 1, 1 });

		return content;
	}

	protected ToolBarManager getToolBarManager() {
		return toolMgr;
	}

	protected void editParent(P parent) {
		for (TableItem i : tableParents.getItems()) {
			// Parents are matched by equals and only among the rows the current filter shows, so a
			// parent that is filtered out is not edited.
			if (i.getData().equals(parent)) {
				editParentItem(i);
				return;
			}
		}
	}

	private void editParentItem(final TableItem item) {

		// dispose any previous editor
		Control oldEditor = parentsEditor.getEditor();
		if (oldEditor != null)
			oldEditor.dispose();

		// if no item was provided (selected)
		// there is nothing to do
		if (item == null)
			return;

		final String oldText = item.getText();

		// create a editor for the item and set as the editor
		final Composite editor = new Composite(tableParents, SWT.NONE);
		FillLayout layout = new FillLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		editor.setBackground(editor.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		editor.setLayout(layout);
		final Text text = new Text(editor, SWT.NONE);

		// finalize the edit when leaving focus
		text.addFocusListener(new FocusAdapter() {
			// Losing focus and pressing Enter both end the edit by disposing the editor. The
			// dispose listener then applies the name.
			public void focusLost(FocusEvent e) {
				editor.dispose();
			}
		});

		text.addSelectionListener(new SelectionAdapter() {

			public void widgetDefaultSelected(SelectionEvent e) {
				editor.dispose();
			}
		});

		// apply the new label when disposing ( if not already exist
		editor.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// set new name
				String newText = text.getText().trim();
				// This rejects a name only when a parent key compares equal to the String, as with
				// P = String. In that case the old label is kept and no rename is reported.
				if (dataModel.containsKey(newText)) return;
				// Only the label changes, not the dataModel key. The next refresh rebuilds labels
				// from getParentLabel.
				item.setText(newText);
				if (!oldText.equals(newText)) {
					@SuppressWarnings("unchecked")
					P parent = (P) item.getData();
					notifyParentRenamed(parent, newText);
				}
			}
		});

		text.setText(item.getText());
		text.setFocus();
		text.setSelection(text.getText().length());
		parentsEditor.setEditor(editor, item, 0);
	}

	/**
	 * Handle modify text on the filtering
	 * 
	 * @param e
	 *            - modify event
	 */
	public void modifyText(ModifyEvent e) {

		// get and convert the current filter
		currentFilterPattern = ((Text) e.getSource()).getText().trim() + '*';
		// if the filter is empty use all items
		if (currentFilterPattern.length() == 0)
			currentFilterPattern = "*";

		// now filter (hide/show) all items by the filter
		showFilteredParents(currentFilterPattern);
	}

	/**
	 * Returns the live child set, so adding to it changes the model directly. The tables change
	 * only on the next refresh or selection.
	 */
	public Set<C> addParent(P parent) {
		if (!dataModel.containsKey(parent)) {
			Set<C> set = new HashSet<C>();
			dataModel.put(parent, set);
			return set;
		} else {
			return dataModel.get(parent);
		}
	}

	public Set<P> getParents() {
		// A live view: removing from it removes the parent and its children.
		return dataModel.keySet();
	}

	public void addChild(P parent, C child) {
		addParent(parent).add(child);
	}

	public void addChildren(P parent, List<C> children) {
		Set<C> set = addParent(parent);
		for (C child : children)
			set.add(child);
	}

	public void addChildren(P parent, C[] children) {
		Set<C> set = addParent(parent);
		for (C child : children)
			set.add(child);
	}

	/**
	 * Clears only the model. The tables keep their rows until refreshParentList().
	 */
	public void removeAll() {
		dataModel.clear();
	}

	public boolean hasParent(P parent) {
		return dataModel.containsKey(parent);
	}

	private void showFilteredParents(String filter) {

		// store the current selection
		Object selection =  tableParents.getSelectionCount() > 0?  tableParents.getSelection()[0].getData():null;
		TableItem selectedItem = null;

		// Programmatic removal and setSelection fire no selection events, so the child list is
		// kept in step by hand below.
		tableParents.removeAll();
		StringMatcher matcher = new StringMatcher(filter, true, false);

		// add all parent
		int matchCount = 0;
		for (P p : dataModel.keySet()) {
			// skip if not mach
			String label = getParentLabel(p);
			if (matcher.match(label)) {
				TableItem item = new TableItem(tableParents, SWT.NONE);
				item.setText(label);
		        item.setImage(getParentImage(p));
				item.setData(p);

				// was this the selected group?
				if (selection == p)
					selectedItem = item;

				matchCount++;
			}
		}

		// select the provided item or if needed the current selection
		if (selectedItem != null)
			tableParents.setSelection(selectedItem);
		else if (selection != null)
			notifyParentSelected(null);

		// update status
		lblFilterStatus.setText(I18n._s("Filter matched {0} of {1} items.",
				new Object[] { Integer.valueOf(matchCount), Integer.valueOf(dataModel.size()) }));
	}

	private void showChildren(P parent) {
		// indicate we have to reselect
		notifyChildSelected(null);
		tableChildren.removeAll();
		// check for any construct
		if (parent == null || !dataModel.containsKey(parent) || dataModel.get(parent).isEmpty())
			return;

		for (C child : dataModel.get(parent)) {
			TableItem item = new TableItem(tableChildren, SWT.NONE);
			item.setText(getChildLabel(child));
	        item.setImage(getChildImage(child));
			item.setData(child);
		}
	}

	protected void setParentSelected(P parent) {
		for (TableItem i : tableParents.getItems()) {
			// setSelection fires no event, so the selection is reported explicitly. Parents hidden
			// by the filter cannot be selected this way.
			if (i.getData().equals(parent)) {
				tableParents.setSelection(i);
				notifyParentSelected(parent);
				return;
			}
		}
	}

	protected void refreshParentList() {
		showFilteredParents(currentFilterPattern);
	}

	protected ViewForm getMainForm() {
		return mainForm;
	}
	
	protected String getParentLabel(P parent) {
		// The parent must not be null. Subclasses may override to give another label.
		return parent.toString();
	}

	protected String getChildLabel(C child) {
		return child.toString();
	}
	
	protected Image getParentImage(P parent) {
	  return null;
	}	
	
	protected Image getChildImage(C child) {
	  return null;
	}	
	
	protected boolean isEditable() {
		return false;
	}
	
	protected void notifyParentSelected(P parent) {
		// Subclasses that override this without calling super get no child list.
		showChildren(parent);
	}

	protected void notifyChildSelected(C child) {
	}

	protected void notifyChildDoubleClicked(C child){
		
	}
	
	protected void notifyParentRenamed(P parent, String newName) {
	}
	
	protected MenuManager getParentItemCtxManager(){
		MenuManager mgr = new MenuManager("#ParentMenu#");
		// The menu is emptied each time it is shown, so callers fill it from a menu listener. Each
		// call replaces the table's menu with a new manager.
		mgr.setRemoveAllWhenShown(true);
		mgr.createContextMenu(tableParents);
		tableParents.setMenu(mgr.getMenu());
		return mgr;
	}

	protected MenuManager getChildItemCtxManager(){
		MenuManager mgr = new MenuManager("#ChildMenu#");
		mgr.setRemoveAllWhenShown(true);
		mgr.createContextMenu(tableChildren);
		tableChildren.setMenu(mgr.getMenu());
		return mgr;
	}

	/**
	 * Main for testing
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		Display display = new Display();
		final Shell shell = new Shell(display);
		shell.open();
		shell.setSize(1, 1);
		ParentChildListDialog<String, String> dlg = new ParentChildListDialog<String, String>(shell, true);

		dlg.addParent("Aaa");
		dlg.addParent("DD");
		// addChildren creates the "Full" parent as well.
		dlg.addChildren("Full", new String[] { "C1", "C2", "C3", "C4" });
		dlg.addParent("Mada");
		dlg.addParent("Kuda");

		dlg.addParent("Wau");
		dlg.addParent("Zuda");

		// start dialog
		dlg.open();
		// After the dialog returns, the hidden host shell is closed and events are pumped until it
		// is disposed.
		shell.close();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

}
