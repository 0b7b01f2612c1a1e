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
import com.sap.jvm.tools.monitor.jvmmon2.gui.SoftSunkenBorder;
import com.sap.jvm.tools.monitor.jvmmon2.gui.TableSorter;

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
 * The panel to display the detail information of the currently selected VM.<br />
 *
 */
public class VmDetailPanel extends JPanel implements VmListEventListener, ActionListener {
	
	// --- private constants ---
	
	/** Preferred column width for the trace flags table. */
	private static final int      PREFERRED_COLUMN_WIDTH_TRACE_FLAGS             = 100;

	/** Preferred column width for the trace flags description column. */
	private static final int      PREFERRED_COLUMN_WIDTH_TRACE_FLAGS_DESCRIPTION = 200;
	
	/** Unit for the size values: bytes. */
	private static final int SIZE_UNIT_BYTES = 1;
	
	/** Unit for the size values: kilo bytes. */
	private static final int SIZE_UNIT_KB = 2;
	
	/** Unit for the size values: mega bytes. */
	private static final int SIZE_UNIT_MB = 3;
	
	/** Unit for the size values: giga bytes. */
	private static final int SIZE_UNIT_GB = 4;
	
	
	// --- private members ---
	
	/** The selected unit for memory size values. Megabytes by default. */
	private int sizeUnit;
	
	/** Data for the memory table. */
	private LocalVmMemoryModel       localVmMemoryTableModel;

    /** Data for the debug table. */
    private LocalVmDebuggingModel    localVmDebuggingTableModel;
    
    /** Data for the performance table. */
    private LocalVmPerformanceModel  localVmPerformanceTableModel;

    /** Data for the trace flags table. */
    private LocalVmTraceFlagsModel   localVmTraceFlagsTableModel;
    
    /** The sorted table for trace flags. */
    private TableSorter traceFlagsSorter;
    
    /** The actual VM description. */
    private VmDescription description;

    /** Tree model for the VM Information tree panel. */
	private DefaultTreeModel         treeModel;

    // Nodes in the VM Information panel tree
    private DefaultMutableTreeNode   vmVersionNode;
    private DefaultMutableTreeNode   workingDirectoryNode;
	private DefaultMutableTreeNode   vmFlagsNode;
	private DefaultMutableTreeNode   javaArgumentsNode;
	private DefaultMutableTreeNode   vmArgumentsNode;
	
	/** Renderer to display memory values. */
	private SizeRenderer sizeRenderer = new SizeRenderer();
	
	/** Renderer to display time values. */
	private TimeRenderer timeRenderer = new TimeRenderer();
	
	/** The local memory table. */
	private JTable localMemoryTable;
	
	/** The local debugging table. */
	private JTable localDebuggingTable;
	
	/** The local performance table. */
	private JTable localPerformanceTable;
	

	/**
	 * Creates a new <code>VmDetailPanel</code> instance.
	 *
	 */
	public VmDetailPanel() {
		super(new GridLayout(1, 0));

	    // This must agree with the "Size in MB" menu item, which createContextMenu preselects, so
	    // that the menu and the rendering start in the same unit.
	    sizeUnit = SIZE_UNIT_MB;
	    
		// Create a JTabbedPane
		JTabbedPane tabbedPane = new JTabbedPane();

		// Each create method also assigns the model, sorter and tree fields that notify and
		// refresh use later. All of them must run before the first notify.
		JComponent panelVmInfo = createVmInfoPanel();
		tabbedPane.addTab(Resources.getText("VM Information"), IconManager.Info, panelVmInfo, Resources.getText("Displays the local VM information"));
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);

