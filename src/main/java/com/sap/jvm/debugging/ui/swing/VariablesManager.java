/*
 * Shows the variables of one debuggee stack frame as a two-column tree table, with toolbar toggles
 * for filtering and a context menu for value changes, watchpoints and subclass-defined root
 * actions. User actions are turned into packets and put on the controller's write queue. Results
 * come back through setVariables, setDetailFormatters and setLogicalStructures, which rebuild
 * local state from scratch. The thread id and frame index of the last tree are stamped onto every
 * outgoing request, and the button listener carries popup context from the mouse handler to the
 * chosen menu item. The expected order is construction, setController, then incoming packets;
 * reset returns to the state before setController.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointParser;
import com.sap.jvm.debugging.controller.packets.variables.AddDetailFormattersPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddLogicalStructuresPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.DetailFormattersListPacket;
import com.sap.jvm.debugging.controller.packets.variables.LogicalStructuresListPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveDetailFormattersPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveLogicalStructuresPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.VariableExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableFilterPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableSetExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableSetPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreeNodeImpl;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreePacket;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;
import com.sap.jvm.debugging.presentation.LogicalStructureDefinition;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.debugging.ui.swing.treetable.AbstractTreeTableModel;
import com.sap.jvm.debugging.ui.swing.treetable.TreeTable;
import com.sap.jvm.debugging.ui.swing.treetable.TreeTableModel;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Subclasses build the concrete set, set-expression, expansion, filter and select packets, decide
 * whether top-level values are editable, and handle any root menu items they register; this class
 * owns the Swing widgets and all tree bookkeeping.
 */
public abstract class VariablesManager {
	/**
	 * One shared placeholder instance for nodes whose children were not sent; the popup handler
	 * compares by identity against it, and its null node keeps the cell read-only and the renderer
	 * on the default icon.
	 */
	private static final NodeValue LOADING_USER_OBJECT = new NodeValue(null, "Loading...", "");

	/**
	 * Overlay images combined with base icons through createIconWithOverlay, both for the toolbar
	 * buttons and for the static/final variants built lazily by the renderer.
	 */
	private static final ImageIcon staticOverlay = ImageRepository.getImage("resources/overlay_static.gif", "Static field");
	private static final ImageIcon finalOverlay = ImageRepository.getImage("resources/overlay_final.gif", "Final field");
	private static final ImageIcon addOverlay =  ImageRepository.getImage("resources/overlay_add.gif", "Add");
	private static final ImageIcon removeOverlay =  ImageRepository.getImage("resources/overlay_remove.gif", "Remove");
	
    private final JPanel container;
	private final VariablesTreeTableModel model;
	private final VariableTreeRenderer renderer;
    private final TreeTable table;
    private final DefaultMutableTreeNode root;
    private final TreeExpansionListenerImpl expansionListener;
    private final VariableSelectionListener selectionListener;
    /**
     * Thread id of the last VariableTreePacket; zero until a tree arrives and again after reset.
     */
    private long threadId = 0;
    /**
     * Frame index of the last tree, -1 when no frame is shown; sent with every expansion,
     * selection and set request so the backend can match it to a frame.
     */
    private int frameIndex = -1;
    
    private final JToolBar toolbar;
    private final JToggleButton staticsToolBarButton;
    private final JToggleButton constantsToolBarButton;
    private final JToggleButton syntheticsToolBarButton;
    private final JToggleButton logicalStructureToolBarButton;
    private final JButton addFormatterToolBarButton;
    private final JButton removeFormatterToolBarButton;
    private final JButton addLogicalStructureToolBarButton;
    private final JButton removeLogicalStructureToolBarButton;
    private final ActionListenerImpl buttonListener;

    private final JTextField selectedValue;
    
    private final JPopupMenu contextMenu;
    private final JMenuItem changeValueContextMenuItem;
    private final JMenuItem addAccessWatchPointContextMenuItem;
    private final JMenuItem addModificationWatchPointContextMenuItem;
    private final JMenuItem addAccessModificationWatchPointContextMenuItem;
    /**
     * Insertion order keeps root items in the order subclasses added them; actionPerformed routes
     * clicks on any member to rootContextMenuItemSelected.
     */
    private final Set<JMenuItem> rootContextMenuItems = new LinkedHashSet<JMenuItem>();
    
    /**
     * Class name to formatting expression, as last reported by the backend; it changes only in
     * setDetailFormatters and reset, and supplies the choices of the remove dialog.
     */
    private final Map<String, String> detailFormatters = new HashMap<String, String>();
    /**
     * Logical structure definitions keyed by class name, replaced wholesale by
     * setLogicalStructures and read by the remove dialog.
     */
    private final Map<String, LogicalStructureDefinition> logicalStructureDefinitions = new HashMap<String, LogicalStructureDefinition>();
    
    /**
     * Set once by setController; the listeners put packets on its write queue, so they rely on
     * that call having happened.
     */
    private FrontendController controller = null;
    /**
     * Used by the watchpoint menu items to register the breakpoints they build.
     */
    private BreakpointManager breakpointManager = null;    
	
