package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.inspector.jvmmon.MonitoringController;
import com.sap.jvm.inspector.natives.InspectorNatives;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Panel for displaying VMS which can be monitored.
 * 
 */
public class VmListPanel extends JPanel implements ListSelectionListener {
    private static final long serialVersionUID = 1L;

    private static final int HORIZONTAL_INITIAL_SIZE = 150;
    private static final int VERTICAL_INITIAL_SIZE = 400;

    private int myProcessId;
    private Vector<VmListEventListener> listeners;
    private VmListTableModel tableModel;
    private JTable table;
    private TableSorter tableSorter;
    /**
     * The field starts as an empty list, and the model built in the constructor fills itself
     * before the passed list is assigned. Its first fill therefore finds no controllers, and rows
     * from the passed controllers appear on the next refresh.
     */
    private ArrayList<MonitoringController> connectionList = new ArrayList<MonitoringController>();

    public VmListPanel(ArrayList<MonitoringController> connectionList) {
        super(new GridLayout(1, 0));

        listeners = new Vector<VmListEventListener>();

        // Kept so that fillData can leave this GUI's own process out of the rows of a local
        // controller.
        myProcessId = InspectorNatives.getOwnProcessId();
        tableModel = new VmListTableModel();
        tableSorter = new TableSorter(tableModel);

        table = new JTable(tableSorter);

        tableSorter.setTableHeader(table.getTableHeader());

        table.setPreferredScrollableViewportSize(new Dimension(HORIZONTAL_INITIAL_SIZE, VERTICAL_INITIAL_SIZE));

        // sort table by host and instance number (ascending)
        tableSorter.setSortingStatus(0, 1);
        tableSorter.setSortingStatus(1, 1);

        for (int col = 0; col < tableModel.getColumnCount(); col++) {

            TableColumn column = table.getColumnModel().getColumn(col);

            column.setPreferredWidth(tableModel.getColumnSize(col));

            // Each column's default renderer, chosen by the model's column class, is wrapped by
            // the sorter.
            TableCellRenderer cellRenderer = tableSorter.createCellRenderer(table.getCellRenderer(0, col));

            column.setCellRenderer(cellRenderer);
        }

        JScrollPane tablePanel = new JScrollPane(table);

        // Listen for changes in the selection

        ListSelectionModel rowSM = table.getSelectionModel();
        // Selection changes come back to valueChanged, which forwards the chosen VM to the
        // registered listeners.
        rowSM.addListSelectionListener(this);

        // Add panel border
        Border emptyBorder = BorderFactory.createEmptyBorder();

        TitledBorder title = BorderFactory.createTitledBorder(emptyBorder, Resources.getText("VM List"));
        title.setTitlePosition(TitledBorder.ABOVE_TOP);

        tablePanel.setBorder(title);
        add(tablePanel);
        setBorder(new SoftSunkenBorder(true));

        this.connectionList = connectionList;
    }

    /**
     * Handles a change in VM selection and delegates event to listeners
     * @param e list selection event
     */
    public void valueChanged(ListSelectionEvent e) {

        // Ignore extra messages.
        if (e.getValueIsAdjusting()) {
            return;
        }

        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (lsm.isSelectionEmpty()) {
            // An empty selection notifies nobody, such as the one clearSelection leaves during a
            // refresh.
            return;
        }

        // find selected row
        int selectedRow = lsm.getMinSelectionIndex();
        // The selection is in view order, so it is mapped through the sorter before the model is
        // read. With several rows selected, only the lowest one is reported.
        int modelIndex = tableSorter.modelIndex(selectedRow);

        MonitoredVm rowData = tableModel.getRowData(modelIndex);

        // notify VmDescriptionListeners
        Iterator<VmListEventListener> it = listeners.iterator();
        while (it.hasNext()) {
            VmListEventListener listener = it.next();
            listener.notify(rowData);
        }
    }