		JComponent panelMemory = createLocalMemoryPanel();
		tabbedPane.addTab(Resources.getText("Memory"), IconManager.Memory, panelMemory, Resources.getText("Displays the local VM memory settings"));
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_2);
		
		JComponent panelPerformance = createLocalPerformancePanel();
		tabbedPane.addTab(Resources.getText("Performance"), IconManager.Performance, panelPerformance, Resources.getText("Displays the local VM performance settings"));
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_3);
		
		JComponent panelDebugging = createLocalDebuggingPanel();
		tabbedPane.addTab(Resources.getText("Debugging"), IconManager.Debugging, panelDebugging, Resources.getText("Displays the local VM debugging settings"));
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_4);
		
		JComponent panelTraceFlags = createTraceFlagsPanel();
		tabbedPane.addTab(Resources.getText("Trace Flags"), IconManager.Flags, panelTraceFlags, Resources.getText("Displays the local VM trace flags settings"));
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_5);
		
		Border emptyBorder = BorderFactory.createEmptyBorder();
		TitledBorder title = BorderFactory.createTitledBorder(emptyBorder, Resources.getText("VM Detail"));
		title.setTitlePosition(TitledBorder.TOP);
		tabbedPane.setBorder(title);

		// put the tabbedPane into this panel
		add(tabbedPane);
		
		// The sunken border frames the whole panel, and the titled border above frames only the
		// tabbed pane.
		setBorder(new SoftSunkenBorder(false));
	}

    
	/**
	 * List the current VM.
	 *
	 */
	public void notify(VmDescription vmDescription) {
	    // Each model swaps in new rows and then fires a data change so that its table repaints.
	    // The description is stored only afterwards, so refresh reuses whatever notify last
	    // received.
	    localVmMemoryTableModel.fillData(vmDescription);
	    localVmMemoryTableModel.fireTableDataChanged();
	    localVmDebuggingTableModel.fillData(vmDescription);
	    localVmDebuggingTableModel.fireTableDataChanged();
	    localVmPerformanceTableModel.fillData(vmDescription);
	    localVmPerformanceTableModel.fireTableDataChanged();
	    localVmTraceFlagsTableModel.fillData(vmDescription);
	    localVmTraceFlagsTableModel.fireTableDataChanged();
        // Column 0 is the flag name, so rows are shown by name in ascending order after every
        // refill.
        traceFlagsSorter.setSortingStatus(0, TableSorter.ASCENDING);
	    
	    description = vmDescription;
	    
	    fillVmInfoData(vmDescription);
		treeModel.reload();
	}


	/**
	 * Get the current VM description.
	 *
	 * @return the VM description.
	 */
	public VmDescription getVmDescription() {
	    // This is null until notify has been called with a description.
	    return description;
	}

    
	/**
	 * Recreate the local VM information.
	 *
	 */
	public void refresh() {
	    // This re-reads everything from the stored description. If it is null, all tables end up
	    // with zero rows, except the trace flags placeholder row, and the tree loses its root.
	    localVmMemoryTableModel.fillData(description);
	    localVmMemoryTableModel.fireTableDataChanged();
	    localVmDebuggingTableModel.fillData(description);
	    localVmDebuggingTableModel.fireTableDataChanged();
	    localVmPerformanceTableModel.fillData(description);
	    localVmPerformanceTableModel.fireTableDataChanged();
        // Here the sorting status is set before the trace flags refill, whereas notify sets it
        // after.
        traceFlagsSorter.setSortingStatus(0, TableSorter.ASCENDING);
	    localVmTraceFlagsTableModel.fillData(description);
	    localVmTraceFlagsTableModel.fireTableDataChanged();
	    fillVmInfoData(description);
		treeModel.reload();
	}


	/**
	 * Create the panel containing the local VM memory information.
	 *
	 * @return the local VM memory information panel
	 */
	protected JComponent createLocalMemoryPanel() {
	    localVmMemoryTableModel = new LocalVmMemoryModel();
		
	    localMemoryTable = new JTable(localVmMemoryTableModel) {
	        //Implement table cell tool tips.
	        public String getToolTipText(MouseEvent e) {
	            Point p = e.getPoint();
	            int rowIndex = rowAtPoint(p);
	            int colIndex = columnAtPoint(p);
	            // The view column is converted to the model index so that the tooltip still
	            // follows the "Size" column if the columns are reordered.
	            int realColumnIndex = convertColumnIndexToModel(colIndex);

	            // Tool tip in column "Size"
	            if (realColumnIndex == 1)
	            {	    	
		            long value = localVmMemoryTableModel.getSize(rowIndex);
		            // The tooltip uses formatMemSimple whatever unit the popup menu has selected.
		            return Formatter.formatMemSimple(value);
	            }
	            
	            return null;
	        }
	        
	        public TableCellRenderer getCellRenderer(int row, int column)
	        {
	        	// Every column after the first holds a Long size and is drawn by sizeRenderer, so
	        	// it follows the selected unit.
	        	if (column > 0)
	        		return sizeRenderer;
	        	
	        	return super.getCellRenderer(row, column);
	        }

	    };
	    
	    // Create the scroll pane and add the table to it. 
	    localMemoryTable.setPreferredScrollableViewportSize(new Dimension(60, 50));

	    JScrollPane panel = new JScrollPane(localMemoryTable);
	    
	    Border empty = BorderFactory.createEmptyBorder();
		panel.setBorder(empty);
		
		// This must run after localMemoryTable is assigned above, because the popup listener is
		// attached to that table.
		createContextMenu();
		
	    return panel;
	}


	/**
	 * Create the panel containing the local VM debugging information.
	 *
	 * @return the local VM debugging information panel
	 */
	protected JComponent createLocalDebuggingPanel() {
	    localVmDebuggingTableModel = new LocalVmDebuggingModel();
		
	    localDebuggingTable = new JTable(localVmDebuggingTableModel);
	    
	    // Create the scroll pane and add the table to it. 
	    localDebuggingTable.setPreferredScrollableViewportSize(new Dimension(60, 50));

	    JScrollPane panel = new JScrollPane(localDebuggingTable);
	    
	    Border empty = BorderFactory.createEmptyBorder();
		panel.setBorder(empty);

	    return panel;
	}


	/**
	 * Create the panel containing the local VM performance information.
	 *
	 * @return the local VM performance information panel
	 */
	protected JComponent createLocalPerformancePanel() {
	    localVmPerformanceTableModel = new LocalVmPerformanceModel();
		
	    // Only cell (0, 1), the CPU time value, is formatted as a time. Every other cell uses the
	    // default renderer.
	    localPerformanceTable = new JTable(localVmPerformanceTableModel) {
	        //Implement table cell tool tips.
	        public String getToolTipText(MouseEvent e) {
	            Point p = e.getPoint();
	            int rowIndex = rowAtPoint(p);
	            int colIndex = columnAtPoint(p);
	            int realColumnIndex = convertColumnIndexToModel(colIndex);

	            // Tool tip in column "Value"
	            if (rowIndex == 0 && realColumnIndex == 1)	    	
		            return String.valueOf(localVmPerformanceTableModel.getValue(rowIndex)) + " ms";
	            
	            return null;
	        }
	        
	        public TableCellRenderer getCellRenderer(int row, int column)
	        {
	        	if (row == 0 && column == 1)
	        		return timeRenderer;
	        	
	        	return super.getCellRenderer(row, column);
	        }

	    };
	    
	    // Create the scroll pane and add the table to it. 
	    localPerformanceTable.setPreferredScrollableViewportSize(new Dimension(60, 50));

	    JScrollPane panel = new JScrollPane(localPerformanceTable);
	    
	    Border empty = BorderFactory.createEmptyBorder();
		panel.setBorder(empty);

	    return panel;
	}


	/**
	 * Create the panel containing the local VM trace flags.
	 *
	 * @return the local VM trace flags panel
	 */
	protected JComponent createTraceFlagsPanel() {
	    localVmTraceFlagsTableModel = new LocalVmTraceFlagsModel();
	    
	    // The table views the sorter, not the model, so the row order on screen can differ from
	    // the order in the model's vector.
	    traceFlagsSorter = new TableSorter(localVmTraceFlagsTableModel);
		
	    // Create the scroll pane and add the table to it. 
	    
	    JTable table = new JTable(traceFlagsSorter);
	    
	    // The table header is handed to the sorter.
	    traceFlagsSorter.setTableHeader(table.getTableHeader());
	    
	    table.setPreferredScrollableViewportSize(new Dimension(60, 50));
	    
	    // Adjust the column width
	    TableColumn column = null;
	    // The loop runs over the model's column count. Only a column at index 2 would get the
	    // wider description width.
	    for (int i = 0; i < localVmTraceFlagsTableModel.getColumnCount(); i++) 
	    {
	        column = table.getColumnModel().getColumn(i);
	        if (i == 2) {
	            column.setPreferredWidth(PREFERRED_COLUMN_WIDTH_TRACE_FLAGS_DESCRIPTION);
	        }
	        else {
	            column.setPreferredWidth(PREFERRED_COLUMN_WIDTH_TRACE_FLAGS);
	        }
	    }

	    JScrollPane panel = new JScrollPane(table);
	    
	    Border empty = BorderFactory.createEmptyBorder();
		panel.setBorder(empty);

	    return panel;
	}


	/**
	 * Create the panel containing the local VM information.
	 *
	 * @return the local VM information panel
	 */
	protected JComponent createVmInfoPanel() {
		// The tree model starts without a root, and initVmInfoTree installs one straight away.
		treeModel = new DefaultTreeModel(null);

		initVmInfoTree();
	
		JTree tree = new JTree(treeModel);
		// The empty root stays hidden, so the five categories appear as top-level entries with
		// expand handles.
		tree.setRootVisible(false);
		tree.getSelectionModel().setSelectionMode
		(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);

		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();  
		// Leaves are the value entries under each category, and they get the arguments icon.
		renderer.setLeafIcon(IconManager.Arguments);  
		tree.setCellRenderer(renderer);  

		JScrollPane panel = new JScrollPane(tree);

		Border empty = BorderFactory.createEmptyBorder();
		panel.setBorder(empty);
	
	    return panel;
	}

	
	private void createContextMenu()
	{
		//Create the popup menu
		JPopupMenu popup = new JPopupMenu();
		JRadioButtonMenuItem menuItem;

		ButtonGroup group = new ButtonGroup();
		menuItem = new JRadioButtonMenuItem(Resources.getText("Size in Bytes"));
		menuItem.addActionListener(this);
		menuItem.setActionCommand("setSizeBytes");
		menuItem.setMnemonic(KeyEvent.VK_B);
		group.add(menuItem);
		popup.add(menuItem);

		menuItem = new JRadioButtonMenuItem(Resources.getText("Size in KB"));
		menuItem.addActionListener(this);
		menuItem.setActionCommand("setSizeKB");
		menuItem.setMnemonic(KeyEvent.VK_K);
		group.add(menuItem);
		popup.add(menuItem);

		menuItem = new JRadioButtonMenuItem(Resources.getText("Size in MB"));
		menuItem.setSelected(true);
		menuItem.setMnemonic(KeyEvent.VK_M);
		menuItem.addActionListener(this);
		menuItem.setActionCommand("setSizeMB");
		group.add(menuItem);
		popup.add(menuItem);

		menuItem = new JRadioButtonMenuItem(Resources.getText("Size in GB"));
		menuItem.setMnemonic(KeyEvent.VK_G);
		menuItem.addActionListener(this);
		menuItem.setActionCommand("setSizeGB");
		group.add(menuItem);
		popup.add(menuItem);
		
		//Add listener to the table
		MouseListener popupListener = new PopupListener(popup);
		localMemoryTable.addMouseListener(popupListener);
	}
	
	
	/**
	 * Initialize the tree which shows the VM information.
	 *
	 */
	private void initVmInfoTree() {
		// This root is never displayed because the tree hides it. Its label is therefore
		// irrelevant.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("");

		vmVersionNode = new DefaultMutableTreeNode(Resources.getText("VM Version"));
		rootNode.add(vmVersionNode);
		
		workingDirectoryNode = new DefaultMutableTreeNode(Resources.getText("Working Directory"));
		rootNode.add(workingDirectoryNode);

		vmFlagsNode = new DefaultMutableTreeNode(Resources.getText("VM Flags"));
		rootNode.add(vmFlagsNode);

		// The order of the adds fixes the display order: VM Arguments comes before Java Arguments.
		vmArgumentsNode = new DefaultMutableTreeNode(Resources.getText("VM Arguments"));
		rootNode.add(vmArgumentsNode);

		javaArgumentsNode = new DefaultMutableTreeNode(Resources.getText("Java Arguments"));
		rootNode.add(javaArgumentsNode);

		treeModel.setRoot(rootNode);
	}

	
	/**
	 * Handle the action event of the menu item for the memory size.
	 *
	 * @param e the action event of the selected menu item
	 */
	public void actionPerformed(ActionEvent e) {
		// The unit is only a rendering setting and the row data stays unchanged. Firing a data
		// change makes SizeRenderer repaint with the new unit, and selecting the current unit
		// again does nothing.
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
	 * Fill in the data in the VM information tree.
	 *
	 * @param vmDescription the VM description
	 */
	private void fillVmInfoData(VmDescription vmDescription) {
		// Children are cleared first so that repeated notify or refresh calls replace the entries
		// instead of piling them up. If the start info cannot be read, the categories are left
		// empty.
		vmVersionNode.removeAllChildren();
		workingDirectoryNode.removeAllChildren();
		vmFlagsNode.removeAllChildren();
		vmArgumentsNode.removeAllChildren();
		javaArgumentsNode.removeAllChildren();
	    
	    if (vmDescription == null)
	    {
	        // For a null description the tree is emptied entirely. The next call with a readable
	        // VM rebuilds the category nodes.
	        treeModel.setRoot(null);
	        return;
	    }

	    VmStartInfo startInfo;
	    
	    try
	    {
	        startInfo = vmDescription.getVm().getStartInfo();
	    }
	    catch(InvalidVmException ex)
	    {
	        return;
	    }
	    
		// A root of null means a null description cleared the tree earlier. Rebuilding it creates
		// fresh category nodes that are attached to the model, so the adds below become visible.
		if (treeModel.getRoot() == null)
		    initVmInfoTree();
		
		String vmVersion = startInfo.getVmVersion();
		String workingDir = startInfo.getWorkingDirectory();
		String[] vmFlags = startInfo.getVmFlags();
		String[] vmArgs = startInfo.getVmArguments();
		String mainClass = startInfo.getMainClass();
		String[] javaArgs = startInfo.getJavaArgumentsAsArray();
		
		DefaultMutableTreeNode vmNode;
		
		// Each category always gets at least one child: a placeholder text is used when the value
		// is null or the array is null or empty.
		if (vmVersion == null)
		    vmVersion = Resources.getText("<undefined>");
		
		vmNode = new DefaultMutableTreeNode(vmVersion);
		vmVersionNode.add(vmNode);
		
		if (workingDir == null)
		    workingDir = Resources.getText("<undefined>");
		
		DefaultMutableTreeNode workingDirNode = new DefaultMutableTreeNode(workingDir);
		workingDirectoryNode.add(workingDirNode);
		
		if (vmFlags != null && vmFlags.length > 0) {
		    DefaultMutableTreeNode flagNode;
		    
		    for (String flag : vmFlags) {
		        flagNode = new DefaultMutableTreeNode(flag);
		        vmFlagsNode.add(flagNode);
		    }
		}
		else {
		    DefaultMutableTreeNode flagNode = new DefaultMutableTreeNode(Resources.getText("<not specified>"));
	        vmFlagsNode.add(flagNode);
		}
	    
		if (vmArgs != null && vmArgs.length > 0) {
		    DefaultMutableTreeNode vmArgNode;
		    
		    for (String arg : vmArgs) {
		        vmArgNode = new DefaultMutableTreeNode(arg);
		        vmArgumentsNode.add(vmArgNode);
		    }
		}
		else {
		    DefaultMutableTreeNode vmArgNode = new DefaultMutableTreeNode(Resources.getText("<not specified>"));
		    vmArgumentsNode.add(vmArgNode);
		}
		
		if (mainClass == null)
		    mainClass = Resources.getText("<undefined>");
		
		DefaultMutableTreeNode javaArgNode;
		
		// For example, main class "Main" with jar "app.jar" is shown as "Main [from app.jar]".
		if (startInfo.getJarFilename() != null)
		    mainClass = mainClass + " [from " + startInfo.getJarFilename() + "]";
        
        // The main class, or its placeholder, is always the first Java Arguments entry, followed
        // by any arguments.
        javaArgNode = new DefaultMutableTreeNode(mainClass);
        javaArgumentsNode.add(javaArgNode);
		    
		// A null or empty argument array adds nothing beyond the main-class entry.
		if (javaArgs != null) {
		    for (String arg : javaArgs) {
		        javaArgNode = new DefaultMutableTreeNode(arg);
		        javaArgumentsNode.add(javaArgNode);
		    }
		}
	}	


	/**
	 * The <code>PopupListener</code> class to handle popup events.
	 */
	class PopupListener extends MouseAdapter {
		
		/** The pop up menu. */
		JPopupMenu popup;

		/**
		 * Create the <code>PopupListener</code> instance.
		 * 
		 * @param popupMenu the popup menu
		 */
		PopupListener(JPopupMenu popupMenu) {
			popup = popupMenu;
		}

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			// Whether pressing or releasing is the popup trigger varies by platform, so both
			// handlers check for it.
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}


	/**
	 * The <code>SizeRenderer</code> class to render memory size values in bytes, KB, MB or GB in the memory table.
	 */
	class SizeRenderer extends DefaultTableCellRenderer
	{
		/////////////////////////////////////////////////////////////////////////
		//                          Constructor

		public SizeRenderer()
		{
			super();
			
			setHorizontalAlignment(RIGHT);	
		}


		/////////////////////////////////////////////////////////////////////////
		//                         Public methods

		public void setValue(Object value)
		{
			if (value instanceof Long)
			{
			    long size = ((Long) value).longValue();
			    
			    // A size of -1 means the value is not defined. It is checked before any unit
			    // conversion.
			    if (size == -1) {
			        setText(Resources.getText("<undefined>"));
			    }
			    else {

			        // The unit is read from the enclosing panel at render time, so a repaint is
			        // enough to switch units.
			        switch (sizeUnit)
			        {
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
	}


	/**
	 * The <code>LocalVmMemoryRow</code> class to store the data for a
	 * particular row of the memory table.
	 */
	class LocalVmMemoryRow
	{
		/** The name of the memory area. */
		public String memoryArea;

		/** The size of the memory area. */
		public long   size;
	}


	/**
	 * The <code>LocalVmMemoryModel</code> class stores the data of the
	 * LocalVmMemoryTable.
	 */
	class LocalVmMemoryModel extends AbstractTableModel {
		
		/** The column names. */
		private String[]                 columnNames;
		
		/** The row data. */
		private Vector<LocalVmMemoryRow> localVmMemoryData;


		/**
		 * Create the <code>LocalVmMemoryModel</code> instance.
		 */
		public LocalVmMemoryModel() {
			columnNames = new String[] { Resources.getText("Memory Area"), Resources.getText("Size") };
			
			localVmMemoryData = new Vector<LocalVmMemoryRow>();
		}


		public int getColumnCount() {
			return columnNames.length;
		}


		public int getRowCount() {
			return localVmMemoryData.size();
		}


		public String getColumnName(int col) {
			return columnNames[col];
		}


		public Object getValueAt(int row, int col) {			
			LocalVmMemoryRow rowData = localVmMemoryData.get(row);

			switch (col)
			{
			  case 0:
			    return rowData.memoryArea;
			  case 1:
				return rowData.size;
			}

			return null;
		}


		/*
		 * JTable uses this method to determine the default renderer/
		 * editor for each cell.
		 */
		public Class<?> getColumnClass(int c) {
			if (c == 1)
				return Integer.class;
		    return getValueAt(0, c).getClass();
		}
		
		
		/**
		 * Gets the size of a memory area.
		 * 
		 * @param row the row
		 * @return the size of the memory area
		 */
		public long getSize(int row) {
			return localVmMemoryData.get(row).size;
		}


		/**
		 * Fill local VM memory data into the model.
		 *
		 */
		public void fillData(VmDescription vmDescription) {
			// A fresh vector is used on each fill. A null description or an unreadable VM leaves
			// the table with zero rows.
			localVmMemoryData = new Vector<LocalVmMemoryRow>();
			
			if (vmDescription == null)
			    return;
			
			VmMemoryInfo memoryInfo;
			
			try
			{
			    memoryInfo = vmDescription.getVm().getMemoryInfo();
			}
			catch(InvalidVmException ex)
			{
			    return;
			}
			
			// The three rows are fixed in this order. The "Size" tooltip fetches sizes by row
			// index.
			LocalVmMemoryRow row;
			
			row = new LocalVmMemoryRow();
			row.memoryArea = Resources.getText("Committed Java Heap");
			row.size = memoryInfo.getJavaHeapMemoryAllocation();
			localVmMemoryData.add(row);
			
			row = new LocalVmMemoryRow();
			row.memoryArea = Resources.getText("Committed Class Pool");
			row.size = memoryInfo.getClassesMemoryAllocation();
			localVmMemoryData.add(row);
			
			row = new LocalVmMemoryRow();
			row.memoryArea = Resources.getText("Committed Code Cache");
			row.size = memoryInfo.getCodeMemoryAllocation();
			localVmMemoryData.add(row);
		}
	}


	/**
	 * The <code>LocalVmDebuggingRow</code> class stores the data of a
	 * particular row of the LocalVmDebuggingTable.
	 */
	class LocalVmDebuggingRow
	{
		/** The parameter. */
		public String parameter;

		/** The value of the parameter. */
		public String value;
	}


	/**
	 * The <code>LocalVmDebuggingModel</code> class stores the data of the
	 * LocalVmDebuggingTable.
	 */
	class LocalVmDebuggingModel extends AbstractTableModel {
		
		/** The column names. */
		private String[]                      columnNames;
		
		/** The row data. */
		private Vector<LocalVmDebuggingRow>   localVmDebuggingData;
		

		/**
		 * Create the <code>LocalVmDebuggingModel</code> instance.
		 */
		public LocalVmDebuggingModel() {
			columnNames = new String[] { Resources.getText("Parameter"), Resources.getText("Value") };
			
			localVmDebuggingData = new Vector<LocalVmDebuggingRow>();
		}


		public int getColumnCount() {
			return columnNames.length;
		}


		public int getRowCount() {
			return localVmDebuggingData.size();
		}


		public String getColumnName(int col) {
			return columnNames[col];
		}


		public Object getValueAt(int row, int col) {
			LocalVmDebuggingRow rowData = localVmDebuggingData.get(row);

			switch (col)
			{
			  case 0:
			    return rowData.parameter;
			  case 1:
				return rowData.value;
			}

			return null;
		}


		/*
		 * JTable uses this method to determine the default renderer/
		 * editor for each cell.
		 */
		public Class<?> getColumnClass(int c) {
			if (c == 1)
				return Integer.class;
		    return getValueAt(0, c).getClass();
		}


		/**
		 * Fill local VM debugging information data into the model.
		 *
		 */
		public void fillData(VmDescription vmDescription) {
			localVmDebuggingData = new Vector<LocalVmDebuggingRow>();
			
			if (vmDescription == null)
			    return;
			
			VmDebugInfo debugInfo;
			
			try
			{
			    debugInfo = vmDescription.getVm().getDebugInfo();
			}
			catch(InvalidVmException ex)
			{
			    return;
			}
			
			LocalVmDebuggingRow row;

			row = new LocalVmDebuggingRow();
			row.parameter = Resources.getText("Debugging on demand support");
			row.value = debugInfo.isDebugOnDemandSupported() ? Resources.getText("enabled") : Resources.getText("disabled");
			localVmDebuggingData.add(row);
			
			row = new LocalVmDebuggingRow();
			row.parameter = Resources.getText("Default debugging port range");

			// A from-port of -1 means no default range is configured, and the to-port is then
			// expected to be -1 as well.
			if (debugInfo.getDefaultDebugPortRange().getFromPort() == -1) {
			    // This is only checked when assertions are enabled.
			    assert(debugInfo.getDefaultDebugPortRange().getToPort() == -1);
			    row.value = Resources.getText("<undefined>");
			}
			else {
			    row.value = "[" + debugInfo.getDefaultDebugPortRange().getFromPort() + "-" + debugInfo.getDefaultDebugPortRange().getToPort() + "]";
			}

			localVmDebuggingData.add(row);
			
			row = new LocalVmDebuggingRow();
			row.parameter = Resources.getText("Debugging state");
			row.value = debugInfo.getDebugState().getDescription();
			localVmDebuggingData.add(row);
			
			row = new LocalVmDebuggingRow();
			row.parameter = Resources.getText("Current debugging port");
			// Any port above 0 counts as an active debugging port. Zero or a negative value is
			// shown as not started.
			row.value = debugInfo.getDebugPort() > 0 ? "" + debugInfo.getDebugPort() : Resources.getText("<not started>");
			localVmDebuggingData.add(row);
			
			row = new LocalVmDebuggingRow();
			row.parameter = Resources.getText("Debugging Client");
			row.value = debugInfo.getDebugClient();
			localVmDebuggingData.add(row);
		}
	}

	
	/**
	 * The <code>TimeRenderer</code> class to render time values in ms.
	 */
	class TimeRenderer extends DefaultTableCellRenderer
	{
		/////////////////////////////////////////////////////////////////////////
		//                          Constructor

		public TimeRenderer()
		{
			super();
			
			setHorizontalAlignment(RIGHT);	
		}


		/////////////////////////////////////////////////////////////////////////
		//                         Public methods

		public void setValue(Object value)
		{
			if (value instanceof Long)
			{
			    long timeInMs = ((Long) value).longValue();
			    
			    if (timeInMs == -1) {
			        setText(Resources.getText("<undefined>"));
			    }
			    else {
			    	setText(Formatter.formatTimeMsInElements(timeInMs));
			    }
			}
		}
	}


	/**
	 * The <code>LocalVmPerformanceRow</code> class stores the data of a
	 * particular row of the LocalVmPerformanceTable.
	 */
	class LocalVmPerformanceRow
	{
		/** The parameter. */
		public String parameter;

		/** The value of the parameter. */
		public long value;
	}
	
	
	/**
	 * The <code>LocalVmPerformanceModel</code> class stores the data of the
	 * LocalVmPerformanceTable.
	 */
	class LocalVmPerformanceModel extends AbstractTableModel {
		
		/** The column names. */
		private String[]                      columnNames;
		
		/** The row data. */
		private Vector<LocalVmPerformanceRow> localVmPerformanceData;
		

		/**
		 * Create the <code>LocalVmPerformanceModel</code> instance.
		 */
		public LocalVmPerformanceModel() {
			columnNames = new String[] { Resources.getText("Parameter"), Resources.getText("Value") };
			
			localVmPerformanceData = new Vector<LocalVmPerformanceRow>();
		}


		public int getColumnCount() {
			return columnNames.length;
		}


		public int getRowCount() {
			return localVmPerformanceData.size();
		}


		public String getColumnName(int col) {
			return columnNames[col];
		}


		public Object getValueAt(int row, int col) {
			LocalVmPerformanceRow rowData = localVmPerformanceData.get(row);

			switch (col)
			{
			  case 0:
			    return rowData.parameter;
			  case 1:
				return rowData.value;
			}

			return null;
		}


		/*
		 * JTable uses this method to determine the default renderer/
		 * editor for each cell.
		 */
		public Class<?> getColumnClass(int c) {
			if (c == 1)
				return Integer.class;
		    return getValueAt(0, c).getClass();
		}


		/**
		 * Get the value of an attribute of the local VM performance table.
		 *
		 * @param row the row of the parameter
		 * @return the value of the attribute
		 */
		public long getValue(int row) {
			return localVmPerformanceData.get(row).value;
		}


		/**
		 * Fill local VM performance information data into the model.
		 *
		 */
		public void fillData(VmDescription vmDescription) {
			localVmPerformanceData = new Vector<LocalVmPerformanceRow>();
			
			if (vmDescription == null)
			    return;
			
			VmMemoryInfo memoryInfo;
			VmTimeInfo timeInfo;
			
			try
			{
			    // Both values are read inside one try, so if either call fails the performance
			    // table stays empty.
			    memoryInfo = vmDescription.getVm().getMemoryInfo();
			    timeInfo = vmDescription.getVm().getTimeInfo();
			}
			catch(InvalidVmException ex)
			{
			    return;
			}
			
			LocalVmPerformanceRow row;
			
			// CPU time must stay the first row, because the performance table gives the time
			// renderer and the " ms" tooltip only to row 0. The GC counts in rows 1 and 2 are
			// shown as plain numbers.
			row = new LocalVmPerformanceRow();
			row.parameter = Resources.getText("CPU time");
			// The quotient is what the tooltip labels as "ms" and what TimeRenderer formats as
			// milliseconds. For example, a raw 2,500,000 becomes 2500.
			row.value = timeInfo.getCpuTime() / 1000;
			localVmPerformanceData.add(row);
			
			row = new LocalVmPerformanceRow();
			row.parameter = Resources.getText("Number of GCs");
			row.value = memoryInfo.getGcNr();
			localVmPerformanceData.add(row);
			
			row = new LocalVmPerformanceRow();
			row.parameter = Resources.getText("Number of full GCs");
			row.value = memoryInfo.getFullGcNr();
			localVmPerformanceData.add(row);
		}
	}


	/**
	 * The <code>LocalVmTraceFlagsRow</code> class stores the data of a
	 * particular row of the LocalVmTraceFlagsTable.
	 */
	class LocalVmTraceFlagsRow
	{
		/** The trace flag Id. */
	    public int id;

		/** The name of the trace flag. */
		public String flagName;

		/** The trace flag description. */
		public String flagDescription;
	}


	/**
	 * The <code>LocalVmTraceFlagsModel</code> class stores the data of the
	 * LocalVmTraceFlagsTable.
	 */
	class LocalVmTraceFlagsModel extends AbstractTableModel {
		
		/** The column names. */
		private String[]                      columnNames;
		
		/** The row data. */
		private Vector<LocalVmTraceFlagsRow> localVmTraceFlagsData;
		

		/**
		 * Create the <code>LocalVmTraceFlagsModel</code> instance.
		 */
		public LocalVmTraceFlagsModel() {
			columnNames = new String[] { Resources.getText("Name"), Resources.getText("Description") };
			
			localVmTraceFlagsData = new Vector<LocalVmTraceFlagsRow>();
		}


		public int getColumnCount() {
			return columnNames.length;
		}


		public int getRowCount() {
			return localVmTraceFlagsData.size();
		}


		public String getColumnName(int col) {
			return columnNames[col];
		}


		public Object getValueAt(int row, int col) {
			LocalVmTraceFlagsRow rowData = localVmTraceFlagsData.get(row);

			switch (col)
			{
			  case 0:
			    return rowData.flagName;
			  case 1:
				return rowData.flagDescription;
			}

			return null;
		}


		/*
		 * JTable uses this method to determine the default renderer/
		 * editor for each cell.
		 */
		public Class<?> getColumnClass(int c) {
		    // This reads row 0 to find the column class, so it relies on the model holding at
		    // least one row, which fillData ensures.
		    return getValueAt(0, c).getClass();
		}


		/**
		 * Fill local VM trace flags data into the model.
		 *
		 */
		public void fillData(VmDescription vmDescription) {
			// The placeholder row added below means this table never ends up empty, unlike the
			// other three.
			localVmTraceFlagsData = new Vector<LocalVmTraceFlagsRow>();
			
			if (vmDescription == null) {
			    return;
			}
			
			VmTraceFlagsSet traceFlagsSet = null;
			
			try
			{
			    // If the VM is no longer valid, traceFlagsSet stays null and the table falls back
			    // to the placeholder row.
			    traceFlagsSet = vmDescription.getVm().getTraceFlags();
			}
			catch(InvalidVmException ex)
			{
			}
			
			if (traceFlagsSet != null && traceFlagsSet.getNrOfFlagsSet() > 0) {
			    LocalVmTraceFlagsRow row;

			    // Flags are collected in enum declaration order. The sorter then reorders them by
			    // name.
			    for (VmTraceFlag flag : VmTraceFlag.values()) {
			        if (traceFlagsSet.isSet(flag)) {
			            row = new LocalVmTraceFlagsRow();
			            
			            // The ordinal is stored in the row but is not one of the table's columns.
			            row.id = flag.ordinal();
			            row.flagName = flag.name();
			            row.flagDescription = flag.getDescription();

			            localVmTraceFlagsData.add(row);
			        }
			    }
			}
			
			// The placeholder row guarantees at least one row after every fill, so getColumnClass
			// can read row 0. An id of -1 marks it as not being a real flag.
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
