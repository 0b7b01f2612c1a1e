package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.tools.monitor.jvmmon.Formatter;
import com.sap.jvm.tools.monitor.jvmmon.Resources;
import com.sap.jvm.tools.monitor.jvmmon.VmDescription;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * This panel lists various detail information about the selected local VM.
 *
 */
@SuppressWarnings("serial")
public class VmDetailPanel extends JPanel implements VmListEventListener, ActionListener {
    
    /**
     * The preferred width of the name column in the trace flags table.
     */
    private static final int PREFERRED_COLUMN_WIDTH_TRACE_FLAGS = 100;
    
    /**
     * The preferred width of the description column in the trace flags table.
     */
    private static final int PREFERRED_COLUMN_WIDTH_TRACE_FLAGS_DESCRIPTION = 200;

    /*
     * the size unit is in bytes
     */
    private static final int SIZE_UNIT_BYTES = 1;
    
    /*
     * the size unit is in KB
     */
    private static final int SIZE_UNIT_KB = 2;

    /*
     * the size unit is in MB
     */
    private static final int SIZE_UNIT_MB = 3;

    /*
     * the size unit is in GB
     */
    private static final int SIZE_UNIT_GB = 4;

    /**
     * the unit to use for display the size of values
     */
    private int sizeUnit = SIZE_UNIT_MB;

    /**
     * The table model for the local VM memory panel.
     */
    private LocalVmMemoryModel localVmMemoryTableModel;

    /**
     * The table model for the local VM debugging panel.
     */
    private LocalVmDebuggingModel localVmDebuggingTableModel;

    /**
     * The table model for the local VM performance panel.
     */
    private LocalVmPerformanceModel localVmPerformanceTableModel;

    /**
     * The table model for the local VM trace flags panel.
     */
    private LocalVmTraceFlagsModel localVmTraceFlagsTableModel;

    /**
     * The table sorter for the trace flags panel.
     */
    private TableSorter traceFlagsSorter;

    /**
     * the VM description of the current selected VM
     */
    private VmDescription description;
    
    /**
     * The tree model for the VM information
     */
    private DefaultTreeModel treeModel;
    
    /**
     * The VM version tree node
     */
    private DefaultMutableTreeNode vmVersionNode;
    
    /**
     * The working directory tree node
     */
    private DefaultMutableTreeNode workingDirectoryNode;

    /**
     * The VM flag tree node
     */
    private DefaultMutableTreeNode vmFlagsNode;
    
    /**
     * The Java argument tree node
     */
    private DefaultMutableTreeNode javaArgumentsNode;
    
    /**
     * The VM argument tree node
     */
    private DefaultMutableTreeNode vmArgumentsNode;

    /**
     * the size renderer
     */
    private SizeRenderer sizeRenderer = new SizeRenderer();

    /**
     * the time renderer
     */
    private TimeRenderer timeRenderer = new TimeRenderer();

    private JTable localMemoryTable;

    private JTable localDebuggingTable;

    private JTable localPerformanceTable;

