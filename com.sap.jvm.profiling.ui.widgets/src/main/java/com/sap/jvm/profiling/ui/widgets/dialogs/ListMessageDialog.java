/*
 * Abstract dialog that shows a single-selection table of items from an IListContent, a row of
 * subclass buttons, a separator, and a question icon with a wrapping message. The dialog is its
 * own content and label provider: getElements, getText and getImage delegate to listContent, and
 * the input is set in createMessage after every widget exists. Selection events from the table are
 * forwarded to selectionChanged with the item, whether anything is selected, and its checked
 * state. Subclasses supply createListButtons and may enable checkboxes through isCheckList, then
 * read state through getSelection, getCheckedItems and isAnyChecked.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Dialog that contains a list of objects to select together with a message that
 * is to be shown below the list. The dialog shows also a
 * list of buttons for the current selection object.
 */
public abstract class ListMessageDialog<C> extends Dialog
	implements IStructuredContentProvider, ILabelProvider, SelectionListener {
	private TableViewer list;
	private String title, msg;
	/**
	 * Supplies the items, labels and images; the viewer's input is this same object.
	 */
	private IListContent<C> listContent;

	protected ListMessageDialog(Shell parentShell, String title,
			String msg, IListContent<C> listContent) {
		super(parentShell);
		this.title=title;
		this.msg=msg;
		this.listContent=listContent;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		// Minimum width is 300 horizontal dialog units converted to pixels for the current font;
		// the minimum height is 10 pixels.
		newShell.setMinimumSize(convertHorizontalDLUsToPixels(300), 10);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite cmp = (Composite)super.createDialogArea(parent);

		createList(cmp);
		createButtons(cmp);

		// The separator divides the list and its buttons from the message below.
		new Label(cmp, SWT.HORIZONTAL|SWT.SEPARATOR).setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, false));

		createMessage(cmp);

		return cmp;
	}

	private void createList(Composite cmp) {
		Label lbl=new Label(cmp, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		lbl.setText(getListOperationText());

		list=new TableViewer(cmp, SWT.BORDER | SWT.SINGLE |
				(isCheckList() ? SWT.CHECK : 0));
		list.setContentProvider(this);
		list.setLabelProvider(this);

		// The listener is on the table itself, so both row clicks and checkbox toggles reach
		// widgetSelected.
		list.getTable().addSelectionListener(this);

		GridData data=new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint=100;
		list.getControl().setLayoutData(data);
	}

	private void createButtons(Composite cmp) {
		Composite buttonsCmp=new Composite(cmp, SWT.NONE);
		buttonsCmp.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		createListButtons(buttonsCmp);
	}

	private void createMessage(Composite cmp) {
		Composite msgCmp=new Composite(cmp, SWT.NONE);
		msgCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		msgCmp.setLayout(new GridLayout(2, false));

		Label lbl=new Label(msgCmp, SWT.NONE);
		lbl.setImage(cmp.getDisplay().getSystemImage(SWT.ICON_QUESTION));
		lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER|GridData.VERTICAL_ALIGN_BEGINNING));

		lbl=new Label(msgCmp, SWT.WRAP);
		lbl.setText(msg);
		GridData data=new GridData(GridData.FILL_HORIZONTAL|GridData.VERTICAL_ALIGN_BEGINNING);
		data.widthHint=convertHorizontalDLUsToPixels(300);
		lbl.setLayoutData(data);

		// Setting the input makes the viewer call getElements and fill the table.
		list.setInput(listContent);
	}

	protected boolean isCheckList() {
		return false;
	}

	protected String getListOperationText() {
		return I18n._ts(TextType.XFLD, "Select:");
	}

	protected abstract void createListButtons(Composite buttonsCmp);
	/**
	 * Hook for subclasses; it does nothing by default.
	 */
	protected void selectionChanged(C item, boolean selected, boolean checked) {}

	protected void refresh() {
		list.refresh();
	}

	/**
	 * Changes only the rows that exist now; programmatic setChecked sends no selection event, so
	 * selectionChanged is not called.
	 */
	protected void setAllChecked(boolean checked) {
		for (TableItem i : list.getTable().getItems()) {
			i.setChecked(checked);
		}
	}

	@SuppressWarnings("unchecked")
	protected C getSelection() {
		// getFirstElement yields null when nothing is selected, so callers get null in that case.
		if (list.getSelection()!=null)
			return  (C)((IStructuredSelection)list.getSelection()).getFirstElement();
		return null;
	}

	@SuppressWarnings("unchecked")
	protected List<C> getCheckedItems() {
		List<C> result=new ArrayList<C>();
		// Returned in table order; each row's data is the element that the viewer placed there.
		for (TableItem i : list.getTable().getItems()) {
			if (i.getChecked())
				result.add((C)i.getData());
		}
		return result;
	}

	protected boolean isAnyChecked() {
		for (TableItem i : list.getTable().getItems()) {
			if (i.getChecked())
				return true;
		}
		return false;
	}

	protected IListContent<C> getListContent() {
		return listContent;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}

	@Override
	@SuppressWarnings("unchecked")
	public void widgetSelected(SelectionEvent e) {
		// The second argument is true when some row is selected; the third is the clicked row's
		// checked state.
		selectionChanged((C)e.item.getData(), getSelection()!=null,
				((TableItem)e.item).getChecked());
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The viewer calls this on setInput and on refresh; the input argument is ignored in
		// favour of listContent.
		return listContent.getListItems();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Image getImage(Object element) {
		return listContent.getImage((C)element);
	}

	@Override
	@SuppressWarnings("unchecked")
	public String getText(Object element) {
		return listContent.getText((C)element);
	}

	@Override
	public void dispose() {}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

	@Override
	public void addListener(ILabelProviderListener listener) {}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means property updates never make the viewer relabel an element.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {}

	// Interfaces ................................................................................................

	public interface IListContent<T> {
		/**
		 * The table shows these items in array order, and the array is fetched again on each
		 * refresh.
		 */
		T[] getListItems();
		String getText(T item);
		Image getImage(T item);
		void action(T item);
	}
}
