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
import com.sap.jvm.tools.monitor.jvmmon2.gui.SoftSunkenBorder;
import com.sap.jvm.tools.monitor.jvmmon2.gui.TableSorter;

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
 * This class represents a panel with table containing all observable <code>VM</code>s.
 * 
 */
public class VmListPanel extends JPanel implements ListSelectionListener {

    /**
     * The version number used for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Horizontal initial size.
     */
    private static final int HORIZONTAL_INITIAL_SIZE = 150;

    /**
     * Vertical initial size.
     */
    private static final int VERTICAL_INITIAL_SIZE = 400;

    /**
     * Process ID of the <code>VM</code> where the monitoring client is running.
     */
    private int myProcessId;

    /**
     * Contains registered listeners, which want to be informed about user interaction with the table.
     */
    private Vector< VmListEventListener > listeners;

    /**
     * Data model.
     */
    private VmListTableModel tableModel;

    /**
     * Table.
     */
    private JTable table;
    
    /**
     * Table sorter.
     */
    private TableSorter tableSorter;

    /**
     * List of host connections.
     */
    private ArrayList< HostConnection > connectionList = new ArrayList< HostConnection >();
    
    /**
     * Constructs new panel with views of a <code>VM</code>s.
     * 
     * @param connectionList connections to the hosts being monitored.
     */
    public VmListPanel( final ArrayList< HostConnection > connectionList ) {
        // One row with as many columns as components, so the single scroll pane added below fills
        // the panel.
        super( new GridLayout( 1, 0 ) );

        listeners = new Vector< VmListEventListener >();

        // Pid of this monitoring process. fillData leaves out a local process with this pid.
        myProcessId = VmInfo.getStateInfo().getPid();

        // fillData runs here while connectionList is still the empty initial list, because the
        // constructor parameter is only stored at the end. So the model starts with no rows until
        // refreshData fills it.
        tableModel = new VmListTableModel( true );
        tableSorter = new TableSorter( tableModel );
        table = new JTable( tableSorter );
        tableSorter.setTableHeader( table.getTableHeader() );
        table.setPreferredScrollableViewportSize( new Dimension( HORIZONTAL_INITIAL_SIZE, VERTICAL_INITIAL_SIZE ) );
        
        // Sort by first two columns
        tableSorter.setSortingStatus( 0, 1 );
        tableSorter.setSortingStatus( 1, 1 );

        for ( int col = 0; col < tableModel.getColumnCount(); col++ ) {
            TableColumn column = table.getColumnModel().getColumn( col );
            column.setPreferredWidth( tableModel.getColumnSize( col ) );
            TableCellRenderer cellRenderer
                = tableSorter.createCellRenderer( table.getCellRenderer( 0, col ) );
            column.setCellRenderer( cellRenderer );
        }

        JScrollPane tablePanel = new JScrollPane( table );

        /*
         * "Hook up" the selection model and receive notifications about changes
         * of the selected VM.
         */
        ListSelectionModel rowSM = table.getSelectionModel();
        rowSM.addListSelectionListener( this );

        Border emptyBorder = BorderFactory.createEmptyBorder();
        TitledBorder title
            = BorderFactory.createTitledBorder( emptyBorder, Resources.getText( "VM List" ) );
        title.setTitlePosition( TitledBorder.ABOVE_TOP );
        tablePanel.setBorder( title );

        add( tablePanel );

        setBorder( new SoftSunkenBorder( true ) );

        // The list is kept by reference. Every later fillData iterates whatever it contains at
        // that time.
        this.connectionList = connectionList;
    }

    /**
     * Notifies the <code>VmListPanel</code> that the selected VM has been changed.
     * 
     * @param e event.
     */
    public void valueChanged( final ListSelectionEvent e ) {

        // Intermediate events during a drag are ignored, so listeners are notified once per
        // finished selection change.
        if ( e.getValueIsAdjusting() ) {
            return;
        }

        ListSelectionModel lsm = ( ListSelectionModel )e.getSource();

        // A cleared selection, such as the one refreshData makes, sends no notification.
        if ( lsm.isSelectionEmpty() ) {
            return;
        }

        // With several rows selected, only the topmost view row is reported to listeners.
        int selectedRow = lsm.getMinSelectionIndex();
        // The table shows sorted rows, so a view row must be mapped to a model row before reading
        // data.
        int modelIndex = tableSorter.modelIndex(selectedRow);
        VmDescription rowData = tableModel.getRowData( modelIndex );

        Iterator< VmListEventListener > it = listeners.iterator();

        while ( it.hasNext() ) {
            VmListEventListener listener = it.next();
            listener.notify( rowData );
        }
    }

