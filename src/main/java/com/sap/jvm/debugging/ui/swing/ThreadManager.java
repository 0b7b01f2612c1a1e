/*
 * Shows the threads of a debugged VM as a Swing tree. Each thread node has child rows for its
 * contended, waiting and owned monitors, followed by its stack frames. Toolbar buttons,
 * context-menu items, F5–F8 key presses and tree selections become debugging packets on the
 * controller's write queue. Each incoming thread list goes through setThreads, which matches
 * existing nodes by thread id instead of rebuilding the tree, restores the selection the packet
 * reports and tells the source code manager what to highlight. Each setter is meant to be called
 * once, and setContext must come before setController, which reads the context's name.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.ExitVmPacketImpl;
import com.sap.jvm.debugging.controller.packets.ResumeAllThreadsPacketImpl;
import com.sap.jvm.debugging.controller.packets.ResumeThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.StepThreadPacket;
import com.sap.jvm.debugging.controller.packets.StepThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.SuspendAllThreadsPacketImpl;
import com.sap.jvm.debugging.controller.packets.SuspendThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.ThreadListFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListSelectPacketImpl;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.debugging.ui.swing.source.SourceCodeManager;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Thread manager view. Shows the threads of the debugged VM as a tree with their frames and monitors.
 */
public final class ThreadManager {

	/**
	 * Read once when the class loads. Scrolling to an equal node is skipped unless the system
	 * property is exactly "false"; any other value, or no value, keeps the skipping on.
	 */
	static private boolean makeNodeVisibleOnce = !"false".equals(System.getProperty("com.sap.jvm.debugging.makeNodeVisibleOnce"));

	private Main.SwingDebugger context = null;
	private FrontendController controller = null;
	private SourceCodeManager codeManager = null;
	private BreakpointManager breakpointManager = null;
	private FrontendController.ControllerListener terminationListener = null;
	/**
	 * The last thread list given to setThreads. It is null before the first packet and after
	 * reset, and the monitors toggle replays it to rebuild the child rows.
	 */
	private ThreadListPacket current = null;



	// UI
	private final JPanel container;
	private final JScrollPane scrollPane;
	private final JTree tree;
	private final DefaultTreeModel model;
	private final ThreadSelectionModel selectionModel;
	private final ThreadTreeRenderer renderer;
	private final DefaultMutableTreeNode root;
	/**
	 * Maps each thread id to its node under the root. setThreads uses it to update nodes in place,
	 * so a user's collapse state survives a refresh.
	 */
	private final Map<Long, DefaultMutableTreeNode> threads = new LinkedHashMap<Long, DefaultMutableTreeNode>();
	private final JPopupMenu contextMenu;
	private final JMenuItem suspendContextMenuItem;
	private final JMenuItem resumeContextMenuItem;
	private final JMenuItem stepMinContextMenuItem;
	private final JMenuItem stepIntoContextMenuItem;
	private final JMenuItem stepOverContextMenuItem;
	private final JMenuItem stepOutContextMenuItem;
	private final JMenuItem ignoreLocationContextMenuItem;
	private final JPopupMenu connectMenu;
	private final JMenuItem browserConnectMenuItem;
	private final JMenuItem cloudConnectMenuItem;
	private final JMenuItem manualConnectMenuItem;
	private final JToolBar toolbar;
	private final JButton connectToolBarButton;
	private final JButton extendedConnectToolBarButton;
	private final JButton suspendToolBarButton;
	private final JButton resumeToolBarButton;
	private final JButton terminateToolBarButton;
	private final JButton disconnectToolBarButton;
	private final JButton stepMinToolBarButton;
	private final JButton stepIntoToolBarButton;
	private final JButton stepOverToolBarButton;
	private final JButton stepOutToolBarButton;
	private final JButton ignoreLocationToolBarButton;
	private final JToggleButton monitorsToolBarButton;
	private final JToggleButton systemThreadToolBarButton;
	private final TreeEventHandler treeListener;

	/**
	 * file, prefix, lineNumber and bci hold the location of the selected frame, or of the selected
	 * thread's top frame, from the latest packet. setThreads resets them at its start and fills
	 * them at most once per packet, as the asserts check.
	 */
	private String file = null;
	private String prefix = null;
	private int lineNumber = -1;
	private int bci = -1;
	/**
	 * Starts each refresh as "nothing selected" when true. A packet that selects no thread then
	 * puts the selection back on the root. When false, such a packet leaves the selection cleared.
	 */
	private boolean rootSelected = false;
	/**
	 * User object of the node last scrolled into view by makeNodeVisible, compared with equals.
	 */
	private Object lastVisibleNode = null;