    /**
     * Selects the row in the list
     * 
     * @param index index of selected row
     */
    public void setSelectedRow(int index) {
        // An index past the last row notifies every listener with null instead of selecting. On an
        // empty table, index 0 is already past the end, since 0 > -1.
        if (index > table.getRowCount() - 1) {
            Iterator<VmListEventListener> it = listeners.iterator();
            while (it.hasNext()) {
                VmListEventListener listener = it.next();
                listener.notify(null);
            }
            return;
        }

        ListSelectionModel listSelectionModel = table.getSelectionModel();
        listSelectionModel.setSelectionInterval(index, index);
    }

    /**
     * Refreshes the list cell data
     * 
     * @param vmDescription selected VM
     * @param force forces to fire dataChanged event
     */
    public synchronized void refreshData(MonitoredVm vmDescription, boolean force) {

        // check whether the tablemodel has to be updated
        if (!force) {
            // This throwaway model is filled from the current controllers. If it holds the same
            // host/PID pairs as the shown model, nothing changed and the table is left alone.
            VmListTableModel tmpModel = new VmListTableModel();

            if (tableModel.equals(tmpModel)) {
                return;
            }
        }

        // The selection is saved as VM objects before it is cleared, so it survives rows moving
        // after re-sorting.
        List<MonitoredVm> description = getSelectedRows();

        ListSelectionModel selectionModel = table.getSelectionModel();

        // clear selection
        selectionModel.clearSelection();

        // model update
        tableModel.fillData(); 

        // Fired after the new data is in place, so the sorter and table rebuild from it before any
        // indices are looked up.
        tableModel.fireTableDataChanged();

        int modelRowIndex = tableModel.getRowIndexForVmDescription(vmDescription);
        
        // If the VM shown in the detail panel is gone, row 0 is selected instead. On an empty
        // table this notifies null.
        int rowIndex = modelRowIndex == -1 ? 0 : getRowIndex(vmDescription);
        setSelectedRow(rowIndex);

        if (description == null) {
            return;
        }

        // readd old selections
        Iterator<MonitoredVm> it = description.iterator();
        while (it.hasNext()) {
            MonitoredVm vm = it.next();
            // The detail VM was already selected above. Other earlier selections are added back
            // only if they are still present.
            if (!vm.equals(vmDescription)) {
                rowIndex = getRowIndex(vm);
                if (rowIndex != -1) {
                    selectionModel.addSelectionInterval(rowIndex, rowIndex);
                }
            }
        }
    }

    /**
     * Returns the selected VMs in view order. With no selection both bounds are -1, so the loop
     * checks only index -1 and the list comes back empty.
     */
    public List<MonitoredVm> getSelectedRows() {
        List<MonitoredVm> retValue = new ArrayList<MonitoredVm>();

        ListSelectionModel listSelectionModel = table.getSelectionModel();
        int minIndex = listSelectionModel.getMinSelectionIndex();
        int maxIndex = listSelectionModel.getMaxSelectionIndex();

        for (int i = minIndex; i <= maxIndex; i++) {
            if (listSelectionModel.isSelectedIndex(i)) {

                // get real index in model if the table has been sorted
                int modelIndex = tableSorter.modelIndex(i);

                retValue.add(tableModel.getRowData(modelIndex));
            }
        }
        return retValue;
    }