    /**
     * Selects the specified row, or notifies the listeners with no VM if the index is beyond the last row.
     * 
     * @param index the index to select.
     */
    public void setSelectedRow( final int index ) {

        // Any index past the last row, including any index on an empty table, notifies listeners
        // with null. Negative indexes are not handled here.
        if ( index > table.getRowCount() - 1 ) {

            Iterator< VmListEventListener > it = listeners.iterator();

            while ( it.hasNext() ) {
                VmListEventListener listener = it.next();
                listener.notify( null );
            }

            return;
        }

        ListSelectionModel listSelectionModel = table.getSelectionModel();
        // Selecting fires valueChanged, which passes this row's description to the listeners.
        listSelectionModel.setSelectionInterval( index, index );
    }

    /**
     * Initiates the refresh of the list of running VMs,
     * if the list of running VMs has changed.
     * 
     * @param vmDescription the VM to keep selected.
     * @param force to run the refresh independent from table contents.
     */
    public synchronized void refreshData( final VmDescription vmDescription, final boolean force ) {

        // Without force, a second model is built from the current connections and compared with
        // this one. Equal means the same hostname and pid pairs, in any order, so reordering alone
        // never triggers a refresh. Building that comparison model queries every connection.
        if ( !force && tableModel.equals( new VmListTableModel( false ) ) ) {
            return;
        }

        // save current selection
        List< VmDescription > description = getSelectedRows();
        // clear selection
        ListSelectionModel selectionModel = table.getSelectionModel();
        // Selection is cleared before the data changes, because row positions shift after fillData
        // and old indexes would point at other VMs.
        selectionModel.clearSelection();
        tableModel.fillData( true );
        tableModel.fireTableDataChanged();

        // getRowIndexForVmDescription returns a model index, so it is only used as a presence
        // test. The view index to select comes from getRowIndex. A null or vanished vmDescription
        // falls back to view row 0.
        int rowIndex = 
                (tableModel.getRowIndexForVmDescription( vmDescription ) == -1) 
                ? 0 : getRowIndex( vmDescription );
        // On an empty table, row 0 is past the last row, so setSelectedRow notifies listeners with
        // null instead of selecting.
        setSelectedRow( rowIndex );
        
        if (description == null) {
            return;
        }
        
        // set old selection (except the case when VM wasn't changed)
        Iterator< VmDescription > it = description.iterator();

        while ( it.hasNext() ) {
            VmDescription currentVmDescription = it.next();
            String currentHostname = currentVmDescription.getConnection().getHostname();
            int currentPid = currentVmDescription.getPid();
            // The VM kept selected above is skipped here. Every other previously selected VM is
            // selected again if it still exists.
            if ( vmDescription == null || !( currentPid == vmDescription.getPid() && currentHostname.equals( vmDescription
                .getConnection().getHostname() ) ) ) {
                rowIndex = getRowIndex( currentVmDescription );
                if ( rowIndex != -1 ) {
                    // Each added interval fires valueChanged again, so listeners can be notified
                    // several times, always with the topmost selected row.
                    selectionModel.addSelectionInterval( rowIndex, rowIndex );
                }
            }
        }
    }

    /**
     * Returns currently selected rows.
     * 
     * @return list of rows.
     */
    public List< VmDescription > getSelectedRows() {
        List<VmDescription> retValue = new ArrayList< VmDescription>();
        ListSelectionModel listSelectionModel = table.getSelectionModel();
        // An empty selection gives -1 for both bounds, so the loop does not run and an empty list
        // is returned.
        int minIndex = listSelectionModel.getMinSelectionIndex();
        int maxIndex = listSelectionModel.getMaxSelectionIndex();
        // The range between min and max can contain gaps, so each index is checked. Results come
        // back in view order.
        for (int i = minIndex; i <= maxIndex; i++) {
            if (listSelectionModel.isSelectedIndex(i)) {
                retValue.add(tableModel.getRowData(tableSorter.modelIndex(i)));
            }
        }
        return retValue;
    }

    /**
     * Adds a VM list event listener.
     * 
     * @param listener a new listener.
     */
    public void addVmListEventListener( final VmListEventListener listener ) {
        listeners.add( listener );
    }

