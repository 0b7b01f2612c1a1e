/*
 * Shows details of one monitored VM in five tabs: a tree with version, working directory, VM
 * flags, VM arguments and Java arguments, plus tables for memory sizes, performance counters,
 * debugging settings and enabled trace flags. The constructor builds each tab, and each create
 * method stores its table model or tree nodes in fields. notify(vm) stores the VM and refills
 * every model and the tree; refresh() does the same with the stored VM. The memory size unit is
 * state shared between the popup menu, which sets it through actionPerformed, and SizeRenderer,
 * which reads it each time a cell is painted.
 */
package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.util.pair.IntPair;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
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
 * Serves as a VM list listener through notify and as the action listener for the memory table's
 * size-unit radio items.
 */
public class VmDetailPanel extends JPanel implements VmListEventListener,
		ActionListener {

    /**
     * Preferred width for each trace flag column other than the description column.
     */
    private static final int PREFERRED_COLUMN_WIDTH_TRACE_FLAGS = 100;
    /**
     * Preferred width for the description column, model index 1 of the trace flag table.
     */
    private static final int PREFERRED_COLUMN_WIDTH_TRACE_FLAGS_DESCRIPTION = 200;
    /**
     * Size unit codes compared in SizeRenderer and actionPerformed; they only need to be distinct
     * from each other.
     */
    private static final int SIZE_UNIT_BYTES = 1;
	private static final int SIZE_UNIT_KB = 2;
	private static final int SIZE_UNIT_MB = 3;
	private static final int SIZE_UNIT_GB = 4;	
	/**
	 * Current memory display unit; it starts as MB, matching the radio item preselected in
	 * createContextMenu, and is read by SizeRenderer at paint time.
	 */
	private int sizeUnit;

	private LocalVmMemoryModel localVmMemoryTableModel;	
	private LocalVmDebuggingModel localVmDebuggingTableModel;
	private LocalVmPerformanceModel localVmPerformanceTableModel;
	private LocalVmTraceFlagsModel localVmTraceFlagsTableModel;
	/**
	 * Wraps the trace flag model; the trace flag table views this sorter rather than the model
	 * itself.
	 */
	private TableSorter traceFlagsSorter;

	/**
	 * Last VM passed to notify, reused by refresh; it may be null, in which case every table ends
	 * up empty and the tree has no root.
	 */
	private MonitoredVm description;
	private DefaultTreeModel treeModel;

	/**
	 * The five category nodes under the hidden root; fillVmInfoData replaces their children, and
	 * initVmInfoTree replaces the nodes themselves.
	 */
	private DefaultMutableTreeNode vmVersionNode;
	private DefaultMutableTreeNode workingDirectoryNode;
	private DefaultMutableTreeNode vmFlagsNode;
	private DefaultMutableTreeNode javaArgumentsNode;
	private DefaultMutableTreeNode vmArgumentsNode;

	/**
	 * One renderer instance is shared by all cells it serves; both renderers are inner classes, so
	 * they can read sizeUnit.
	 */
	private SizeRenderer sizeRenderer = new SizeRenderer();
	private TimeRenderer timeRenderer = new TimeRenderer();

	/**
	 * Kept as a field because createContextMenu attaches the popup listener to this table.
	 */
	private JTable localMemoryTable;
	private JTable localDebuggingTable;
	private JTable localPerformanceTable;

	/**
	 * Each create method assigns the model fields that notify and refresh use later, so all five
	 * must run here before any notify call.
	 */
	public VmDetailPanel() {
		super(new GridLayout(1, 0));

		// Set before the memory panel and its context menu are built, so the preselected MB item
		// and the renderer agree from the start.
		sizeUnit = SIZE_UNIT_MB;

		// Create tabbed pane.
		JTabbedPane tabbedPane = new JTabbedPane();

		// VM Information.
		JComponent panelVmInfo = createVmInfoPanel();
		tabbedPane.addTab(
				Resources.getText("VM Information"),
				IconManager.Info,
				panelVmInfo,
				Resources.getText("Displays the local VM information"));
		// The mnemonic index is the tab's position, so each index must follow the order of the
		// addTab calls: 0 for VM Information through 4 for Trace Flags.
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);

		// Memory.
		JComponent panelMemory = createLocalMemoryPanel();
		tabbedPane.addTab(
				Resources.getText("Memory"),
				IconManager.Memory,
				panelMemory,
				Resources.getText("Displays the local VM memory settings"));
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_2);

		// Performance.
		JComponent panelPerformance = createLocalPerformancePanel();
		tabbedPane.addTab(
				Resources.getText("Performance"),
				IconManager.Performance,
				panelPerformance,
				Resources.getText("Displays the local VM performance settings"));
		tabbedPane.setMnemonicAt(2, KeyEvent.VK_3);
		
		// Debugging.
		JComponent panelDebugging = createLocalDebuggingPanel();
		tabbedPane.addTab(
				Resources.getText("Debugging"),
				IconManager.Debugging,
				panelDebugging,
				Resources.getText("Displays the local VM debugging settings"));
		tabbedPane.setMnemonicAt(3, KeyEvent.VK_4);
		
		// Trace Flags.
		JComponent panelTraceFlags = createTraceFlagsPanel();
		tabbedPane.addTab(
				Resources.getText("Trace Flags"),
				IconManager.Flags,
				panelTraceFlags,
				Resources.getText("Displays the local VM trace flags settings"));
		tabbedPane.setMnemonicAt(4, KeyEvent.VK_5);

		// An empty border with a title gives the tabbed pane a caption above it without drawing a
		// frame line.
		Border emptyBorder = BorderFactory.createEmptyBorder();
		TitledBorder title = BorderFactory.createTitledBorder(emptyBorder,
				Resources.getText("VM Detail"));
		title.setTitlePosition(TitledBorder.ABOVE_TOP);
		tabbedPane.setBorder(title);

		// Add the tabbed pane to this panel.
		add(tabbedPane);

		setBorder(new SoftSunkenBorder(false));
	}

	/**
	 * Each model rebuilds its rows from the VM and then fires a data change, so its JTable
	 * re-reads the row count and all cells.
	 */
	public void notify(MonitoredVm vmDescription) {
		localVmMemoryTableModel.fillData(vmDescription);
		localVmMemoryTableModel.fireTableDataChanged();
		localVmDebuggingTableModel.fillData(vmDescription);
		localVmDebuggingTableModel.fireTableDataChanged();		
		localVmPerformanceTableModel.fillData(vmDescription);
		localVmPerformanceTableModel.fireTableDataChanged();				
		localVmTraceFlagsTableModel.fillData(vmDescription);
		localVmTraceFlagsTableModel.fireTableDataChanged();
		// Re-applies sorting on model column 0 of the trace flag table after its rows have been
		// replaced.
		traceFlagsSorter.setSortingStatus(0, 1); // Sort rows.		

		// The tree nodes are changed directly instead of through the model's insert methods, so
		// reload() is needed for the JTree to show the new children.
		description = vmDescription;
		fillVmInfoData(vmDescription);
		treeModel.reload();
	}

	public MonitoredVm getVmDescription() {
		return description;
	}

	/**
	 * Same sequence as notify using the stored VM; unlike notify, the trace flag sorting status is
	 * set before that model is refilled.
	 */
	public void refresh() {
		localVmMemoryTableModel.fillData(description);
		localVmMemoryTableModel.fireTableDataChanged();
		localVmDebuggingTableModel.fillData(description);
		localVmDebuggingTableModel.fireTableDataChanged();
		localVmPerformanceTableModel.fillData(description);
		localVmPerformanceTableModel.fireTableDataChanged();		
        traceFlagsSorter.setSortingStatus(0, 1);
        localVmTraceFlagsTableModel.fillData(description);
		localVmTraceFlagsTableModel.fireTableDataChanged();		
		fillVmInfoData(description);
		treeModel.reload();
	}

	/**
	 * Uses an anonymous JTable subclass so that the size column gets its own tooltip and renderer.
	 */
	protected JComponent createLocalMemoryPanel() {		
	    localVmMemoryTableModel = new LocalVmMemoryModel();
	    
        localMemoryTable = new JTable(localVmMemoryTableModel) {
            
            //Implement table cell tool tips.           
            @Override
			public String getToolTipText(MouseEvent e) {
            	
                // The view column is converted to the model column, so the size column is still
                // found if the user drags columns into a different order.
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);
                int realColumnIndex = convertColumnIndexToModel(colIndex);
                                
				// The tooltip shows the raw size through formatMemSimple regardless of the
				// selected unit; every other column has no tooltip (null).
				if (realColumnIndex == 1) { // size column
					return Formatter.formatMemSimple(localVmMemoryTableModel.getSize(rowIndex));
				}
                return null;
            }
        
            @Override
			public TableCellRenderer getCellRenderer(int row, int column) {
                // This uses view column indexes: the first view column uses the default renderer,
                // and every column after it uses the unit-aware size renderer.
                if (column > 0) {
                    return sizeRenderer;
                } else {
                    return super.getCellRenderer(row, column);
                }
            }
        };
		
		// Only a small preferred viewport is requested; the GridLayout of the enclosing panels
		// decides the final size.
		localMemoryTable.setPreferredScrollableViewportSize(new Dimension(60, 50));
		JScrollPane panel = new JScrollPane(localMemoryTable);
		Border empty = BorderFactory.createEmptyBorder();
		panel.setBorder(empty);
		
		// Must run after localMemoryTable is assigned, because the menu's mouse listener is added
		// to that table.
		createContextMenu();
		
		return panel;
	}
	
	/**
	 * Debugging values are already strings, so this table needs no custom renderer or tooltip.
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

	protected JComponent createLocalPerformancePanel() {

		localVmPerformanceTableModel = new LocalVmPerformanceModel();
		
        localPerformanceTable = new JTable(localVmPerformanceTableModel) {
            
            //Implement table cell tool tips.           
            @Override
			public String getToolTipText(MouseEvent e) {
            	
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);
                int realColumnIndex = convertColumnIndexToModel(colIndex);
                                
				// Only the CPU time cell (row 0, model column 1, as filled by
				// LocalVmPerformanceModel) gets a tooltip, which shows the raw millisecond value,
				// for example "2500 ms".
				if (rowIndex == 0 && realColumnIndex == 1) {
					return String.valueOf(localVmPerformanceTableModel.getValue(rowIndex)) + " ms";
				}				
                return null;
            }
        
            @Override
			public TableCellRenderer getCellRenderer(int row, int column) {
                // Rows 0 and 1 hold CPU time and elapsed time in milliseconds, so they use the
                // time formatter; the GC count rows keep the default renderer.
                if (column == 1 && (row == 0 || row == 1)) { //cpu time/elapsed time
                    return timeRenderer;
                } else {
                    return super.getCellRenderer(row, column);
                }
            }
        };
		
        localPerformanceTable.setPreferredScrollableViewportSize(new Dimension(60, 50));		
		JScrollPane panel = new JScrollPane(localPerformanceTable);
		Border empty = BorderFactory.createEmptyBorder();
		panel.setBorder(empty);
		
		return panel;
	}	

	/**
	 * The table shows the sorter's view of the model, so row indexes in the table are sorter
	 * indexes, not model indexes.
	 */
	protected JComponent createTraceFlagsPanel() {
		localVmTraceFlagsTableModel = new LocalVmTraceFlagsModel();
		traceFlagsSorter = new TableSorter(localVmTraceFlagsTableModel);

        JTable table = new JTable(traceFlagsSorter);
        // Gives the sorter the table's header component.
        traceFlagsSorter.setTableHeader(table.getTableHeader());

		table.setPreferredScrollableViewportSize(new Dimension(60, 50));
        TableColumn column = null;
        // The loop runs once per model column, here twice: index 0 (name) gets 100 pixels and
        // index 1 (description) gets 200.
        for (int i = 0; i < localVmTraceFlagsTableModel.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
			if (i == 1) {
				column.setPreferredWidth(PREFERRED_COLUMN_WIDTH_TRACE_FLAGS_DESCRIPTION); // description column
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
	 * The model starts with a null root, which initVmInfoTree replaces with the root and the five
	 * category nodes.
	 */
	protected JComponent createVmInfoPanel() {
		treeModel = new DefaultTreeModel(null);
		initVmInfoTree();

		JTree tree = new JTree(treeModel);
		// The root has an empty label and is hidden, so the five categories appear as top-level
		// entries, each with an expand handle.
		tree.setRootVisible(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);

		// Update representation.
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		// Every leaf is drawn with the arguments icon, including category nodes that have no
		// children yet.
		renderer.setLeafIcon(IconManager.Arguments);
		tree.setCellRenderer(renderer);

		JScrollPane panel = new JScrollPane(tree);
		Border empty = BorderFactory.createEmptyBorder();
		panel.setBorder(empty);

		return panel;
	}

	/**
	 * Four radio items share one ButtonGroup, so only one is selected at a time; each action
	 * command string must match a branch in actionPerformed.
	 */
	private void createContextMenu() {
		JPopupMenu popup = new JPopupMenu();
		ButtonGroup group = new ButtonGroup();
		JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem(
				Resources.getText("Size in Bytes"));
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
		// Preselected because sizeUnit starts as SIZE_UNIT_MB.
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

		// The popup is attached only to the memory table, the only table whose rendering depends
		// on sizeUnit.
		MouseListener popupListener = new PopupListener(popup);
		localMemoryTable.addMouseListener(popupListener);
	}

	/**
	 * Creates new category nodes and stores them in the fields, then setRoot makes the model
	 * announce a structure change; it is called again by fillVmInfoData after the root was
	 * cleared.
	 */
	private void initVmInfoTree() {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("");		
		
		vmVersionNode = new DefaultMutableTreeNode(Resources.getText("VM Version"));
		rootNode.add(vmVersionNode);
		workingDirectoryNode = new DefaultMutableTreeNode(
				Resources.getText("Working Directory"));
		rootNode.add(workingDirectoryNode);
		vmFlagsNode = new DefaultMutableTreeNode(Resources.getText("VM Flags"));
		rootNode.add(vmFlagsNode);
		vmArgumentsNode = new DefaultMutableTreeNode(
				Resources.getText("VM Arguments"));
		rootNode.add(vmArgumentsNode);
		javaArgumentsNode = new DefaultMutableTreeNode(
				Resources.getText("Java Arguments"));
		rootNode.add(javaArgumentsNode);

		treeModel.setRoot(rootNode);
	}

	/**
	 * Each branch returns early if the chosen unit is already active; otherwise it sets the unit
	 * and fires a data change so the memory table repaints through SizeRenderer, without fetching
	 * new data from the VM. An unknown command does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("setSizeBytes".equals(e.getActionCommand())) {
			if (sizeUnit == SIZE_UNIT_BYTES) {
				return;
			}
			sizeUnit = SIZE_UNIT_BYTES;
			localVmMemoryTableModel.fireTableDataChanged();
		} else if ("setSizeKB".equals(e.getActionCommand())) {
			if (sizeUnit == SIZE_UNIT_KB) {
				return;
			}
			sizeUnit = SIZE_UNIT_KB;
			localVmMemoryTableModel.fireTableDataChanged();
		} else if ("setSizeMB".equals(e.getActionCommand())) {
			if (sizeUnit == SIZE_UNIT_MB) {
				return;
			}			
			sizeUnit = SIZE_UNIT_MB;
			localVmMemoryTableModel.fireTableDataChanged();
		} else if ("setSizeGB".equals(e.getActionCommand())) {
			if (sizeUnit == SIZE_UNIT_GB) {
				return;
			}			
			sizeUnit = SIZE_UNIT_GB;
			localVmMemoryTableModel.fireTableDataChanged();
		}
	}

	/**
	 * Children are cleared first, so each call starts from empty categories no matter how the VM
	 * checks below turn out.
	 */
	private void fillVmInfoData(MonitoredVm vm) {
		vmVersionNode.removeAllChildren();
		workingDirectoryNode.removeAllChildren();
		vmFlagsNode.removeAllChildren();
        vmArgumentsNode.removeAllChildren();
		javaArgumentsNode.removeAllChildren();

		// A null VM removes the root so the tree shows nothing; the next call with a live VM then
		// rebuilds the nodes through initVmInfoTree.
		if (vm == null) {
			treeModel.setRoot(null);
			return;
		}
		
		// A VM that is no longer alive keeps the five categories visible with no children.
		if (!vm.isAlive()) {
			return;
		}		

		if (treeModel.getRoot() == null) {
			initVmInfoTree();
		}
		
		// All values are read from the board once, before any nodes are built.
		BoardWrapper board = vm.getBoard();
		final String vmVersion = board.getVmVersion();
		final String workingDir = board.getWorkingDirectory();
		final String[] vmFlags = board.getVmFlags();
		final String[] vmArgs = board.getVmArguments();		
		String mainClass = board.getMainClass();
		final String[] javaArgs = board.getJavaArguments();
		
		// A null version or working directory still gets one child, labelled "<undefined>", so
		// each category always has an entry.
		String vmVersionText = vmVersion;
		if (vmVersionText == null) {
			vmVersionText = Resources.getText("<undefined>");
		}
		DefaultMutableTreeNode vmNode = new DefaultMutableTreeNode(vmVersionText);
		vmVersionNode.add(vmNode);

		String workingDirText = workingDir;
		if (workingDirText == null) {
			workingDirText = Resources.getText("<undefined>");
		}
		DefaultMutableTreeNode workingDirNode = new DefaultMutableTreeNode(workingDirText);
		workingDirectoryNode.add(workingDirNode);

		// A null or empty flag array gives a single "<not specified>" child instead of leaving the
		// category empty; VM arguments below follow the same rule.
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
		
		// The main class falls back to "<undefined>", and a jar name is appended when present, for
		// example "Main" with jar "app.jar" becomes "Main [from app.jar]".
		if (mainClass == null) {
			mainClass = Resources.getText("<undefined>");
		}
		
		if (vm.getBoard().getJarFileName() != null) {
			mainClass = mainClass + " [from " + vm.getBoard().getJarFileName()
					+ "]";
		}
		
		// The main class is always the first child of Java Arguments, followed by one child per
		// Java argument; a null argument array leaves only the main class entry.
		DefaultMutableTreeNode javaArgNode = new DefaultMutableTreeNode(mainClass);
		javaArgumentsNode.add(javaArgNode);

		if (javaArgs != null) {
		    for (String arg : javaArgs) {
		        javaArgNode = new DefaultMutableTreeNode(arg);
                javaArgumentsNode.add(javaArgNode);
            }
		}
	}
	
	/**
	 * Shows the given popup menu at the mouse position inside the component that received the
	 * event.
	 */
	class PopupListener extends MouseAdapter {
		JPopupMenu popup;

		PopupListener(JPopupMenu popupMenu) {
			popup = popupMenu;
		}

		/**
		 * Both press and release are checked because, depending on the platform, isPopupTrigger is
		 * true on only one of these events.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	/**
	 * Formats memory sizes in the unit currently held in the outer sizeUnit, so changing the unit
	 * only needs a repaint.
	 */
	class SizeRenderer extends DefaultTableCellRenderer {
		
		public SizeRenderer() {
			setHorizontalAlignment(SwingConstants.RIGHT); //aligned right
		}
			
		@Override
		public void setValue(Object value) {
			// Only Long values are formatted; -1 is shown as "<undefined>", and any other size
			// goes to the Formatter method for the current unit.
			if (value instanceof Long) {
				final long size = ((Long)value).longValue();
				if (size == -1) {
					setText(Resources.getText("<undefined>"));
					return;
				}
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
	 * One memory table row; size is the raw value from the board, with -1 displayed as undefined.
	 */
	class LocalVmMemoryRow {
		public String memoryArea;
		public long size;
	}
	
	class LocalVmMemoryModel extends AbstractTableModel {
		private String[] columnNames = { Resources.getText("Memory Area"),
				Resources.getText("Size") };
		
		private Vector<LocalVmMemoryRow> localVmMemoryData = new Vector<LocalVmMemoryRow>();

		public LocalVmMemoryModel() {
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return localVmMemoryData.size();
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			final LocalVmMemoryRow rowData = localVmMemoryData.get(row);
			switch (col) {
			case 0:
				return rowData.memoryArea;
			case 1:
				return Long.valueOf(rowData.size);
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int c) {
			// Column 1 is reported as a numeric class, although getValueAt returns Long values for
			// it.
			if (c == 1) { //Make values in second column appear as numbers
				return Integer.class;
			}
			return getValueAt(0, c).getClass();
		}

		/**
		 * Returns the raw size of a row, used by the memory table's tooltip.
		 */
		public long getSize(int row) {
			return localVmMemoryData.get(row).size;			
		}
		
		/**
		 * A new vector replaces the old one on every call, so rows never pile up across refreshes;
		 * a null or dead VM leaves the table empty.
		 */
		public void fillData(MonitoredVm vm) {	
			
			localVmMemoryData = new Vector<LocalVmMemoryRow>();
			
			if (vm == null || !vm.isAlive()) {
				return;
			}
			
			BoardWrapper board = vm.getBoard();
			// The metaspace flag decides the label of the second row; false is passed as the
			// default.
			boolean hasMetaspace = board.getBoolean("USES_METASPACE", false);

	        LocalVmMemoryRow row = new LocalVmMemoryRow();
	        row.memoryArea = Resources.getText("Committed Java Heap");
	        row.size = board.getCommittedHeapSizeAfterLastGc();
	        localVmMemoryData.add(row);
	        
	        row = new LocalVmMemoryRow();
	        // Only the label changes with the flag; the size comes from
	        // getCommittedPermSizeAfterLastGc in both cases.
	        row.memoryArea = Resources.getText(hasMetaspace ? "Committed Metaspace" : "Committed Class Pool");
	        row.size = board.getCommittedPermSizeAfterLastGc();
	        localVmMemoryData.add(row);
	        
	        // fill data for generated code
	        row = new LocalVmMemoryRow();
	        row.memoryArea = Resources.getText("Committed Code Cache");
	        row.size = board.getCommittedCodeCacheSize();
	        localVmMemoryData.add(row);

			// The three compressed class space rows are added only when both flags are true,
			// giving six rows; otherwise the table has three.
			boolean hasCompressedClassPointers = board.getBoolean("USES_COMPRESSED_CLASS_POINTERS", false);
			if (hasMetaspace && hasCompressedClassPointers) {
				row = new LocalVmMemoryRow();
				row.memoryArea = Resources.getText("Compressed class space maximum size");
				row.size = board.getCompressedClassSpaceSize();
				localVmMemoryData.add(row);
				
				row = new LocalVmMemoryRow();
				row.memoryArea = Resources.getText("Compressed class space committed size");
				row.size = board.getCompressedClassSpaceCommitted();
				localVmMemoryData.add(row);
				
				row = new LocalVmMemoryRow();
				row.memoryArea = Resources.getText("Compressed class space used size");
				row.size = board.getCompressedClassSpaceUsed();
				localVmMemoryData.add(row);
			}
		}
	}

	/**
	 * One debugging table row; both cells are display strings built in fillData.
	 */
	class LocalVmDebuggingRow {
		public String parameter;
		public String value;
	}

	class LocalVmDebuggingModel extends AbstractTableModel {
		private String[] columnNames = { Resources.getText("Parameter"),
				Resources.getText("Value") };
		
		private Vector<LocalVmDebuggingRow> localVmDebuggingData = new Vector<LocalVmDebuggingRow>();

		public LocalVmDebuggingModel() {
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return localVmDebuggingData.size();
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			final LocalVmDebuggingRow rowData = localVmDebuggingData.get(row);
			switch (col) {
			case 0:
				return rowData.parameter;
			case 1:
				return rowData.value;				
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int c) {
			if (c == 1) { //Make values in second column appear as numbers
				return Integer.class;
			}
			return getValueAt(0, c).getClass();
		}

        /**
         * Builds six rows in a fixed order, with a fresh vector each call and none when the VM is
         * null or dead.
         */
        public void fillData(MonitoredVm vm) {	
			
			localVmDebuggingData = new Vector<LocalVmDebuggingRow>();

    		if (vm == null || !vm.isAlive()) {
				return;
			}
			
        	BoardWrapper board = vm.getBoard();	
        	
        	LocalVmDebuggingRow row = new LocalVmDebuggingRow();
        	row.parameter = Resources.getText("Debugging on demand support");
        	row.value = board.isDebuggingOnDemandEnabled() ? Resources.getText("enabled") : Resources.getText("disabled");
        	localVmDebuggingData.add(row);  

        	row = new LocalVmDebuggingRow();
        	row.parameter = Resources.getText("Default debugging port range");
        	final IntPair portRange = board.getDefaultDebuggingPortRange();
            // A first port of -1 is shown as "<undefined>"; otherwise the range prints as
            // "[first-second]", for example 8000 and 8010 give "[8000-8010]".
            if(portRange.getFirst() == -1 ) {
            	row.value = Resources.getText("<undefined>");
            } else {
            	row.value = "["+ portRange.getFirst() + "-" + portRange.getSecond() + "]";
            }
        	localVmDebuggingData.add(row);
            
            row = new LocalVmDebuggingRow();
            row.parameter = Resources.getText("Debugging state");
            row.value = board.getDebugOnDemandState().getDescription();
            localVmDebuggingData.add(row);  		     
            
            row = new LocalVmDebuggingRow();
            row.parameter = Resources.getText("Current debugging port");
            // Only a positive port is shown as a number; zero or a negative value is shown as
            // "<not started>".
            row.value = board.getDebugPort() > 0 ? ""+board.getDebugPort() : Resources.getText("<not started>");
            localVmDebuggingData.add(row);

            row = new LocalVmDebuggingRow();
            row.parameter = Resources.getText("Debugging Client");
            row.value = board.getDebugClient();
            localVmDebuggingData.add(row);
            
            row = new LocalVmDebuggingRow();
            row.parameter = Resources.getText("Debugging Accessibility");
            // Local-only debugging is shown as "Only locally", anything else as "Globally".
            row.value = board.isDebugLocalOnly() ? Resources.getText("Only locally") : Resources.getText("Globally");
            localVmDebuggingData.add(row);
		}
	}	
	
	/**
	 * Renders millisecond values as text using formatTimeMsInElements, right-aligned like the size
	 * column.
	 */
	class TimeRenderer extends DefaultTableCellRenderer {
		
		public TimeRenderer() {			
			setHorizontalAlignment(SwingConstants.RIGHT); //aligned right
		}
			
		@Override
		public void setValue(Object value) {
			// Only Long values are formatted, and -1 is shown as "<undefined>".
			if (value instanceof Long) {
				final long time = ((Long)value).longValue();
				if (time == -1) {
					setText(Resources.getText("<undefined>"));
					return;
				}
				setText(Formatter.formatTimeMsInElements(time));
			}
		}
	}
	
	/**
	 * One performance row; value is in milliseconds for the time rows and a plain count for the GC
	 * rows.
	 */
	class LocalVmPerformanceRow {
		public String parameter;
		public long value;
	}	

	class LocalVmPerformanceModel extends AbstractTableModel {
		private String[] columnNames = { Resources.getText("Parameter"),
				Resources.getText("Value") };
		
		private Vector<LocalVmPerformanceRow> localVmPerformanceData = new Vector<LocalVmPerformanceRow>();

		public LocalVmPerformanceModel() {
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return localVmPerformanceData.size();
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			final LocalVmPerformanceRow rowData = localVmPerformanceData.get(row);
			switch (col) {
			case 0:
				return rowData.parameter;
			case 1:
				return Long.valueOf(rowData.value);				
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int c) {
			if (c == 1) { //Make values in second column appear as numbers
				return Integer.class;
			}
			return getValueAt(0, c).getClass();
		}

		/**
		 * Returns the raw value of a row, used by the CPU time tooltip.
		 */
		public long getValue(int row) {
			return localVmPerformanceData.get(row).value;
		}

		/**
		 * The row order matters: the renderer and tooltip in createLocalPerformancePanel expect
		 * CPU time in row 0 and elapsed time in row 1.
		 */
		public void fillData(MonitoredVm vm) {	
			
			localVmPerformanceData = new Vector<LocalVmPerformanceRow>();
			
			if (vm == null || !vm.isAlive()) {
				return;
			}

			BoardWrapper board = vm.getBoard();

	        LocalVmPerformanceRow row = new LocalVmPerformanceRow();
	        row.parameter = Resources.getText("CPU time");
			// Integer division by 1000 drops the remainder, for example 2,500,999 becomes 2500.
			row.value = board.getCpuTime() / 1000L; // in ms
	        localVmPerformanceData.add(row);
	        
	        row = new LocalVmPerformanceRow();
	        row.parameter = Resources.getText("Elapsed time");
			row.value = board.getElapsedTime() / 1000L; // in ms
	        localVmPerformanceData.add(row);
	        
	        row = new LocalVmPerformanceRow();
	        row.parameter = Resources.getText("Number of GCs");
	        // GC counts are stored as they come from the board, with no unit conversion.
	        row.value = board.getNrOfGcs();
	        localVmPerformanceData.add(row);
	        
	        row = new LocalVmPerformanceRow();
	        row.parameter = Resources.getText("Number of full GCs");
	        row.value = board.getNrOfFullGcs();
	        localVmPerformanceData.add(row);
		}
	}	
	
	/**
	 * One trace flag row; id is stored, but getValueAt only exposes the name and the description.
	 */
	class LocalVmTraceFlagsRow {
		public int id;
		public String flagName;
		public String flagDescription;
	}	

	class LocalVmTraceFlagsModel extends AbstractTableModel {
		private String[] columnNames = { Resources.getText("Name"),
				Resources.getText("Description") };
		
		private Vector<LocalVmTraceFlagsRow> localVmTraceFlagsData = new Vector<LocalVmTraceFlagsRow>();

		public LocalVmTraceFlagsModel() {
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return localVmTraceFlagsData.size();
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			final LocalVmTraceFlagsRow rowData = localVmTraceFlagsData.get(row);
			switch (col) {
			case 0:
				return rowData.flagName;
			case 1:
				return rowData.flagDescription;				
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int c) {
			// The class of each column is taken from the value in the first row.
			return getValueAt(0, c).getClass();
		}

		/**
		 * Rebuilds the rows from the VM's trace flag specs, keeping only those marked enabled.
		 */
		public void fillData(MonitoredVm vm) {
			
			localVmTraceFlagsData = new Vector<LocalVmTraceFlagsRow>();
			
			if (vm == null || !vm.isAlive()) {
				return;
			}

			try {

				// If getTraceFlags throws an IOException, the catch below drops it, and any rows
				// gathered so far are kept.
				final MonitoredVm.TraceFlagSpec[] flags = vm.getTraceFlags();
				for (MonitoredVm.TraceFlagSpec flag : flags) {
					if (flag.enabled) {
						LocalVmTraceFlagsRow row = new LocalVmTraceFlagsRow();
						row.id = flag.id;
						row.flagName = flag.name;
						row.flagDescription = flag.description;
						localVmTraceFlagsData.add(row);
					}
				}
			} catch (final IOException e) {}
				
			
			// When no enabled flags were found, or reading failed before any were added, one row
			// with id -1, an empty name and a "No trace flags set." description takes their place;
			// a null or dead VM returns before this and leaves the table empty.
			if (localVmTraceFlagsData.isEmpty()) {
				final LocalVmTraceFlagsRow row = new LocalVmTraceFlagsRow();
				row.id = -1;
				row.flagName = "";
				row.flagDescription = Resources.getText("No trace flags set.");
				localVmTraceFlagsData.add(row);  
			}
		}
	}
}
