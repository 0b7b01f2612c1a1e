/*
 * Shows a read-only, tabbed view of one profiling session's system information and lets the user
 * copy selected rows to the clipboard. The constructor reads the session's SystemInfo once, and
 * createDialogArea builds one tab per category. Each tab holds a one- or two-column Table filled
 * from the string arrays that SystemInfoTableData returns. A tab-to-table map, built in that
 * method, lets a shared copy routine find the visible table. The Copy button, the workbench copy
 * command and the row selection listeners all go through that single routine.
 */
package com.sap.jvm.profiling.ui.workbench.dialogs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.monitoring.event.MonitoringBoardEvent;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;
import com.sap.jvm.profiling.ui.workbench.util.SystemInfoTableData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Each tab is filled once when the dialog area is created and never refreshed, so the content is a
 * snapshot taken when the dialog opens.
 */
public class ProfilingSystemInfoDialog extends WorkbenchTitleAreaDialog {
    private ProfilingSession session;
    /**
     * Read once from the session in the constructor; the shell title and every tab except Overview
     * and Initial Board are built from this same object.
     */
    private SystemInfo info;
    /**
     * Assigned at the end of createDialogArea and run by both buttonPressed and the registered
     * copy Action; it stays null until the dialog area exists.
     */
    private Runnable copyAction;

    public ProfilingSystemInfoDialog(Shell parentShell, ProfilingSession session) {
        super(parentShell);
        // ORs RESIZE into the inherited style rather than replacing it, so the parent's style bits
        // are kept.
        this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
        this.session = session;
        this.info = session.getSystemInfo();
    }
    
    /**
     * Convenience entry point that builds the dialog for the session and calls open(); the caller
     * keeps no reference to the dialog.
     */
    public static void showSystemInfoDialog(Shell shell, ProfilingSession session) {
        ProfilingSystemInfoDialog dlg = new ProfilingSystemInfoDialog(shell, session);
        dlg.open();
    }
    
    /**
     * Fixed starting size; configureShell sets a smaller 600x400 minimum, so the user can shrink
     * the dialog only down to that.
     */
    protected Point getInitialSize() {
        return new Point(800, 600);
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The shell title combines the host name and the VM's unique id, for example "host1 [ID
        // 42]".
        newShell.setText(info.getHostName() + " [ID " + info.getVmUniqueId() + ']');
        newShell.setMinimumSize(600,400);
    }

