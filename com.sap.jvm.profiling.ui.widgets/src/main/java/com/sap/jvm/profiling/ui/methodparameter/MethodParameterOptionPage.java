/*
 * A composite for choosing the method parameters that a trace item uses, backed by three shared
 * stores from the profiling runtime: the global method-parameter filter store, its history, and
 * the group store that holds the current choice. The add link or toolbar action opens a filter
 * dialog seeded with the current choice, and the result goes into the group store. Removal by
 * action or Delete key takes rows out of the group store. After each change the group store is
 * written to the trace item's KEY_METHOD_PARAMETERS value as XML, or cleared when empty. Then
 * listRefresh redraws the table and notifies the registered listeners.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStore;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreHistory;
import com.sap.jvm.profiling.snapshot.filter.ProfilingMethodParameterGroupStore;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.filter.ClassFilterCompletionProvider;
import com.sap.jvm.profiling.ui.filter.FilterDialog;
import com.sap.jvm.profiling.ui.filter.MethodFilterCompletionProvider;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime.ProfilingFilterStoreType;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.XMLMemento;

public class MethodParameterOptionPage extends Composite {

	private ViewForm mainFrame;
	private Composite cmpEmptyWarning;
	private Action actAdd;
	private Action actRemove;
	private Link lnkAdd;

	private ProfilingFilterStore<XMLMemento> filterStore;
	private ProfilingFilterStoreHistory<ProfilingFilterStore<XMLMemento>> filterStoreHistory;

	private ProfilingMethodParameterGroupStore<XMLMemento> methodParamGroupStore;
	private Table table;

	/**
	 * Receives the serialized selection under KEY_METHOD_PARAMETERS; isEmpty reads it back from
	 * here, not from the group store.
	 */
	private CfgUIPage.TraceItem trcItem;

	/**
	 * Registered via addPropertyChangeListener, which ignores duplicates, and called after every
	 * listRefresh.
	 */
	private List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	/**
	 * Passed to the filter dialog; it also decides whether confirming with nothing selected clears
	 * the group store.
	 */
	private boolean allowEmptySelection;

	public MethodParameterOptionPage(Composite parent, CfgUIPage.TraceItem trcItem, boolean allowEmptySelection, int style) {
		super(parent, SWT.NONE);
		this.filterStore = ProfilingRuntime.getRuntime().getFilterStore(ProfilingFilterStoreType.METHOD_PARAMETERS);
		this.filterStoreHistory = ProfilingRuntime.getRuntime().getFilterHistory(ProfilingFilterStoreType.METHOD_PARAMETERS);
		this.methodParamGroupStore = ProfilingRuntime.getRuntime().getMethodParameterGroupStore();

		this.trcItem = trcItem;
		this.allowEmptySelection = allowEmptySelection;

		// This replaces whatever layout the caller gave the parent, so the page fills it.
		parent.setLayout(new FillLayout());
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		this.mainFrame = new ViewForm(this, style);
		mainFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ToolBarManager toolMgr = new ToolBarManager(SWT.FLAT);
		mainFrame.setTopLeft(toolMgr.createControl(mainFrame));
		mainFrame.setTopCenterSeparate(true);
		createActions(toolMgr);
		toolMgr.update(true);

		table = new Table(mainFrame, SWT.MULTI);
		table.setLinesVisible(false);
		table.setHeaderVisible(false);

		// Double-click opens the read-only view only when exactly one row is selected, which
		// showPressed asserts.
		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (table.getSelectionCount() == 1) {
					showPressed();
				}
			}
		});

		this.table.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				updateActionState();
			};

		});
		// The Delete key does the same as the Remove action, with no confirmation.
		this.table.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.DEL && table.getSelectionCount() > 0) {
					removeParams(table.getSelection());
				}
			}
		});

		// Shown in place of the table while nothing is selected; its link opens the same dialog as
		// the Add action.
		cmpEmptyWarning = new Composite(mainFrame, SWT.NONE);
		cmpEmptyWarning.setLayout(new GridLayout(2, false));
		cmpEmptyWarning.setBackground(table.getBackground());

		Label lbl = new Label(cmpEmptyWarning, SWT.NONE);
		lbl.setLayoutData( new GridData(GridData.END, GridData.CENTER, false, true));
		lbl.setImage(ProfilingIconsPlugin.getImage("decorators/warning.gif"));
		lbl.setBackground(cmpEmptyWarning.getBackground());

		lnkAdd = new Link(cmpEmptyWarning, SWT.WRAP);
		lnkAdd.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, true));
		lnkAdd.setText("<A>" + I18n._s("Specify the parameters by creating new specifications or selecting them from the list of already created definitions.") + "</A>");
		lnkAdd.setBackground(cmpEmptyWarning.getBackground());
		lnkAdd.addSelectionListener( new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				addPressed();
			};
		});
		// The warning is shown at first whatever the group store holds; the table only appears
		// once updatePage or an edit calls listRefresh.
		mainFrame.setContent(cmpEmptyWarning);
		updateActionState();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Listeners get a null event, so they must re-query the page, for example isEmpty or
	 * isValidState, rather than read the event.
	 */
	private void notifyPropertyListeners() {
		for (PropertyChangeListener l : listeners) {
			l.propertyChange(null);
		}
	}

	private void createActions(ToolBarManager toolMgr) {
		toolMgr.add(actAdd = new Action(I18n._ts(TextType.XMIT, "Select Parameter(s)..."), ProfilingIconsPlugin.getImageDescriptor("navigation/selection.gif")) {

			@Override
			public void run() {
				addPressed();
			}
		});
		actAdd.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/selection_disabled.gif"));

		toolMgr.add(new Separator());
		toolMgr.add(new Separator());

		toolMgr.add(actRemove = new Action(I18n._ts(TextType.XMIT, "Remove Parameters..."), ProfilingIconsPlugin.getImageDescriptor("navigation/remove.gif")) {

			@Override
			public void run() {
				TableItem[] selection = table.getSelection();
				if (selection != null && selection.length > 0) {
					removeParams(selection);
				}
			}
		});
		// Binding to the workbench delete command lets the standard Delete key binding trigger
		// this action where the page's key context applies.
		actRemove.setActionDefinitionId("org.eclipse.ui.edit.delete");
		actRemove.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/remove_disabled.gif"));
	}

	/**
	 * When disabled, all controls are forced off; when enabled, Remove still depends on there
	 * being a selection.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.table.setEnabled(enabled);

		if (enabled) {
			updateActionState();
		} else {
			actAdd.setEnabled(false);
			actRemove.setEnabled(false);
			lnkAdd.setEnabled(false);
		}
	}

	/**
	 * Remove needs at least one selected row; Add and the link only need the table to be enabled.
	 */
	private void updateActionState() {
		actAdd.setEnabled(table.isEnabled());
		actRemove.setEnabled(table.isEnabled() && table.getSelectionCount() > 0);
		lnkAdd.setEnabled(table.isEnabled());
	}

	/**
	 * Rows whose text has no entry in the filter store open nothing.
	 */
	private void showPressed() {
		assert table.getSelectionCount()==1;
		String selection = table.getSelection()[0].getText();
		ProfilingFilterStoreEntry entry = filterStore.getEntry(selection);
		if (entry != null) {
			MethodParameterViewDialog.openReadOnlyDialog(null, entry.asMethodParameter(null));
		}
	}

	private void addPressed() {
		// The dialog opens with the current parameters preselected in the shared filter store.
		filterStore.setSelection(methodParamGroupStore.getMethodParameters());
		FilterDialog dlg = new FilterDialog(
				null,
				I18n._ts(TextType.XGRP, "Method Parameters"),
				null,
				filterStore,
				filterStoreHistory,
				new ClassFilterCompletionProvider(null),
				new MethodFilterCompletionProvider(null),
				false,
				true,
				allowEmptySelection, false,
				ProfilingFilterStoreEntry.EntryType.METHOD_PARAMETER);
		// On OK with entries, they are added to the group store. On OK with none, the store is
		// cleared only if empty selection is allowed; otherwise it is left as it was. Cancel
		// changes nothing, but the list is still refreshed.
		if (dlg.open()==Window.OK) {
			if (dlg.getSelectedEntries()!=null && dlg.getSelectedEntries().length > 0) {
				methodParamGroupStore.addParameters(dlg.getSelectedEntries());
			} else if (allowEmptySelection) {
				methodParamGroupStore.removeAll();
			}
			// An empty store writes null rather than an empty XML document, which is what isEmpty
			// treats as empty.
			if (methodParamGroupStore.isEmpty()) {
				trcItem.setValue("KEY_METHOD_PARAMETERS", null);
			} else {
				trcItem.setValue("KEY_METHOD_PARAMETERS", methodParamGroupStore.getXMLSerializedRepresentation());
			}
		}
		listRefresh();
	}

	/**
	 * Rows are matched to parameters by their displayed text, which listRefresh sets to the
	 * parameter key.
	 */
	private void removeParams(TableItem[] items) {
		for (TableItem item : items) {
			methodParamGroupStore.removeParameter(item.getText());
		}

		// Keeps the shared filter store's selection in line with the group store, so the next add
		// dialog preselects the right set.
		filterStore.setSelection(methodParamGroupStore.getMethodParameters());
		if (methodParamGroupStore.isEmpty()) {
			trcItem.setValue("KEY_METHOD_PARAMETERS", null);
		} else {
			trcItem.setValue("KEY_METHOD_PARAMETERS", methodParamGroupStore.getXMLSerializedRepresentation());
		}
		listRefresh();
	}

	/**
	 * Whitespace-only data counts as empty, so a value of "  " gives true.
	 */
	public boolean isEmpty() {
		String data = trcItem.getStringValue("KEY_METHOD_PARAMETERS");
		return data == null || data.trim().length() == 0;
	}

	/**
	 * It swaps the ViewForm content between the warning and the table, then rebuilds all rows from
	 * the group store.
	 */
	private void listRefresh() {
		if (methodParamGroupStore.isEmpty()) {
			this.mainFrame.setContent(cmpEmptyWarning);
		} else {
			this.mainFrame.setContent(this.table);
			table.removeAll();

			ProfilingFilterStore<XMLMemento> globalStore = ProfilingRuntime.getRuntime().getFilterStore(ProfilingFilterStoreType.METHOD_PARAMETERS);

			String[] params = methodParamGroupStore.getMethodParameters();
			// Rows appear in natural String order; for example "b", "A", "a" are listed as "A",
			// "a", "b".
			Arrays.sort(params);

			for (String param : params) {
				if (param != null) {
					TableItem item = new TableItem(table, SWT.NONE);
					// The icon shows the entry kind and validity. A key that is not in the global
					// store gets the unknown-parameter icon but is still listed.
					ProfilingFilterStoreEntry entry = globalStore.getEntry(param);
					if (entry != null) {
						if (entry.isMethodDefinition()) {
							item.setImage(ProfilingIconsPlugin.getImage(entry.isValid() ? "types/method_body.gif" : "types/method_def_error.gif"));
						} else if (entry.isMethodFilter()) {
							item.setImage(ProfilingIconsPlugin.getImage(entry.isValid() ? "navigation/method_filter.gif" : "navigation/method_filter_error.gif"));
						} else {
							item.setImage(ProfilingIconsPlugin.getImage(entry.isValid() ? "types/parameter.gif" : "types/parameter_error.gif"));
						}
					} else {
						item.setImage(ProfilingIconsPlugin.getImage("types/parameter_unknown.gif"));
					}
					item.setText(param);
				}
			}
		}
		updateActionState();
		notifyPropertyListeners();
	}

	/**
	 * Replaces the group store's content from serialized XML and redraws; it does not write back
	 * to the trace item.
	 */
	public void updatePage(String serData) {
		methodParamGroupStore.loadFromXMLSerializedRepresentation(serData);
		this.listRefresh();
	}

	/**
	 * True as soon as one selected parameter has a valid store entry; an empty selection, or one
	 * with only invalid or unknown keys, gives false.
	 */
	public boolean isValidState() {
		for (String p : methodParamGroupStore.getMethodParameters()) {
			ProfilingFilterStoreEntry entry = filterStore.getEntry(p);
			if (entry != null && entry.isValid()) {
				return true;
			}
		}
		return false;
	}
}