	/**
	 * All buttons and menu items share one TreeEventHandler, which tells them apart by source
	 * identity. The root stays hidden until setController shows it.
	 */
	public ThreadManager() {		
		root = new DefaultMutableTreeNode("Threads");
		model = new DefaultTreeModel(root);
		renderer = new ThreadTreeRenderer();
		selectionModel = new ThreadSelectionModel();
		treeListener = new TreeEventHandler();
		contextMenu = new JPopupMenu();
		resumeContextMenuItem = new JMenuItem("Resume", ImageRepository.getImage("resources/resume.gif", "Resume"));
		resumeContextMenuItem.addActionListener(treeListener);
		contextMenu.add(resumeContextMenuItem);
		suspendContextMenuItem = new JMenuItem("Suspend", ImageRepository.getImage("resources/suspend.gif", "Suspend"));
		suspendContextMenuItem.addActionListener(treeListener);
		contextMenu.add(suspendContextMenuItem);
		stepMinContextMenuItem = new JMenuItem("Step Min", ImageRepository.getImage("resources/step_min.gif", "Step Min"));
		stepMinContextMenuItem.addActionListener(treeListener);
		contextMenu.add(stepMinContextMenuItem);
		stepIntoContextMenuItem = new JMenuItem("Step Into", ImageRepository.getImage("resources/step_into.gif", "Step Into"));
		stepIntoContextMenuItem.addActionListener(treeListener);
		contextMenu.add(stepIntoContextMenuItem);
		stepOverContextMenuItem = new JMenuItem("Step Over", ImageRepository.getImage("resources/step_over.gif", "Step Over"));
		stepOverContextMenuItem.addActionListener(treeListener);
		contextMenu.add(stepOverContextMenuItem);
		stepOutContextMenuItem = new JMenuItem("Step Out", ImageRepository.getImage("resources/step_out.gif", "Step Out"));
		stepOutContextMenuItem.addActionListener(treeListener);
		contextMenu.add(stepOutContextMenuItem);
		ignoreLocationContextMenuItem = new JMenuItem("Ignore Breakpoint Location", ImageRepository.getImage("resources/ignore_breakpoint_location.png", "Ignore Breakpoint Location"));
		ignoreLocationContextMenuItem.addActionListener(treeListener);
		contextMenu.add(ignoreLocationContextMenuItem);
		tree = new JTree(model);
		// The custom model turns every user selection into a select packet for the debuggee.
		// Single-selection mode is set through it, and its add and remove overrides enforce the
		// same rule.
		tree.setSelectionModel(selectionModel);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addMouseListener(treeListener);
		tree.addTreeSelectionListener(treeListener);
		tree.setCellRenderer(renderer);
		tree.setRootVisible(false);
		connectMenu = new JPopupMenu();
		browserConnectMenuItem = new JMenuItem("Connect using JVM browser...");
		browserConnectMenuItem.addActionListener(treeListener);
		connectMenu.add(browserConnectMenuItem);
		cloudConnectMenuItem = new JMenuItem("Connect to HANA Cloud...");
		cloudConnectMenuItem.addActionListener(treeListener);
		// Whether cloud connection is offered is decided once, here, from Main.
		cloudConnectMenuItem.setEnabled(Main.isCloudDebuggingSupported());
		connectMenu.add(cloudConnectMenuItem);
		manualConnectMenuItem = new JMenuItem("Connect manually...");
		manualConnectMenuItem.addActionListener(treeListener);
		connectMenu.add(manualConnectMenuItem);
		toolbar = new JToolBar();
		connectToolBarButton = new JButton(ImageRepository.getImage("resources/debugger.gif", "Connect"));
		connectToolBarButton.setToolTipText("Connect...");
		connectToolBarButton.addActionListener(treeListener);
		toolbar.add(connectToolBarButton);
		extendedConnectToolBarButton = new JButton(ImageRepository.getImage("resources/more_options.png", "Extended Connect"));
		extendedConnectToolBarButton.setToolTipText("Connect...");
		extendedConnectToolBarButton.addActionListener(treeListener);
		toolbar.add(extendedConnectToolBarButton);
		toolbar.addSeparator();
		resumeToolBarButton = new JButton(ImageRepository.getImage("resources/resume.gif", "Resume"));
		resumeToolBarButton.setToolTipText("Resume (F8)");
		resumeToolBarButton.addActionListener(treeListener);
		toolbar.add(resumeToolBarButton);
		suspendToolBarButton = new JButton(ImageRepository.getImage("resources/suspend.gif", "Suspend"));
		suspendToolBarButton.setToolTipText("Suspend");
		suspendToolBarButton.addActionListener(treeListener);
		toolbar.add(suspendToolBarButton);
		terminateToolBarButton = new JButton(ImageRepository.getImage("resources/terminate.gif", "Terminate"));
		terminateToolBarButton.setToolTipText("Terminate");
		terminateToolBarButton.addActionListener(treeListener);
		toolbar.add(terminateToolBarButton);
		disconnectToolBarButton = new JButton(ImageRepository.getImage("resources/disconnect.gif", "Disconnect"));
		disconnectToolBarButton.setToolTipText("Disconnect");
		disconnectToolBarButton.addActionListener(treeListener);
		toolbar.add(disconnectToolBarButton);
		toolbar.addSeparator();
		stepMinToolBarButton = new JButton(ImageRepository.getImage("resources/step_min.gif", "Step Min"));
		stepMinToolBarButton.setToolTipText("Step Min");
		stepMinToolBarButton.addActionListener(treeListener);
		toolbar.add(stepMinToolBarButton);
		stepIntoToolBarButton = new JButton(ImageRepository.getImage("resources/step_into.gif", "Step Into"));
		stepIntoToolBarButton.setToolTipText("Step Into (F5)");
		stepIntoToolBarButton.addActionListener(treeListener);
		toolbar.add(stepIntoToolBarButton);
		stepOverToolBarButton = new JButton(ImageRepository.getImage("resources/step_over.gif", "Step Over"));
		stepOverToolBarButton.setToolTipText("Step Over (F6)");
		stepOverToolBarButton.addActionListener(treeListener);
		toolbar.add(stepOverToolBarButton);
		stepOutToolBarButton = new JButton(ImageRepository.getImage("resources/step_out.gif", "Step Out"));
		stepOutToolBarButton.setToolTipText("Step Out (F7)");
		stepOutToolBarButton.addActionListener(treeListener);
		toolbar.add(stepOutToolBarButton);
		toolbar.addSeparator();
		ignoreLocationToolBarButton = new JButton(ImageRepository.getImage("resources/ignore_breakpoint_location.png", "Ignore Breakpoint Location"));
		ignoreLocationToolBarButton.setToolTipText("Ignore Breakpoint Location");
		ignoreLocationToolBarButton.addActionListener(treeListener);
		toolbar.add(ignoreLocationToolBarButton);
		toolbar.addSeparator();
		// Monitors start shown and running system threads start hidden. addChildren and
		// subTreeChanged read the first toggle, and setController sends the second as the initial
		// filter.
		monitorsToolBarButton = new JToggleButton(ImageRepository.getImage("resources/monitors.gif", "Monitors"), true);
		monitorsToolBarButton.setToolTipText("Show Monitors");
		monitorsToolBarButton.addActionListener(treeListener);
		toolbar.add(monitorsToolBarButton);
		systemThreadToolBarButton = new JToggleButton(ImageRepository.getImage("resources/system_thread.gif", "System Threads"), false);
		systemThreadToolBarButton.setToolTipText("Show Running System Threads");
		systemThreadToolBarButton.addActionListener(treeListener);
		toolbar.add(systemThreadToolBarButton);
		scrollPane = new JScrollPane(tree);
		container = new JPanel(new BorderLayout());
		container.add(toolbar, BorderLayout.PAGE_START);
		container.add(scrollPane, BorderLayout.CENTER);
		// No controller is set yet, so only the two connect buttons end up enabled.
		updateToolbarState();
		
		// route the F5-F8 hotkeys to the step and resume buttons
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
	    	new KeyEventDispatcher() {	    	
		    	// The dispatcher is registered with the current keyboard focus manager, so it sees
		    	// key presses whichever component has focus. Only a KEY_PRESSED of F5–F8 whose
		    	// button is enabled is consumed (returns true), so the keys obey the toolbar's
		    	// enablement. The synthetic event carries the button as its source and so takes
		    	// the same branch in actionPerformed as a click.
		    	public boolean dispatchKeyEvent (KeyEvent e) {
		    		if (e.getID () != KeyEvent.KEY_PRESSED) return false;
		    		JButton source;
		    		switch (e.getKeyCode ()) {
		    			default:
		    				source = null;
		    				break;
		    			case KeyEvent.VK_F5:
		    				source = stepIntoToolBarButton;
		    				break;
		    			case KeyEvent.VK_F6:
		    				source = stepOverToolBarButton;
		    				break;
		    			case KeyEvent.VK_F7:
		    				source = stepOutToolBarButton;
		    				break;
		    			case KeyEvent.VK_F8:
		    				source = resumeToolBarButton;
		    				break;
		    		}
		    		if (source == null || !source.isEnabled()) return false;		    		
		    		treeListener.actionPerformed (new ActionEvent (source, ActionEvent.ACTION_PERFORMED, null));
		    		return true;		    		
		    	}
		    } 
	    );		
	}

	/**
	 * Thread ids in the packet keep their nodes, new ids get nodes appended at the end and ids
	 * missing from the packet are removed after the loop. Child rows are rebuilt only for a
	 * selected thread or one whose rows differ from the packet. Needs the source code manager to
	 * be set, because the method ends by calling it.
	 */
	public void setThreads(ThreadListPacket packet) {
		// Clears the selection and location so only this packet's selected thread or frame sets
		// them.
		selectionModel.clearSelection();
		file = null;
		prefix = null;
		lineNumber = -1;
		bci = -1;
		// The root has no children before the first packet, after reset, or when the previous list
		// was empty; the root is expanded in those cases.
		boolean expandOnFirstPacket = root.getChildCount() == 0;
		Map<Long, DefaultMutableTreeNode> toBeRemoved = new HashMap<Long, DefaultMutableTreeNode>();
		// Starts with every known thread as a removal candidate; each id found in the packet is
		// taken out, leaving only the vanished ones.
		if (current != null) {
			toBeRemoved.putAll(threads);
		}
		boolean anyThreadSelected = !rootSelected;
		rootSelected = false;
		for (int i = 0; i < packet.getThreadCount(); ++i) {
			// Returns the existing node for a known id, or null for a thread that is new in this
			// packet.
			DefaultMutableTreeNode node = toBeRemoved.remove(packet.getThreadId(i));
			boolean isSelected = packet.isSelected(i);
			anyThreadSelected = anyThreadSelected || isSelected;
			ThreadListPacket.Frame[] frames = packet.getThreadFrames(i);
			// Records the collapse state before any rebuild. A leaf or new node counts as not
			// collapsed, so it is expanded below.
			boolean wasCollapsed = node != null && !node.isLeaf() && tree.isCollapsed(new TreePath(node.getPath()));
			if (node == null) {
				node = new DefaultMutableTreeNode(new ThreadObject(packet, i));
				threads.put(packet.getThreadId(i), node);
				model.insertNodeInto(node, root, root.getChildCount());
				// addChildren returns false when it selected one of the thread's frames, so the
				// thread node is not selected over that frame.
				isSelected = addChildren(node, isSelected, frames, packet.getContendedMonitor(i), packet.getWaitingMonitor(i), packet.getOwnedMonitors(i));
			}
			else {
				ThreadObject newState = new ThreadObject(packet, i);
				// The label is refreshed only when ThreadObject.equals reports a difference; that
				// method decides which fields count.
				if (!newState.equals(node.getUserObject())) {
					node.setUserObject(newState);
					model.nodeChanged(node);
				}				
				int childCount = model.getChildCount(node);
				// Skips threads that had no child rows and get none now. Otherwise rebuilds when
				// the thread is selected, so addChildren can select the frame and fill the
				// location, or when its rows differ. For example, a running thread reported with
				// no frames or monitors is left alone.
				if ((childCount > 0 || frames.length > 0 || packet.getContendedMonitor(i) != null || packet.getWaitingMonitor(i) != null || packet.getOwnedMonitors(i).length > 0) && 
						(isSelected || subTreeChanged(packet, i, node, frames))) {
					// Removes children from the highest index down, so the remaining indices stay
					// valid while removing.
					for (int j = childCount - 1; j >= 0; --j) {
						model.removeNodeFromParent((DefaultMutableTreeNode)model.getChild(node, j));
					}
					isSelected = addChildren(node, isSelected, frames, packet.getContendedMonitor(i), packet.getWaitingMonitor(i), packet.getOwnedMonitors(i));
				}
			}
			// Reached with true only when the packet selected the thread itself and none of its
			// frames.
			if (isSelected) {
				selectionModel.setSelected(new TreePath(node.getPath()));
				assert file == null && prefix == null && lineNumber == -1;
				// With the thread selected, the source location comes from its top frame. A thread
				// with no frames leaves file null, and the highlight is then removed.
				if (frames.length > 0) {
					file = frames[0].getSourceName();
					prefix = frames[0].getSourcePrefix();
					lineNumber = frames[0].getLineNr();
					bci = frames[0].getByteCodeIndex();
				}
				makeNodeVisible(node);
			}
			// Nodes the user collapsed stay collapsed; every other node is expanded again after
			// each packet.
			if (!wasCollapsed) {
				tree.expandPath(new TreePath(node.getPath()));
			}
		}
		for (DefaultMutableTreeNode node : toBeRemoved.values()) {
			model.removeNodeFromParent(node);
		}
		// Drops the vanished ids from the map, after their nodes have been removed from the model.
		threads.keySet().removeAll(toBeRemoved.keySet());
		// No thread or frame was selected, and the root was selected before this packet (or no
		// earlier selection existed), so the root is selected again.
		if (!anyThreadSelected) {
			selectionModel.setSelected(new TreePath(root.getPath()));
			rootSelected = true;
		}
		if (expandOnFirstPacket) {
			tree.expandPath(new TreePath(root));
		}
		// The toolbar is recomputed only after the final selection is in place.
		updateToolbarState();
		current = packet;
		// A non-null file means a thread or frame was selected in this packet; the selection path
		// ends at that frame or thread node.
		if (file != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectionModel.getSelectionPath().getLastPathComponent();
			int frameIndex = 0;
			String methodName;
			if (node.getUserObject() instanceof ThreadListPacket.Frame) {
				// frame selected - compute its index among the thread's child nodes
				frameIndex = node.getParent().getIndex(node);
				// Monitor rows come before frames, so they are subtracted. Example: one contended
				// and two owned monitors, second frame selected: getIndex gives 4, three non-frame
				// rows precede it, frameIndex becomes 1.
				int nonFrames = 0;
				for (int i = 0; i < frameIndex; ++i) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getParent().getChildAt(i);
					if (child.getUserObject() instanceof ThreadListPacket.Frame) break;
					nonFrames++;
				}							
				frameIndex -= nonFrames;
				methodName = ((ThreadListPacket.Frame)node.getUserObject()).getMethodNameWithReturnType();
				// Moves up to the thread node, so the id below is read from the thread.
				node = (DefaultMutableTreeNode)node.getParent();
			}
			else {
				// thread selected, find its top frame to get the method name
				DefaultMutableTreeNode topFrame = null;
				// For a thread selection, frameIndex stays 0 (the top frame). The method name
				// comes from the first Frame child after any monitor rows.
				for (int i = 0; i < node.getChildCount(); ++i) {
					if (((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject() instanceof ThreadListPacket.Frame) {
						topFrame = (DefaultMutableTreeNode)node.getChildAt(i);
						break;
					}
				}
				methodName = ((ThreadListPacket.Frame)topFrame.getUserObject()).getMethodNameWithReturnType();
			}
			assert node.getUserObject() instanceof ThreadObject;
			long threadId = ((ThreadObject)node.getUserObject()).id;
			// The thread id and the frame index among frames go with the location, so the code
			// manager can tie the highlight to that frame.
			codeManager.showSource(file, prefix, lineNumber, bci, threadId, frameIndex, methodName);				
		}
		else {
			// No location was selected, so any earlier highlight is cleared.
			codeManager.removeHighlight();
		}
	}
	
	/**
	 * Compares a thread node's existing children with the rows the packet would produce, in the
	 * order addChildren builds them: contended, waiting, owned, then frames. A count mismatch
	 * returns true at once; otherwise the first differing row returns true. Example: waiting set,
	 * contended null, one owned monitor, three frames: target 5, waiting at 0, owned at 1, frames
	 * at 2 to 4.
	 */
	private boolean subTreeChanged (ThreadListPacket packet, int index, DefaultMutableTreeNode node, ThreadListPacket.Frame[] frames) {
		int childCount = model.getChildCount(node);
		boolean update = true;
		int targetCount = frames.length + packet.getOwnedMonitors(index).length + (packet.getContendedMonitor(index) != null?1:0) + (packet.getWaitingMonitor(index) != null?1:0);
		if (childCount == targetCount) {
			update = false;
			int offset = 0;
			if (monitorsToolBarButton.isSelected() && packet.getContendedMonitor(index) != null) {
				DefaultMutableTreeNode f = (DefaultMutableTreeNode)model.getChild(node, offset);
				offset++;
				MonitorObject m = MonitorObject.createContended(packet.getContendedMonitor(index));
				if (!m.equals(f.getUserObject()))
					update = true;
			}
			if (!update && monitorsToolBarButton.isSelected() && packet.getWaitingMonitor(index) != null) {
				DefaultMutableTreeNode f = (DefaultMutableTreeNode)model.getChild(node, offset);
				offset++;
				MonitorObject m = MonitorObject.createWaiting(packet.getWaitingMonitor(index));
				if (!m.equals(f.getUserObject()))
					update = true;
			}
			ThreadListPacket.ObjectMonitor[] monitors = packet.getOwnedMonitors(index);
			for (int j = 0; !update && monitorsToolBarButton.isSelected() && j < monitors.length; ++j) {
				DefaultMutableTreeNode f = (DefaultMutableTreeNode)model.getChild(node, j + offset);
				MonitorObject m = MonitorObject.createOwned(monitors[j]);
				if (!m.equals(f.getUserObject())) {
					update = true;
					break;
				}
			}
			// Frames start after the owned-monitor rows, which exist only while the monitors
			// toggle is selected.
			offset = offset + (monitorsToolBarButton.isSelected()?monitors.length:0);
			for (int j = 0; !update && j < frames.length; ++j) {
				DefaultMutableTreeNode f = (DefaultMutableTreeNode)model.getChild(node, j + offset);
				if (!frames[j].equals(f.getUserObject())) {
					update = true;
					break;
				}
			}
		}
		return update;
	}

	/**
	 * Expects an empty node: callers pass a new node or one whose children were just removed. Adds
	 * monitor rows only while the toggle is selected, then one row per frame. If the packet marks
	 * a frame selected, that frame is selected, recorded as the location and scrolled to, and
	 * false is returned. Otherwise isSelected comes back unchanged.
	 */
	private boolean addChildren(DefaultMutableTreeNode node, boolean isSelected, ThreadListPacket.Frame[] frames, 
			ThreadListPacket.ObjectMonitor contended, ThreadListPacket.ObjectMonitor waiting, ThreadListPacket.ObjectMonitor[] owned) {
		boolean result = isSelected;
		if (monitorsToolBarButton.isSelected() && contended != null) {
			DefaultMutableTreeNode f = new DefaultMutableTreeNode(MonitorObject.createContended(contended));
			model.insertNodeInto(f, node, node.getChildCount());
		}
		if (monitorsToolBarButton.isSelected() && waiting != null) {
			DefaultMutableTreeNode f = new DefaultMutableTreeNode(MonitorObject.createWaiting(waiting));
			model.insertNodeInto(f, node, node.getChildCount());
		}
		// offset equals the current child count, so owned rows go after the contended and waiting
		// rows.
		int offset = node.getChildCount();
		for (int j = 0; monitorsToolBarButton.isSelected() && j < owned.length; ++j) {
			DefaultMutableTreeNode f = new DefaultMutableTreeNode(MonitorObject.createOwned(owned[j]));
			model.insertNodeInto(f, node, j + offset);
		}
		offset = node.getChildCount(); 
		for (int j = 0; j < frames.length; ++j) {
			DefaultMutableTreeNode f = new DefaultMutableTreeNode(frames[j]);
			model.insertNodeInto(f, node, j + offset);
			if (frames[j].isSelected()) {
				// The packet marks a frame selected only inside a thread it also marks selected.
				assert isSelected;
				result = false;
				selectionModel.setSelected(new TreePath(f.getPath()));
				assert file == null && prefix == null && lineNumber == -1 && bci == -1;
				file = frames[j].getSourceName();
				prefix = frames[j].getSourcePrefix();
				lineNumber = frames[j].getLineNr();
				bci = frames[j].getByteCodeIndex();
				makeNodeVisible(f);
			}
		}
		return result;
	}

	/**
	 * Call exactly once with a non-null context, before setController, which reads its name.
	 */
	public void setContext(Main.SwingDebugger context) {
		assert this.context == null && context != null;
		this.context = context;
	}

	/**
	 * Sends the current system-thread filter at once, so the first thread list matches the toggle.
	 * Shows the root, labelled with the context's name. The toolbar is not recomputed here; that
	 * happens on the next packet or selection change.
	 */
	public void setController(FrontendController controller) {
		assert this.controller == null && controller != null;
		this.controller = controller;
		QueueHelper.put(controller.getWriteQueue(), new ThreadListFilterPacketImpl(systemThreadToolBarButton.isSelected(), false));
		root.setUserObject(context.getName());
		tree.setRootVisible(true);
	}

	public void setSourceCodeManager(SourceCodeManager manager) {
		// May be set only once; setThreads and the step actions call it.
		assert codeManager == null;
		codeManager = manager;
	}

	public void setBreakpointManager(BreakpointManager manager) {
		// May be set only once; it builds the ignore-location packets.
		assert breakpointManager == null;
		breakpointManager = manager;
	}

	public void setControllerListener(FrontendController.ControllerListener listener) {
		// Kept so reset can remove it from the controller before stopping it.
		assert terminationListener == null;
		terminationListener = listener;
	}

	/**
	 * Returns the panel that holds the toolbar and the scrolling tree, not the JTree alone.
	 */
	public JComponent getTree() {
		return container;
	}

	/**
	 * Expands the node's ancestors and then scrolls only vertically. The target rectangle takes
	 * the viewport's current x and a width of 1, so the horizontal scroll position is kept. With
	 * makeNodeVisibleOnce on, a call for a user object equal to the last one does nothing. The
	 * view therefore moves only when the selection lands on a different frame or a changed thread.
	 */
	private void makeNodeVisible(DefaultMutableTreeNode node) {
		if (makeNodeVisibleOnce) {
			Object uo = node.getUserObject();
			if (uo != null && lastVisibleNode != null && uo.equals(lastVisibleNode)) return;
			lastVisibleNode = uo;
		}
		tree.makeVisible(new TreePath(node.getPath()));
		Rectangle rect = tree.getPathBounds(new TreePath(node.getPath()));
		Rectangle viewRect = scrollPane.getViewport().getViewRect();
		rect.x = viewRect.x;
		rect.width = 1;
		tree.scrollRectToVisible(rect);
	}

	/**
	 * Returns the thread for a thread node, or for a frame or monitor row (its parent). A null
	 * path, the root or a node without a thread parent gives null. Only one level up is checked.
	 */
	private ThreadObject getThreadForPath(TreePath path) {
		if (path == null) return null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		if (node == null) return null;
		if (node.getUserObject() instanceof ThreadObject) return (ThreadObject)node.getUserObject();
		node = (DefaultMutableTreeNode)node.getParent();
		if (node == null) return null;
		if (node.getUserObject() instanceof ThreadObject) return (ThreadObject)node.getUserObject();
		return null;
	}

	/**
	 * Disconnected: only the connect buttons are enabled. Connected: suspend, resume, terminate,
	 * disconnect and both toggles are enabled, step and ignore are disabled, and the selected
	 * thread then refines this. A suspended thread disables suspend and enables the four steps; a
	 * running thread disables resume. With the root or nothing selected, suspend and resume stay
	 * enabled and act on all threads.
	 */
	private void updateToolbarState() {
		if (controller == null) {
			connectToolBarButton.setEnabled(true);
			extendedConnectToolBarButton.setEnabled(true);
			suspendToolBarButton.setEnabled(false);
			resumeToolBarButton.setEnabled(false);
			terminateToolBarButton.setEnabled(false);
			disconnectToolBarButton.setEnabled(false);
			stepMinToolBarButton.setEnabled(false);
			stepIntoToolBarButton.setEnabled(false);
			stepOverToolBarButton.setEnabled(false);
			stepOutToolBarButton.setEnabled(false);
			ignoreLocationToolBarButton.setEnabled(false);
			monitorsToolBarButton.setEnabled(false);
			systemThreadToolBarButton.setEnabled(false);
		}
		else {
			ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
			connectToolBarButton.setEnabled(false);
			extendedConnectToolBarButton.setEnabled(false);
			suspendToolBarButton.setEnabled(true);
			resumeToolBarButton.setEnabled(true);
			terminateToolBarButton.setEnabled(true);
			disconnectToolBarButton.setEnabled(true);
			stepMinToolBarButton.setEnabled(false);
			stepIntoToolBarButton.setEnabled(false);
			stepOverToolBarButton.setEnabled(false);
			stepOutToolBarButton.setEnabled(false);
			ignoreLocationToolBarButton.setEnabled(false);
			monitorsToolBarButton.setEnabled(true);
			systemThreadToolBarButton.setEnabled(true);
			if (thread != null) {
				if (thread.suspended) {
					suspendToolBarButton.setEnabled(false);
					stepMinToolBarButton.setEnabled(true);
					stepIntoToolBarButton.setEnabled(true);
					stepOverToolBarButton.setEnabled(true);
					stepOutToolBarButton.setEnabled(true);
					if (thread.breakpoints.length > 0) {
						boolean enabled = false;
						// Breakpoints named "deleted breakpoint" do not count; ignore is enabled
						// when at least one other breakpoint is active.
						for (ThreadListPacket.ActiveBreakpoint breakpoint : thread.breakpoints) if (!"deleted breakpoint".equals(breakpoint.getName())) { enabled = true; break; } 
						ignoreLocationToolBarButton.setEnabled(enabled);
					}
				}
				else {
					resumeToolBarButton.setEnabled(false);
				}
			}
			else {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
				if (node != null && node != root) {
					assert node.getUserObject() instanceof ThreadListPacket.Frame || node.getUserObject() instanceof MonitorObject;
					suspendToolBarButton.setEnabled(false);
					resumeToolBarButton.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Needs a controller, which it stops. A failed stop is logged and reported in a dialog, but
	 * the teardown continues. The listener is unregistered first, and the tree, id map, location
	 * fields and root flag are cleared afterwards.
	 */
	public void reset() {
		if (terminationListener != null) {
			controller.removeListener(terminationListener);
			terminationListener = null;
		}
		try {
			controller.stop();
		} catch (IOException e) {
			Trace.error("Error while disconnecting from debuggee", e);
			JOptionPane.showMessageDialog(null, "Disconnecting from the debugged program failed.", "Disconnection", JOptionPane.INFORMATION_MESSAGE);
		}
		controller = null;
		current = null;
		// controller is null by now, so this gives the disconnected toolbar.
		updateToolbarState();
		// Removes the root's children from the last index down, so each remaining index stays
		// valid.
		for (int i = root.getChildCount() - 1; i >= 0; --i) {			
			model.removeNodeFromParent((MutableTreeNode)root.getChildAt(i));			
		}
		threads.clear();
		file = null;
		prefix = null;
		lineNumber = -1;
		bci = -1;
		rootSelected = false;
		tree.setRootVisible(false);
	}

	/**
	 * Snapshot of one thread's entry in a packet, used as a thread node's user object. Its equals
	 * decides whether setThreads fires nodeChanged and whether makeNodeVisible treats a node as
	 * already shown.
	 */
	private static class ThreadObject {

		private final long id;
		private final String name;
		private final boolean daemon;
		private final boolean system;
		private final boolean suspended;
		private final boolean stepping;
		private final ThreadListPacket.ActiveBreakpoint[] breakpoints;

		public ThreadObject(ThreadListPacket packet, int index) {
			id = packet.getThreadId(index);
			name = packet.getThreadName(index);
			daemon = packet.isDaemon(index);
			system = packet.isSystem(index);
			suspended = packet.isSuspended(index);
			stepping = packet.isStepping(index);
			breakpoints = packet.getActiveBreakpoints(index);
		}

		@Override
		public String toString() {
			// Stepping wins over suspended, and only the first active breakpoint's text is shown.
			// Example: a suspended daemon thread named worker whose first breakpoint text is T
			// renders as "Daemon Thread [worker] (suspended (T))".
			String state;
			if (stepping) {
				state = "stepping";
			}
			else if (suspended) {
				state = "suspended";
				if (breakpoints.length > 0) {
					state = state + " (" + breakpoints[0].getText() + ")";
				}
			}
			else {
				state = "running";
			}
			return (daemon ? "Daemon " : "") + (system ? "System " : "") + "Thread [" + name + "] (" + state + ")";
		}
		
	    public int hashCode() {
	        // Folds the 64-bit id into an int by xor-ing its halves. It mixes in the same fields
	        // equals compares, and hashes the breakpoints by content to match Arrays.equals.
	        return (int)(id >> 32 ^ id) ^ (name == null ? 0 : name.hashCode()) ^ (daemon ? 1 : 0) ^ (suspended ? 1 : 0) ^ (breakpoints == null ? 0 : Arrays.hashCode(breakpoints));
	    }

	    public boolean equals(Object obj) {
	        // Compares id, name, daemon and suspended flags, and the breakpoint arrays element by
	        // element; the system and stepping flags are not compared.
	        if (obj == null || getClass() != obj.getClass()) return false;
	        ThreadObject other = (ThreadObject)obj;
	        if (breakpoints == null) {
	        	if (other.breakpoints != null) return false;
	        }
	        else if (!Arrays.equals(breakpoints, other.breakpoints)) return false;	        
	        return (id == other.id && daemon == other.daemon && suspended == other.suspended && name.equals(other.name));
	    }
	}

	/**
	 * User object of a monitor row: one of three prefixes plus the monitor. Equality needs both
	 * the same prefix and an equal monitor. So the same monitor moving from waiting to owned
	 * counts as a changed row in subTreeChanged.
	 */
	private static class MonitorObject {

		private static final String OWNED_PREFIX = "owns: ";
		private static final String WAITING_PREFIX = "waiting for: ";
		private static final String CONTENDED_PREFIX = "trying to acquire: ";

		private final String prefix;
		private final ThreadListPacket.ObjectMonitor monitor;

		private MonitorObject(String prefix, ThreadListPacket.ObjectMonitor monitor) {
			this.prefix = prefix;
			this.monitor = monitor;
		}
		
	    public int hashCode() {
	        return prefix.hashCode() ^ monitor.hashCode(); 
	    }

	    public boolean equals(Object obj) {
	        if (this == obj) return true;
	        if (obj == null || getClass() != obj.getClass()) return false;
	        MonitorObject other = (MonitorObject)obj;
	        return (prefix.equals(other.prefix) && monitor.equals(other.monitor));
	    }
	    
		@Override
		public String toString() {
			return prefix + monitor.getText();
		}

		private static MonitorObject createContended(ThreadListPacket.ObjectMonitor monitor) {
			return new MonitorObject(CONTENDED_PREFIX, monitor);
		}

		private static MonitorObject createWaiting(ThreadListPacket.ObjectMonitor monitor) {
			return new MonitorObject(WAITING_PREFIX, monitor);
		}

		private static MonitorObject createOwned(ThreadListPacket.ObjectMonitor monitor) {
			return new MonitorObject(OWNED_PREFIX, monitor);
		}
	}

	/**
	 * One handler for every button, menu item, mouse popup and selection change. threadId and
	 * breakpoints record the thread under the cursor when the context menu opens; the menu actions
	 * use them, and every action clears them.
	 */
	private class TreeEventHandler extends MouseAdapter implements ActionListener, TreeSelectionListener {

		/**
		 * -1 means no context-menu target is recorded.
		 */
		private long threadId = -1;
		private ThreadListPacket.ActiveBreakpoint[] breakpoints = null;

		/**
		 * Picks a branch by comparing the source with each control by identity. A branch either
		 * builds one packet, builds a list of packets, or acts directly: connect, show the connect
		 * menu, disconnect, or replay the thread list. Packets are put on the controller's write
		 * queue only at the end.
		 */
		public void actionPerformed(ActionEvent e) {
			DebuggingPacket packet = null;
			List<DebuggingPacket> packetList = null;
			if (e.getSource() == suspendContextMenuItem) {
				assert threadId != -1;
				packet = new SuspendThreadPacketImpl(threadId);
			}
			else if (e.getSource() == resumeContextMenuItem) {
				assert threadId != -1;
				packet = new ResumeThreadPacketImpl(threadId);
			}
			else if (e.getSource() == stepMinContextMenuItem) {
				assert threadId != -1;
				packet = new StepThreadPacketImpl(threadId, StepThreadPacket.StepPolicy.STEP_MIN_INTO);
			}
			else if (e.getSource() == stepIntoContextMenuItem) {
				assert threadId != -1;
				StepThreadPacket.StepPolicy policy = StepThreadPacket.StepPolicy.STEP_INTO;
				// While the code manager shows disassembly, step into and step over switch to
				// their min policies; the toolbar buttons below do the same.
				if (codeManager.isShowingDisassembly()) policy = StepThreadPacket.StepPolicy.STEP_MIN_INTO;
				packet = new StepThreadPacketImpl(threadId, policy);
			}
			else if (e.getSource() == stepOverContextMenuItem) {
				assert threadId != -1;
				StepThreadPacket.StepPolicy policy = StepThreadPacket.StepPolicy.STEP_OVER;
				if (codeManager.isShowingDisassembly()) policy = StepThreadPacket.StepPolicy.STEP_MIN_OVER;
				packet = new StepThreadPacketImpl(threadId, policy);
			}
			else if (e.getSource() == stepOutContextMenuItem) {
				assert threadId != -1;
				packet = new StepThreadPacketImpl(threadId, StepThreadPacket.StepPolicy.STEP_OUT);
			}
			else if (e.getSource() == ignoreLocationContextMenuItem) {
				assert threadId != -1 && breakpoints != null;
				// One breakpoint gives one packet. It is asserted not deleted because the item is
				// hidden when every breakpoint is deleted. With several breakpoints, one packet is
				// built per non-deleted breakpoint.
				if (breakpoints.length == 1) {			
					assert !"deleted breakpoint".equals(breakpoints[0].getName());
					packet = breakpointManager.createIgnoreLocationPacket(breakpoints[0].getName(), threadId);
				}
				else {
					packetList = new ArrayList<DebuggingPacket>();
					for (int i = 0; i < breakpoints.length; ++i) {
						if (!("deleted breakpoint".equals(breakpoints[i].getName()))) {
							packetList.add(breakpointManager.createIgnoreLocationPacket(breakpoints[i].getName(), threadId));
						}
					}
				}
			}
			else if (e.getSource() == browserConnectMenuItem) {
				Main.createControllerUsingBrowser(context);
			}
			else if (e.getSource() == cloudConnectMenuItem) {
				Main.createCloudController(context);
			}
			else if (e.getSource() == manualConnectMenuItem) {
				Main.createManualController(context);
			}
			else if (e.getSource() == connectToolBarButton) {
				Main.createControllerUsingBrowser(context);
			}
			else if (e.getSource() == extendedConnectToolBarButton) {
				// Shows the connect menu just below the main connect button, although the extended
				// button opened it.
				connectMenu.show(connectToolBarButton, 0, connectToolBarButton.getHeight());
			}
			else if (e.getSource() == suspendToolBarButton) {
				assert tree.getSelectionCount() <= 1;				
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
				// With nothing or the root selected, all threads are suspended. A thread that is
				// already suspended, or a frame or monitor row, produces no packet.
				if (node == null || node == root) {
					packet = new SuspendAllThreadsPacketImpl();
				}
				else if (node.getUserObject() instanceof ThreadObject) {
					ThreadObject thread = (ThreadObject)node.getUserObject();
					if (!thread.suspended)
						packet = new SuspendThreadPacketImpl(thread.id);
				}					
			}
			else if (e.getSource() == resumeToolBarButton) {
				assert tree.getSelectionCount() <= 1;
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
				if (node == null || node == root) {
					packet = new ResumeAllThreadsPacketImpl();
				}
				else {
					// Unlike suspend, a frame or monitor row resolves to its thread, which is
					// resumed if suspended.
					ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
					if (thread != null && thread.suspended)
						packet = new ResumeThreadPacketImpl(thread.id);
				}
			}
			else if (e.getSource() == terminateToolBarButton) {
				// Asks the debuggee VM to exit with status 0.
				packet = new ExitVmPacketImpl(0);
			}
			else if (e.getSource() == disconnectToolBarButton) {
				// Disconnect is delegated to the context instead of queuing a packet.
				context.reset();
			}
			else if (e.getSource() == stepMinToolBarButton) {
				// The step buttons are enabled only when the selection resolves to a suspended
				// thread, so the thread is not null-checked here.
				ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
				packet = new StepThreadPacketImpl(thread.id, StepThreadPacket.StepPolicy.STEP_MIN_INTO);
			}
			else if (e.getSource() == stepIntoToolBarButton) {
				ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
				StepThreadPacket.StepPolicy policy = StepThreadPacket.StepPolicy.STEP_INTO;
				if (codeManager.isShowingDisassembly()) policy = StepThreadPacket.StepPolicy.STEP_MIN_INTO;
				packet = new StepThreadPacketImpl(thread.id, policy);
			}
			else if (e.getSource() == stepOverToolBarButton) {
				ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
				StepThreadPacket.StepPolicy policy = StepThreadPacket.StepPolicy.STEP_OVER;
				if (codeManager.isShowingDisassembly()) policy = StepThreadPacket.StepPolicy.STEP_MIN_OVER;
				packet = new StepThreadPacketImpl(thread.id, policy);
			}
			else if (e.getSource() == stepOutToolBarButton) {
				ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
				packet = new StepThreadPacketImpl(thread.id, StepThreadPacket.StepPolicy.STEP_OUT);
			}
			else if (e.getSource() == ignoreLocationToolBarButton) {
				ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
				if (thread.breakpoints.length == 1) {			
					assert !"deleted breakpoint".equals(thread.breakpoints[0].getName());
					packet = breakpointManager.createIgnoreLocationPacket(thread.breakpoints[0].getName(), thread.id);
				}
				else {
					packetList = new ArrayList<DebuggingPacket>();
					for (int i = 0; i < thread.breakpoints.length; ++i) {
						if (!("deleted breakpoint".equals(thread.breakpoints[i].getName()))) {
							packetList.add(breakpointManager.createIgnoreLocationPacket(thread.breakpoints[i].getName(), thread.id));
						}
					}
				}
			}
			else if (e.getSource() == monitorsToolBarButton) {
				// Replays the last thread list, so setThreads rebuilds the child rows under the
				// new toggle state. Needs a packet to have arrived already.
				setThreads(current);
			}
			else if (e.getSource() == systemThreadToolBarButton) {
				// Only requests the new filter; the tree changes when the debuggee sends the next
				// thread list.
				packet = new ThreadListFilterPacketImpl(systemThreadToolBarButton.isSelected(), false);
			}
			// Needs a controller. Every control that produces a packet is disabled while
			// disconnected, except the context menu, which only appears over thread nodes.
			if (packet != null) {
				QueueHelper.put(controller.getWriteQueue(), packet);
			}
			if (packetList != null) {
				for (DebuggingPacket dp : packetList) QueueHelper.put(controller.getWriteQueue(), dp);
			}
			// Clears the context-menu target, so a later action cannot reuse an old thread.
			threadId = -1;
			breakpoints = null;
		}

		public void mouseReleased(MouseEvent e) {
			// Both press and release are checked because the popup trigger comes on different
			// events on different platforms.
			handleMouseEvent(e);
		}

		public void mousePressed(MouseEvent e) {
			handleMouseEvent(e);
		}

		private void handleMouseEvent(MouseEvent e) {
			if (e.isPopupTrigger()) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					ThreadObject thread = getThreadForPath(path);
					// Right-clicking the root or empty space shows no menu. The ignore item is
					// enabled only for a suspended thread and shown only when a non-deleted
					// breakpoint is active.
					if (thread != null) {
						threadId = thread.id;
						breakpoints = thread.breakpoints;
						suspendContextMenuItem.setEnabled(!thread.suspended);
						resumeContextMenuItem.setEnabled(thread.suspended);
						stepMinContextMenuItem.setEnabled(thread.suspended);
						stepIntoContextMenuItem.setEnabled(thread.suspended);
						stepOverContextMenuItem.setEnabled(thread.suspended);
						stepOutContextMenuItem.setEnabled(thread.suspended);
						ignoreLocationContextMenuItem.setEnabled(thread.suspended);
						boolean visible = false;
						for (ThreadListPacket.ActiveBreakpoint breakpoint : thread.breakpoints) if (!"deleted breakpoint".equals(breakpoint.getName())) { visible = true; break; } 
						ignoreLocationContextMenuItem.setVisible(visible);
						contextMenu.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		}

		public void valueChanged(TreeSelectionEvent e) {
			// Each selection change, whether from the user or from setThreads, recomputes the
			// toolbar.
			updateToolbarState();
		}
	}
	
	/**
	 * setSelected, used by setThreads, calls the superclass directly, so selections taken from a
	 * packet are not sent back as select packets. setSelectionPaths, which JTree calls on user
	 * clicks, reports the choice to the debuggee. The add and remove overrides keep at most one
	 * path selected.
	 */
	private class ThreadSelectionModel extends DefaultTreeSelectionModel {
		public void setSelected(TreePath path) {
			clearSelection();
			super.setSelectionPaths(new TreePath[]{path});
		}
		
		/**
		 * Sends thread id 0 and frame -1 for the root or an empty selection, and frame -1 when a
		 * thread is selected. For a frame, it sends the frame's index among frames only. Before a
		 * controller exists only the root is expected here, so nothing is sent.
		 */
		public void setSelectionPaths(TreePath[] paths) {			
			rootSelected = false;
			long threadId = 0;
			int frameIndex = -1;
			if (paths != null && paths.length >= 1) {
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)paths[0].getLastPathComponent(); 
				Object object = selectedNode.getUserObject();				
				if (object instanceof ThreadListPacket.Frame) {
					// frame selected 
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selectedNode.getParent();
					ThreadObject thread = (ThreadObject)parent.getUserObject();
					threadId = thread.id;
					frameIndex = parent.getIndex(selectedNode);
					// take into account monitors as well
					int monitors = 0;
					// Counts the leading monitor rows. Children are always monitors then frames,
					// so this gives the same index as setThreads's non-frame count.
					for (int i = 0; i < frameIndex; ++i) {
						DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(i);
						if (!(child.getUserObject() instanceof MonitorObject)) break;
						monitors++;
					}							
					frameIndex -= monitors;
				} 
				else if (object instanceof ThreadObject) {
					// thread selected
					ThreadObject thread = (ThreadObject)object;
					threadId = thread.id;
				} 
				else if (selectedNode == root) {
					// root node selected
					rootSelected = true;
				}
			}
			if (controller == null) {
				assert rootSelected;
				return;
			}
			DebuggingPacket packet = new ThreadListSelectPacketImpl(threadId, frameIndex);
			QueueHelper.put(controller.getWriteQueue(), packet);
		}


		/**
		 * Ignoring extension requests such as ctrl- or shift-clicks keeps the single selection
		 * that setSelectionPaths reports.
		 */
		public void addSelectionPaths(TreePath[] paths) {
			// suppress selection of more than one item
		}

		public void removeSelectionPaths(TreePath[] paths) {
			// suppress selection of more than one item
		}

	}

	/**
	 * The superclass call supplies each row's text from its user object's toString; this class
	 * then chooses only the icon. Waiting and contended monitors share one icon, while owned
	 * monitors have their own.
	 */
	private class ThreadTreeRenderer extends DefaultTreeCellRenderer {

		private final Icon allThreads;
		private final Icon runningThread;
		private final Icon suspendedThread;
		private final Icon frame;
		private final Icon ownedMonitor;
		private final Icon contendedMonitor;

		public ThreadTreeRenderer() {
			allThreads = ImageRepository.getImage("resources/threads.gif", "Threads");
			runningThread = ImageRepository.getImage("resources/thread_running.gif", "Running Thread");
			suspendedThread = ImageRepository.getImage("resources/thread_suspended.gif", "Suspended Thread");
			frame = ImageRepository.getImage("resources/stackframe.gif", "Stack frame");
			ownedMonitor = ImageRepository.getImage("resources/monitor_owned.gif", "Owned Monitor");
			contendedMonitor = ImageRepository.getImage("resources/monitor_contended.gif", "Contended Monitor");

		}

		@Override
		public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
			// Sets the text, colors and default icon first; the icon is then replaced according to
			// the node kind.
			super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
			if (value == root) {
				setIcon(allThreads);
			}
			else {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
				Object userObject = node.getUserObject();
				if (userObject instanceof ThreadObject) {
					ThreadObject thread = (ThreadObject)userObject;
					setIcon(thread.suspended ? suspendedThread : runningThread);
				}
				else if (userObject instanceof ThreadListPacket.Frame) {
					setIcon(frame);
				}
				else if (userObject instanceof MonitorObject) {
					// The prefix constant tells owned monitors apart; every other monitor row gets
					// the contended icon.
					if (MonitorObject.OWNED_PREFIX.equals(((MonitorObject)userObject).prefix)) {
						setIcon(ownedMonitor);
					}
					else {
						setIcon(contendedMonitor);
					}
				}
			}
			return this;
		}

	}

}