    protected Control createDialogArea(Composite parent) {
        this.setTitle(I18n._ts(TextType.XGRP, "System Info"));
        this.setMessage(I18n._s("Shows the system information of profiled VM..."));
        this.setTitleImage(ProfilingIconsPlugin.getImage("vm_monitor/sys_inf_wiz.png"));
        
        Composite mainArea = (Composite) super.createDialogArea(parent);
        
        Composite content = new Composite(mainArea, SWT.NONE);
        content.setLayoutData(new GridData(GridData.FILL_BOTH));
        FillLayout layout = new FillLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        content.setLayout(layout);
        
        final CTabFolder folder = new CTabFolder(content, SWT.BORDER | SWT.FLAT);
        // Maps each tab to the Table it shows, so the copy routine can find the table of whichever
        // tab is selected; LinkedHashMap keeps the tabs in insertion order.
        final Map<CTabItem, Table> mapping = new LinkedHashMap<CTabItem, Table>();
        
        // main content
        CTabItem itemMain = new CTabItem(folder, SWT.NONE);
        itemMain.setText(I18n._ts(TextType.XTBS, "Overview"));
        itemMain.setImage(ProfilingIconsPlugin.getImage("vm_monitor/sys_info.png"));
        Composite cmpContent = new Composite(folder, SWT.NONE);
        itemMain.setControl(cmpContent);
        // Overview passes false, so its rows keep the order SystemInfoTableData produced and its
        // headers do not sort.
        mapping.put(itemMain, this.createContentTable(cmpContent, SystemInfoTableData.getMainContent(session, info), false));
        // Makes Overview the tab shown first; the later tabs are added without changing the
        // selection.
        folder.setSelection(0);

        // system content
        CTabItem itemSys = new CTabItem(folder, SWT.NONE);
        itemSys.setText(I18n._ts(TextType.XTBS, "System"));
        itemSys.setImage(ProfilingIconsPlugin.getImage("vm_monitor/vm.gif"));
        Composite itemContent = new Composite(folder, SWT.NONE);
        itemSys.setControl(itemContent);
        mapping.put(itemSys, this.createContentTable(itemContent, SystemInfoTableData.getSysContent(info), false));
        
        // vm args
        CTabItem itemArgs = new CTabItem(folder, SWT.NONE);
        itemArgs.setText(I18n._ts(TextType.XTBS, "VM Args"));
        itemArgs.setImage(ProfilingIconsPlugin.getImage("vm_monitor/vm_args.gif"));
        itemContent = new Composite(folder, SWT.NONE);
        itemArgs.setControl(itemContent);
        // List-style tabs go through createContentList, which always adds a sorter, whereas
        // two-column tabs get one only when the flag is true.
        mapping.put(itemArgs, this.createContentList(itemContent, SystemInfoTableData.getVmArgumentContent(info)));
        
        // flags content
        CTabItem itemFlags = new CTabItem(folder, SWT.NONE);
        itemFlags.setText(I18n._ts(TextType.XTBS, "VM Flags"));
        itemFlags.setImage(ProfilingIconsPlugin.getImage("vm_monitor/vm_flags.gif"));
        itemContent = new Composite(folder, SWT.NONE);
        itemFlags.setControl(itemContent);
        mapping.put(itemFlags, this.createContentTable(itemContent, SystemInfoTableData.getFlagsContent(info), true));
        
        // libraries
        CTabItem itemLibs = new CTabItem(folder, SWT.NONE);
        itemLibs.setText(I18n._ts(TextType.XTBS, "Libraries"));
        itemLibs.setImage(ProfilingIconsPlugin.getImage("types/lib.gif"));
        itemContent = new Composite(folder, SWT.NONE);
        itemLibs.setControl(itemContent);
        mapping.put(itemLibs, this.createContentList(itemContent, SystemInfoTableData.getLibraryContent(info)));
        
        // environment
        CTabItem itemEnv = new CTabItem(folder, SWT.NONE);
        itemEnv.setText(I18n._ts(TextType.XTBS, "Environment"));
        itemContent = new Composite(folder, SWT.NONE);
        itemEnv.setControl(itemContent);
        mapping.put(itemEnv, this.createContentTable(itemContent, SystemInfoTableData.getEnvironmentContent(info), true));
        
        // init vm
        CTabItem itemInit = new CTabItem(folder, SWT.NONE);
        itemInit.setText(I18n._ts(TextType.XTBS, "Initial VM Properties"));
        itemContent = new Composite(folder, SWT.NONE);
        itemInit.setControl(itemContent);
        mapping.put(itemInit, this.createContentTable(itemContent, SystemInfoTableData.getInitialPropsContent(info), true));
        
        // vm props
        CTabItem itemProps = new CTabItem(folder, SWT.NONE);
        itemProps.setText(I18n._ts(TextType.XTBS, "Properties"));
        itemContent = new Composite(folder, SWT.NONE);
        itemProps.setControl(itemContent);
        mapping.put(itemProps, this.createContentTable(itemContent, SystemInfoTableData.getPropsContent(info), true));

        // initial board
        MonitoringBoardEvent board = session.getInitialMonitoringBoard();
        // The Initial Board tab exists only when the session has an initial monitoring board, so
        // the tabs after it shift position by one when it is absent.
        if (board != null) {
            CTabItem itemBoard = new CTabItem(folder, SWT.NONE);
            itemBoard.setText(I18n._ts(TextType.XTBS, "Initial Board"));
            itemContent = new Composite(folder, SWT.NONE);
            itemBoard.setControl(itemContent);
            mapping.put(itemBoard, this.createContentTable(itemContent, SystemInfoTableData.getInitialMonitoringBoardContent(board), true));
        }
        
        // alert props
        CTabItem alertProps = new CTabItem(folder, SWT.NONE);
        alertProps.setText(I18n._ts(TextType.XTBS, "Alerts"));
        itemContent = new Composite(folder, SWT.NONE);
        alertProps.setControl(itemContent);
        mapping.put(alertProps, this.createContentTable(itemContent, SystemInfoTableData.getAlertContent(info), false));

        // statistics props
        CTabItem statisticProps = new CTabItem(folder, SWT.NONE);
        statisticProps.setText(I18n._ts(TextType.XTBS, "Statistics"));
        itemContent = new Composite(folder, SWT.NONE);
        statisticProps.setControl(itemContent);
        mapping.put(statisticProps, this.createContentTable(itemContent, SystemInfoTableData.getStatisticContent(info), false));
        
        // frontend props
        CTabItem frontendProps = new CTabItem(folder, SWT.NONE);
        frontendProps.setText(I18n._ts(TextType.XTBS, "Frontend"));
        itemContent = new Composite(folder, SWT.NONE);
        frontendProps.setControl(itemContent);
        mapping.put(frontendProps, this.createContentTable(itemContent, SystemInfoTableData.getFrontendContent(info), false));
        
        this.copyAction = new Runnable() {
            public void run() {
                // getSelection returns the selected CTabItem; if it is missing from the map,
                // mapping.get yields null and nothing is copied.
                Table table = mapping.get(folder.getSelection());
                if(table != null) {
                    StringWriter strOut = new StringWriter();
                    PrintWriter writer = new PrintWriter(strOut);
                    // Each selected row becomes one line: the first cell, then two spaces and the
                    // second cell only when the table has two columns. For example, selected rows
                    // (a, 1) and (b, 2) give "a  1" and "b  2".
                    for (TableItem item: table.getSelection()) {
                        writer.print(item.getText(0));
                        if (table.getColumnCount() > 1) {
                            writer.print("  ");
                            writer.print(item.getText(1));
                        }
                        writer.println();
                    }
                    String text = strOut.toString();
                    // With no selected rows the text is empty, so the clipboard is left untouched.
                    if (text.length() > 0) {
                        Clipboard cb = new Clipboard(table.getDisplay());
                        TextTransfer textTransfer = TextTransfer.getInstance();
                        cb.setContents(new Object[]{text}, new Transfer[]{textTransfer});
                    }
                }
            }
        };
        
        // Wraps the same runnable in a JFace Action so the workbench copy command runs the same
        // code as the Copy button.
        Action act = new Action() {
            public void run() {
                copyAction.run();
            }
        };
        // The standard edit-copy command id lets the copy key binding reach this action once it is
        // registered through the inherited registerGlobalAction.
        act.setActionDefinitionId("org.eclipse.ui.edit.copy");
        this.registerGlobalAction(act);
        
        setHelpAvailable(false);
        
        // Returns the padded content composite rather than the composite that the superclass
        // created.
        return content;
    }
    
