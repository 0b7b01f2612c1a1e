/*
 * Shows the debugged program's threads in a Swing tree, where each thread has optional monitor
 * children and its stack frames, and turns toolbar, popup menu and selection actions into
 * debugging packets put on the controller's write queue. setThreads takes each incoming
 * ThreadListPacket and matches it against existing nodes by thread id. It rebuilds only the
 * subtrees that changed or hold the selection, reapplies the selection the packet reports, and
 * asks the source code manager to show or clear a location. A user selection does not change the
 * tree directly: ThreadSelectionModel only sends a select packet, and setThreads sets the visible
 * selection. setController, setSourceCodeManager and setBreakpointManager are each meant to run
 * once, before setThreads or any user action needs them.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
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
import com.sap.jvm.util.concurrent.QueueHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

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
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Owns the tree, its toolbar and its popup menu; the controller and managers are supplied
 * afterwards through setters rather than the constructor.
 */
public final class ThreadManager {
	/**
	 * Collaborators injected once by the setters, each of which asserts it is not set twice; they
	 * stay null until then.
	 */
	private FrontendController controller = null;	
	private SourceCodeManager codeManager = null;
	private BreakpointManager breakpointManager = null;
	/**
	 * Last packet passed to setThreads; null until the first one, and replayed when the monitors
	 * toggle changes.
	 */
	private ThreadListPacket current = null;

	private final JPanel container;	
	private final JTree tree;
	private final DefaultTreeModel model;
	/**
	 * Programmatic selection goes through setSelected, while a user selection only sends a select
	 * packet.
	 */
	private final ThreadSelectionModel selectionModel;
	private final ThreadTreeRenderer renderer;
	private final DefaultMutableTreeNode root;
	/**
	 * Maps thread id to its node under root; insertion order matches the order nodes were appended
	 * to root.
	 */
	private final Map<Long, DefaultMutableTreeNode> threads = new LinkedHashMap<Long, DefaultMutableTreeNode>();

	private final JPopupMenu contextMenu;	
	/**
	 * Popup menu items act on the thread that was right-clicked, as captured by treeListener, not
	 * on the tree selection.
	 */
	private final JMenuItem suspendContextMenuItem, resumeContextMenuItem, stepMinContextMenuItem, stepIntoContextMenuItem, stepOverContextMenuItem, stepOutContextMenuItem, ignoreLocationContextMenuItem;

	private final JToolBar toolbar;
	private final JButton suspendToolBarButton, resumeToolBarButton, stepMinToolBarButton, stepIntoToolBarButton, stepOverToolBarButton, stepOutToolBarButton, ignoreLocationToolBarButton;
	private final JToggleButton monitorsToolBarButton, systemThreadToolBarButton;
	/**
	 * One handler serves every menu item, button, mouse press and selection change, and tells them
	 * apart by event source.
	 */
	private final TreeEventHandler treeListener;

	/**
	 * Source location of the selected frame, found during setThreads and reset before each packet;
	 * file stays null when no frame location was taken, which makes setThreads clear the
	 * highlight.
	 */
	private String file = null;
	private String prefix = null;
	private int lineNumber = -1;
	private int bci = -1;

	/**
	 * True only while the root node is selected; setThreads then keeps root selected if the packet
	 * marks no thread.
	 */
	private boolean rootSelected = false;

	// to display a nice termination message
	private static final int TERMINATION_DELAY_MS = 5000;
	/**
	 * The timer thread is a daemon, so a pending termination popup does not keep the JVM alive.
	 */
	private final Timer terminationTimer = new Timer("Program Termination Timer", true);
	/**
	 * Scheduled when a packet lists zero threads; cancelled if another packet arrives first.
	 */
	private TimerTask terminationPopup = null;