	/**
	 * Builds the tree table, the toolbar, a read-only status field and the popup menu; the toggles
	 * start with statics, constants and logical structure off and synthetics on.
	 */
	public VariablesManager() {
        this.root = new DefaultMutableTreeNode("Variables");
		this.model = new VariablesTreeTableModel(root);
		this.renderer = new VariableTreeRenderer();
		this.expansionListener = new TreeExpansionListenerImpl();
		this.selectionListener = new VariableSelectionListener();
        this.table = new TreeTable(model);
		
        // Listening on the inner JTree turns every user expand or collapse into an expansion
        // packet.
        table.getTree().addTreeExpansionListener(expansionListener);
        // The root node is only a holder, so hiding it makes the top-level variables the first
        // rows.
        table.getTree().setRootVisible(false);
        // One mouse listener serves both click-driven selection packets and popup triggers.
        table.addMouseListener(selectionListener);
        // Multiple intervals allow selecting several variables, which mouseClicked then sends
        // together.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getTree().setCellRenderer(renderer);
        
        this.buttonListener = new ActionListenerImpl();
        this.toolbar = new JToolBar();
        
        final ImageIcon fieldIcon = ImageRepository.getImage("resources/field.gif", "Field");
        // The field icon with the static overlay marks the statics toggle; the constants toggle
        // below adds the final overlay to the same base.
        this.staticsToolBarButton = new JToggleButton(
                ImageRepository.createIconWithOverlay(fieldIcon, staticOverlay, null, null ,null), false);
        this.staticsToolBarButton.setToolTipText("Show Statics");
        this.staticsToolBarButton.addActionListener(buttonListener);
        this.toolbar.add(this.staticsToolBarButton);
        
        this.constantsToolBarButton = new JToggleButton(
                ImageRepository.createIconWithOverlay(fieldIcon, staticOverlay, finalOverlay, null ,null), false);
        this.constantsToolBarButton.setToolTipText("Show Constants");
        this.constantsToolBarButton.addActionListener(buttonListener);
        this.toolbar.add(this.constantsToolBarButton);
        
        // Synthetic variables are shown by default, so the first filter packet from setController
        // asks for them.
        this.syntheticsToolBarButton = new JToggleButton(
                ImageRepository.getImage("resources/synthetics.gif", "Synthetics"), true);
        this.syntheticsToolBarButton.setToolTipText("Show Synthetic Variables");
        this.syntheticsToolBarButton.addActionListener(buttonListener);
        this.toolbar.add(this.syntheticsToolBarButton);
        
        final ImageIcon logicalStructureIcon = ImageRepository.getImage("resources/logical_structure.gif", "Logical structure");
        // Logical structure display starts off; its state is part of every filter packet.
        this.logicalStructureToolBarButton = new JToggleButton(logicalStructureIcon, false);
        this.logicalStructureToolBarButton.setToolTipText("Show Logical Structure");
        this.logicalStructureToolBarButton.addActionListener(buttonListener);
        this.toolbar.add(this.logicalStructureToolBarButton);
        this.toolbar.addSeparator();

        final ImageIcon detailFormatter = ImageRepository.getImage("resources/detail_formatter.gif", "Detail Formatter");
        // Add and remove buttons share the detail-formatter image and differ by overlay.
        this.addFormatterToolBarButton = new JButton(
        		ImageRepository.createIconWithOverlay(detailFormatter, null, addOverlay, null, null));
        this.addFormatterToolBarButton.setToolTipText("Add Detail Formatter");
        this.addFormatterToolBarButton.addActionListener(buttonListener);
        this.toolbar.add(this.addFormatterToolBarButton);

        this.removeFormatterToolBarButton = new JButton(
        		ImageRepository.createIconWithOverlay(detailFormatter, null, removeOverlay, null, null));
        this.removeFormatterToolBarButton.setToolTipText("Remove Detail Formatter");
        this.removeFormatterToolBarButton.addActionListener(buttonListener);
        this.toolbar.add(this.removeFormatterToolBarButton);

        this.toolbar.addSeparator();
        
        final ImageIcon logicalStructureAddIcon = ImageRepository.getImage("resources/logical_structure_add.gif", "Add Logical Structure");
        this.addLogicalStructureToolBarButton = new JButton(logicalStructureAddIcon);
        this.addLogicalStructureToolBarButton.setToolTipText("Add Logical Structure");
        this.addLogicalStructureToolBarButton.addActionListener(buttonListener);
        this.toolbar.add(this.addLogicalStructureToolBarButton);

        final ImageIcon logicalStructureRemoveIcon = ImageRepository.getImage("resources/logical_structure_remove.gif", "Remove Logical Structure");
        this.removeLogicalStructureToolBarButton = new JButton(logicalStructureRemoveIcon);
        this.removeLogicalStructureToolBarButton.setToolTipText("Remove Logical Structure");
        this.removeLogicalStructureToolBarButton.addActionListener(buttonListener);
        this.toolbar.add(this.removeLogicalStructureToolBarButton);
        
        // Read-only field at the bottom that shows the backend's text for the current selection,
        // refreshed by setVariables.
        this.selectedValue = new JTextField("");
        selectedValue.setEditable(false);

        // Toolbar on top, scrollable tree table in the middle, selection text at the bottom.
        this.container = new JPanel(new BorderLayout());
        this.container.add(toolbar, BorderLayout.PAGE_START);
        this.container.add(new JScrollPane(table), BorderLayout.CENTER);
        this.container.add(selectedValue, BorderLayout.PAGE_END);
        
        // One popup is shared by field rows and root rows; setContextMenuVisibility chooses its
        // visible items before each show.
        this.contextMenu = new JPopupMenu();
        this.changeValueContextMenuItem = new JMenuItem("Change Value...", ImageRepository.getImage("resources/change.gif", "Change"));
        this.changeValueContextMenuItem.addActionListener(buttonListener);
        this.contextMenu.add(changeValueContextMenuItem);
        
        this.addAccessWatchPointContextMenuItem = new JMenuItem("Add Access Watch Point", ImageRepository.getImage("resources/watchpoint_read.gif", "Watchpoint read"));
        this.addAccessWatchPointContextMenuItem.addActionListener(buttonListener);
        this.contextMenu.add(addAccessWatchPointContextMenuItem);
        
        this.addModificationWatchPointContextMenuItem = new JMenuItem("Add Modification Watch Point", ImageRepository.getImage("resources/watchpoint_write.gif", "Watchpoint write"));
        this.addModificationWatchPointContextMenuItem.addActionListener(buttonListener);
        this.contextMenu.add(addModificationWatchPointContextMenuItem);
        
        this.addAccessModificationWatchPointContextMenuItem = new JMenuItem("Add Access/Modification Watch Point", ImageRepository.getImage("resources/watchpoint.gif", "Watchpoint"));
        this.addAccessModificationWatchPointContextMenuItem.addActionListener(buttonListener);
        this.contextMenu.add(addAccessModificationWatchPointContextMenuItem);
	}
	
	/**
	 * Returns the panel that holds toolbar, table and status field, for embedding by the caller.
	 */
	public JComponent getList() {
		return container;
	}
	
