/*
 * Shows one configuration's snapshot controllers in a four-column table of name, type, start time
 * and end time, with each row keeping its controller as item data. refreshTable rebuilds every row
 * from a given list. A default selection (for example a double-click) opens a status view for that
 * row's controller through the configuration's view manager. A context menu passes all rows to
 * ProfilingSnapshotsDataExporter, either for a text file or for a text editor. Columns start at
 * their header widths and are packed to their content once, on the first refresh that yields rows.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.ui.util.AccHelper;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManagerFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A table to display a list of <code>SnapshotController</code>s
 * A default selection will open a <code>ProfilingSnapshotStatusEditor</code>.
 * For the selected <code>SnapshotController</code>.
 */
public class ProfilingSnapshotsACCTable {
    private Table table;
    private Composite mainPanel;
    /**
     * Stays true until a refresh produces at least one row; only then are the columns packed, so
     * later refreshes keep whatever widths the columns have by then.
     */
    private boolean initColumns = true;
    private Configuration config;
    
    public ProfilingSnapshotsACCTable(Composite parent, Configuration config, final String accText) {
        this.config = config;
        mainPanel = new Composite(parent, SWT.NONE);
        FillLayout layout = new FillLayout();
        layout.marginWidth = 2;
        layout.marginHeight = 2;
        mainPanel.setLayout(layout);
        mainPanel.setBackground(parent.getBackground());
        
        // acc
        AccHelper.setAccFocusComposite(mainPanel, new AccHelper.TextProvider() {
            public String getText() {
                return accText;
            }
        });
        
        // SWT.SINGLE limits the selection to one item, which is why the default-selection handler
        // reads only index 0.
        table = new Table(mainPanel, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        createHeaders();
        createContextActions();
        table.addSelectionListener(new SelectionAdapter(){
            // default selection will create / open a status view editor for the selected snapshot
            public void widgetDefaultSelected(SelectionEvent e) {
                // The count check skips default-selection events that arrive with nothing
                // selected; the cast holds because addLine stores a controller on every item.
                if(table.getSelectionCount() > 0){
                    ViewManagerFactory.get().getViewManager(config).showSnapshotStatusView(
                            (SnapshotController<?,?>)table.getSelection()[0].getData(), true);
                }
            }
        });
    }
    
    public void refreshTable(List<SnapshotController<?,?>> snapshots){
        // Rows are rebuilt from scratch rather than compared, so any current selection is cleared
        // on each refresh.
        table.removeAll();
        for(SnapshotController<?,?> snp : snapshots){
            addLine(snp);
        }
        
        // Example: a first call with an empty list leaves initColumns true and the header widths
        // unchanged; a following call with three snapshots packs each column to its widest header
        // or cell text, and no later call packs again.
        if(initColumns && table.getItemCount() > 0){
            for (TableColumn col : table.getColumns())
                col.pack();
            
            initColumns = false;
        }
    }
    
    private void createHeaders(){
        // The GC measures each title in the table's font so a column starts exactly as wide as its
        // header; it is disposed at the end because it holds a native resource.
        GC gc = new GC(table);
        TableColumn col = new TableColumn(table, SWT.NONE);
        col.setText(I18n._ts(I18n.TextType.XCOL, "Name"));
        col.setWidth(gc.textExtent(col.getText()).x);
        
        col = new TableColumn(table, SWT.NONE);
        col.setText(I18n._ts(I18n.TextType.XCOL, "Type"));
        col.setWidth(gc.textExtent(col.getText()).x);
        
        col = new TableColumn(table, SWT.NONE);
        col.setText(I18n._ts(I18n.TextType.XCOL, "From"));
        col.setWidth(gc.textExtent(col.getText()).x);
        
        col = new TableColumn(table, SWT.NONE);
        col.setText(I18n._ts(I18n.TextType.XCOL, "To"));
        col.setWidth(gc.textExtent(col.getText()).x);
        
        gc.dispose();
    }
    
    public Composite getMainPanel(){
        return mainPanel;
    }
    
    private void addLine(SnapshotController<?,?> snpController){
        TableItem item = new TableItem(table, SWT.NONE);
        Snapshot snp = snpController.getSnapshot();
        item.setData(snpController);
        // Text indexes 0 to 3 follow the order in which createHeaders adds the columns.
        item.setText(0, snp.getName());
        item.setText(1, snp.getType().getDescription());
        // The time zone is read from the session each time a row is added, so a refresh after a
        // time-zone change shows the timestamps in the new zone.
        item.setText(2, DataFormatter.getTimeStamp(snp.getStartCollectionTimeStamp(), config.getProfilingSession().getTimeZone()));
        item.setText(3, DataFormatter.getTimeStamp(snp.getEndCollectionTimeStamp(), config.getProfilingSession().getTimeZone()));
    }
    
    private void createContextActions(){
        MenuManager mgr = new MenuManager();
        table.setMenu(mgr.createContextMenu(table));
        mgr.add(new Action(I18n._ts(I18n.TextType.XMIT, "Export to Text File")){
            @Override
            public void run() {
                // Export uses every row in display order, not only the selection; with an empty
                // table the action does nothing.
                if (table.getItemCount() > 0){
                    List<SnapshotController<?,?>> list = new ArrayList<SnapshotController<?,?>>();
                    for (TableItem item: table.getItems()){
                        list.add((SnapshotController<?,?>)item.getData());
                    }
                    ProfilingSnapshotsDataExporter.export(list);
                }
            }
        });
        
        mgr.add(new Separator());

        mgr.add(new Action(I18n._ts(I18n.TextType.XMIT, "Show In Text Editor")){
            @Override
            public void run() {
                if (table.getItemCount() > 0){
                    List<SnapshotController<?,?>> list = new ArrayList<SnapshotController<?,?>>();
                    for (TableItem item: table.getItems()){
                        list.add((SnapshotController<?,?>)item.getData());
                    }
                    ProfilingSnapshotsDataExporter.exportInEditor(config, list);
                }
            }
        });
        
        mgr.update();
    }
    
    public boolean isDisposed(){
        return table.isDisposed();
    }
}