    /**
     * Gets the current row index where the specified VmDescription is located.
     * 
     * @param vmDescription
     *                the searched VmDescription
     * @return the index of the matching table row, -1 if no VmDescription is found
     */
    private int getRowIndex( final VmDescription vmDescription ) {

        // This returns a view index. Rows are matched by pid and hostname, not by VmDescription
        // identity.
        int rowCount = tableSorter.getRowCount();
        for ( int i = 0; i < rowCount; ++i ) {
            int rowIndex = tableSorter.modelIndex( i );
            VmDescription description = tableModel.getRowData( rowIndex );
            if (description.getPid() == vmDescription.getPid() 
                && description.getConnection().getHostname().equals(
                                                         vmDescription.getConnection().getHostname())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * This class represents the model of <code>VmListPanel</code> table.
     *  
     */
    class VmListTableModel extends AbstractTableModel {

        /**
         * Header names.
         */        
        private String[] columnNames = {
            Resources.getText( "Hostname" ),
            Resources.getText( "Instance" ),
            Resources.getText( "VmID" ),
            Resources.getText( "PID" ),
            Resources.getText( "CPU[ms]" ),
            Resources.getText( "VmTag" ),
            Resources.getText( "Java Arguments" ),
            Resources.getText( "Working Directory" ) };

        /**
         * Header sizes.
         */
        private int[] columnSizes = { 90, 90, 60, 50, 70, 100, 200, 200 };

        /**
         * Vector of <code>VM</code>s.
         */
        private Vector< VmDescription > vmListData;

        /**
         * Constructs new table model.
         * 
         * @param examineAttachAPISupport passed on to {@link #fillData(boolean)}
         */
        public VmListTableModel( final boolean examineAttachAPISupport ) {
            // vmListData is still null on this first call, so no old entries are carried over.
            fillData( examineAttachAPISupport );
        }

        /**
         * Gets number of columns.
         * 
         * @return number of columns.
         */
        public int getColumnCount() {
            // The column count comes from columnNames. columnSizes and both switches must cover
            // the same 8 columns in the same order.
            return columnNames.length;
        }

        /**
         * Gets number of rows, which equals to the number of running <code>VM</code>s.
         * 
         * @return number of rows
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            return vmListData.size();
        }

        /**
         * {@inheritDoc}
         * 
         * @see javax.swing.table.AbstractTableModel#getColumnName(int)
         */
        public String getColumnName( final int col ) {
            return columnNames[col];
        }

        /**
         * Gets the column size of specified column.
         * 
         * @param col the column
         * @return the column size
         */
        public int getColumnSize( final int col ) {
            return columnSizes[col];
        }

        /**
         * {@inheritDoc}
         * 
         * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
         */
        public Object getValueAt( final int row, final int col ) {

            final VmDescription rowData = vmListData.get( row );

            switch ( col ) {
            case 0:
                return rowData.getConnection().getHostname();
            case 1:
                // Instance number -1 marks a VM found as a standalone process cluster. Its
                // Instance and VmID cells are left blank.
                return rowData.getInstanceNumber() == -1 ? "" : new Integer( rowData.getInstanceNumber() );
            case 2:
                return rowData.getInstanceNumber() == -1 ? "" : new Integer( rowData.getVm().getVmIndex() );
            case 3:
                return new Integer( rowData.getPid() );
            case 4:
                try {
                    // Integer division truncates. For example, 2500999 becomes 2500.
                    return rowData.getVm().getTimeInfo().getCpuTime() / 1000L;
                } catch ( InvalidVmException e ) {
                    // fall through to the next column
                }
            case 5:
                try {
                    return rowData.getVm().getStartInfo().getVmTag();
                } catch ( InvalidVmException e ) {
                    // fall through to the next column
                }
            case 6:
                try {
                    final VmStartInfo startInfo = rowData.getVm().getStartInfo();
                    
                    // With a jar, the cell reads like "-jar app.jar[main class: Main] -x" for jar
                    // app.jar, main class Main and argument -x.
                    if (startInfo.getJarFilename() == null) {
                            return startInfo.getJavaArguments();
                    }
                    else {
                        final StringBuilder sb = new StringBuilder();
                        sb.append("-jar ") 
                          .append(startInfo.getJarFilename())
                          .append("[main class: ")
                          .append(startInfo.getMainClass())
                          .append("]");
                        
                        for (String arg : startInfo.getJavaArgumentsAsArray()) {
                            sb.append(" ").append(arg);
                        }
                        
                        return sb.toString();
                    }
                } catch ( InvalidVmException e ) {
                    // fall through to the next column
                }
            case 7:
                try {
                    return rowData.getVm().getStartInfo().getWorkingDirectory();
                } catch ( InvalidVmException e ) {
                    // fall through to the default value
                }
            default:
                return null;
            }
        }

        /**
         * {@inheritDoc}
         * 
         * @see AbstractTableModel#getColumnClass(int)
         */
        public Class< ? > getColumnClass( final int c ) {

            switch (c ) {
            case 0:
                return String.class;
            case 1:
                return Integer.class;
            case 2:
                return Integer.class;
            case 3:
                return Integer.class;
            case 4:
                return Integer.class;
            case 5:
                return String.class;
            case 6:
                return String.class;
            case 7:
                return String.class;
            }

            // Columns beyond 7 default to Integer.
            return Integer.class;
        }

        /**
         * Gets the <code>VmDescription</code> object that contains all informations about specified row.
         * 
         * @param row the row
         * @return the <code>VmDescription</code> object that contains all informations about specified row.
         */
        public VmDescription getRowData( final int row ) {

            // vmListData is null only until the first fillData completes.
            if ( vmListData == null ) {
                return null;
            }

            return vmListData.get( row );
        }

        /**
         * Gets the row index where the specified <code>VmDescription</code> is located.
         * 
         * @param vmDescription the <code>VmDescription</code>
         * @return the row index
         */
        public int getRowIndexForVmDescription( final VmDescription vmDescription ) {

            // The result is a model index, not a view index. It is -1 when nothing matches or
            // either side is null.
            if ( vmListData == null || vmDescription == null ) {
                return -1;
            }

            final Iterator< VmDescription > it = vmListData.iterator();
            // Starts at -1 so that the first increment yields row 0.
            int rowIndex = -1;

            while ( it.hasNext() ) {
                rowIndex++;
                VmDescription currentVmDescription = it.next();
                if ( currentVmDescription.getPid() == vmDescription.getPid() 
                     && currentVmDescription.getConnection().getHostname().equals( vmDescription
                                                                                       .getConnection().getHostname())) {
                    return rowIndex;
                }
            }

            return -1;
        }

        /**
         * Help class for internal purposes.
         * 
         */
        class VmId {
            /**
             * Public attribute for current hostname.
             */
            public String hostname;

            /**
             * Public attribute for current pid.
             */
            public int pid;

            /**
             * Constructs new VM identifier.
             * 
             * @param hostname hostname
             * @param pid pid
             */
            public VmId( final String hostname, final int pid ) {
                // Key for de-duplicating VMs. The same pid on different hosts gives two distinct
                // keys.
                this.hostname = hostname;
                this.pid = pid;
            }

            /**
             * @see Object#hashCode()
             */
            public int hashCode() {
                // Equal keys always share a pid, so this keeps the hashCode contract. Equal pids
                // on different hosts collide, and equals separates them.
                return pid;
            }

            /**
             * @see Object#equals(Object)
             */
            public boolean equals( final Object obj ) {
                // Requires the exact same class, not a subclass.
                if ( obj == null || !obj.getClass().equals( getClass() ) ) {
                    return false;
                }

                VmId tmp = ( VmId )obj;
                return tmp.hostname.equals( hostname ) && tmp.pid == pid;
            }
        }

        /**
         * Fetches the <code>VmDescription</code>s for all <code>HostConnection</code>s and stores them in the table model.
         * 
         * @param examineAttachAPISupport
         *                    not evaluated; new processes are always examined for supported functions
         */
        public synchronized void fillData( final boolean examineAttachAPISupport ) {

            // A new list is built and assigned in one step at the end. vmListData is never
            // modified in place.
            Vector< VmDescription > newVmListData = new Vector< VmDescription >();
            HashSet<VmId> vmIdSet = new HashSet< VmId >();

            // add all old still valid VmDescription objects to the new list
            if ( vmListData != null ) {

                Iterator< VmDescription > it = vmListData.iterator();

                while ( it.hasNext() ) {
                    VmDescription currentDescription = it.next();

                    // is VmDescription still valid?
                    if ( !currentDescription.getVm().isValid() ) {
                        continue;
                    }

                    // is VmDescription still running?
                    if ( currentDescription.getConnection().getVm( currentDescription.getPid() ) == null ) {
                        continue;
                    }

                    // Surviving entries keep their VmDescription objects and come before new ones,
                    // so existing rows keep their relative order.
                    newVmListData.add( currentDescription );
                    // Registering the id stops the connection loop below from adding a second row
                    // for the same VM.
                    vmIdSet.add( new VmId( currentDescription.getConnection().getHostname(), currentDescription
                        .getPid() ) );
                }
            }
            
            // cycle though all registered connections
            for ( HostConnection connection : connectionList ) {
                
                // get current cluster information on this host
                ClusterInfo[] clusters = connection.getClusterInfo();
                String hostname = connection.getHostname();

                for ( int i = 0; i < clusters.length; i++ ) {
                    
                    // only add attachable clusters
                    if ( clusters[ i ].isAttachable() ) {
                        // current cluster information is for process or for instance?
                        if ( clusters[ i ].getType() == ClusterType.CLUSTER_TYPE_PROCESS ) {
                            
                            // check if VM is new
                            int pid = ( ( ProcessClusterInfo )clusters[ i ] ).getProcessId();
                            Vm vm = connection.getVm( pid );
                            VmInternals vmInternals = connection.getVmInternalsByProcessId( pid );
                            VmId vmId = new VmId( hostname, pid );

                            // add only VMs not yet listed, skipping the monitor's own local process
                            if ( vmInternals != null && !vmIdSet.contains( vmId )
                                && ( connection.isRemoteConnection() || pid != myProcessId ) ) {
                                // Process-cluster VMs are added only when vmInternals was found.
                                // Instance VMs below are added even if that lookup returns null.
                                VmDescription description = new VmDescription( connection, vm, vmInternals, pid, -1,
                                    true );
                                newVmListData.add( description );
                                vmIdSet.add( vmId );
                            }

                        } else if ( clusters[ i ].getType() == ClusterType.CLUSTER_TYPE_INSTANCE ) {
                            
                            // add all VMs of the instance not yet listed
                            InstanceClusterInfo ici = ( InstanceClusterInfo )clusters[ i ];
                            if ( ici.isAttachable() ) {
                                Vm[] vms = connection.getVms( ici.getInstanceId() );
                                for ( Vm vm : vms ) {
                                    int pid;
                                    try {
                                        // The VM can end between listing and reading its state.
                                        // Such VMs are skipped.
                                        pid = vm.getStateInfo().getPid();
                                    } catch ( InvalidVmException ex ) {
                                        continue;
                                    }
                                    VmId vmId = new VmId( hostname, pid );
                                    if ( !vmIdSet.contains( vmId ) ) {
                                        VmInternals vmInternals = connection.getVmInternalsByProcessId( pid );
                                        VmDescription newDescription =
                                            new VmDescription( connection, vm, vmInternals, pid, ici.getInstanceId(),
                                                true );
                                        newVmListData.add( newDescription );
                                        vmIdSet.add( vmId );
                                    }
                                }
                            }
                        }
                    }
                }
            } 

            vmListData = newVmListData;
        }

        /**
         * Provides a set of all VMIDs, identified by host name and process ID.
         * 
         * @return HashSet of VMIDs.
         */
        private Collection< VmId > getVMIds() {

            // Returns null only before the first fillData has set vmListData.
            Collection<VmId> result = null;

            if (vmListData != null) {
                result = new HashSet< VmId >();

                for (VmDescription vmDesc : vmListData) {
                    result.add(new VmId(vmDesc.getConnection().getHostname(), vmDesc.getPid()));
                }
            }

            return result;
        }

        /**
         * This method decides if the current table model covers the entries of the foreign table model.
         * To achieve this, the number of rows must match and all ID's must exists in both models.<br>
         * Example:<br>
         * Both VM lists are equal, when:<br>
         * Current list: 1578_Host1, 1234_Host2, 6546_Host1<br>
         * Foreign list: 6546_Host1, 1578_Host1, 1234_Host2<br>
         * Both VM lists aren't equal in this case:<br>
         * Current list: 1578_Host1, 1234_Host2<br>
         * Foreign list: 6546_Host1, 1578_Host1, 1234_Host2<br>
         * 
         * @param obj the object to compare
         * @return true, when both lists equal, false otherwise
         * @see AbstractTableModel#equals(Object)
         */
        public boolean equals(final Object obj) {

            if (obj == null || !obj.getClass().equals(getClass())) {
                return false;
            }

            VmListTableModel objTableModel = (VmListTableModel) obj;
            // Row ids are unique within a model because fillData de-duplicates them. So equal row
            // counts plus containment in one direction means both id sets are equal.
            if (objTableModel.getRowCount() == getRowCount()) {
                // ID set of current object must match to other ID set
                return getVMIds().containsAll(objTableModel.getVMIds());
            }
            return false;
        }

        /**
         * {@inheritDoc}
         * 
         * @see AbstractTableModel#hashCode()
         */
        public int hashCode() {
            // This is consistent with equals, since equal models have the same row count and the
            // same id set.
            return getRowCount() ^ getVMIds().hashCode();
        }

    }

}