	/**
	 * Replaces the whole tree with the packet's content and restores expansion and selection state
	 * that the packet marks per node.
	 */
	protected void setVariables(VariableTreePacket packet) {
		// Old nodes are dropped first, so nothing from a previous frame survives the rebuild.
		root.removeAllChildren();
		// Expanding nodes below would otherwise fire expansion listeners and send the same state
		// back to the backend; mouse clicks are ignored until the end as well.
		expansionListener.enabled = false;
		selectionListener.enabled = false;
		// Taken from the packet so later requests refer to this tree.
		threadId = packet.getThreadId();
		frameIndex = packet.getFrameIndex();
		
		// Holds the current frontier of the walk: packet nodes whose children still need tree
		// nodes, each paired with its tree node.
		Map<VariableTreePacket.VariableNode, DefaultMutableTreeNode> map = new HashMap<VariableTreePacket.VariableNode, DefaultMutableTreeNode>();
		// add all top-level variables to the tree
		for(int i = 0; i < packet.getVariableCount(); i++) {
			// Top-level variables become direct children of the hidden root and form the first
			// frontier.
			final VariableTreePacket.VariableNode var = packet.getVariable(i);
			final NodeValue pair = new NodeValue(var, var.getName(), var.getValue());
			final DefaultMutableTreeNode node = new DefaultMutableTreeNode(pair);
			root.add(node);
			map.put(var, node);
		}
		
		// add all the children to the tree
		// basically a breadth-first search through the tree on the
		// DefaultMutableTreeNodes
		Set<DefaultMutableTreeNode> toBeExpanded = new HashSet<DefaultMutableTreeNode>();
		// Nodes the packet marks as selected, regardless of whether their ancestors are expanded.
		Set<DefaultMutableTreeNode> toBeSelected = new HashSet<DefaultMutableTreeNode>();
		// Works level by level: the frontier is copied and cleared, its children become the next
		// frontier, and the loop stops at a level without children; two locals where one has three
		// leaf fields take three passes, with 2, 3 and 0 entries.
		while(!map.isEmpty()) {
			Map<VariableTreePacket.VariableNode, DefaultMutableTreeNode> copy =
				new HashMap<VariableTreePacket.VariableNode, DefaultMutableTreeNode>(map);
			map.clear();
			for(Map.Entry<VariableTreePacket.VariableNode, DefaultMutableTreeNode> entry : copy.entrySet()) {
		    	VariableTreePacket.VariableNode parentVar = entry.getKey();
		    	DefaultMutableTreeNode parent = entry.getValue();
		    	
		    	// Field count of the packet node, which may be negative.
		    	final int childCount = parentVar.getFieldCount();
		    	// A negative count means children were not sent; a single "Loading..." child still
		    	// makes the row expandable, so the user can expand it and trigger an expansion
		    	// packet.
		    	if (childCount < 0) {
		    		parent.add(new DefaultMutableTreeNode(LOADING_USER_OBJECT));
		    	}
		    	for(int i = 0; i < childCount; i++) {
		    		VariableTreePacket.VariableNode var = parentVar.getField(i);
		    		NodeValue pair = new NodeValue(var, var.getName(), var.getValue());
		    		DefaultMutableTreeNode node = new DefaultMutableTreeNode(pair);
		    		parent.add(node);
		    		map.put(var, node);
		    	}
		    	
		    	// Because levels are processed top-down, the grandparent was decided in the
		    	// previous pass, so a node is kept only when its whole ancestor chain is marked
		    	// expanded.
		    	if (parentVar.isExpanded() && 
		    			(parent.getParent() == root || toBeExpanded.contains(parent.getParent()))) {
		    		// make sure that the node is only expanded if its parent
		    		// is expanded!
		    		toBeExpanded.add(parent);
		    	}
		    	// Selection is recorded from the packet flag alone; rows are resolved later once
		    	// expansion is applied.
		    	if (parentVar.isSelected())
		    		toBeSelected.add(parent);
			}
		}
		// Tells the views the structure changed; this must precede expandPath and getRowForPath so
		// the JTree sees the new nodes.
		model.reload();
		// Expansion goes through the tree while the listener is still disabled, so no packets are
		// sent.
		JTree tree = table.getTree();
		
		// HashSet order does not matter here because expanding a path also makes its ancestors
		// visible.
		for (final DefaultMutableTreeNode node : toBeExpanded)
			tree.expandPath(new TreePath(node.getPath()));
		
		// Row numbers are taken after all expansions, so they count the rows opened above.
		for (final DefaultMutableTreeNode node : toBeSelected) {
			// The index is captured now and used in the deferred selection below.
			final int index = tree.getRowForPath(new TreePath(node.getPath()));

			// select the row later on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable() {
				// Runs on the event dispatch thread after this method returns and adds the row to
				// the selection.
				public void run() {
					table.getSelectionModel().addSelectionInterval(index, index);
				}
			});
		}
		
		// The backend supplies the text for the selection, so it is shown as given.
		selectedValue.setText(packet.getStringOfSelection());
		
		// Re-enabled only after all synchronous work; the deferred selections change the model
		// directly and do not pass through the mouse listener.
		expansionListener.enabled = true;
		selectionListener.enabled = true;
	}
	
	/**
	 * Attaches the backend connection, sends the current toggle state as a filter packet and
	 * enables the toolbar.
	 */
	public void setController(FrontendController controller) {
		// With assertions on, a second call without reset, or a null controller, fails here.
		assert this.controller == null && controller != null;
		this.controller = controller;
		// The four flags go in the order statics, constants, synthetics, logical structure.
		final DebuggingPacket packet = createVariableFilterPacket(
	            staticsToolBarButton.isSelected(),
	            constantsToolBarButton.isSelected(),
	            syntheticsToolBarButton.isSelected(),
	            logicalStructureToolBarButton.isSelected());
		// Sent before the toolbar is enabled, so the backend's filter matches the toggles from the
		// start.
		QueueHelper.put(controller.getWriteQueue(), packet);
		
        // Enables every toolbar component, including any a subclass added through getToolbar.
        for(Component c : toolbar.getComponents())
            c.setEnabled(true);
	}
	
	/**
	 * Can be set once; watchpoint menu items pass their breakpoints to this manager.
	 */
	public void setBreakpointManager(BreakpointManager manager) {
		assert this.breakpointManager == null;
		this.breakpointManager = manager;
	}
	
	/**
	 * Rebuilds the formatter map from the backend's list; a class name listed twice keeps the
	 * later expression.
	 */
	public void setDetailFormatters(DetailFormattersListPacket packet) {
		detailFormatters.clear();
		// Class names and expressions are read as parallel entries by index.
		for (int i = 0; i < packet.getNumberOfFormatters(); i++) {
			detailFormatters.put(packet.getClassName(i), packet.getExpression(i));
		}
	}
	
	/**
	 * Rebuilds the definition map from the backend's list, keyed by each definition's class name.
	 */
	public void setLogicalStructures(LogicalStructuresListPacket packet) {
		logicalStructureDefinitions.clear();
		for (int i = 0; i < packet.getNumberOfLogicalStructures(); i++) {
			final LogicalStructureDefinition structure = packet.getStructure(i);
			// A later definition for the same class replaces an earlier one.
			logicalStructureDefinitions.put(packet.getStructure(i).getClassName(), structure);
		}
	}    
    
	/**
	 * Returns to the unconnected state: controller dropped, tree emptied, frame markers back to
	 * their initial values, cached lists cleared and the toolbar disabled.
	 */
	public void reset() {
		// Clearing the controller lets the assertion in setController accept a new one.
		controller = null;
		
		// Reload must follow removal so the table shows the empty tree.
		root.removeAllChildren();
		model.reload();

		threadId = 0;
		frameIndex = -1;
		
		detailFormatters.clear();
		logicalStructureDefinitions.clear();
		
		// Disables the toolbar until setController enables it again.
		finishedConstruction();
	}
	
	protected FrontendController getController() {
        return controller;
    }
    
    protected JToolBar getToolbar() {
        return toolbar;
    }
    
    protected long getThreadId() {
    	return threadId;
    }
    
    protected int getFrameIndex() {
    	return frameIndex;
    }
    
    /**
     * Adds a subclass menu item to the shared popup and routes its clicks through the same
     * listener; it is shown only on top-level rows.
     */
    protected void addRootContextMenuItem(JMenuItem item) {
    	// Set membership is what actionPerformed uses to recognise these items.
    	rootContextMenuItems.add(item);
    	item.addActionListener(buttonListener);
    	this.contextMenu.add(item);
    }
    
    /**
     * Called with the name and index among the root children of the top-level row the popup was
     * opened on.
     */
    protected abstract void rootContextMenuItemSelected(JMenuItem item, String name, int rootIndex);
    
    /**
     * Builds the request for an in-place edit of the value cell; newValue is the typed text and
     * path is the node's root-first path from getPath.
     */
    protected abstract VariableSetPacket createVariableSetPacket(long threadId, int frameIndex, 
    		String newValue, VariableTreeNodeImpl[] path);

    /**
     * Builds the request for the expression entered in the "Change Value..." dialog, for the path
     * of the popup row.
     */
    protected abstract VariableSetExpressionPacket createVariableSetExpressionPacket(long threadId, int frameIndex,
    		String expression, VariableTreeNodeImpl[] path);
    
    /**
     * Builds the request sent when the user expands (true) or collapses (false) the node at the
     * given path.
     */
    protected abstract VariableExpansionPacket createVariableExpansionPacket(long threadId, int frameIndex, 
    		boolean expand, VariableTreeNodeImpl[] path);
    
    /**
     * Builds the request for the toolbar toggles; flags arrive in statics, constants, synthetics,
     * logical structure order.
     */
    protected abstract VariableFilterPacket createVariableFilterPacket(boolean showStatic, boolean showConstants, 
            boolean showSynthetic, boolean showLogicalStructure);
    
    /**
     * Same packet from the current toggle states, for subclasses that need to resend the filter.
     */
    protected VariableFilterPacket createVariableFilterPacket() {
    	return createVariableFilterPacket(
    			staticsToolBarButton.isSelected(),
    			constantsToolBarButton.isSelected(),
    			syntheticsToolBarButton.isSelected(),
    			logicalStructureToolBarButton.isSelected());
    }
    
    /**
     * Builds the request for a click; paths holds one root-first path per affected row and
     * selected tells whether the clicked row is selected.
     */
    protected abstract VariableSelectPacket createVariableSelectPacket(long threadId, int frameIndex,
    		boolean selected, VariableTreeNodeImpl[][] paths);
    
    /**
     * Controls editing of top-level value cells, the "Change Value..." item on root popups, and
     * whether a root popup appears when no root items exist.
     */
    protected abstract boolean rootNodeEditable();
    
    /**
     * Builds the root-first path the backend uses to find a node: for each step the index in its
     * parent, the name, the object id and the synthetic flag.
     */
    private VariableTreeNodeImpl[] getPath(DefaultMutableTreeNode node) {
    	List<VariableTreeNodeImpl> reversePath = new ArrayList<VariableTreeNodeImpl>();
    	DefaultMutableTreeNode current = node;
    	// Walks up until the hidden root; the root itself is not part of the path.
    	while (current != root) {
    		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)current.getParent();
    		// A node detached from the tree reaches a null parent before the root, and the walk
    		// stops with an exception.
    		if (parent == null)
    			throw new IllegalStateException("Inconsistent hierarchy");
    		final NodeValue value = (NodeValue)current.getUserObject();
    		// For field "x" as the second child of the first top-level variable "this", the
    		// collected steps are (1,"x",…) then (0,"this",…), reversed below to root-first order.
    		reversePath.add(new VariableTreeNodeImpl(parent.getIndex(current), 
    				value.name, value.node.getObjectId(), value.node.isSynthetic()));
    		
    		current = parent;
    	}
    	
    	// Entries were collected from leaf to root, so reversing puts the top-level variable
    	// first.
    	Collections.reverse(reversePath);
    	return reversePath.toArray(new VariableTreeNodeImpl[reversePath.size()]);
    }
    
    /**
     * Disables every toolbar component, leaving them off until setController runs.
     */
    protected void finishedConstruction() {
        for(Component c : toolbar.getComponents())
            c.setEnabled(false);
    }
    
    /**
     * Returns top-level variable names in display order; with no tree loaded the array is empty.
     */
    protected String[] getRootNames() {
    	String[] names = new String[root.getChildCount()];
    	for(int i = 0; i < names.length; i++) {
    		DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
    		NodeValue nodeValue = (NodeValue)node.getUserObject();
    		names[i] = nodeValue.name;
    	}
    	
    	return names;
    }
    
    /**
     * Tree table model with a name and a value column for the variable tree.
     */
    private class VariablesTreeTableModel extends AbstractTreeTableModel {
    	/**
    	 * Column indices matching the order of columnNames.
    	 */
    	private static final int NAME_COLUMN = 0;
    	private static final int VALUE_COLUMN = 1;
    	
    	/**
    	 * Column count and headers come from this array.
    	 */
    	private final String[] columnNames = new String[] { "Name", "Value" };
    	private final Class[] columnTypes = new Class[] { TreeTableModel.class, String.class };
    	
        /**
         * The root node is passed through to the base model unchanged.
         */
        public VariablesTreeTableModel(Object rootNode) {
            super(rootNode);
        }

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public Class getColumnClass(int column) {
			return columnTypes[column]; 
		}
		
		/**
		 * Reads name or value from the node's NodeValue; other user objects, such as the root's
		 * label string, give null.
		 */
		public Object getValueAt(Object node, int column) {
			final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)node;
			final Object value = treeNode.getUserObject();
			// The "Loading..." placeholder is a NodeValue too, so it shows that text with an empty
			// value.
			if (value instanceof NodeValue) {
				NodeValue pair = (NodeValue)value;
				if (column == NAME_COLUMN)
					return pair.name;
				else if (column == VALUE_COLUMN)
					return pair.value;
			}
			// Also reached for column indices other than name and value.
			return null;
		}
		
		/**
		 * Only the value column accepts edits; any other column throws
		 * UnsupportedOperationException.
		 */
		public void setValueAt(Object aValue, Object node, int column) {
			if (column == VALUE_COLUMN) {
				final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)node;
				final NodeValue value = (NodeValue)treeNode.getUserObject();
				// Unchanged text sends nothing; otherwise a set packet with the node's path goes
				// out.
				if (!value.value.equals(aValue)) {
					final DebuggingPacket packet = 
						createVariableSetPacket(threadId, frameIndex, (String)aValue, getPath(treeNode));
					QueueHelper.put(controller.getWriteQueue(), packet);
					
					// The node shows "Modifying..." until the next setVariables replaces the whole
					// tree with the backend's result.
					treeNode.setUserObject(new NodeValue(value.node, value.name, "Modifying..."));
				}
			}
			else
				throw new UnsupportedOperationException();
		}
		
		/**
		 * Children are read directly from the DefaultMutableTreeNode structure built by
		 * setVariables.
		 */
		public Object getChild(Object parent, int index) {
			final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)parent;
			return treeNode.getChildAt(index);
		}
		
    	/**
    	 * A placeholder child counts here, which is what keeps unloaded nodes expandable.
    	 */
    	public int getChildCount(Object parent) {
    		final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)parent;
    		return treeNode.getChildCount();
    	}
    	
    	/**
    	 * A value cell is editable when the row is below the top level, or is top-level and the
    	 * subclass allows root edits, and the packet says the variable is directly settable.
    	 */
    	public boolean isCellEditable(Object node, int column) {
    		if (column == VALUE_COLUMN) {
				final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)node;
				// special case for root variables
				if (treeNode.getParent() != root || rootNodeEditable()) {
					final NodeValue value = (NodeValue)treeNode.getUserObject();
					// The placeholder has a null node, so it is never editable.
					return value != null && value.node != null && value.node.isDirectlySettable();
				}
    		}
    		
    		// Name column and non-editable value rows fall through to the base class's answer.
    		return super.isCellEditable(node, column);
    	}
    }
    
    
    /**
     * A generic holder for a variable with its associated name and value.
     */
    private static class NodeValue {
    	/**
    	 * Null only in the shared "Loading..." placeholder.
    	 */
    	private final VariableTreePacket.VariableNode node;
    	private final String name;
    	private final String value;

    	public NodeValue(VariableTreePacket.VariableNode node, String name, String value) {
    		this.node = node;
    		this.name = name;
    		this.value = value;
    	}
    	
    	/**
    	 * DefaultMutableTreeNode's toString uses the user object's toString, so the tree column
    	 * shows the variable name.
    	 */
    	public String toString() {
    		return name;
    	}
    }
    
    /**
     * The structure listener generates the appropriate structure events
     * and sends them off to the backend.
     */
    private class TreeExpansionListenerImpl implements TreeExpansionListener {
    	/**
    	 * Turned off by setVariables while it expands nodes itself, so only user expansions
    	 * produce packets.
    	 */
    	private boolean enabled = true;
    	
		/**
		 * Sends an expansion request for the path of the node that was opened.
		 */
		public void treeExpanded(TreeExpansionEvent event) {
			if (!enabled)
				return;
			
			// The last path component is the tree node that changed.
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode)event.getPath().getLastPathComponent();
			
			final DebuggingPacket packet = createVariableExpansionPacket(threadId, frameIndex, true, getPath(node));
			QueueHelper.put(controller.getWriteQueue(), packet);
		}
		
		/**
		 * Sends the matching collapse request, with the same path rules as treeExpanded.
		 */
		public void treeCollapsed(TreeExpansionEvent event) {
			if (!enabled)
				return;
			
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode)event.getPath().getLastPathComponent();
			
			final DebuggingPacket packet = createVariableExpansionPacket(threadId, frameIndex, false, getPath(node));
			QueueHelper.put(controller.getWriteQueue(), packet);
		}
    }
    
    /**
     * One listener serves all toolbar buttons and menu items and tells them apart by source
     * identity; its fields carry the popup context set by the mouse handler.
     */
    private class ActionListenerImpl implements ActionListener {
		/**
		 * Watchpoint target built as the parent's concrete type name, a dot and the field name,
		 * for example "Foo.count".
		 */
		private String watchPointField = null;
		/**
		 * Index among the root's children of the top-level row the popup was opened on; -1 when no
		 * root popup is active.
		 */
		private int rootIndex = -1;
		/**
		 * Name of that top-level row, passed to rootContextMenuItemSelected.
		 */
		private String rootName = null;
		/**
		 * Root-first path of the popup row, used by "Change Value...".
		 */
		private VariableTreeNodeImpl[] path = null;
		
    	/**
    	 * Dispatches the action by its source; whichever branch runs, the popup context is cleared
    	 * at the end.
    	 */
    	public void actionPerformed(ActionEvent e) {
    		// Any toggle sends all four current flags, not just the one that changed.
    		if (e.getSource() == staticsToolBarButton ||
    				e.getSource() == constantsToolBarButton ||
    				e.getSource() == syntheticsToolBarButton ||
    				e.getSource() == logicalStructureToolBarButton) {
    			// Flag order matches createVariableFilterPacket's parameters.
    			final DebuggingPacket packet = createVariableFilterPacket(
    					staticsToolBarButton.isSelected(),
    					constantsToolBarButton.isSelected(),
    					syntheticsToolBarButton.isSelected(),
    					logicalStructureToolBarButton.isSelected());
    			QueueHelper.put(controller.getWriteQueue(), packet);
    		}
    		else if (e.getSource() == changeValueContextMenuItem) {
    			// Set by the popup handler; the dialog below names the last element of the path.
    			assert path != null && path.length > 0;
    			// A null result means the dialog was cancelled and nothing is sent.
    			final String expression = JOptionPane.showInputDialog(null, 	
        				"Enter an expression for " + path[path.length - 1].getName() + ". " +
        				"Valid expressions can be either a single expression (e.g.\n" +
        				"\"new java.lang.Object()\") or a series of statements that return a value.",
        				"Change Value", JOptionPane.QUESTION_MESSAGE);
    			// Any text, including an empty string, is sent as the expression.
    			if (expression != null) {
	    			final DebuggingPacket packet = 
	    				createVariableSetExpressionPacket(threadId, frameIndex, expression, path);
	    			QueueHelper.put(controller.getWriteQueue(), packet);
    			}
    		}
    		else if (((e.getSource() == addAccessModificationWatchPointContextMenuItem) ||
    				(e.getSource() == addModificationWatchPointContextMenuItem) ||
    				(e.getSource() == addAccessWatchPointContextMenuItem)) &&
    				watchPointField != null) {
    			// For the access item this becomes "Foo.count,access=true,modification=false"; the
    			// modification item sets access=false and modification=true, the combined item
    			// sets both true.
    			String qualifier = watchPointField;
    			if (e.getSource() == addAccessModificationWatchPointContextMenuItem)
    				qualifier += ",access=true,modification=true";
    			else if (e.getSource() == addModificationWatchPointContextMenuItem)
    				qualifier += ",access=false,modification=true";
    			else if (e.getSource() == addAccessWatchPointContextMenuItem)
    				qualifier += ",access=true,modification=false";
    			
    			// The qualifier string is parsed as a watchpoint specification and handed to the
    			// breakpoint manager.
    			final BreakpointSpecification spec = BreakpointParser.deserialize(BreakpointType.WATCH_POINT, qualifier);
    			breakpointManager.addBreakpoint(spec);
    		}
    		else if (rootContextMenuItems.contains(e.getSource())) {
    			// Root context is set by the popup handler before the menu is shown.
    			assert rootName != null && rootIndex >= 0;
    			rootContextMenuItemSelected((JMenuItem)e.getSource(), rootName, rootIndex);
    		}
    		else if (e.getSource() == addFormatterToolBarButton) {
    			// Cancelling here skips the expression prompt.
    			String className = (String) JOptionPane.showInputDialog(null, 
    					"Enter the fully qualified class name for which you want to specify a formatting expression:", 
    					"Add Detail Formatter", JOptionPane.QUESTION_MESSAGE, null, null, "<package>.<class>");
    			String expression = null;
    			if (className != null) {
	    			expression = (String) JOptionPane.showInputDialog(null, 
	    					"Enter a formatting  expression for '" + className + "':", 
	    					"Add Detail Formatter", JOptionPane.QUESTION_MESSAGE, null, null, "toString()");
    			}
    			
    			// A packet goes out only when both answers were given; the local map waits for the
    			// backend's next list.
    			if (className != null && expression != null) {
    				QueueHelper.put(controller.getWriteQueue(), 
    						new AddDetailFormattersPacketImpl(new String[]{ className }, new String[]{ expression }));
    			}
    		}
    		else if (e.getSource() == removeFormatterToolBarButton) {
    			// With no formatters known, an information message replaces the choice dialog.
    			if (detailFormatters.size() == 0) {
        			JOptionPane.showMessageDialog(null, "No detail formatters configured.", "Remove Detail Formatter",
        					JOptionPane.INFORMATION_MESSAGE);    				
    			}
    			else {
    				// Sorted class names become the choices of the selection dialog.
    				final String[] formatters = detailFormatters.keySet().toArray(new String[detailFormatters.size()]);
    				Arrays.sort(formatters);
    				// With a choice array, the dialog returns the chosen element or null on
    				// cancel.
    				String className = (String)JOptionPane.showInputDialog(null, 
        					"Enter the fully qualified class name for which you want to remove a formatting expression:", 
        					"Remove Detail Formatter", JOptionPane.QUESTION_MESSAGE, null, formatters, null);

        			// Removal is requested for the one chosen class.
        			if (className != null) {
        				QueueHelper.put(controller.getWriteQueue(), 
        						new RemoveDetailFormattersPacketImpl(new String[]{ className }));
        			}
    			}
    		}
    		else if (e.getSource() == addLogicalStructureToolBarButton) {
    			// A multi-step dialog: class name, subtype scope, expression count, then names and
    			// expressions; setting className to null at any step aborts the rest.
    			String className = (String) JOptionPane.showInputDialog(null, 
    					"Enter the fully qualified class name for which you want to specify a logical structure:", 
    					"Add Logical Structure Definition", JOptionPane.QUESTION_MESSAGE, null, null, "<package>.<class>");
    			// Stays false unless the second scope option is chosen.
    			boolean appliesToSubtypes = false;
    			
    			if (className != null) {
    				// Two scope choices built from the entered class name.
    				String[] options = new String[] {
    						"Applies to '" + className + "' only",
    						"Applies to '" + className + "' and its subtypes"
    				};
        			String selection = (String)JOptionPane.showInputDialog(null, 
        					"Choose whether the logical structure definition should apply to only one class or also its subtypes:", 
        					"Add Logical Structure Definition", JOptionPane.QUESTION_MESSAGE, null, options, null);
    				// The dialog returns the element of the array passed in, so the identity check
    				// against options[1] identifies the second option.
    				if (selection == null)
    					className = null;
    				else
	    				appliesToSubtypes = (selection == options[1]);
    			}
    				
    			// Stays -1 if the count prompt is cancelled, which leaves the expression loop
    			// below empty.
    			int expressionCount = -1;
    			if (className != null) {
	    			// Repeats the prompt until the input parses as an integer or the user cancels.
	    			while (true) {
	    				String numExpressions = (String)JOptionPane.showInputDialog(null, 
	        					"Enter the number of expressions used for the logical structure:",
	        					"Add Logical Structure Definition", JOptionPane.QUESTION_MESSAGE, null, null, "1");
	    				// Cancel leaves the loop with expressionCount still -1.
	    				if (numExpressions == null)
	    					break;
	    				
	    				try {
	    					// Zero or a negative number is accepted here but collects no
	    					// expressions, so nothing is sent.
	    					expressionCount = Integer.parseInt(numExpressions);
	    					break;
	    				}
	    				catch (NumberFormatException ex) {
	    					// Shows the rejected text and asks again.
	    					JOptionPane.showMessageDialog(null, 
	    							"Yout input '" + numExpressions + "' is not a number.\nPlease try again.",
	    							"Incorrect Expression Count Format",
	    							JOptionPane.ERROR_MESSAGE);
	    				}
	    			}
    			}

    			// Linked order keeps the name and expression arrays in the order entered; a
    			// repeated name overwrites the earlier expression but keeps its position.
    			final Map<String, String> expressions = new LinkedHashMap<String, String>();
    			if (className != null) {
	    			// With a count of 3 this asks three name/expression pairs, numbered 1. to 3.
	    			// in the prompts.
	    			for (int i = 0; i < expressionCount; i++) {
	    				String name = "";
	    				// A single expression gets the empty name and no name prompt, and its
	    				// prompt has no ordinal.
	    				if (expressionCount != 1) {
	    					name = (String)JOptionPane.showInputDialog(null, 
		        					"Enter the name of the " +(i + 1) + ". expression used for the logical structure:", 
		        					"Add Logical Structure Definition", JOptionPane.QUESTION_MESSAGE, null, null, "<name>");
	    				}
	    				String expr = null;
	    				// A cancelled name prompt skips the expression prompt.
	    				if (name != null) {
	    					expr = (String)JOptionPane.showInputDialog(null,
		        					"Enter the " + (expressionCount == 1 ? "" : (i+1) + ". ") + "expression used for the logical structure:",
		        					"Add Logical Structure Definition", JOptionPane.QUESTION_MESSAGE, null, null, "<expression>");
	    				}
	    				// Cancelling any prompt discards everything gathered, so a partial
	    				// definition is not sent.
	    				if (name == null || expr == null) {
	    					expressions.clear();
	    					break;
	    				}
	    				else
	    					expressions.put(name, expr);
	    			}
    			}
    			
    			// Sends one definition when a class was given and at least one pair was collected.
    			if (className != null && expressions.size() > 0) {
    				final String[] names = new String[expressions.size()];
    				final String[] expr = new String[expressions.size()];
    				int i = 0;
    				for (Map.Entry<String, String> entry : expressions.entrySet()) {
    					names[i] = entry.getKey();
    					expr[i] = entry.getValue();
    					i++;
    				}
    				
    				// Names and expressions are parallel arrays filled from the linked map in
    				// entry order.
    				final LogicalStructureDefinition[] definition = {
    						new LogicalStructureDefinition(className, appliesToSubtypes, names, expr)
    				};
    				// Like formatters, the local map is updated only when the backend reports its
    				// list again.
    				QueueHelper.put(controller.getWriteQueue(), new AddLogicalStructuresPacketImpl(definition)); 
    			}
    		}
    		else if (e.getSource() == removeLogicalStructureToolBarButton) {
    			// With no definitions known, an information message replaces the choice dialog.
    			if (logicalStructureDefinitions.size() == 0) {
        			JOptionPane.showMessageDialog(null, "No logical structure definitions configured.", 
        					"Remove Logical Structure Definition", JOptionPane.INFORMATION_MESSAGE);    				
    			}
    			else {
    				// Sorted class names become the choices; a cancelled dialog sends nothing.
    				final String[] definitions = 
    					logicalStructureDefinitions.keySet().toArray(new String[logicalStructureDefinitions.size()]);
    				Arrays.sort(definitions);
    				String className = (String)JOptionPane.showInputDialog(null, 
        					"Enter the fully qualified class name for which you want to remove a logical structure definition:",
        					"Remove Logical Structure Definition", JOptionPane.QUESTION_MESSAGE, null, definitions, null);

        			if (className != null) {
        				QueueHelper.put(controller.getWriteQueue(), 
        						new RemoveLogicalStructuresPacketImpl(new String[]{ className }));
        			}
    			}
    		}
    		
    		// Clearing the context after every action stops a later action from reusing a row from
    		// an earlier popup.
    		watchPointField = null;
    		rootName = null;
    		rootIndex = -1;
    		path = null;
    	}    	
    }
    
    /**
     * The selection listener adds changes to the active selections and sends an appropriate
     * event off to the backend.
     */
    private class VariableSelectionListener extends MouseAdapter {
    	/**
    	 * Turned off by setVariables so clicks during a rebuild send nothing.
    	 */
    	private boolean enabled = true;
    	
    	/**
    	 * Sends a selection packet for a click on a row; clicks outside any row send nothing.
    	 */
    	public void mouseClicked(MouseEvent e) {
    		if (!enabled)
    			return;
    		
    		// keep track of the newly selected rows
    		final int[] selectedRows = table.getSelectedRows();
    		// Selected rows as a set, for the membership test below.
    		final Set<Integer> selection = new HashSet<Integer>();
    		for(int i = 0; i < selectedRows.length; i++)
    			selection.add(selectedRows[i]);
    		
    		// rowAtPoint gives -1 outside the rows, for which getPathForRow returns null.
    		final int row = table.rowAtPoint(e.getPoint());
    		TreePath path = table.getTree().getPathForRow(row);
    		
    		// A null path means the click hit no row and the method ends without a packet.
    		if (path != null) {
	    		assert row >= 0;
	    		DebuggingPacket packet;
	    		
	    		// When the clicked row is part of the selection, the paths of all selected rows go
	    		// in one packet.
	    		if (selection.contains(row)) {
	    			final List<VariableTreeNodeImpl[]> vars = new ArrayList<VariableTreeNodeImpl[]>();
	    			// The variable path is reused for each selected row; rows without a tree path
	    			// are skipped.
	    			for(int r : selectedRows) {
	    				path = table.getTree().getPathForRow(r);
	    				if (path != null) {
		    				DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		    				vars.add(getPath(node));
	    				}
	    			}
	    			assert vars.size() > 0;
	
	    			// The selected flag comes from the selection model, which here includes the
	    			// clicked row.
	    			packet = createVariableSelectPacket(threadId, frameIndex,
	    					table.getSelectionModel().isSelectedIndex(row),
	    					vars.toArray(new VariableTreeNodeImpl[vars.size()][]));
	    		}
	    		else {
		    		// A click that left the row unselected reports only that row, with the flag
		    		// false.
		    		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		    		
		    		packet = createVariableSelectPacket(threadId, frameIndex,
		    				table.getSelectionModel().isSelectedIndex(row), 
		    				new VariableTreeNodeImpl[][] { getPath(node) });
	    		}
	            // Either branch ends with exactly one packet on the write queue.
	            QueueHelper.put(controller.getWriteQueue(), packet);
    		}
    	}
    	
    	/**
    	 * Popup triggers are checked on both press and release because platforms differ on which
    	 * event carries them.
    	 */
    	public void mousePressed(MouseEvent e) {
    		handleMouseEvent(e);
    	}
    	
    	public void mouseReleased(MouseEvent e) {
    		handleMouseEvent(e);
    	}
    	
    	/**
    	 * Opens the context menu for the row under the pointer, after storing the context the menu
    	 * items need in the button listener.
    	 */
    	private void handleMouseEvent(MouseEvent e) {
    		if (!enabled)
    			return;
    		
    		// Other presses and releases are left to the table's normal handling.
    		if (e.isPopupTrigger()) {
        		final int row = table.rowAtPoint(e.getPoint());
        		TreePath path = table.getTree().getPathForRow(row);
        		
        		// A popup over empty space shows nothing.
        		if (path != null) {
	        		final DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
	        		final DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
	        		NodeValue nodeValue = (NodeValue)node.getUserObject();
	        		
	        		// Set for every popup row except the placeholder, root or not, so "Change Value..."
	        		// acts on this row.
	        		if (nodeValue != LOADING_USER_OBJECT)
	        			buttonListener.path = getPath(node);
	        		
	        		// Rows below the top level offer value change and, for names not starting with
	        		// "[", the three watchpoint items; the placeholder and names containing ".."
	        		// get no popup.
	        		if (node.getParent() != root) {
		        		if (nodeValue != LOADING_USER_OBJECT && !nodeValue.name.contains("..")) {
		        			final NodeValue parentValue = (NodeValue)parent.getUserObject();
		        			
		        			// Built from the parent's concrete type and this row's name, the form
		        			// the watchpoint qualifier starts with.
		        			buttonListener.watchPointField = parentValue.node.getConcreteTypeName() + "." + nodeValue.name;
		        			// Non-root layout: root items hidden, watchpoint items depend on the
		        			// name rule above.
		        			setContextMenuVisibility(false, !nodeValue.name.startsWith("["));
		        			contextMenu.show(e.getComponent(), e.getX(), e.getY());
		        		}
	        		}
	        		else if (!rootContextMenuItems.isEmpty() || rootNodeEditable()) {
		        		// Top-level rows get a popup only when the subclass added root items or
		        		// allows root edits; the row's index and name are kept for
		        		// rootContextMenuItemSelected.
		        		buttonListener.rootIndex = parent.getIndex(node);
		        		buttonListener.rootName = nodeValue.name;
	        			// Root layout: watchpoint items hidden, root items shown, "Change
	        			// Value..." per rootNodeEditable.
	        			setContextMenuVisibility(true, false);
	        			contextMenu.show(e.getComponent(), e.getX(), e.getY());
	        		}
        		}
    		}
    	}
    	
    	/**
    	 * Chooses which popup items show; for a top-level row with rootNodeEditable false only the
    	 * subclass's root items remain.
    	 */
    	private void setContextMenuVisibility(boolean isRoot, boolean isWatch) {
    		// Value change is offered for non-root rows, and for root rows only when the subclass
    		// allows root edits.
    		changeValueContextMenuItem.setVisible(!isRoot || rootNodeEditable());
    		addAccessWatchPointContextMenuItem.setVisible(isWatch);
    		addModificationWatchPointContextMenuItem.setVisible(isWatch);
    		addAccessModificationWatchPointContextMenuItem.setVisible(isWatch);
    		// Subclass root items are shown only for top-level rows.
    		for(JMenuItem item : rootContextMenuItems) {
    			item.setVisible(isRoot);
    		}
    	}
    }
    
    /**
     * The renderer shows different icons based on the current scope and attributes
     * of the field.
     */
    private class VariableTreeRenderer extends DefaultTreeCellRenderer {
    	/**
    	 * Base icons per kind of variable; the field icons also serve as the base for static and
    	 * final variants.
    	 */
    	private final ImageIcon locals;
    	private final ImageIcon expressions;
    	private final ImageIcon publicField;
    	private final ImageIcon protectedField;
    	private final ImageIcon packagePrivateField;
    	private final ImageIcon privateField;
    	private final ImageIcon returnValue;
    	
    	/**
    	 * One icon map per static/final combination; the static and final maps start with only
    	 * local and expression entries and gain field visibilities as they are first rendered.
    	 */
    	private final Map<VisibilityType, ImageIcon> defaultIcons;
    	private final Map<VisibilityType, ImageIcon> staticIcons;
    	private final Map<VisibilityType, ImageIcon> finalIcons;
    	private final Map<VisibilityType, ImageIcon> staticFinalIcons;
    	
    	/**
    	 * Loads the base images and seeds the maps so local and expression variables use their
    	 * plain icons whatever their static or final flags.
    	 */
    	private VariableTreeRenderer() {
    		locals = ImageRepository.getImage("resources/variable_local.gif", "Local variable");
    		expressions = ImageRepository.getImage("resources/variable_expression.gif", "Expression variable");
    		publicField = ImageRepository.getImage("resources/variable_public.gif", "Public field");
    		protectedField = ImageRepository.getImage("resources/variable_protected.gif", "Protected field");
    		packagePrivateField = ImageRepository.getImage("resources/variable_default.gif", "Default field");
    		privateField = ImageRepository.getImage("resources/variable_private.gif", "Private field");
    		returnValue = ImageRepository.getImage("resources/return_value.png", "Return Value");
    		
    		// The default map covers all six seeded visibilities with unmodified icons.
    		defaultIcons = new HashMap<VisibilityType, ImageIcon>();
    		defaultIcons.put(VisibilityType.LOCAL_VARIABLE, locals);
    		defaultIcons.put(VisibilityType.EXPRESSION_VARIABLE, expressions);
    		defaultIcons.put(VisibilityType.PUBLIC, publicField);
    		defaultIcons.put(VisibilityType.PROTECTED, protectedField);
    		defaultIcons.put(VisibilityType.PACKAGE_PRIVATE, packagePrivateField);
    		defaultIcons.put(VisibilityType.PRIVATE, privateField);
    		// Only locals and expressions are seeded here; field entries are created and cached by
    		// getIcon.
    		staticIcons = new HashMap<VisibilityType, ImageIcon>();
    		staticIcons.put(VisibilityType.LOCAL_VARIABLE, locals);
    		staticIcons.put(VisibilityType.EXPRESSION_VARIABLE, expressions);
    		finalIcons = new HashMap<VisibilityType, ImageIcon>();
    		finalIcons.put(VisibilityType.LOCAL_VARIABLE, locals);
    		finalIcons.put(VisibilityType.EXPRESSION_VARIABLE, expressions);
    		staticFinalIcons = new HashMap<VisibilityType, ImageIcon>();
    		staticFinalIcons.put(VisibilityType.LOCAL_VARIABLE, locals);
    		staticFinalIcons.put(VisibilityType.EXPRESSION_VARIABLE, expressions);
    	}
    	
    	/**
    	 * Draws the name through the default renderer, then swaps in an icon chosen from the
    	 * variable's attributes.
    	 */
    	public Component getTreeCellRendererComponent(final JTree t, final Object value,
    			boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
    		// Keeps unselected cells on the tree's own background colour.
    		setBackgroundNonSelectionColor(t.getBackground());
    		// Sets text, colours and the default icon first; the custom icon below replaces only
    		// the icon.
    		super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
    		
    		final DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
    		final Object userObject = node.getUserObject();
    		// The root label and the placeholder keep the default icons because they have no
    		// variable node.
    		if (userObject instanceof NodeValue) {
    			final NodeValue n = (NodeValue)userObject;
    			if (n.node != null) {				
    				setIcon(getIcon(n.node));
    			}
    		}
    		return this;
    	}
    	
    	/**
    	 * Picks the icon for a variable, caching any overlaid variant it has to build.
    	 */
    	private Icon getIcon(VariableTreePacket.VariableNode node) {
    		// Names of the form "<… returns>" get the return-value icon before any static or final
    		// check.
    		if (node.getName().startsWith("<") && node.getName().endsWith(" returns>"))
    			return returnValue;
    		
    		// Selects the map and overlay flags from the static and final attributes.
    		Map<VisibilityType, ImageIcon> mapping;
    		boolean isStatic;
    		boolean isFinal;
    		// Both flags together take precedence over either one alone.
    		if (node.isStatic() && node.isFinal()) {
    			mapping = staticFinalIcons;
    			isStatic = true;
    			isFinal = true;
    		}
    		else if (node.isStatic()) {
    			mapping = staticIcons;
    			isStatic = true;
    			isFinal = false;
    		}
    		else if (node.isFinal()) {
    			mapping = finalIcons;
    			isStatic = false;
    			isFinal = true;
    		}
    		else {
    			mapping = defaultIcons;
    			isStatic = false;
    			isFinal = false;
    		}
    		
    		// A hit returns the cached icon; a miss builds one and stores it in the same map for
    		// later rows.
    		ImageIcon icon = mapping.get(node.getVisibility());
    		if (icon != null) {
    			return icon;
    		}
    		else {
    			// For a private static final field this overlays the static and final images on
    			// the private icon and caches it under PRIVATE in the static-final map.
    			icon = createIcon(node.getVisibility(), isStatic, isFinal);
    			mapping.put(node.getVisibility(), icon);
    			return icon;
    		}
    	}
    	
    	/**
    	 * Builds a variant from the plain default icon for the visibility plus the static and/or
    	 * final overlay.
    	 */
    	private ImageIcon createIcon(VisibilityType type, boolean isStatic, boolean isFinal) {
    		// Expects at least one flag, since the plain icons come from the default map without
    		// this method.
    		assert isStatic || isFinal;
    		return ImageRepository.createIconWithOverlay(defaultIcons.get(type), 
    				(isStatic ? staticOverlay : null), (isFinal ? finalOverlay : null), null, null);
    	}
    }
}
