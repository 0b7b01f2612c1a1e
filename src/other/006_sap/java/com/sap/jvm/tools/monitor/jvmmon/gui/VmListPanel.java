package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmInfo;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.tools.monitor.jvmmon.HostConnection;
import com.sap.jvm.tools.monitor.jvmmon.Resources;
import com.sap.jvm.tools.monitor.jvmmon.VmDescription;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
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
 * The VM list panel, which contains the vm list table. Each list item consists of a VM object, it's
 * internals and the hostname where the VM is running.
 *
 */
public class VmListPanel extends JPanel implements ListSelectionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Preferred size of the table's scrollable viewport, in pixels (width, height).
	 */
	private static final int HORIZONTAL_INITIAL_SIZE = 150;
    private static final int VERTICAL_INITIAL_SIZE = 400;
    /**
     * Process ID of the JVM running this panel; fillData hides it from local connections.
     */
    private int myProcessId;
	private Vector<VmListEventListener> listeners;
	private VmListTableModel tableModel;
	private JTable table;
	private TableSorter tableSorter;
	// the host connections whose VMs are displayed in the VM list
	private ArrayList<HostConnection> connectionList = new ArrayList<HostConnection>();

	/**
	 * Creates a new vm list panel which displays the VMs of the given host connections.
	 *
	 * @param connectionList the connections to display the VMs for
	 */
	public VmListPanel(ArrayList<HostConnection> connectionList) {
		super(new GridLayout(1, 0));
		listeners = new Vector<VmListEventListener>();

		// process ID of the JVM Monitor VM ...
        myProcessId = VmInfo.getStateInfo().getPid();

		// create table model for this panel
        tableModel = new VmListTableModel();

        // add the sorter
		tableSorter = new TableSorter(tableModel);

		// create the table
	    table = new JTable(tableSorter);
	    tableSorter.setTableHeader(table.getTableHeader());
	    table.setPreferredScrollableViewportSize(new Dimension(HORIZONTAL_INITIAL_SIZE, VERTICAL_INITIAL_SIZE));

	    // sort by host name and instance
	    tableSorter.setSortingStatus(0, 1);
	    tableSorter.setSortingStatus(1, 1);

	    for (int col = 0; col < tableModel.getColumnCount(); col++) {
	    	TableColumn column = table.getColumnModel().getColumn(col);
	    	column.setPreferredWidth(tableModel.getColumnSize(col));

	    	// create a cell renderer for the table sorter
			TableCellRenderer cellRenderer = tableSorter.createCellRenderer(table.getCellRenderer(0, col));
			column.setCellRenderer(cellRenderer);
	    }

	    //Add the scroll pane to this panel.
	    JScrollPane tablePanel = new JScrollPane(table);

	    // register for list selection events
	    ListSelectionModel rowSM = table.getSelectionModel();
	    rowSM.addListSelectionListener(this);

	    // add a title for the panel
	    Border emptyBorder = BorderFactory.createEmptyBorder();
	    TitledBorder title = BorderFactory.createTitledBorder(emptyBorder, Resources.getText("VM List"));
	    title.setTitlePosition(TitledBorder.ABOVE_TOP);
	    tablePanel.setBorder(title);

	    add(tablePanel);
	    setBorder(new SoftSunkenBorder(true));

		// Assigned only after the table model was built. The model's first fillData therefore
		// iterated the empty list from the field initializer, so the table starts with no rows
		// until refreshData fills it.
		this.connectionList = connectionList;
	}

	/**
	 * Callback for a selection in the VM list table.
	 *
	 * @param e the call back data item
	 */
    public void valueChanged(ListSelectionEvent e) {
    	// Ignore intermediate events while a drag selection is still changing, so listeners are
    	// notified once per settled selection.
    	if (e.getValueIsAdjusting()) {
    		return;
    	}

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        // Empty selections, such as the one refreshData creates with clearSelection, notify
        // nobody.
        if (lsm.isSelectionEmpty()) {
        	return;
        }

        // retrieve the row position in the table model
        int selectedRow = lsm.getMinSelectionIndex();
        // View rows are reordered by the sorter, so the view index must be mapped before reading
        // the model. With several rows selected, only the lowest view row is reported.
        int modelIndex = tableSorter.modelIndex(selectedRow);

        VmDescription rowData = tableModel.getRowData(modelIndex);

        // notify all listeners (should be only one)
    	Iterator<VmListEventListener> it = listeners.iterator();
        while (it.hasNext()) {
        	VmListEventListener listener = it.next();
        	listener.notify(rowData);
        }
	}

    /**
     * Selects the given row in the VM list.
     *
     * @param index selected row index
     */
	public void setSelectedRow(int index) {
    	// An index past the last row reports null instead of selecting. For an empty table,
    	// getRowCount() - 1 is -1, so index 0 takes this path and clears the listeners.
    	if (index > table.getRowCount() - 1) {
    		// notify all listeners
    		Iterator<VmListEventListener> it = listeners.iterator();
    		while (it.hasNext()) {
    			VmListEventListener listener = it.next();
    			listener.notify(null);
    		}

    		return;
    	}

    	ListSelectionModel listSelectionModel = table.getSelectionModel();
   		// Fires valueChanged, which notifies the listeners with this row's description.
   		listSelectionModel.setSelectionInterval(index, index);
	}

	/**
	 * Refreshes all data is force is true or only if new VMs are found.
	 *
	 * @param vmDescription vm description that should be selected
	 * @param force refresh the VM list unconditionally
	 */
	public synchronized void refreshData(VmDescription vmDescription, boolean force) {
		// only refresh list if it's force or a new VM has been found
		if (!force && tableModel.equals(new VmListTableModel())) {
    		// A fresh model lists only the VMs currently reachable through the connections. If its
    		// row count and host/pid set match this model's, nothing was added or removed, so rows
    		// and selection stay as they are.
    		return;
    	}

    	// remember all selected rows (use VmDescription class as data wrapper)
    	List<VmDescription> descriptions = getSelectedRows();

		ListSelectionModel selectionModel = table.getSelectionModel();
        // we don't want events at the beginning ...
        selectionModel.clearSelection();
    	tableModel.fillData();
    	// Listeners must learn of the new rows before any view row index is looked up below.
    	tableModel.fireTableDataChanged();

		// select the item specified through the vm description
    	int modelRowIndex = tableModel.getRowIndexForVmDescription(vmDescription);
    	int rowIndex = 0;
    	if (modelRowIndex == -1) {
    		// vm description could not be found, select first item in list
        	rowIndex = 0;
    	} else {
    		// translate the vm description into sorted row index
    		rowIndex = getRowIndex(vmDescription);
    	}
		// If the table is empty this passes 0 past the last row, and listeners receive null.
		setSelectedRow(rowIndex);

    	if (descriptions == null) {
        	return;
    	}

    	Iterator<VmDescription> it = descriptions.iterator();
    	while (it.hasNext()) {
    		VmDescription currentVmDescription = it.next();
    		String currentHostname = currentVmDescription.getConnection().getHostname();
    		int currentPid = currentVmDescription.getPid();

        	// do not select the vm description that has been already selected
			if (vmDescription != null && currentPid == vmDescription.getPid() &&
					currentHostname.equals(vmDescription.getConnection().getHostname())) {
				continue;
			}

			// translate the vm description into sorted row index
			rowIndex = getRowIndex(currentVmDescription);
			if (rowIndex != -1) {
				// Each added interval fires valueChanged, which reports the lowest selected row to
				// the listeners.
				selectionModel.addSelectionInterval(rowIndex, rowIndex);
			}
    	}
	}

	/**
	 * Returns a list containing the data items of all selected table rows.
	 *
	 * @return a list containing all selected table rows
	 */
	public List<VmDescription> getSelectedRows() {
		List<VmDescription> retValue = new ArrayList<VmDescription>();

		ListSelectionModel listSelectionModel = table.getSelectionModel();
		int minIndex = listSelectionModel.getMinSelectionIndex();
		int maxIndex = listSelectionModel.getMaxSelectionIndex();
		// With nothing selected, min and max are both -1, so the loop tests only index -1 and
		// returns an empty list.
		for (int i = minIndex; i <= maxIndex; i++) {
			if (listSelectionModel.isSelectedIndex(i)) {
				// retrieve the row position in the table model
		        int modelIndex = tableSorter.modelIndex(i);
		        VmDescription rowData = tableModel.getRowData(modelIndex);
				retValue.add(rowData);
			}
		}
		return retValue;
	}

	/**
	 * Adds a listener for VM list events.
	 *
	 * @param listener VM list event listener
	 */
	public void addVmListEventListener(VmListEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Returns the index position of the given VM description. This index is the absolute
	 * position within the sorted table model.
	 *
	 * @param vmDescription the vm description
	 *
	 * @return the index position of the given VM description
	 */
	private int getRowIndex(VmDescription vmDescription) {
		// retrieve the row position in the table model
        int rowCount = tableSorter.getRowCount();
        int rowIndex = -1;

        // Linear scan over view rows; returns the view index of the first pid/hostname match, or
        // -1.
        for (int i = 0; i < rowCount; i++) {
        	int modelIndex = tableSorter.modelIndex(i);
	        VmDescription description = tableModel.getRowData(modelIndex);
	        // look for pids that match and hostnames are also identical
	        if (description.getPid() == vmDescription.getPid() &&
	        		description.getConnection().getHostname().equals(vmDescription.getConnection().getHostname())) {
	        	rowIndex = i;
	        	break;
	        }
        }

        return rowIndex;
	}

	/**
	 * Internal table model for the VM list table.
	 */
	class VmListTableModel extends AbstractTableModel {
		// column titles
		private String[] columnNames = {
                Resources.getText("Hostname"),
                Resources.getText("Instance"),
                Resources.getText("VmID"),
                Resources.getText("PID"),
                Resources.getText("CPU[ms]"),
                Resources.getText("VmTag"),
                Resources.getText("Java Arguments"),
                Resources.getText("Working Directory")};
		/**
		 * One preferred width per entry in columnNames. The constructor indexes both arrays by
		 * column, so they must keep the same length and order as getColumnClass.
		 */
		private int[] columnSizes = { 90, 90, 60, 50, 70, 100, 200, 200};
		private Vector<VmDescription> vmListData; // keep a description for each table row

		/**
		 * Creates a new VmListTableModel.
		 *
		 */
		public VmListTableModel() {
			super();
			fillData();
		}

		/**
		 * Returns the number of columns in the table.
		 *
		 * @return the number of columns in the table.
		 */
		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 * Returns the number of rows in the table.
		 *
		 * @return the number of rows in the table
		 */
		public int getRowCount() {
			return vmListData.size();
		}

		/**
		 * Returns the column name for the given column number.
		 *
		 * @param col the column position
		 *
		 * @return the column name
		 */
		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		/**
		 * Returns the column size for the given column number.
		 *
		 * @param col the column position
		 *
		 * @return the column size
		 */
		public int getColumnSize(int col) {
			return columnSizes[col];
		}

		/**
		 * Returns the value for the cell at row and col.
		 *
		 * @param row the row whose value to be queried
		 * @param col the column whose value to be queried
		 *
		 * @return the cell value
		 */
		public Object getValueAt(int row, int col) {
			VmDescription rowData = vmListData.get(row);

			// TODO: remove VmDescription if VM is not valid!!!

			// we return null if the vm is not valid
			if (rowData.isVmIsValid() == false) {
				return null;
			}
			if (rowData.getConnection().isValid() == false) {
				return null;
			}

			boolean vmIsValid = true;

			switch (col) {
			case 0:
				return rowData.getConnection().getHostname();
			case 1:
				// instance number
				if (rowData.getInstanceNumber() == -1) {
					return "";
				}
				return rowData.getInstanceNumber();
			case 2:
				// VM id (VM index starting with 0)
				if (rowData.getInstanceNumber() == -1) {
					return "";
				}
				return rowData.getVm().getVmIndex();
			case 3:
				return rowData.getPid();
			case 4:
				try {
					// Integer division truncates: 2500999 becomes 2500.
					return rowData.getVm().getTimeInfo().getCpuTime() / 1000L;
				} catch (InvalidVmException e) {
					// Leaves the switch to the invalidation block below; only this case sets the
					// flag.
					vmIsValid = false;
					break;
				}
			case 5:
				return rowData.getStartInfo().getVmTag();
			case 6:
				VmStartInfo startInfo = rowData.getStartInfo();
				if (startInfo.getJarFilename() == null) {
					return startInfo.getJavaArguments();
				}
				// Jar launches render as "-jar app.jar[main class: Main] -x", with no space before
				// the bracket.
				StringBuilder sb = new StringBuilder();
				sb.append("-jar ");
				sb.append(startInfo.getJarFilename());
				sb.append("[main class: ");
				sb.append(startInfo.getMainClass());
				sb.append("]");
				for (String arg : startInfo.getJavaArgumentsAsArray()) {
					sb.append(" ");
					sb.append(arg);
				}

				return sb.toString();
			case 7:
				return rowData.getStartInfo().getWorkingDirectory();
			default:
				break;
			}

			if (vmIsValid == false) {
				// check if the connection is still valid
				rowData.getConnection().checkConnection();
				rowData.setVmIsValid(false);
				VmListPanel.this.tableModel.fireTableStructureChanged();
			}

			return null;
		}
		/**
		 * Returns the column class for the given column.
		 *
		 * @param c the column to be queried
		 *
		 * @return the column class
		 */
		@Override
	    public Class<?> getColumnClass(int c) {
	    	switch (c) {
	    	case 0: return String.class;
	    	case 1: return Integer.class;
	    	case 2: return Integer.class;
	    	case 3: return Integer.class;
	    	case 4: return Integer.class;
	    	case 5: return String.class;
	    	case 6: return String.class;
	    	case 7: return String.class;
	    	default: return Integer.class;
	    	}
	    }

	    /**
		 * Gets a row data.
		 *
		 * @param row the row to be queried
		 *
		 * @return the row data
		 */
	    public VmDescription getRowData(int row) {
	    	// Null only before the first fillData; out-of-range rows throw from Vector.get.
	    	if (vmListData == null) {
	    		return null;
	    	}

	    	return vmListData.get(row);
	    }

	    /**
		 * Returns the index position of the given VM description. This index is the absolute
		 * position within this TableModel and is not sort (or filter) dependent.
		 *
		 * @param vmDescription the vm description
		 *
		 * @return the index position of the given VM description
		 */
	    public int getRowIndexForVmDescription(VmDescription vmDescription) {
	    	// Returns a model index, independent of sorting; -1 for null input or no pid/hostname
	    	// match.
	    	if (vmListData == null || vmDescription == null) {
	    		return -1;
	    	}

	    	// look for the description
	    	Iterator<VmDescription> it = vmListData.iterator();
	    	int rowIndex = -1;
	    	while (it.hasNext()) {
	    		rowIndex++;
	    		VmDescription currentVmDescription = it.next();
	    		// look for pids that match and hostnames are also identical
	    		if (currentVmDescription.getPid() == vmDescription.getPid() &&
						currentVmDescription.getConnection().getHostname().equals(vmDescription.getConnection().getHostname())) {
				    return rowIndex;
				}
	    	}

	    	return -1;
	    }

	    /**
	     * The VmId is used as a data aggregator for a VM's hostname and PID.
	     *
	     */
	    class VmId {
	    	public String hostname;
	    	public int pid;

	    	public VmId(String hostname, int pid) {
	    		this.hostname = hostname;
	    		this.pid = pid;
	    	}

	    	@Override
	    	public int hashCode() {
			    // Equal ids always share a pid, so hashing on pid alone stays consistent with
			    // equals. The same pid on two hosts shares a bucket but still compares unequal.
			    return pid;
			}

	    	@Override
	    	public boolean equals(Object obj) {
			    // Exact class match: subclass instances never compare equal.
			    if (obj == null || obj.getClass().equals(getClass()) == false) {
			    	return false;
			    }

			    VmId tmp = (VmId)obj;

			    return tmp.hostname.equals(hostname) && tmp.pid == pid;
			}
	    }

	    /**
	     * An internal dummy VmInternal.
	     *
	     */
	    class VmInternal_EMPTY implements VmInternals {
	    	/**
	    	 * Lets every VmDescription receive non-null internals when the connection has none for
	    	 * a pid; the properties are always empty.
	    	 */
	    	private Properties props = new Properties();

			public Properties getVirtualizationInfo() {
				return this.props;
			}
	    }

	    /**
	     * Updates the table model for the vm list table.
	     */
	    public synchronized void fillData() {
	    	// set of vm description entries
	    	Vector<VmDescription> newVmListData = new Vector<VmDescription> ();
	    	// Host/pid keys already placed in newVmListData. A VM reachable through several
	    	// clusters, or kept from the previous list, is added only once.
	    	HashSet<VmId> vmIdSet = new HashSet<VmId> ();

	    	// update all entries in the vm description list
	    	if (vmListData != null) {
	    		// verify if the VMs are still valid
	    		Iterator<VmDescription> it = vmListData.iterator();
	    		while (it.hasNext()) {
	    			VmDescription currentDescription = it.next();
	    			// Existing descriptions are kept first, in their old order, and only if their
	    			// Vm is still valid and the connection still knows the pid.
	    			if (currentDescription.getVm().isValid() == false) {
	    				continue;
	    			}

	    			// check if current vm description is still a valid java process
	    			// this maybe outdated because VM was terminated
	    			if (currentDescription.getConnection().getVm(currentDescription.getPid()) == null) {
	    				continue;
	    			}

	    			// valid VM, add it to the list
	    			newVmListData.add(currentDescription);
	    			vmIdSet.add(new VmId(currentDescription.getConnection().getHostname(), currentDescription.getPid()));
	    		}
	    	}

	        // New VMs come only from attachable clusters; a fresh model, with vmListData null, is
	        // built from these alone.
	        for (HostConnection connection : connectionList) {
	            ClusterInfo[] clusters = connection.getClusterInfo();

	            String hostname = connection.getHostname();
	            for (int i = 0; i < clusters.length; i++) {
	                if (clusters[i].isAttachable() == false) {
	                    continue;
	                }
	                if (clusters[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
	                    int pid = ((ProcessClusterInfo) clusters[i]).getProcessId();

	                	Vm vm = connection.getVm(pid);
	                	if (vm == null) {
	                		// process cluster is not a java process
	                		continue;
	                	}

	                	VmInternals vmInternals = connection.getVmInternalsByProcessId(pid);
		                VmId vmId = new VmId(hostname, pid);
		                if (vmIdSet.contains(vmId) == false) {
		                	// Don't show the JVM Monitor VM ... except it is a remote VM
		                	if (connection.isRemoteConnection() == false && pid == myProcessId) {
		                		continue;
		                	}

	                    	VmDescription description = new VmDescription(connection, vm, vmInternals != null ? vmInternals : new VmInternal_EMPTY(), pid, -1, true);
	                        newVmListData.add(description);
	                        vmIdSet.add(vmId);
	                	}
	                } else if (clusters[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
	                	InstanceClusterInfo ici = (InstanceClusterInfo) clusters[i];

	                	/*
	                	 * add all VM of this instance to displayed set
	                	 */
	                	if (ici.isAttachable()) {
	                		Vm[] vms = connection.getVms(ici.getInstanceId());

	                		for (Vm vm : vms) {
	                			int pid = 0;
	                			try {
	                				// Reading the pid throws for a VM that has already terminated;
	                				// such VMs are skipped.
	                				pid = vm.getStateInfo().getPid();
								} catch (InvalidVmException ex) {
									// VM was terminated etc and is invalid
									continue;
								}

								VmId vmId = new VmId(hostname, pid);
				                if (vmIdSet.contains(vmId) == false) {
				                	VmInternals vmInternals = connection.getVmInternalsByProcessId(pid);
			                    	VmDescription description = new VmDescription(
			                    			connection,
			                    			vm,
			                    			vmInternals != null ? vmInternals : new VmInternal_EMPTY(),
			                    			pid,
			                    			ici.getInstanceId(),
			                    			true);
			                        newVmListData.add(description);
			                        vmIdSet.add(vmId);
			                	}
	                		}
	                	}
	                }
	            }
	        }

	        // Assigned once fully built, so the model never holds a partly filled list.
	        this.vmListData = newVmListData;
	    }

	    /**
	     * Returns a collection of all host/pid entries of this VmListTableModel.
	     *
	     * @return a collection of all host/pid entries of this VmListTableModel, or null if it has no data.
	     */
	    private Collection<VmId> getVMIds() {
	    	// Null only when no data has been filled yet.
	    	Collection<VmId> result = null;
	    	if (vmListData != null) {
	    		result = new HashSet<VmId>();
	    		for (VmDescription vmDesc : vmListData) {
	    			result.add(new VmId(vmDesc.getConnection().getHostname(), vmDesc.getPid()));
	    		}
	    	}
	    	return result;
	    }

		/**
	     * Two VmListTableModel are equal if their host/pid entries equal and their
	     * row count is equal.
	     */
	    @Override
	    public boolean equals(Object obj) {
	    	// obj MUST be of type VmListTableModel
	    	if (obj == null || obj.getClass().equals(getClass()) == false) {
	    		return false;
	    	}

	    	VmListTableModel objTableModel = (VmListTableModel) obj;
	    	// fillData never lists a host/pid twice, so with equal row counts, one-way containment
	    	// means both models list the same set. For example, 3 rows each, and all 3 ids of the
	    	// other model present, means identical sets.
	    	if (objTableModel.getRowCount() == getRowCount()) {
	    		return getVMIds().containsAll(objTableModel.getVMIds());
	    	}

	    	return false;
	    }

	    @Override
	    public int hashCode() {
	    	// Equal models have equal row counts and id sets, so their hashes match.
	    	return getRowCount() ^ getVMIds().hashCode();
	    }
	}
}