    /**
     * Constructor.
     */
    public VmDetailPanel() {
        // One row with any number of columns: the single tabbed pane added below fills the whole
        // panel.
        super(new GridLayout(1, 0));
        
        JTabbedPane tabbedPane = new JTabbedPane();
        JComponent panelVmInfo = createVmInfoPanel();
        tabbedPane.addTab(Resources.getText("VM Information"), IconManager.Info, panelVmInfo, Resources.getText("Displays the local VM information"));
        // Mnemonic indices refer to tab positions, so they follow the order of the addTab calls.
        // Reordering tabs requires updating these indices and keys.
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);
        JComponent panelMemory = createLocalMemoryPanel();
        tabbedPane.addTab(Resources.getText("Memory"), IconManager.Memory, panelMemory, Resources.getText("Displays the local VM memory settings"));
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_2);
        JComponent panelPerformance = createLocalPerformancePanel();
        tabbedPane.addTab(Resources.getText("Performance"), IconManager.Performance, panelPerformance, Resources.getText("Displays the local VM performance settings"));
        tabbedPane.setMnemonicAt(2, KeyEvent.VK_3);
        JComponent panelDebugging = createLocalDebuggingPanel();
        tabbedPane.addTab(Resources.getText("Debugging"), IconManager.Debugging, panelDebugging, Resources.getText("Displays the local VM debugging settings"));
        tabbedPane.setMnemonicAt(3, KeyEvent.VK_4);
        JComponent panelTraceFlags = createTraceFlagsPanel();
        tabbedPane.addTab(Resources.getText("Trace Flags"), IconManager.Flags, panelTraceFlags, Resources.getText("Displays the local VM trace flags settings"));
        tabbedPane.setMnemonicAt(4, KeyEvent.VK_5);
        Border emptyBorder = BorderFactory.createEmptyBorder();
        TitledBorder title = BorderFactory.createTitledBorder(emptyBorder, Resources.getText("VM Detail"));
        title.setTitlePosition(TitledBorder.TOP);
        tabbedPane.setBorder(title);
        add(tabbedPane);
        setBorder(new SoftSunkenBorder(false));
    }

    /**
     * Reacts on VM event.
     */
    @Override
    public void notify(VmDescription vmDescription) {
        // Each model builds new rows in fillData but fires no event itself. The
        // fireTableDataChanged call after each one is what makes its table repaint.
        localVmMemoryTableModel.fillData(vmDescription);
        localVmMemoryTableModel.fireTableDataChanged();
        localVmDebuggingTableModel.fillData(vmDescription);
        localVmDebuggingTableModel.fireTableDataChanged();
        localVmPerformanceTableModel.fillData(vmDescription);
        localVmPerformanceTableModel.fireTableDataChanged();
        localVmTraceFlagsTableModel.fillData(vmDescription);
        localVmTraceFlagsTableModel.fireTableDataChanged();
        // Sorting status 1 is applied again on column 0 (Name) after the rows were replaced.
        traceFlagsSorter.setSortingStatus(0, 1);
        description = vmDescription;
        fillVmInfoData(vmDescription);
        // The nodes were changed directly by removeAllChildren and add, which fires no tree model
        // events. reload is what makes the JTree show the new structure.
        treeModel.reload();
    }
    
    /**
     * Get the corresponding {@link VmDescription} to this VM.
     * 
     * @return the corresponding {@link VmDescription} for this panel
     */
    public VmDescription getVmDescription() {
        // Returns the description from the last notify. It is null until a VM was selected, or
        // after a null notification.
        return description;
    }

    /**
     * the refresh method of the panel
     */
    public void refresh() {
        localVmMemoryTableModel.fillData(description);
        localVmMemoryTableModel.fireTableDataChanged();
        localVmDebuggingTableModel.fillData(description);
        localVmDebuggingTableModel.fireTableDataChanged();
        localVmPerformanceTableModel.fillData(description);
        localVmPerformanceTableModel.fireTableDataChanged();
        // This re-reads the description from the last notify. If no VM was ever selected, it is
        // null and every table and the tree end up empty.
        traceFlagsSorter.setSortingStatus(0, 1);
        localVmTraceFlagsTableModel.fillData(description);
        localVmTraceFlagsTableModel.fireTableDataChanged();
        fillVmInfoData(description);
        treeModel.reload();
    }

    /**
     * Creates and populates the HotSpot memory related settings for the
     * local VM.
     * 
     * @return the panel component that displays the HotSpot settings for the local VM
     */
    protected JComponent createLocalMemoryPanel() {
        localVmMemoryTableModel = new LocalVmMemoryModel();
        localMemoryTable = new JTable(localVmMemoryTableModel) {
            public String getToolTipText(MouseEvent e) {
                String tip = null;
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);
                // The view column is converted to the model column, so the size tooltip follows
                // the "Size" column even after the user reorders columns.
                int realColumnIndex = convertColumnIndexToModel(colIndex);
                if ((realColumnIndex == 1)) {
                    tip = Formatter.formatMemSimple(localVmMemoryTableModel.getSize(rowIndex));
                } else {
                    tip = null;
                }
                return tip;
            }

            // render all columns except the first one with right alignment
            public TableCellRenderer getCellRenderer(int row, int column) {
                // This check uses the view column index, not the model index. Every column except
                // the leftmost visible one is drawn by the SizeRenderer.
                if (column > 0) {
                    return sizeRenderer;
                }
                return super.getCellRenderer(row, column);
            }

        };
        localMemoryTable.setPreferredScrollableViewportSize(new Dimension(60, 50));
        JScrollPane panel = new JScrollPane(localMemoryTable);
        Border empty = BorderFactory.createEmptyBorder();
        panel.setBorder(empty);
        // This must run after localMemoryTable has been assigned, because createContextMenu
        // attaches its popup listener to that table.
        createContextMenu();
        return panel;
    }

    /**
     * Creates and populates the HotSpot debugging related settings for the
     * local VM.
     * 
     * @return the panel component that displays the HotSpot settings for the local VM
     */
    protected JComponent createLocalDebuggingPanel() {
        localVmDebuggingTableModel = new LocalVmDebuggingModel();
        localDebuggingTable = new JTable(localVmDebuggingTableModel);
        localDebuggingTable.setPreferredScrollableViewportSize(new Dimension(60, 50));
        JScrollPane panel = new JScrollPane(localDebuggingTable);
        Border empty = BorderFactory.createEmptyBorder();
        panel.setBorder(empty);
        return panel;
    }

    /**
     * Creates and populates the performance related settings for the
     * local VM.
     * 
     * @return the panel component that displays the HotSpot settings for the local VM
     */
    protected JComponent createLocalPerformancePanel() {
        localVmPerformanceTableModel = new LocalVmPerformanceModel();
        localPerformanceTable = new JTable(localVmPerformanceTableModel) {
            public String getToolTipText(MouseEvent e) {
                String tip = null;
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);
                int realColumnIndex = convertColumnIndexToModel(colIndex);
                // The raw millisecond tooltip is offered only for row 0, the CPU time row, and
                // only on the value column. The model column index is used, so the check still
                // holds if the user drags the columns into another order.
                if (rowIndex == 0 && realColumnIndex == 1) {
                    tip = String.valueOf(localVmPerformanceTableModel.getValue(rowIndex)) + " ms";
                } else {
                    tip = null;
                }
                return tip;
            }

            // render the time values of the first two rows with the time renderer
            public TableCellRenderer getCellRenderer(int row, int column) {
                // Only rows 0 and 1 (CPU time and processing time) hold durations. Rows 2 and 3
                // are GC counts and keep the default renderer. The row order written in
                // LocalVmPerformanceModel.fillData must stay in step with these indices.
                if (column == 1 && (row == 0 || row == 1)) {
                    return timeRenderer;
                }
                return super.getCellRenderer(row, column);
            }

        };
        localPerformanceTable.setPreferredScrollableViewportSize(new Dimension(60, 50));
        JScrollPane panel = new JScrollPane(localPerformanceTable);
        Border empty = BorderFactory.createEmptyBorder();
        panel.setBorder(empty);
        return panel;
    }

    /**
     * Creates and populates the HotSpot trace flags settings for the
     * local VM.
     * 
     * @return the panel component that displays the HotSpot settings for the local VM
     */
    protected JComponent createTraceFlagsPanel() {
        localVmTraceFlagsTableModel = new LocalVmTraceFlagsModel();
        // The table shows the sorter, not the model directly. Row indices seen by the JTable are
        // therefore sorted positions, not model positions.
        traceFlagsSorter = new TableSorter(localVmTraceFlagsTableModel);
        JTable table = new JTable(traceFlagsSorter);
        traceFlagsSorter.setTableHeader(table.getTableHeader());
        table.setPreferredScrollableViewportSize(new Dimension(60, 50));
        TableColumn column = null;
        for (int i = 0; i < localVmTraceFlagsTableModel.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            // The loop index is used as the view column index, which equals the model order right
            // after the table is created. Column 1 (Description) gets the wider preferred width.
            if (i == 1) {
                column.setPreferredWidth(PREFERRED_COLUMN_WIDTH_TRACE_FLAGS_DESCRIPTION);
            } else {
                column.setPreferredWidth(PREFERRED_COLUMN_WIDTH_TRACE_FLAGS);
            }
        }
        JScrollPane panel = new JScrollPane(table);
        Border empty = BorderFactory.createEmptyBorder();
        panel.setBorder(empty);
        return panel;
    }

    /**
     * Creates and initializes the tree for the VM info.
     * 
     * @return the panel component that contains the VM info
     */
    protected JComponent createVmInfoPanel() {
        // The tree model must exist before initVmInfoTree runs, because initVmInfoTree calls
        // setRoot on it.
        treeModel = new DefaultTreeModel(null);
        initVmInfoTree();
        JTree tree = new JTree(treeModel);
        // The root is hidden and root handles are shown. The five category nodes thus appear as
        // top-level entries that can be expanded.
        tree.setRootVisible(false);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        // A category with no children is also a leaf, so an empty category is drawn with this icon
        // as well.
        renderer.setLeafIcon(IconManager.Arguments);
        tree.setCellRenderer(renderer);
        JScrollPane panel = new JScrollPane(tree);
        Border empty = BorderFactory.createEmptyBorder();
        panel.setBorder(empty);
        return panel;
    }

    /**
     * Creates the popup context menu (to choose the view for the size values).
     */
    private void createContextMenu() {
        JPopupMenu popup = new JPopupMenu();
        JRadioButtonMenuItem rbMenuItem = null;
        
        // add the possible menu entrys
        ButtonGroup group = new ButtonGroup();
        rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in Bytes"));
        rbMenuItem.addActionListener(this);
        rbMenuItem.setActionCommand("setSizeBytes");
        rbMenuItem.setMnemonic(KeyEvent.VK_B);
        group.add(rbMenuItem);
        popup.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in KB"));
        rbMenuItem.addActionListener(this);
        rbMenuItem.setActionCommand("setSizeKB");
        rbMenuItem.setMnemonic(KeyEvent.VK_K); 
        group.add(rbMenuItem);
        popup.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in MB"));
        // The preselected item is "Size in MB", which matches the initial value SIZE_UNIT_MB of
        // sizeUnit. Change both together, or the checked menu item will not match the unit
        // actually shown.
        rbMenuItem.setSelected(true);
        rbMenuItem.setMnemonic(KeyEvent.VK_M); 
        rbMenuItem.addActionListener(this);
        rbMenuItem.setActionCommand("setSizeMB");
        group.add(rbMenuItem);
        popup.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in GB"));
        rbMenuItem.setMnemonic(KeyEvent.VK_G); 
        rbMenuItem.addActionListener(this);
        rbMenuItem.setActionCommand("setSizeGB");
        group.add(rbMenuItem);
        popup.add(rbMenuItem);
        
        // a listener to call the popsup
        MouseListener popupListener = new PopupListener(popup);
        localMemoryTable.addMouseListener(popupListener);
    }
    
    /**
     * Initializes the VM Info Tree.
     */
    private void initVmInfoTree() {
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("");
        vmVersionNode = new DefaultMutableTreeNode(Resources.getText("VM Version"));
        rootNode.add(vmVersionNode);
        workingDirectoryNode = new DefaultMutableTreeNode(Resources.getText("Working Directory"));
        rootNode.add(workingDirectoryNode);
        vmFlagsNode = new DefaultMutableTreeNode(Resources.getText("VM Flags"));
        rootNode.add(vmFlagsNode);
        vmArgumentsNode = new DefaultMutableTreeNode(Resources.getText("VM Arguments"));
        rootNode.add(vmArgumentsNode);
        javaArgumentsNode = new DefaultMutableTreeNode(Resources.getText("Java Arguments"));
        rootNode.add(javaArgumentsNode);
        treeModel.setRoot(rootNode);
    }

    /**
     * Call back for the actions of the Panel.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the memory table reads sizeUnit. An event is fired only when the unit actually
        // changes, so choosing the item that is already selected causes no repaint.
        if ("setSizeBytes".equals(e.getActionCommand())) {
            if (sizeUnit != SIZE_UNIT_BYTES) {
                sizeUnit = SIZE_UNIT_BYTES;
                localVmMemoryTableModel.fireTableDataChanged();            
            }
        } else if ("setSizeKB".equals(e.getActionCommand())) {
            if (sizeUnit != SIZE_UNIT_KB) {
                sizeUnit = SIZE_UNIT_KB;
                localVmMemoryTableModel.fireTableDataChanged();
            }
        } else if ("setSizeMB".equals(e.getActionCommand())) {
            if (sizeUnit != SIZE_UNIT_MB) {
                sizeUnit = SIZE_UNIT_MB;
                localVmMemoryTableModel.fireTableDataChanged();                        
            }
        } else if ("setSizeGB".equals(e.getActionCommand())) {
            if (sizeUnit != SIZE_UNIT_GB) {
                sizeUnit = SIZE_UNIT_GB;
                localVmMemoryTableModel.fireTableDataChanged();                        
            }
        }
    }
    
    /**
     * Fills the data for all VM info panel.
     * 
     * @param vmDescription the description ot the selected VM
     */
    private void fillVmInfoData(VmDescription vmDescription) {
        // The children are cleared before any check. A null or invalid VM therefore never leaves
        // the previous VM's entries in the tree.
        vmVersionNode.removeAllChildren();
        workingDirectoryNode.removeAllChildren();
        vmFlagsNode.removeAllChildren();
        vmArgumentsNode.removeAllChildren();
        javaArgumentsNode.removeAllChildren();
        if (vmDescription == null) {
            // With a null root the tree shows nothing at all. The five category node fields still
            // point to their old, now detached nodes until a later valid description rebuilds
            // them.
            treeModel.setRoot(null);
            return;
        }
        // For an invalid VM or connection, the five categories stay visible but have no children.
        if (!vmDescription.isVmIsValid() || !vmDescription.getConnection().isValid()) {
            // no full info is available - to see the reason
            // let's produce the normal entry, with empty data, as initial situation
            return;
        }
        VmStartInfo startInfo = null;
        try {
            startInfo = vmDescription.getVm().getStartInfo();
        } catch (InvalidVmException ex) {
            // The tree is left with empty categories. Unlike the table models, this path does not
            // call checkConnection or mark the description invalid.
            return;
        }
        // The tree is rebuilt only when an earlier null description removed the root.
        // initVmInfoTree creates new category nodes and stores them in the fields, so the nodes
        // cleared above are dropped and never shown again.
        if (treeModel.getRoot() == null) {
            initVmInfoTree();
        }
        String vmVersion = startInfo.getVmVersion();
        String workingDir = startInfo.getWorkingDirectory();
        String[] vmFlags = startInfo.getVmFlags();
        String[] vmArgs = startInfo.getVmArguments();
        String mainClass = startInfo.getMainClass();
        String[] javaArgs = startInfo.getJavaArgumentsAsArray();
        if (vmVersion == null) {
            vmVersion = Resources.getText("<undefined>");
        }
        DefaultMutableTreeNode vmNode = new DefaultMutableTreeNode(vmVersion);
        vmVersionNode.add(vmNode);
        if (workingDir == null) {
            workingDir = Resources.getText("<undefined>");
        }
        DefaultMutableTreeNode workingDirNode = new DefaultMutableTreeNode(workingDir);
        workingDirectoryNode.add(workingDirNode);
        // Both a null array and an empty array produce a single "<not specified>" entry, so the
        // category never appears empty once start info was read.
        if (vmFlags != null && vmFlags.length > 0) {
            for (String flag : vmFlags) {
                DefaultMutableTreeNode flagNode = new DefaultMutableTreeNode(flag);
                vmFlagsNode.add(flagNode);
            }
        } else {
            DefaultMutableTreeNode flagNode = new DefaultMutableTreeNode(Resources.getText("<not specified>"));
            vmFlagsNode.add(flagNode);
        }
        if (vmArgs != null && vmArgs.length > 0) {
            for (String arg : vmArgs) {
                DefaultMutableTreeNode vmArgNode = new DefaultMutableTreeNode(arg);
                vmArgumentsNode.add(vmArgNode);
            }
        } else {
            DefaultMutableTreeNode vmArgNode = new DefaultMutableTreeNode(Resources.getText("<not specified>"));
            vmArgumentsNode.add(vmArgNode);
        }
        if (mainClass == null) {
            mainClass = Resources.getText("<undefined>");
        }
        if (startInfo.getJarFilename() != null) {
            // A jar name is appended to the main class entry. For example, main class "Main" from
            // "app.jar" is shown as "Main [from app.jar]". If the main class is null, the
            // "<undefined>" text gets the suffix instead.
            mainClass += " [from " + startInfo.getJarFilename() + "]";
        }
        DefaultMutableTreeNode javaArgNode = new DefaultMutableTreeNode(mainClass);
        javaArgumentsNode.add(javaArgNode);
        // The main class node is always the first child of this category. The arguments follow in
        // array order. A null array, like an empty one, leaves only the main class entry.
        if (javaArgs != null) {
            for (String arg : javaArgs) {
                javaArgNode = new DefaultMutableTreeNode(arg);
                javaArgumentsNode.add(javaArgNode);
            }
        }
    }
    
	/**
	 * Handles the event of a mouse button.
	 */
    class PopupListener extends MouseAdapter {
    	
    	/**
    	 * The popup menu to be shown.
    	 */
        JPopupMenu popup;

        /**
         * Constructor.
         * 
         * @param popupMenu the popup menu to be shown
         */
        PopupListener(JPopupMenu popupMenu) {
            popup = popupMenu;
        }

        /**
         * Call back when the mouse is pressed.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * Call back when the mouse is released.
         */
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * Decides if the popup menu needs to be shown.
         * 
         * @param e the mouse event
         */
        private void maybeShowPopup(MouseEvent e) {
            // This is checked on both press and release because platforms report the popup trigger
            // on different mouse events.
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * The table cell renderer for memory/size values.
     *
     */
    class SizeRenderer extends DefaultTableCellRenderer {

        /**
         * Constructor.
         */
        public SizeRenderer() {
            super();
            // Sizes are right-aligned so that numbers of different lengths line up.
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        /**
         * Sets the cell value.
         * 
         * @param value the new value
         */
        public void setValue(Object value) {
            if (value instanceof Long) {
                long size = ((Long)value).longValue();
                // -1 is the size value shown as "<undefined>" instead of being formatted as a
                // size.
                if (size == -1) {
                    setText(Resources.getText("<undefined>"));
                    return;
                }
                // sizeUnit is read each time a cell is painted, not when the data is filled. That
                // is why actionPerformed only has to fire a data change to redraw the sizes in the
                // new unit.
                switch (sizeUnit) {
                    case SIZE_UNIT_BYTES:
                        setText(Formatter.formatMemBytes(size));
                        break;
                    case SIZE_UNIT_KB:
                        setText(Formatter.formatMemKB(size));
                        break;
                    case SIZE_UNIT_MB:
                        setText(Formatter.formatMemMB(size));
                        break;
                    case SIZE_UNIT_GB:
                        setText(Formatter.formatMemGB(size));
                        break;
                }
            }
        }
    }

    /**
     * Represents a single row of the local memory table.
     */
    class LocalVmMemoryRow {
    	
    	/**
    	 * The memory area.
    	 */
        public String memoryArea;
        
        /**
         * The size of the memory area.
         */
        public long size;
    }

    /**
     * The table model for the local memory area table of the panel.
     */
    class LocalVmMemoryModel extends AbstractTableModel {

    	/**
    	 * The column names.
    	 */
        private String[] columnNames =
        {
                Resources.getText("Memory Area"),
                Resources.getText("Size")
        };

        /**
         * The content of the table (as a vector).
         */
        private Vector<LocalVmMemoryRow> localVmMemoryData = new Vector<LocalVmMemoryRow>();

        /**
         * Constructor.
         */
        public LocalVmMemoryModel() {
        }
        
        /** 
         * Returns the number of columns of this table.
         * 
         * @return the number of columns of this table
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /** 
         * Returns the number of rows of this table.
         * 
         * @return the number of rows of this table
         */
        public int getRowCount() {
            return localVmMemoryData.size();
        }

        /**
         * Returns the column name.
         * 
         * @param col the columns index (0-based)
         * 
         * @return the column name
         */
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /**
         * Returns the value of a cell which is displayed in the table.
         * 
         * @param row the row index
         * @param col the column index
         * 
         * @return the cell's value or <code>null</code> (if the tupel has
         *         no value for the dimension)
         */
        public Object getValueAt(int row, int col) {
            LocalVmMemoryRow rowData = localVmMemoryData.get(row);
            switch (col) {
                case 0:
                    return rowData.memoryArea;
                case 1:
                    return rowData.size;
            }
            return null;
        }

        /**
         * Defines the class for the requested column.
         * 
         * @param c the requested column (0-based)
         * 
         * @return the class for the column
         */
        public Class<?> getColumnClass(int c) {
            if (c == 1) {
                return Integer.class;
            }
            return getValueAt(0, c).getClass();
        }
        
        /**
         * Gets the size of the row's memory area.
         * 
         * @param row the row index
         * 
         * @return the size or <code>-1</code>
         */
        public long getSize(int row) {
            LocalVmMemoryRow rowData = localVmMemoryData.get(row);
            return rowData.size;            
        }

        /**
         * Fills the table's content.
         * 
         * @param vmDescription the description ot the selected VM
         */
        public void fillData(VmDescription vmDescription) {
            // A new vector replaces the old one, so no rows from a previous VM survive. A null or
            // invalid description leaves the table empty. Callers must fire a data change
            // afterwards.
            localVmMemoryData = new Vector<LocalVmMemoryRow>();
            if (vmDescription == null) {
                return;
            }
            if (!vmDescription.isVmIsValid() || !vmDescription.getConnection().isValid()) {
                // no full info is available - to see the reason
                // let's produce the normal entry, with empty data, as initial situation
                return;
            }
            VmMemoryInfo memoryInfo = null;
            try {
                memoryInfo = vmDescription.getVm().getMemoryInfo();
            } catch (InvalidVmException ex) {
                // When the VM stops answering, the connection is checked and the description is
                // marked invalid. The next fill of any table or of the tree then takes the early
                // return instead of calling the VM again.
                vmDescription.getConnection().checkConnection();
                vmDescription.setVmIsValid(false);
                return;
            }
            
            // The label of row 1 depends on the start info: "Committed Metaspace" when it reports
            // a metaspace, otherwise "Committed Class Pool". The value always comes from
            // getClassesMemoryAllocation.
            boolean hasMetaspace = vmDescription.getStartInfo().hasMetaspace();
            
            LocalVmMemoryRow row = new LocalVmMemoryRow();
            row.memoryArea = Resources.getText("Committed Java Heap");
            row.size = memoryInfo.getJavaHeapMemoryAllocation();
            localVmMemoryData.add(row);
            row = new LocalVmMemoryRow();
            row.memoryArea = Resources.getText(hasMetaspace ? "Committed Metaspace" : "Committed Class Pool");
            row.size = memoryInfo.getClassesMemoryAllocation();
            localVmMemoryData.add(row);
            row = new LocalVmMemoryRow();
            row.memoryArea = Resources.getText("Committed Code Cache");
            row.size = memoryInfo.getCodeMemoryAllocation();
            localVmMemoryData.add(row);
        }
    }

    /**
     * Represents a single row of the local debugging table.
     */
    class LocalVmDebuggingRow {
    	
    	/**
    	 * The debugging parameter.
    	 */
        public String parameter;
        
        /**
         * The value of the debugging parameter.
         */
        public String value;
    }

    /**
     * The table model for the local debugging table of the panel.
     */
    class LocalVmDebuggingModel extends AbstractTableModel {

    	/**
    	 * The column header names.
    	 */
        private String[] columnNames =
        {
                Resources.getText("Parameter"),
                Resources.getText("Value")
        };

        /**
         * The content of the table (as a vector).
         */
        private Vector<LocalVmDebuggingRow> localVmDebuggingData = new Vector<LocalVmDebuggingRow>();

        /**
         * Constructor.
         */
        public LocalVmDebuggingModel() {
        }
        
        /** 
         * Returns the number of columns of this table.
         * 
         * @return the number of columns of this table
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /** 
         * Returns the number of rows of this table.
         * 
         * @return the number of rows of this table
         */
        public int getRowCount() {
            return localVmDebuggingData.size();
        }

        /**
         * Returns the column name.
         * 
         * @param col the columns index (0-based)
         * 
         * @return the column name
         */
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /**
         * Returns the value of a cell which is displayed in the table.
         * 
         * @param row the row index
         * @param col the column index
         * 
         * @return the cell's value or <code>null</code> (if the tupel has
         *         no value for the dimension)
         */
        public Object getValueAt(int row, int col) {
            LocalVmDebuggingRow rowData = localVmDebuggingData.get(row);
            switch (col) {
                case 0:
                    return rowData.parameter;
                case 1:
                    return rowData.value;
            }
            return null;
        }

        /**
         * Defines the class for the requested column.
         * 
         * @param c the requested column (0-based)
         * 
         * @return the class for the column
         */
        public Class<?> getColumnClass(int c) {
            if (c == 1) {
                return Integer.class;
            }
            return getValueAt(0, c).getClass();
        }
        
        /**
         * Fills the table's content.
         * 
         * @param vmDescription the description ot the selected VM
         */
        public void fillData(VmDescription vmDescription) {
            localVmDebuggingData = new Vector<LocalVmDebuggingRow>();
            if (vmDescription == null) {
                return;
            }
            if (!vmDescription.isVmIsValid() || !vmDescription.getConnection().isValid()) {
                // no full info is available - to see the reason
                // let's produce the normal entry, with empty data, as initial situation
                return;
            }
            VmDebugInfo debugInfo = null;
            try {
                debugInfo = vmDescription.getVm().getDebugInfo();
            } catch (InvalidVmException ex) {
                vmDescription.getConnection().checkConnection();
                vmDescription.setVmIsValid(false);
                return;
            }
            
            LocalVmDebuggingRow row = new LocalVmDebuggingRow();
            row.parameter = Resources.getText("Debugging on demand support");
            row.value = ((debugInfo.isDebugOnDemandSupported()) ? Resources.getText("enabled") : Resources.getText("disabled"));
            localVmDebuggingData.add(row);
            row = new LocalVmDebuggingRow();
            row.parameter = Resources.getText("Default debugging port range");
            // A from-port of -1 means no default range. In that case the to-port is expected to be
            // -1 as well, and "<undefined>" is shown instead of a range.
            if (debugInfo.getDefaultDebugPortRange().getFromPort() == -1) {
                assert (debugInfo.getDefaultDebugPortRange().getToPort() == -1);
                row.value = Resources.getText("<undefined>");
            } else {
                // The range is shown with both ends inclusive in brackets. For example, from 8000
                // and to 8010 gives "[8000-8010]".
                row.value = "[" + debugInfo.getDefaultDebugPortRange().getFromPort() + "-" + debugInfo.getDefaultDebugPortRange().getToPort() + "]";
            }
            localVmDebuggingData.add(row);
            row = new LocalVmDebuggingRow();
            row.parameter = Resources.getText("Debugging state");
            row.value = debugInfo.getDebugState().getDescription();
            localVmDebuggingData.add(row);
            row = new LocalVmDebuggingRow();
            row.parameter = Resources.getText("Current debugging port");
            // Only a positive port is shown as a number. Zero and negative values display "<not
            // started>".
            row.value = ((debugInfo.getDebugPort() > 0) ? ("" + debugInfo.getDebugPort()) : Resources.getText("<not started>"));
            localVmDebuggingData.add(row);
            row = new LocalVmDebuggingRow();
            row.parameter = Resources.getText("Debugging Client");
            row.value = debugInfo.getDebugClient();
            localVmDebuggingData.add(row);
            row = new LocalVmDebuggingRow();
            row.parameter = Resources.getText("Debugging Accessibility");
            row.value = (debugInfo.isLocalOnly()) ? Resources.getText("Only locally") : Resources.getText("Globally");
            localVmDebuggingData.add(row);
        }
    }

    /**
     * The table cell renderer for time values.
     *
     */
    class TimeRenderer extends DefaultTableCellRenderer {

        /**
         * Constructor.
         */
        public TimeRenderer() {
            super();
            // Durations are right-aligned like the size values.
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        /**
         * Sets the cell value.
         * 
         * @param value the new value
         */
        public void setValue(Object value) {
            if (value instanceof Long) {
                long timeInMs = ((Long)value).longValue();
                // -1 is the value shown as "<undefined>" instead of a formatted duration.
                if (timeInMs == -1) {
                    setText(Resources.getText("<undefined>"));
                    return;
                }
                setText(Formatter.formatTimeMsInElements(timeInMs));
            }
        }
    }

    /**
     * Represents a single row of the local performance table.
     */
    class LocalVmPerformanceRow {
    	
    	/**
    	 * The performance parameter.
    	 */
        public String parameter;
        
        /**
         * The value of the performance parameter.
         */
        public long value;
    }

    /**
     * The table model for the local performance table of the panel.
     */
    class LocalVmPerformanceModel extends AbstractTableModel {

    	/**
    	 * The column header names.
    	 */
        private String[] columnNames =
        {
                Resources.getText("Parameter"),
                Resources.getText("Value")
        };

        /**
         * The content of the table (as a vector).
         */
        private Vector<LocalVmPerformanceRow> localVmPerformanceData = new Vector<LocalVmPerformanceRow>();

        /**
         * Constructor.
         */
        public LocalVmPerformanceModel() {
        }
        
        /** 
         * Returns the number of columns of this table.
         * 
         * @return the number of columns of this table
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /** 
         * Returns the number of rows of this table.
         * 
         * @return the number of rows of this table
         */
        public int getRowCount() {
            return localVmPerformanceData.size();
        }

        /**
         * Returns the column name.
         * 
         * @param col the columns index (0-based)
         * 
         * @return the column name
         */
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /**
         * Returns the value of a cell which is displayed in the table.
         * 
         * @param row the row index
         * @param col the column index
         * 
         * @return the cell's value or <code>null</code> (if the tupel has
         *         no value for the dimension)
         */
        public Object getValueAt(int row, int col) {
            LocalVmPerformanceRow rowData = localVmPerformanceData.get(row);
            switch (col) {
                case 0:
                    return rowData.parameter;
                case 1:
                    return rowData.value;
            }
            return null;
        }
        
        /**
         * Defines the class for the requested column.
         * 
         * @param c the requested column (0-based)
         * 
         * @return the class for the column
         */
        public Class<?> getColumnClass(int c) {
            if (c == 1) {
                return  Integer.class;
            }
            return getValueAt(0, c).getClass();
        }
        
        /**
         * Returns a value of a row.
         * 
         * @param row the row index
         * 
         * @return the value
         */
        public long getValue(int row) {
            LocalVmPerformanceRow rowData = localVmPerformanceData.get(row);
            return rowData.value;
        }

        /**
         * Fills the table's content.
         * 
         * @param vmDescription the description ot the selected VM
         */
        public void fillData(VmDescription vmDescription) {
            // The rows are replaced on every fill. An invalid VM or a failed query leaves the
            // table empty.
            localVmPerformanceData = new Vector<LocalVmPerformanceRow>();
            if (vmDescription == null) {
                return;
            }
            if (!vmDescription.isVmIsValid() || !vmDescription.getConnection().isValid()) {
                // no full info is available - to see the reason
                // let's produce the normal entry, with empty data, as initial situation
                return;
            }
            VmMemoryInfo memoryInfo = null;
            VmTimeInfo timeInfo = null;
            try {
                memoryInfo = vmDescription.getVm().getMemoryInfo();
                timeInfo = vmDescription.getVm().getTimeInfo();
            } catch (InvalidVmException ex) {
                vmDescription.getConnection().checkConnection();
                vmDescription.setVmIsValid(false);
                return;
            }
            
            LocalVmPerformanceRow row = new LocalVmPerformanceRow();
            row.parameter = Resources.getText("CPU time");
            // The raw CPU time is divided by 1000 with integer division, so any remainder is
            // dropped; 2,500,999 becomes 2500. The tooltip on row 0 appends " ms" to this
            // quotient, and the TimeRenderer formats it as milliseconds.
            row.value = timeInfo.getCpuTime() / 1000;
            localVmPerformanceData.add(row);
            row = new LocalVmPerformanceRow();
            row.parameter = Resources.getText("Processing time");
            row.value = (timeInfo.getProcessingTime() / 1000);
            localVmPerformanceData.add(row);
            row = new LocalVmPerformanceRow();
            row.parameter = Resources.getText("Number of GCs");
            // The GC counts are stored unchanged. Only rows 0 and 1 are scaled by 1000.
            row.value = memoryInfo.getGcNr();
            localVmPerformanceData.add(row);
            row = new LocalVmPerformanceRow();
            row.parameter = Resources.getText("Number of full GCs");
            row.value = memoryInfo.getFullGcNr();
            localVmPerformanceData.add(row);
        }
    }

    /**
     * Represents a single row of the local trace flags table.
     */
    class LocalVmTraceFlagsRow {
    	
    	/**
    	 * The id of this trace flag.
    	 */
        public int id;
        
        /**
         * The name of this trace flag.
         */
        public String flagName;

        /**
         * The description of this trace flag.
         */
        public String flagDescription;
    }

    /**
     * The table model for the local trace flags table of the panel.
     */
    class LocalVmTraceFlagsModel extends AbstractTableModel {

    	/**
    	 * The column header names.
    	 */
        private String[] columnNames =
        {
                Resources.getText("Name"),
                Resources.getText("Description")
        };

        /**
         * The content of the table (as a vector).
         */
        private Vector<LocalVmTraceFlagsRow> localVmTraceFlagsData = new Vector<LocalVmTraceFlagsRow>();

        /**
         * Constructor.
         */
        public LocalVmTraceFlagsModel() {
        }
        
        /** 
         * Returns the number of columns of this table.
         * 
         * @return the number of columns of this table
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /** 
         * Returns the number of rows of this table.
         * 
         * @return the number of rows of this table
         */
        public int getRowCount() {
            return localVmTraceFlagsData.size();
        }

        /**
         * Returns the column name.
         * 
         * @param col the columns index (0-based)
         * 
         * @return the column name
         */
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /**
         * Returns the value of a cell which is displayed in the table.
         * 
         * @param row the row index
         * @param col the column index
         * 
         * @return the cell's value or <code>null</code> (if the tupel has
         *         no value for the dimension)
         */
        public Object getValueAt(int row, int col) {
            LocalVmTraceFlagsRow rowData = localVmTraceFlagsData.get(row);
            switch (col) {
                case 0:
                    return rowData.flagName;
                case 1:
                    return rowData.flagDescription;
            }
            return null;
        }

        /**
         * Defines the class for the requested column.
         * 
         * @param c the requested column (0-based)
         * 
         * @return the class for the column
         */
        public Class<?> getColumnClass(int c) {
            // The column class is taken from the value in row 0, so this needs at least one row.
            // fillData always leaves one, the placeholder when no flags are set.
            return getValueAt(0, c).getClass();
        }

        /**
         * Fills the table's content.
         * 
         * @param vmDescription the description ot the selected VM
         */
        public void fillData(VmDescription vmDescription) {
            localVmTraceFlagsData = new Vector<LocalVmTraceFlagsRow>();
            if (vmDescription == null) {
                return;
            }
            if (!vmDescription.isVmIsValid() || !vmDescription.getConnection().isValid()) {
                // no full info is available - to see the reason
                // let's produce the normal entry, with empty data, as initial situation
                return;
            }
            VmTraceFlagsSet traceFlagsSet = null;
            try {
                traceFlagsSet = vmDescription.getVm().getTraceFlags();
            } catch (InvalidVmException ex) {
                // Unlike the other models, this model does not return here. traceFlagsSet stays
                // null, no flag rows are added, and the placeholder row below is used.
                vmDescription.getConnection().checkConnection();
                vmDescription.setVmIsValid(false);
            }
            // The flags are scanned only when at least one is reported as set. Otherwise the
            // placeholder row is added below.
            if (traceFlagsSet != null && traceFlagsSet.getNrOfFlagsSet() > 0) {
                VmTraceFlag[] flags = VmTraceFlag.values();
                // Flag rows are added in the declaration order of VmTraceFlag. The sorter then
                // reorders them for display.
                for (VmTraceFlag flag : flags) {
                    if (traceFlagsSet.isSet(flag)) {
                        // handle the set trace flag
                        LocalVmTraceFlagsRow row = new LocalVmTraceFlagsRow();
                        // The ordinal is stored as the row id. It is never negative, so the
                        // placeholder row's id of -1 cannot collide with a real flag.
                        row.id = flag.ordinal();
                        row.flagName = flag.name();
                        row.flagDescription = flag.getDescription();            
                        localVmTraceFlagsData.add(row);
                    }
                }
            }
            // This placeholder row has id -1, an empty name and the message in the description
            // column. After a fill, the table therefore always has at least one row.
            if (localVmTraceFlagsData.isEmpty()) {
                LocalVmTraceFlagsRow row = new LocalVmTraceFlagsRow();
                row.id = -1;
                row.flagName = "";
                row.flagDescription = Resources.getText("No trace flags set.");
                localVmTraceFlagsData.add(row);
            }
        }
    }

}