	/**
	 * Builds the whole UI once; the model starts with only the root node, and threads appear when
	 * setThreads first runs.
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
		
		ignoreLocationContextMenuItem = new JMenuItem("Ignore Breakpoint Location", ImageRepository.getImage("resources/ignore_breakpoint.gif", "Ignore Breakpoint Location"));
		ignoreLocationContextMenuItem.addActionListener(treeListener);
		contextMenu.add(ignoreLocationContextMenuItem);
		
		tree = new JTree(model);
		// Installed before the listeners, so every selection change on this tree passes through
		// ThreadSelectionModel.
		tree.setSelectionModel(selectionModel);		
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);		
		tree.addMouseListener(treeListener);
		tree.addTreeSelectionListener(treeListener);
		tree.setCellRenderer(renderer);
		
		toolbar = new JToolBar();
		resumeToolBarButton = new JButton(ImageRepository.getImage("resources/resume.gif", "Resume"));
		resumeToolBarButton.setToolTipText("Resume");
		resumeToolBarButton.addActionListener(treeListener);		
		toolbar.add(resumeToolBarButton);
		
		suspendToolBarButton = new JButton(ImageRepository.getImage("resources/suspend.gif", "Suspend"));
		suspendToolBarButton.setToolTipText("Suspend");
		suspendToolBarButton.addActionListener(treeListener);
		toolbar.add(suspendToolBarButton);
		
		toolbar.addSeparator();
		
		stepMinToolBarButton = new JButton(ImageRepository.getImage("resources/step_min.gif", "Step Min"));
		stepMinToolBarButton.setToolTipText("Step Min");
		stepMinToolBarButton.addActionListener(treeListener);
		toolbar.add(stepMinToolBarButton);
		
		stepIntoToolBarButton = new JButton(ImageRepository.getImage("resources/step_into.gif", "Step Into"));
		stepIntoToolBarButton.setToolTipText("Step Into");
		stepIntoToolBarButton.addActionListener(treeListener);	
		toolbar.add(stepIntoToolBarButton);
		
		stepOverToolBarButton = new JButton(ImageRepository.getImage("resources/step_over.gif", "Step Over"));
		stepOverToolBarButton.setToolTipText("Step Over");
		stepOverToolBarButton.addActionListener(treeListener);	
		toolbar.add(stepOverToolBarButton);
		
		stepOutToolBarButton = new JButton(ImageRepository.getImage("resources/step_out.gif", "Step Out"));
		stepOutToolBarButton.setToolTipText("Step Out");
		stepOutToolBarButton.addActionListener(treeListener);	
		toolbar.add(stepOutToolBarButton);
		
		toolbar.addSeparator();
		
		ignoreLocationToolBarButton = new JButton(ImageRepository.getImage("resources/ignore_breakpoint.gif", "Ignore Breakpoint Location"));
		ignoreLocationToolBarButton.setToolTipText("Ignore Breakpoint Location");
		ignoreLocationToolBarButton.addActionListener(treeListener);	
		toolbar.add(ignoreLocationToolBarButton);

		toolbar.addSeparator();
		
		// Starts selected, so addChildren shows monitor nodes until the user turns it off.
		monitorsToolBarButton = new JToggleButton(ImageRepository.getImage("resources/monitors.gif", "Monitors"), true);
		monitorsToolBarButton.setToolTipText("Show Monitors");
		monitorsToolBarButton.addActionListener(treeListener);
		toolbar.add(monitorsToolBarButton);
		
		// Starts unselected; setController sends this state in the first filter packet.
		systemThreadToolBarButton = new JToggleButton(ImageRepository.getImage("resources/system_thread.gif", "System Threads"), false);
		systemThreadToolBarButton.setToolTipText("Show Running System Threads");
		systemThreadToolBarButton.addActionListener(treeListener);		
		toolbar.add(systemThreadToolBarButton);
		
		// getTree hands out this panel, so the toolbar comes with the tree.
		container = new JPanel(new BorderLayout());
		container.add(toolbar, BorderLayout.PAGE_START);
		container.add(new JScrollPane(tree), BorderLayout.CENTER);
	}
	
	/**
	 * Reconciles the tree with a new thread list: reuses nodes by id, refreshes changed thread
	 * labels, rebuilds children where needed, removes threads that are no longer listed, restores
	 * selection and expansion, then updates the toolbar and the source view. codeManager must be
	 * set before the first call.
	 */
	public void setThreads(final ThreadListPacket packet) {
		// A new packet arrived, so drop any pending termination message.
		if (terminationPopup != null) {
			terminationPopup.cancel();
			terminationPopup = null;
		}
		
		// Selection and location are rebuilt from the packet; addChildren and the selected-thread
		// branch assert these fields start unset, so only one location is taken per packet.
		selectionModel.clearSelection();
		file = null;
		prefix = null;
		lineNumber = -1;
		bci = -1;

		// Starts as every known thread; each thread listed in the packet is removed from it, so
		// what remains after the loop are the threads missing from this packet.
		final Map<Long, DefaultMutableTreeNode> toBeRemoved = new HashMap<Long, DefaultMutableTreeNode>();
		if (current != null) {
			toBeRemoved.putAll(threads);
		}
		
		// If the user had root selected, start as if nothing is selected so that root can be
		// reselected below; otherwise root is never forced, even when no thread is marked.
		boolean anyThreadSelected = !rootSelected;
		rootSelected = false;
		for (int i = 0; i < packet.getThreadCount(); i++) {
			DefaultMutableTreeNode node = toBeRemoved.remove(packet.getThreadId(i));
			boolean isSelected = packet.isSelected(i);
			anyThreadSelected |= isSelected;
			final ThreadListPacket.Frame[] frames = packet.getThreadFrames(i);
			// Read before the children are rebuilt, so a thread the user collapsed stays
			// collapsed; new threads and leaf threads count as not collapsed and get expanded.
			final boolean wasCollapsed = node != null && !node.isLeaf() && tree.isCollapsed(new TreePath(node.getPath()));

			if (node == null) {
				node = new DefaultMutableTreeNode(new ThreadObject(packet, i));
				threads.put(packet.getThreadId(i), node);
				model.insertNodeInto(node, root, root.getChildCount());				
				// addChildren returns false when it selected a frame, so the thread node itself is
				// then not selected.
				isSelected = addChildren(node, isSelected, frames, packet.getContendedMonitor(i), packet.getWaitingMonitor(i), packet.getOwnedMonitors(i));
			} else {
				final ThreadObject newState = new ThreadObject(packet, i);
				// nodeChanged is fired only when the label data differs, so unchanged threads are
				// not repainted.
				if (!newState.equals(node.getUserObject())) {
					node.setUserObject(newState);
					model.nodeChanged(node);
				}
				final int childCount = model.getChildCount(node);
				// Children are rebuilt only if the thread has or will have any, and either it is
				// selected, because addChildren is where the selected frame and its location are
				// set, or subTreeChanged finds a difference.
				if ((childCount > 0 || frames.length > 0 || packet.getContendedMonitor(i) != null || packet.getWaitingMonitor(i) != null || packet.getOwnedMonitors(i).length > 0) && (isSelected || subTreeChanged(packet, i, node, frames))) {
					// Removing from the last index keeps the remaining indices valid.
					for (int j = childCount - 1; j >= 0; j--) {
						model.removeNodeFromParent((DefaultMutableTreeNode) model.getChild(node, j));					
					}
					isSelected = addChildren(node, isSelected, frames, packet.getContendedMonitor(i), packet.getWaitingMonitor(i), packet.getOwnedMonitors(i));
				} 
			}
			// A thread is selected with no selected frame: select the thread node and take its top
			// frame, frames[0], as the location.
			if (isSelected) {
				selectionModel.setSelected(new TreePath(node.getPath()));
				assert ((file == null) && (prefix == null) && (lineNumber == -1));
				if (frames.length > 0) {
					file = frames[0].getSourceName();
					prefix = frames[0].getSourcePrefix();
					lineNumber = frames[0].getLineNr();
					bci = frames[0].getByteCodeIndex();				
				}
			}
			
			if (!wasCollapsed) {
				tree.expandPath(new TreePath(node.getPath()));
			}
		}
		
		// The nodes left here are threads absent from this packet.
		for (DefaultMutableTreeNode node : toBeRemoved.values()) {
			model.removeNodeFromParent(node);
		}
				
		// Keeps the id map in step with the tree.
		threads.keySet().removeAll(toBeRemoved.keySet());
		
		// No thread was marked and root was selected before, so select root again and remember
		// that.
		if (!anyThreadSelected) {
			selectionModel.setSelected(new TreePath(root.getPath()));
			rootSelected = true;
		}
		// Runs after the selection is final, because the button states depend on the selected
		// node.
		updateToolbarState();
	
		// Kept so the monitors toggle can replay it through setThreads.
		current = packet;		
		
		// A location was found, so the selected node yields the thread id, frame index and method
		// name for the source view.
		if (file != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionModel.getSelectionPath().getLastPathComponent();
			int frameIndex = 0;
			String methodName;
			if (node.getUserObject() instanceof ThreadListPacket.Frame) {
				// The frame index counts frames only, so the leading monitor nodes are subtracted.
				// Example: children [owns A, frame0, frame1] with frame1 at index 2 give one
				// non-frame and frameIndex 1.
				frameIndex = node.getParent().getIndex(node);

				int nonFrames = 0;
				for (int i = 0; i < frameIndex; i++) {
					final DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getParent().getChildAt(i);
					if (child.getUserObject() instanceof ThreadListPacket.Frame) {
						break;
					}
					nonFrames++;
				}
				frameIndex -= nonFrames;

				methodName = ((ThreadListPacket.Frame) node.getUserObject()).getMethodNameWithReturnType();
				node = (DefaultMutableTreeNode) node.getParent();
			} else {
				// The thread node is selected: its location came from frames[0], so the method
				// name comes from the first frame child and frameIndex stays 0.
				DefaultMutableTreeNode topFrame = null;
				for (int i = 0; i < node.getChildCount(); i++) {
					if (((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject() instanceof ThreadListPacket.Frame) {
						topFrame = (DefaultMutableTreeNode) node.getChildAt(i);
						break;
					}
				}
				methodName = ((ThreadListPacket.Frame) topFrame.getUserObject()).getMethodNameWithReturnType();
			}
			assert (node.getUserObject() instanceof ThreadObject);
			final long threadId = ((ThreadObject) node.getUserObject()).id;

			codeManager.showSource(file, prefix, lineNumber, bci, threadId, frameIndex, methodName);
		} else {
			codeManager.removeHighlight();
		}
		
		// No threads are left: show a termination message after TERMINATION_DELAY_MS unless
		// another packet cancels it first.
		if (packet.getThreadCount() == 0) {
			this.terminationPopup = new TimerTask() {
				@Override
				public void run() {
					javax.swing.JOptionPane.showMessageDialog(null, "The debugged program terminated.", "Program termination", javax.swing.JOptionPane.INFORMATION_MESSAGE);				
				}					
			};
			this.terminationTimer.schedule(this.terminationPopup, TERMINATION_DELAY_MS);
		}
	}
	
	/**
	 * Tells whether a thread's children differ from what addChildren would now build. It compares
	 * the child count, then each child in build order (contended, waiting, owned monitors, then
	 * frames) and stops at the first difference. Returns true when the counts differ.
	 */
	private boolean subTreeChanged(ThreadListPacket packet, int index, DefaultMutableTreeNode node, ThreadListPacket.Frame[] frames) {
		int childCount = model.getChildCount(node);
		boolean update = true;
		// Frames plus every monitor, where contended and waiting each add one when present.
		// Example: 3 frames, 2 owned monitors, a contended monitor and no waiting monitor give 6.
		final int targetCount = frames.length + packet.getOwnedMonitors(index).length + (packet.getContendedMonitor(index) != null ? 1 : 0) + (packet.getWaitingMonitor(index) != null ? 1 : 0);
		if (childCount == targetCount) {
			update = false;
			// offset is the child index where the next group starts, matching the positions
			// addChildren uses.
			int offset = 0;
			if (monitorsToolBarButton.isSelected() && packet.getContendedMonitor(index) != null) {
				DefaultMutableTreeNode f = (DefaultMutableTreeNode) model.getChild(node, offset);
				offset++;
				// A fresh MonitorObject equals the stored one only when both the relation prefix
				// and the monitor match.
				MonitorObject m = MonitorObject.createContended(packet.getContendedMonitor(index));
				if (!m.equals(f.getUserObject())) {						
					update = true;
				}
			}
			if (!update && monitorsToolBarButton.isSelected() && packet.getWaitingMonitor(index) != null) {
				DefaultMutableTreeNode f = (DefaultMutableTreeNode) model.getChild(node, offset);
				offset++;
				MonitorObject m = MonitorObject.createWaiting(packet.getWaitingMonitor(index));
				if (!m.equals(f.getUserObject())) {						
					update = true;
				}
			}
			ThreadListPacket.ObjectMonitor[] monitors = packet.getOwnedMonitors(index);
			for (int j = 0; !update && monitorsToolBarButton.isSelected() && j < monitors.length; j++) {
				DefaultMutableTreeNode f = (DefaultMutableTreeNode) model.getChild(node, j + offset);
				MonitorObject m = MonitorObject.createOwned(monitors[j]);
				if (!m.equals(f.getUserObject())) {						
					update = true;
					break;
				}
			}
			// Skips past the owned monitor nodes, which are present only while the toggle is on.
			offset += (monitorsToolBarButton.isSelected() ? monitors.length : 0);
			for (int j = 0; !update && j < frames.length; j++) {
				DefaultMutableTreeNode f = (DefaultMutableTreeNode) model.getChild(node, j + offset);
				// Frames are compared with their own equals against the stored frame objects.
				if (!frames[j].equals(f.getUserObject())) {
					update = true;
					break;
				}
			}
		}
		return update;
	}
	
	/**
	 * Appends children to a thread node in a fixed order: contended, waiting and owned monitors
	 * (only while the monitors toggle is on), then frames. subTreeChanged and the frame index
	 * calculations depend on this order. Returns isSelected, or false once a selected frame takes
	 * the selection instead of the thread.
	 */
	private boolean addChildren(DefaultMutableTreeNode node, boolean isSelected, ThreadListPacket.Frame[] frames, ThreadListPacket.ObjectMonitor contended, ThreadListPacket.ObjectMonitor waiting, ThreadListPacket.ObjectMonitor[] owned) {
		DefaultMutableTreeNode f;
		boolean result = isSelected;
		if (monitorsToolBarButton.isSelected() && contended != null) {
			f = new DefaultMutableTreeNode(MonitorObject.createContended(contended));						
			model.insertNodeInto(f, node, node.getChildCount());	
		}
		if (monitorsToolBarButton.isSelected() && waiting != null) {
			f = new DefaultMutableTreeNode(MonitorObject.createWaiting(waiting));						
			model.insertNodeInto(f, node, node.getChildCount());
		}
		// Inserting at j + offset appends after the nodes already present.
		int offset = node.getChildCount();
		for (int j = 0; monitorsToolBarButton.isSelected() && j < owned.length; j++) {
			f = new DefaultMutableTreeNode(MonitorObject.createOwned(owned[j]));						
			model.insertNodeInto(f, node, j + offset);
		}
		offset = node.getChildCount();
		for (int j = 0; j < frames.length; j++) {
			f = new DefaultMutableTreeNode(frames[j]);						
			model.insertNodeInto(f, node, j + offset);

			// A frame marked selected is selected directly and supplies the source location; the
			// assert expects a marked frame only under a thread that is also marked.
			if (frames[j].isSelected()) {
				assert isSelected;
				result = false;
				selectionModel.setSelected(new TreePath(f.getPath()));
				assert ((file == null) && (prefix == null) && (lineNumber == -1) && (bci == -1));
				file = frames[j].getSourceName();
				prefix = frames[j].getSourcePrefix();
				lineNumber = frames[j].getLineNr();
				bci = frames[j].getByteCodeIndex();					
			}
		}
		return result;
	}
	
	/**
	 * Sends a filter packet right away with the current system-threads toggle, so the controller's
	 * write queue must be usable at this point.
	 */
	public void setController(FrontendController controller) {
		assert (this.controller == null);
		
		this.controller = controller;
		QueueHelper.put(controller.getWriteQueue(), new ThreadListFilterPacketImpl(systemThreadToolBarButton.isSelected(), false));
	}
	
	public void setSourceCodeManager(SourceCodeManager manager) {
		assert (codeManager == null);
		codeManager = manager;
	}
	
	public void setBreakpointManager(BreakpointManager manager) {
		assert (breakpointManager == null);		
		breakpointManager = manager;	
	}
	
	/**
	 * Returns the panel holding the toolbar and the scrolled tree, not the JTree itself.
	 */
	public JComponent getTree() {
		return container;
	}
	
	/**
	 * Returns the node's ThreadObject, or else its parent's. Frames and monitors sit one level
	 * below threads, so they map to their thread; root and a null path give null.
	 */
	private ThreadObject getThreadForPath(final TreePath path) {
		if (path == null) {
			return null;
		}

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (node == null) {
			return null;
		}

		if (node.getUserObject() instanceof ThreadObject) {
			return (ThreadObject) node.getUserObject();
		} else {
			node = (DefaultMutableTreeNode) node.getParent();
			if (node == null) {
				return null;
			}
			
			if (node.getUserObject() instanceof ThreadObject) {
				return (ThreadObject) node.getUserObject();
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Suspend and resume start enabled, which for root or an empty selection means acting on all
	 * threads; step and ignore start disabled.
	 */
	private void updateToolbarState() {
		final ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());

		suspendToolBarButton.setEnabled(true);
		resumeToolBarButton.setEnabled(true);
		stepMinToolBarButton.setEnabled(false);
		stepIntoToolBarButton.setEnabled(false);
		stepOverToolBarButton.setEnabled(false);
		stepOutToolBarButton.setEnabled(false);
		ignoreLocationToolBarButton.setEnabled(false);
		
		if (thread != null) {
			// A suspended thread allows stepping but not suspending.
			if (thread.suspended) {
				suspendToolBarButton.setEnabled(false);
				stepMinToolBarButton.setEnabled(true);
				stepIntoToolBarButton.setEnabled(true);
				stepOverToolBarButton.setEnabled(true);
				stepOutToolBarButton.setEnabled(true);
				
				// Ignore is enabled only if some active breakpoint is not named "deleted
				// breakpoint".
				if (thread.breakpoints.length > 0) {
					boolean enabled = false;
					for (ThreadListPacket.ActiveBreakpoint breakpoint : thread.breakpoints) {
						if (!"deleted breakpoint".equals(breakpoint.getName())) {
							enabled = true;
							break;
						}
					}
					ignoreLocationToolBarButton.setEnabled(enabled);
				}
			} else {
				// A running thread can be suspended but not resumed.
				resumeToolBarButton.setEnabled(false);
			}
		} else {
			// When no thread is found, a frame or monitor node disables both buttons, while root
			// or no selection leaves them on for the all-threads actions.
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			if ((node != null) && (node != root)) {
				assert ((node.getUserObject() instanceof ThreadListPacket.Frame) || (node.getUserObject() instanceof MonitorObject));
				suspendToolBarButton.setEnabled(false);
				resumeToolBarButton.setEnabled(false);
			}
		}		
	}
	
	/**
	 * Snapshot of one thread's row in a packet, stored as a node's user object; its toString is
	 * the label the tree shows. equals compares id, name, daemon, suspended and breakpoints, and
	 * setThreads uses it to decide whether to refresh the label.
	 */
	private static class ThreadObject {
		private final long id;
		private final String name;
		private final boolean daemon;
		private final boolean system;
		private final boolean suspended;
		private final boolean stepping;
		private final ThreadListPacket.ActiveBreakpoint[] breakpoints;

		public ThreadObject(final ThreadListPacket packet, int index) {
			this.id = packet.getThreadId(index);
			this.name = packet.getThreadName(index);
			this.daemon = packet.isDaemon(index);
			this.system = packet.isSystem(index);
			this.suspended = packet.isSuspended(index);
			this.stepping = packet.isStepping(index);
			this.breakpoints = packet.getActiveBreakpoints(index);
		}
		
		@Override
		public String toString() {
			String state;
			
			// Stepping takes precedence over suspended, and a suspended thread shows its first
			// breakpoint's text. Example: a daemon thread named worker suspended at breakpoint
			// text X gives Daemon Thread [worker] (suspended (X)).
			if (stepping) {
				state = "stepping";
			} else if (suspended) {
				state = "suspended";
				if (breakpoints.length > 0) {
					state += " (" + breakpoints[0].getText() + ")";					
				} 
			} else {
				state = "running";
			}
						
			return (daemon ? "Daemon " : "") + (system ? "System " : "") + "Thread [" + name + "] ("  + state + ")";
		}
		
		@Override
		public int hashCode() {
			// The long id is folded to an int by XORing its high and low halves: id 0x100000002
			// gives 1 ^ 2 = 3. The other terms mix in name, daemon, suspended and breakpoints, all
			// of which equals also compares.
			return ((int) (id >> 32 ^ id)) ^ (name == null ? 0 : name.hashCode()) ^ (daemon ? 1 : 0) ^ (suspended ? 1 : 0) ^ (breakpoints == null ? 0 : Arrays.hashCode(breakpoints));
		}

		@Override
		public boolean equals(final Object obj) {
			if ((obj == null) || (getClass() != obj.getClass())) {
				return false;
			}
			
			final ThreadObject other = (ThreadObject)obj;
			// Null breakpoints equal only null; otherwise the arrays are compared element by
			// element.
			if (this.breakpoints == null) {
				if (other.breakpoints != null) {
					return false;
				}
			} else if (!Arrays.equals(this.breakpoints, other.breakpoints)) {
				return false;
			}			
			return this.id == other.id && this.daemon == other.daemon && this.suspended == other.suspended && this.name.equals(other.name);
		}
	}
	
	/**
	 * Pairs a monitor with its relation to the thread, held in prefix. The prefix starts the label
	 * and lets the renderer pick the icon. Two instances are equal only with the same relation and
	 * equal monitors, which subTreeChanged relies on.
	 */
	private static class MonitorObject {
		private final static String OWNED_PREFIX = "owns: ";
		private final static String WAITING_PREFIX = "waiting for: ";
		private final static String CONTENDED_PREFIX = "trying to acquire: ";
		
		private final String prefix;
		private final ThreadListPacket.ObjectMonitor monitor;		
		
		private MonitorObject(final String prefix, final ThreadListPacket.ObjectMonitor monitor) {
			this.prefix = prefix;
			this.monitor = monitor;
		}		
		
		@Override
		public int hashCode() {
			return prefix.hashCode() ^ monitor.hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			} else if ((obj == null) || (getClass() != obj.getClass())) {
				return false;
			}
			final MonitorObject other = (MonitorObject) obj;
			return prefix.equals(other.prefix) && monitor.equals(other.monitor);
		}		
		
		@Override
		public String toString() {
			return prefix + monitor.getText();
		}
		
		/**
		 * The three factories are the only callers of the private constructor, so prefix is always
		 * one of the three constants.
		 */
		private static MonitorObject createContended(final ThreadListPacket.ObjectMonitor monitor) {
			return new MonitorObject(CONTENDED_PREFIX, monitor);
		}

		private static MonitorObject createWaiting(final ThreadListPacket.ObjectMonitor monitor) {
			return new MonitorObject(WAITING_PREFIX, monitor);
		}

		private static MonitorObject createOwned(final ThreadListPacket.ObjectMonitor monitor) {
			return new MonitorObject(OWNED_PREFIX, monitor);
		}
	}
	
	/**
	 * threadId and breakpoints hold the thread that was right-clicked when the popup opened;
	 * context menu actions use them, while toolbar actions read the tree selection.
	 */
	private class TreeEventHandler extends MouseAdapter implements ActionListener, TreeSelectionListener {
		private long threadId = -1;	
		private ThreadListPacket.ActiveBreakpoint[] breakpoints = null;	

		public void actionPerformed(final ActionEvent e) {
			DebuggingPacket packet = null;
			List<DebuggingPacket> packetList = null;
			
			// Menu actions rely on handleMouseEvent having set threadId before the menu was shown.
			if (e.getSource() == suspendContextMenuItem) {
				assert (threadId != -1);
				packet = new SuspendThreadPacketImpl(threadId);				
			} else if (e.getSource() == resumeContextMenuItem) {
				assert (threadId != -1);
				packet = new ResumeThreadPacketImpl(threadId);			
			} else if (e.getSource() == stepMinContextMenuItem) {
				assert (threadId != -1);
				packet = new StepThreadPacketImpl(threadId, StepThreadPacket.StepPolicy.STEP_MIN_INTO);			
			} else if (e.getSource() == stepIntoContextMenuItem) {
				assert (threadId != -1);
				packet = new StepThreadPacketImpl(threadId, StepThreadPacket.StepPolicy.STEP_INTO);			
			} else if (e.getSource() == stepOverContextMenuItem) {
				assert (threadId != -1);
				packet = new StepThreadPacketImpl(threadId, StepThreadPacket.StepPolicy.STEP_OVER);			
			} else if (e.getSource() == stepOutContextMenuItem) {
				assert (threadId != -1);
				packet = new StepThreadPacketImpl(threadId, StepThreadPacket.StepPolicy.STEP_OUT);			
			} else if (e.getSource() == ignoreLocationContextMenuItem) {
				assert (threadId != -1 && breakpoints != null);
				// One breakpoint gives one packet; otherwise there is one packet per breakpoint
				// not named "deleted breakpoint". Example: breakpoints [a, deleted breakpoint, b]
				// yield two packets.
				if (breakpoints.length == 1) {
					assert (!"deleted breakpoint".equals(breakpoints[0].getName()));
					packet = breakpointManager.createIgnoreLocationPacket(breakpoints[0].getName(), threadId);			
				} else {
					packetList = new ArrayList<DebuggingPacket>();
					for (int i = 0; i < breakpoints.length; i++) {
						if (!"deleted breakpoint".equals(breakpoints[i].getName())) {
							packetList.add(breakpointManager.createIgnoreLocationPacket(breakpoints[i].getName(), threadId));
						}
					}
				}
			} else if (e.getSource() == suspendToolBarButton) {
				assert (tree.getSelectionCount() <= 1);
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				// No node or root means suspend all; a running thread node suspends that thread; a
				// frame or monitor node sends nothing.
				if ((node == null) || (node == root)) {
					packet = new SuspendAllThreadsPacketImpl();					
				} else if (node.getUserObject() instanceof ThreadObject) {
					ThreadObject thread = (ThreadObject) node.getUserObject();
					if (!thread.suspended) {
						packet = new SuspendThreadPacketImpl(thread.id);
					}
				}
			} else if (e.getSource() == resumeToolBarButton) {
				assert (tree.getSelectionCount() <= 1);
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				// As with suspend, except that a frame or monitor node resumes its parent thread
				// if that thread is suspended.
				if ((node == null) || (node == root)) {
					packet = new ResumeAllThreadsPacketImpl();					
				} else {
					final ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
					if ((thread != null) && (thread.suspended)) {
						packet = new ResumeThreadPacketImpl(thread.id);
					}
				}
			} else if (e.getSource() == stepMinToolBarButton) {
				// The step buttons are enabled only when updateToolbarState found a suspended
				// thread, so a thread is expected here.
				final ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
				packet = new StepThreadPacketImpl(thread.id, StepThreadPacket.StepPolicy.STEP_MIN_INTO);
			} else if (e.getSource() == stepIntoToolBarButton) {
				final ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
				packet = new StepThreadPacketImpl(thread.id, StepThreadPacket.StepPolicy.STEP_INTO);
			}  else if (e.getSource() == stepOverToolBarButton) {
				final ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
				packet = new StepThreadPacketImpl(thread.id, StepThreadPacket.StepPolicy.STEP_OVER);
			}  else if (e.getSource() == stepOutToolBarButton) {
				final ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
				packet = new StepThreadPacketImpl(thread.id, StepThreadPacket.StepPolicy.STEP_OUT);
			} else if (e.getSource() == ignoreLocationToolBarButton) {
				final ThreadObject thread = getThreadForPath(tree.getSelectionModel().getSelectionPath());
				// Same split as the menu item, using the selected thread's breakpoints.
				if (thread.breakpoints.length == 1) {
					assert (!"deleted breakpoint".equals(thread.breakpoints[0].getName()));
					packet = breakpointManager.createIgnoreLocationPacket(thread.breakpoints[0].getName(), thread.id);
				} else {
					packetList = new ArrayList<DebuggingPacket>();
					for (int i = 0; i < thread.breakpoints.length; i++) {
						if (!"deleted breakpoint".equals(thread.breakpoints[i].getName())) {
							packetList.add(breakpointManager.createIgnoreLocationPacket(thread.breakpoints[i].getName(), thread.id));
						}
					}
				}
			} else if (e.getSource() == monitorsToolBarButton) {
				// Replays the last packet so that addChildren and subTreeChanged see the new
				// toggle state; no packet is sent.
				setThreads(current);
			} else if (e.getSource() == systemThreadToolBarButton) {
				// Sends the new system-threads toggle state in a filter packet.
				packet = new ThreadListFilterPacketImpl(systemThreadToolBarButton.isSelected(), false);
			}
			if (packet != null) {
				QueueHelper.put(controller.getWriteQueue(), packet);
			}
			if (packetList != null) {
				for (DebuggingPacket dp : packetList) {
					QueueHelper.put(controller.getWriteQueue(), dp);
				}
			}
			// Cleared after every action so a later menu action cannot reuse a stale thread.
			threadId = -1;
			breakpoints = null;
		}
		
		/**
		 * Popup triggers fire on press on some platforms and on release on others, so both events
		 * are checked.
		 */
		@Override public void mouseReleased(MouseEvent e) {
			handleMouseEvent(e);			
		}
		
		@Override public void mousePressed(MouseEvent e) {
			handleMouseEvent(e);		
		}
		
		private void handleMouseEvent(MouseEvent e) {
			// Only a click on a thread, frame or monitor node opens the menu; root and empty space
			// do not.
			if (e.isPopupTrigger()) {
				final TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					final ThreadObject thread = getThreadForPath(path);
					if (thread != null) {
						threadId = thread.id;
						breakpoints = thread.breakpoints;
						
						// Suspend is enabled only for a running thread; resume, the steps and
						// ignore only for a suspended one.
						suspendContextMenuItem.setEnabled(!thread.suspended);
						resumeContextMenuItem.setEnabled(thread.suspended);
						stepMinContextMenuItem.setEnabled(thread.suspended);
						stepIntoContextMenuItem.setEnabled(thread.suspended);
						stepOverContextMenuItem.setEnabled(thread.suspended);
						stepOutContextMenuItem.setEnabled(thread.suspended);
						ignoreLocationContextMenuItem.setEnabled(thread.suspended);
												
						// The ignore item is hidden unless some breakpoint is not named "deleted
						// breakpoint".
						boolean visible = false;
						for (ThreadListPacket.ActiveBreakpoint breakpoint : thread.breakpoints) {
							if (!"deleted breakpoint".equals(breakpoint.getName())) {
								visible = true;
								break;
							}
						}
						ignoreLocationContextMenuItem.setVisible(visible);
						
						contextMenu.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}						
		}
		
		/**
		 * Refreshes the buttons whenever the selection changes.
		 */
		public void valueChanged(final TreeSelectionEvent e) {
			updateToolbarState();		
		}
		
	}	
		
	/**
	 * Splits two paths. setSelected, called by setThreads, changes the visible selection through
	 * the superclass without sending anything. setSelectionPaths, reached from user selection,
	 * sends a select packet and leaves the visible selection as it was. Adding or removing paths
	 * is ignored.
	 */
	private class ThreadSelectionModel extends DefaultTreeSelectionModel {
		public void setSelected(final TreePath path) {
			clearSelection();
			super.setSelectionPaths(new TreePath[] {path});
		}

		/**
		 * Sends the thread id and frame index of the first path: a frame gives its thread and
		 * frame index, a thread gives its id and -1, and root or no path gives 0 and -1. Also
		 * records whether root was picked.
		 */
		public void setSelectionPaths(final TreePath[] paths) {
			rootSelected = false;
			long threadId = 0;
			int frameIndex = -1;

			if ((paths != null) && (paths.length >= 1)) {
				final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
				
				final Object object = selectedNode.getUserObject();
				if (object instanceof ThreadListPacket.Frame) {
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selectedNode.getParent();
					ThreadObject thread = (ThreadObject) parent.getUserObject();
					threadId = thread.id;
					frameIndex = parent.getIndex(selectedNode);

					// Leading monitor nodes are subtracted. Example: children [waiting X, owns Y,
					// frame0, frame1] with frame1 at index 3 give frameIndex 1.
					int monitors = 0;
					for (int i=0; i< frameIndex; i++) {
						DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);		
						if (!(child.getUserObject() instanceof MonitorObject)) {
							break;
						}			
						monitors++;									
					}					
					frameIndex -= monitors;
				} else if (object instanceof ThreadObject) {
					ThreadObject thread = (ThreadObject) object;
					threadId = thread.id;
				} else if (selectedNode == root) {
					rootSelected = true;
				}
			}
			DebuggingPacket packet = new ThreadListSelectPacketImpl(threadId, frameIndex);
			QueueHelper.put(controller.getWriteQueue(), packet);
		}
		
		/**
		 * Empty, so gestures that add to or remove from the selection do nothing.
		 */
		public void addSelectionPaths(final TreePath[] paths) {			
		}
		
		public void removeSelectionPaths(final TreePath[] paths) {			
		}
	}
	
	/**
	 * Chooses an icon per node kind; the text stays the user object's toString, as set by the
	 * superclass.
	 */
	private class ThreadTreeRenderer extends DefaultTreeCellRenderer {
		/**
		 * Icons are loaded once per renderer, not once per cell.
		 */
		private final Icon allThreads = ImageRepository.getImage("resources/threads.gif", "Threads");
		private final Icon runningThread = ImageRepository.getImage("resources/thread_running.gif", "Running Thread");
		private final Icon suspendedThread = ImageRepository.getImage("resources/thread_suspended.gif", "Suspended Thread");
		private final Icon frame = ImageRepository.getImage("resources/stackframe.gif", "Stack frame");
		private final Icon ownedMonitor = ImageRepository.getImage("resources/monitor_owned.gif", "Owned Monitor");
		private final Icon contendedMonitor = ImageRepository.getImage("resources/monitor_contended.gif", "Contended Monitor");

		public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
			super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
			if (value == root) {
				setIcon(allThreads);
			} else {
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				final Object userObject = node.getUserObject();
				if (userObject instanceof ThreadObject) {
					final ThreadObject thread = (ThreadObject) userObject;
					setIcon(thread.suspended ? suspendedThread : runningThread);
				} else if (userObject instanceof ThreadListPacket.Frame) {
					setIcon(frame);
				} else if (userObject instanceof MonitorObject) {
					// Owned monitors get their own icon; waiting and contended monitors share the
					// contended icon.
					if (MonitorObject.OWNED_PREFIX.equals(((MonitorObject) userObject).prefix)) {
						setIcon(ownedMonitor);
					} else {
						setIcon(contendedMonitor);
					}
				}
			}
			return this;
		}	
	}
}