    /**
     * Add a listener for element selection
     * 
     * @param listener list selection listener
     */
    public void addVmListEventListener(VmListEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Get index in table for passed element
     * method assumes that list was already sorted
     * 
     * @param vmDescription element for for the index should be found
     * @return index of element in sorted table
     */
    private int getRowIndex(MonitoredVm vmDescription) {

        // get number of entries
        int rowCount = tableSorter.getRowCount();

        // loop over entries
        for (int i = 0; i < rowCount; i++) {
            // resolve real index in table (list could be sorted)
            int modelIndex = tableSorter.modelIndex(i);
            
            // resolve real object for index
            MonitoredVm description = tableModel.getRowData(modelIndex);
            
            // check if we found the right element
            if (description.equals(vmDescription)) {

                // return index in table after resorting
                return i;
            }
        }

        // element could not be resolved
        return -1;
    }

    /**
     * Provides the data for the VM list table
     * 
     * 
     */
    class VmListTableModel extends AbstractTableModel {

        /**
         * names of all columns
         */
        private String[] columnNames = { Resources.getText("Hostname"), Resources.getText("Instance"),
                Resources.getText("VmID"), Resources.getText("PID"), Resources.getText("CPU[ms]"),
                Resources.getText("VmTag"), Resources.getText("Java Arguments"), Resources.getText("Working Directory") };

        /**
         * sizes of all columns
         */
        private int[] columnSizes = { 90, 90, 60, 50, 70, 100, 200, 200 };

        /**
         * Set by fillData in the constructor and afterwards only replaced as a whole, never edited
         * in place.
         */
        private Vector<MonitoredVm> vmListData; // vector of vmdescriptors

        public VmListTableModel() {
            fillData();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return vmListData.size();
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public int getColumnSize(int col) {
            return columnSizes[col];
        }

        public Object getValueAt(int row, int col) {
            MonitoredVm vm = vmListData.get(row);

            // A VM that has died since the last fill shows as an entirely empty row.
            if (!vm.isAlive()) {
                return null;
            }

            BoardWrapper board = vm.getBoard();
            int instanceNr = board.getInstanceNr();

			switch (col) {
            case 0:
                return vm.getHost();
            case 1:
                // An instance number of -1 blanks both the instance and the VmID columns.
                if (instanceNr == -1) {
                    return "";
                }
                return instanceNr;
            case 2:
                if (instanceNr == -1) {
                    return "";
                }
                return board.getClusterIndex();
            case 3:
                return board.getPid();
            case 4:
                // Divided by 1000 for the CPU[ms] column; for example, 2500000 is shown as 2500.
                return board.getCpuTime() / 1000L;
            case 5:
                return board.getVmTag();
            case 6:
                // A jar launch is shown as "-jar app.jar[main class: Main] arg1 arg2". Otherwise
                // the plain argument line is shown.
                String jarFileName = board.getJarFileName();
                if (jarFileName == null) {
                    return board.getJavaArgumentLine();
                }
                StringBuilder sb = new StringBuilder();
                sb.append("-jar ");
                sb.append(board.getJarFileName());
                sb.append("[main class: ");
                sb.append(board.getMainClass());
                sb.append("]");
                for (String arg: board.getJavaArguments()) {
			        sb.append(" ");
			        sb.append(arg);
			    }
                return sb.toString();
			case 7:
				return board.getWorkingDirectory();
            default:
                return null;
            }
        }

        /**
         * These classes must follow the column order of getValueAt and columnNames, since JTable
         * picks the default renderer for each column by its class.
         */
        public Class<?> getColumnClass(int c) {
            switch (c) {
            case 0:
            case 5:
            case 6:
                return String.class;

            case 1:
            case 2:
            case 3:
            case 4:
                return Integer.class;
				
			case 7:
				return String.class;
				
            default:
                return Integer.class;
            }
        }

        /**
         * Get row data (in model coordinates)
         * 
         * @param row (model coordinate)
         * @return row data
         */
        public MonitoredVm getRowData(int row) {

            if (vmListData == null) {
                return null;
            }

            return vmListData.get(row);
        }

        /**
         * Get index of passed VM description in table model coordinates
         * 
         * @param vmDescription VM to look up
         * @return row in model coordinates corresponding to passed VM 
         */
        public int getRowIndexForVmDescription(MonitoredVm vmDescription) {
            // Returns a model-coordinate index, or -1 for a null VM or one that is not in the
            // list.
            if (vmListData == null || vmDescription == null) {
                return -1;
            }

            int rowIndex = -1;

            for (MonitoredVm vm : vmListData) {
                rowIndex++;
                if (vm.equals(vmDescription)) {
                    return rowIndex;
                }
            }

            return -1;
        }

        /**
         * Help class for VM identification
         *
         */
        class VmId {
        	public String hostname;
        	public int pid;
        	
        	/**
        	 * Rows are identified by host name and PID only, so two entries with the same pair
        	 * count as one VM.
        	 */
        	public VmId(MonitoredVm vm) {
        		hostname = vm.getHost();
        		pid = vm.getBoard().getPid();
        	}
        	
        	@Override
        	public int hashCode() {
        		// Hashing on the PID alone keeps hashCode consistent with equals, since equal ids
        		// always share a PID.
        		return pid;
        	}
        	
        	@Override
        	public boolean equals(Object obj) {
        		if (obj != null && obj.getClass().equals(this.getClass())) {
        			VmId tmp = (VmId) obj;
        			return (tmp.hostname.equals(hostname) && 
        					tmp.pid == pid);
        		}
        		
        		return false;
        	}
        }
        
        /**
         * Updates the table data from all monitoring controllers
         */
		public synchronized void fillData() {

            // The new list is built in three steps. First, earlier VMs that are still alive are
            // kept in their order. Next, VMs a controller reports that are not yet listed by host
            // and PID are appended. Finally, any VM that died in the meantime is dropped.
            Vector<MonitoredVm> newVmListData = new Vector<MonitoredVm>();
        	HashSet<VmId> vmIdSet = new HashSet<VmId>();
            if (vmListData != null) {
            	for (MonitoredVm vm: vmListData) {
            		// update alive VMs, only
            		if (vm.isAlive()) {
	            		newVmListData.add(vm); 
	            		vmIdSet.add(new VmId(vm));
            		}
            	}
            } 
            
        	// add new VMs if necessary
            for (MonitoringController connection : connectionList) {
            	for (MonitoredVm vm: connection.getAllMonitoredVms(true)) {
            		VmId vmId = new VmId(vm);
            		if (!vmIdSet.contains(vmId)) {
            			// local JVMMon GUI will be ignored on that monitoring
            			// controller
                		if (!connection.isLocal() ||
                		    vm.getBoard().getPid() != myProcessId) {
		            		newVmListData.add(vm); 
                		    vmIdSet.add(vmId);
                		}
            		}
                }
            }
            
            // remove not alive VMs
            for (MonitoredVm vm: new Vector<MonitoredVm>(newVmListData)) {
            	// Iterating over a copy allows entries to be removed from newVmListData inside the
            	// loop.
            	if (!vm.isAlive()) {
            		newVmListData.remove(vm);
        			vmIdSet.remove(new VmId(vm));
            	}
            }
            
            // The model's list is swapped in with one assignment, only once it is fully built.
            vmListData = newVmListData;
       }

        /**
         * Returns null while vmListData is still null.
         */
        private Collection<VmId> getVMIds() {
        	Collection<VmId> result = null;
        	if (vmListData != null) {
        		result = new HashSet<VmId>();
        		for (MonitoredVm vmDesc: vmListData) {
        			result.add(new VmId(vmDesc));
        		}
        	}
        	
        	return result;
		}

        /**
         * Compares the passed object with this one
         */
        @Override
        public boolean equals(Object obj) {
        	if (obj != null && obj.getClass().equals(this.getClass())) {
        		VmListTableModel objTableModel = (VmListTableModel) obj;
        		
        		// Two models are equal when they hold the same number of rows and this one
        		// contains every host/PID pair of the other. Since fillData never lists a pair
        		// twice, this means the same set of VMs.
        		if (objTableModel.getRowCount() == this.getRowCount()) {
        			// check if all VMs are included in this list, also
        			return getVMIds().containsAll(objTableModel.getVMIds());
        		}
        		
        	}
        	
        	return false;
        }
        
        @Override
        public int hashCode() {
        	// Uses the same row count and id set as equals, so equal models hash alike.
        	return getRowCount() ^ getVMIds().hashCode();
        }
	}
}