    /**
     * Builds a two-column name/value table inside its own tab composite; the sortable flag decides
     * whether the headers sort rows when clicked.
     */
    private Table createContentTable(Composite parent, String[] content, boolean sortable) {
        parent.setLayout(new FillLayout());
        
        // create the actual table
        final Table table = new Table(parent, SWT.FULL_SELECTION | SWT.MULTI);
        TableColumn colName = new TableColumn(table, SWT.NONE);
        TableColumn colValue = new TableColumn(table, SWT.NONE);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // Rows are filled before addSorter runs, so the column widths packed there fit the real
        // text.
        this.appendToContentTable(table, content);
        if (sortable) {
            this.addSorter(table);
        }
        this.addSelectionController(table);
        return table;
    }
    
    /**
     * Enables the Copy button only while this table has at least one selected row. getButton can
     * return null before the button bar exists, which the null check covers.
     */
    private void addSelectionController(final Table table) {
        table.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button action = getButton(IDialogConstants.CLIENT_ID);
                if (action != null) {
                    action.setEnabled(table.getSelectionCount() > 0);
                }                
            }
        });
    }
    
    /**
     * Expects content as flat name/value pairs and reads content[i+1] for each even i, so the
     * length should be even. For example, {"a","1","b",null} gives two rows, (a, 1) and (b, ""),
     * because a null becomes an empty cell.
     */
    private void appendToContentTable(Table table, String[] content) {
        // Creating every row up front with setItemCount lets the loop address row i/2 directly.
        table.setItemCount(content.length / 2);
        for (int i = 0; i < content.length; i += 2) {
            TableItem line = table.getItem(i/2);
            line.setText(0, content[i] == null ? "" : content[i]);
            line.setText(1, content[i+1] == null ? "" : content[i+1]);
        }
        // Packs each column so it fits its widest cell after filling.
        for (TableColumn col : table.getColumns()) {
            col.pack();
        }
    }

    /**
     * Builds a single-column table with one row per string in content order; sorting is always
     * enabled.
     */
    private Table createContentList(Composite parent, String[] content) {
        parent.setLayout(new FillLayout());
        
        // create the actual table
        final Table table = new Table(parent, SWT.FULL_SELECTION | SWT.MULTI);
        TableColumn colDescr = new TableColumn(table, SWT.NONE);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        for (int i = 0; i < content.length; i++) {
            TableItem line = new TableItem(table, SWT.NONE);
            line.setText(0, content[i]);
        }
        colDescr.pack();
        this.addSorter(table);
        this.addSelectionController(table);
        return table;
    }

    /**
     * Clicking a header sorts by that column. The column's data slot remembers which direction to
     * use on its next click.
     */
    private void addSorter(final Table table) {
        for (TableColumn col : table.getColumns()) {
            col.pack();
            col.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    TableColumn column = ((TableColumn) e.widget);
                    // The first click finds no data and sorts ascending, then stores false, so the
                    // second click sorts descending and each later click switches again.
                    boolean direction = column.getData() == null ? true : (Boolean) column.getData();
                    column.setData(new Boolean(!direction));
                    // Finds the clicked column's index by identity; the index is always valid, so
                    // sortColumn's range check never fires from here.
                    for (int i = 0; i < table.getColumns().length; i++) {
                        if(table.getColumn(i) == e.widget) {
                            ProfilingSystemInfoDialog.this.sortColumn(table, i, direction);
                            return;
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Sorts rows by re-creating them, because SWT table items cannot be moved. A null table or a
     * table with no columns makes this a no-op.
     */
    private void sortColumn(Table table, int columnIndex, boolean direction) {
        if (table != null && table.getColumnCount() >= 1) {
            if (columnIndex >= 0 && columnIndex < table.getColumnCount()) {
                final int colIndex = columnIndex;
                
                // a comparator for the table items
                Comparator<TableItem> comparator = new  Comparator<TableItem>() {
                    public int compare(TableItem item1, TableItem item2) {
                        // The comparison ignores case and is negated when direction is false. For
                        // example, rows B, a, C sort ascending as a, B, C.
                        return item1.getText(colIndex).compareToIgnoreCase(item2.getText(colIndex)) * (direction ? 1 : -1);
                    }
                };

                // get the items and sort them
                TableItem[] tableItems = table.getItems();
                Arrays.sort(tableItems, comparator);

                // create a new table item for every table item
                for (int i = 0; i < tableItems.length; i++) {
                    TableItem item = new TableItem(table, SWT.NONE);
                    for (int j = 0; j < table.getColumnCount(); j++) {
                        // Only text and image are carried over per column, so a row's selection
                        // and any attached data are dropped by a sort.
                        item.setText(j, tableItems[i].getText(j));
                        item.setImage(j, tableItems[i].getImage(j));
                    }
                    tableItems[i].dispose();
                }
            } else {
                // Reached only when the index is outside the table's columns.
                throw new IllegalArgumentException("The specified column does not exits. ");
            }
        }
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
        // The Copy button starts disabled and is enabled by the selection listener once a row is
        // selected.
        createButton(parent, IDialogConstants.CLIENT_ID, I18n._ts(TextType.XBUT, "Copy to Clipboard"), true).setEnabled(false);
        createButton(parent, OK, IDialogConstants.OK_LABEL, true);
    }

    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.CLIENT_ID) {
            // Runs the shared copy routine under a busy cursor. JFace builds the dialog area
            // before the button bar, so copyAction is already set when a button can be pressed.
            BusyIndicator.showWhile(Display.getDefault(), this.copyAction);
        } else {
            super.buttonPressed(buttonId);
        }
    }

}
