/*
 * Keeps the debug session's breakpoint list as an array and shows it in a Swing table, with a
 * toolbar of add buttons and a right-click menu. Each edit builds a complete new array and passes
 * it to sendBreakpoints. With a controller, sendBreakpoints puts a list packet on the controller's
 * write queue; before a controller exists, it defers the packet in a local queue and applies it at
 * once through setBreakpoints. setBreakpoints is the only place the shown array is replaced, and
 * it also updates the name lookups, the saved session properties and the registered listeners.
 * setContext must be called before any list is applied, and setSourceCodeManager before the add
 * buttons or double-click navigation are used.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.AbsoluteMethodLineBreakpointSpecification;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointParser;
import com.sap.jvm.debugging.controller.packets.breakpoints.ExceptionBreakpointSpecification;
import com.sap.jvm.debugging.controller.packets.breakpoints.LineBreakpointSpecification;
import com.sap.jvm.debugging.controller.packets.breakpoints.MethodBreakpointSpecification;
import com.sap.jvm.debugging.controller.packets.breakpoints.SkipAllBreakpointsPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.TypeLineBreakpointSpecification;
import com.sap.jvm.debugging.controller.packets.breakpoints.WatchPointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;
import com.sap.jvm.debugging.ui.swing.dialog.ExceptionBreakpointDialog;
import com.sap.jvm.debugging.ui.swing.dialog.FileLineBreakpointDialog;
import com.sap.jvm.debugging.ui.swing.dialog.LineBreakpointDialog;
import com.sap.jvm.debugging.ui.swing.dialog.MultiLineBreakpointDialog;
import com.sap.jvm.debugging.ui.swing.dialog.RelativeLineBreakpointDialog;
import com.sap.jvm.debugging.ui.swing.dialog.WatchPointDialog;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.debugging.ui.swing.source.SourceCodeManager;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Manages the breakpoints of a debug session, this is a swing widget which shows the current breakpoints (with icons
 * and enabled state) and also the actions to interact with them.
 *
 * @see BreakpointSpecification
 */
public final class BreakpointManager {

    /**
     * Session property holding how many breakpoints are stored; the entries themselves are saved
     * under BREAKPOINT_PREFIX followed by an index from 0 to that count minus one.
     */
    private static final String BREAKPOINT_COUNT_KEY = "breakpoints";
    private static final String BREAKPOINT_PREFIX = "breakpoint_";

    /**
     * Null until setController and again after reset; while it is null, list packets are deferred
     * in initialPackets instead of being written to the controller's queue.
     */
    private FrontendController controller = null;
    /**
     * Supplies the session Properties; setBreakpoints and propertiesChanged dereference it without
     * a check, so it must be set before any list is applied.
     */
    private Main.SwingDebugger context = null;
    /**
     * Used without a null check to prefill add dialogs and to open sources on double click.
     */
    private SourceCodeManager codeManager = null;
    /**
     * The list the table currently shows; it is replaced as a whole, only in setBreakpoints, and
     * the table model, the context menu and the edit actions all index into it by row.
     */
    private BreakpointSpecification[] breakpoints = new BreakpointSpecification[0];
    private final JPanel container;
    private final JTable table;
    private final BreakpointModel model;

    private final JToolBar toolbar;
    private final JButton exceptionBreakpointButton;
    private final JButton methodEntryBreakpointButton;
    private final JButton absoluteMethodBreakpointButton;
    private final JButton relativeMethodBreakpointButton;
    private final JButton watchPointButton;
    private final JButton lineBreakpointButton;
    private final JButton bciBreakpointButton;
    private final JButton methodExitBreakpointButton;
    private final JButton clearBreakpointsButton;
    private final JToggleButton skipBreakpointsButton;
    private final JButton typeLineBreakpointButton;

    private final JPopupMenu contextMenu;
    private final JMenuItem enableContextMenuItem;
    private final JMenuItem disableContextMenuItem;
    private final JMenuItem removeContextMenuItem;
    private final JMenuItem editHitCountContextMenuItem;
    private final JMenuItem editConditionContextMenuItem;
    private final JMenuItem editSuspendTypeContextMenuItem;

    private final BreakpointListenerImpl listener;
    /**
     * Both maps are rebuilt from the array in setBreakpoints; if two entries share a name, put
     * overwrites, so the later entry and its index win.
     */
    private final Map<String, BreakpointSpecification> name2Breakpoint = new HashMap<String, BreakpointSpecification>();
    private final Map<String, Integer> name2Index = new HashMap<String, Integer>();

    /**
     * Reuses the toolbar icons, so the table's type column shows the same picture as the button
     * that creates that type.
     */
    private final Map<BreakpointType, Icon> icons = new HashMap<BreakpointType, Icon>();

    /**
     * Holds packets produced before a controller is set; setController drains them in arrival
     * order onto the controller's write queue.
     */
    private final BlockingQueue<DebuggingPacket> initialPackets = new LinkedBlockingQueue<DebuggingPacket>();

    /**
     * setBreakpoints copies this list into an array before notifying, so a listener that adds or
     * removes itself during the callback does not disturb the loop.
     */
    private final List<BreakpointListener> listeners = Collections.synchronizedList(new ArrayList<BreakpointListener>());

    /**
     * Default Constructor
     */
    public BreakpointManager() {
        this.model = new BreakpointModel();
        this.listener = new BreakpointListenerImpl();

        this.table = new JTable(model);
        this.table.setTableHeader(null);
        // Measuring column 0 needs a rendered cell at row 0 even when the list is empty. With
        // isInitialized false, the model answers true for that cell without reading the array, so
        // prepareRenderer yields a check box whose preferred width plus 5 pixels caps the column.
        this.model.isInitialized = false; // Make sure isEnabled column will not have zero width
        TableCellRenderer renderer = this.table.getCellRenderer(0, 0);
        Component component = this.table.prepareRenderer(renderer, 0, 0);
        this.model.isInitialized = true;
        this.table.getColumnModel().getColumn(0).setMaxWidth(component.getPreferredSize().width + 5);
        // A single BreakpointListenerImpl handles every button, menu item and table mouse event,
        // telling them apart by event source.
        this.table.addMouseListener(this.listener);

        this.toolbar = new JToolBar();

        ImageIcon breakpointIcon = ImageRepository.getImage("resources/breakpoint.gif", "Breakpoint");
        this.lineBreakpointButton = new JButton(breakpointIcon);
        this.lineBreakpointButton.setToolTipText("Add Line Breakpoint");
        this.lineBreakpointButton.addActionListener(this.listener);
        this.toolbar.add(this.lineBreakpointButton);

        this.typeLineBreakpointButton = new JButton(ImageRepository.createIconWithOverlay(breakpointIcon, null,
            ImageRepository.getImage("resources/overlay_type.gif", "Type"), null, null));
        this.typeLineBreakpointButton.setToolTipText("Add Type Line Breakpoint");
        this.typeLineBreakpointButton.addActionListener(this.listener);
        this.toolbar.add(this.typeLineBreakpointButton);

        this.toolbar.addSeparator();

        this.exceptionBreakpointButton = new JButton(ImageRepository.getImage("resources/exception.gif",
            "Exception Breakpoint"));
        this.exceptionBreakpointButton.setToolTipText("Add Exception Breakpoint");
        this.exceptionBreakpointButton.addActionListener(this.listener);
        this.toolbar.add(this.exceptionBreakpointButton);

        this.toolbar.addSeparator();

        this.watchPointButton = new JButton(ImageRepository.getImage("resources/watchpoint.gif", "Watchpoint"));
        this.watchPointButton.setToolTipText("Add Watch Point");
        this.watchPointButton.addActionListener(this.listener);
        this.toolbar.add(this.watchPointButton);

        this.toolbar.addSeparator();

        this.methodEntryBreakpointButton = new JButton(ImageRepository.createIconWithOverlay(breakpointIcon, null,
            ImageRepository.getImage("resources/overlay_entry.gif", "Method Entry"), null, null));
        this.methodEntryBreakpointButton.setToolTipText("Add Method Entry Breakpoint");
        this.methodEntryBreakpointButton.addActionListener(this.listener);
        this.toolbar.add(this.methodEntryBreakpointButton);

        this.methodExitBreakpointButton = new JButton(ImageRepository.createIconWithOverlay(breakpointIcon, null,
            null, null, ImageRepository.getImage("resources/overlay_exit.gif", "Method Exit")));
        this.methodExitBreakpointButton.setToolTipText("Add Method Exit Breakpoint");
        this.methodExitBreakpointButton.addActionListener(this.listener);
        this.toolbar.add(this.methodExitBreakpointButton);

        this.absoluteMethodBreakpointButton = new JButton(ImageRepository.createIconWithOverlay(breakpointIcon, null,
            ImageRepository.getImage("resources/overlay_abstract.gif", "Abstract"), null, null));
        this.absoluteMethodBreakpointButton.setToolTipText("Add Absolute Method Breakpoint");
        this.absoluteMethodBreakpointButton.addActionListener(this.listener);
        this.toolbar.add(this.absoluteMethodBreakpointButton);

        this.relativeMethodBreakpointButton = new JButton(ImageRepository.createIconWithOverlay(breakpointIcon, null,
            ImageRepository.getImage("resources/overlay_delta.gif", "Delta"), null, null));
        this.relativeMethodBreakpointButton.setToolTipText("Add Relative Method Breakpoint");
        this.relativeMethodBreakpointButton.addActionListener(this.listener);
        this.toolbar.add(this.relativeMethodBreakpointButton);

        this.bciBreakpointButton = new JButton(ImageRepository.createIconWithOverlay(breakpointIcon, null,
            ImageRepository.getImage("resources/overlay_byte_code_index.gif", "BCI"), null, null));
        this.bciBreakpointButton.setToolTipText("Add Byte Code Index Breakpoint");
        this.bciBreakpointButton.addActionListener(this.listener);
        this.toolbar.add(this.bciBreakpointButton);

        this.toolbar.addSeparator();

        this.clearBreakpointsButton = new JButton(ImageRepository.getImage("resources/remove_grey_all.gif",
            "Remove Breakpoints"));
        this.clearBreakpointsButton.setToolTipText("Remove all Breakpoints");
        this.clearBreakpointsButton.addActionListener(this.listener);
        this.toolbar.add(this.clearBreakpointsButton);

        this.toolbar.addSeparator();

        // A toggle rather than a plain button: its selected state after each press is sent as the
        // skip flag.
        this.skipBreakpointsButton = new JToggleButton(ImageRepository.getImage("resources/ignore_breakpoint.gif",
            "Skip Breakpoints"));
        this.skipBreakpointsButton.setToolTipText("Skip all Breakpoints");
        this.skipBreakpointsButton.addActionListener(this.listener);
        this.toolbar.add(this.skipBreakpointsButton);

        // Which items are enabled is decided per selection in handleContextMenu just before the
        // menu is shown.
        this.contextMenu = new JPopupMenu();

        this.enableContextMenuItem = new JMenuItem("Enable", ImageRepository.getImage("resources/breakpoint.gif",
            "Enable Breakpoint"));
        this.enableContextMenuItem.addActionListener(this.listener);
        this.contextMenu.add(this.enableContextMenuItem);

        this.disableContextMenuItem = new JMenuItem("Disable",
            ImageRepository.getImage("resources/ignore_breakpoint.gif", "Disable Breakpoint"));
        this.disableContextMenuItem.addActionListener(this.listener);
        this.contextMenu.add(this.disableContextMenuItem);

        this.removeContextMenuItem = new JMenuItem("Remove", ImageRepository.getImage("resources/remove.gif",
            "Remove"));
        this.removeContextMenuItem.addActionListener(this.listener);
        this.contextMenu.add(this.removeContextMenuItem);

        this.contextMenu.addSeparator();

        this.editHitCountContextMenuItem = new JMenuItem("Edit Hit Count", ImageRepository.getImage(
            "resources/hit_count.gif", "Hit count"));
        this.editHitCountContextMenuItem.addActionListener(this.listener);
        this.contextMenu.add(this.editHitCountContextMenuItem);

        this.editConditionContextMenuItem = new JMenuItem("Edit Condition", ImageRepository.createIconWithOverlay(
            breakpointIcon, null, ImageRepository.getImage("resources/overlay_condition.gif", "Condition"),
            null, null));
        this.editConditionContextMenuItem.addActionListener(this.listener);
        this.contextMenu.add(this.editConditionContextMenuItem);

        this.editSuspendTypeContextMenuItem = new JMenuItem("Edit Suspension Type", ImageRepository.getImage(
            "resources/suspension_type.gif", "Suspension type"));
        this.editSuspendTypeContextMenuItem.addActionListener(this.listener);
        this.contextMenu.add(this.editSuspendTypeContextMenuItem);

        this.container = new JPanel(new BorderLayout());
        this.container.add(this.toolbar, BorderLayout.PAGE_START);
        this.container.add(new JScrollPane(this.table), BorderLayout.CENTER);

        // A type with no entry here gets a null icon from getValueAt in the table's type column.
        this.icons.put(BreakpointType.ABSOLUTE_METHOD_LINE, this.absoluteMethodBreakpointButton.getIcon());
        this.icons.put(BreakpointType.EXCEPTION, this.exceptionBreakpointButton.getIcon());
        this.icons.put(BreakpointType.LINE, this.lineBreakpointButton.getIcon());
        this.icons.put(BreakpointType.METHOD_BYTE_CODE_INDEX, this.bciBreakpointButton.getIcon());
        this.icons.put(BreakpointType.METHOD_ENTRY, this.methodEntryBreakpointButton.getIcon());
        this.icons.put(BreakpointType.METHOD_EXIT, this.methodExitBreakpointButton.getIcon());
        this.icons.put(BreakpointType.RELATIVE_METHOD_LINE, this.relativeMethodBreakpointButton.getIcon());
        this.icons.put(BreakpointType.TYPE_LINE, this.typeLineBreakpointButton.getIcon());
        this.icons.put(BreakpointType.WATCH_POINT, this.watchPointButton.getIcon());

        // Column 1 is capped at the widest of these icons plus 5 pixels; for example, if the
        // widest icon is 16 pixels wide, the column is capped at 21.
        int maxWidth = 0;
        for (Icon icon : this.icons.values()) {
            maxWidth = Math.max(maxWidth, icon.getIconWidth());
        }
        this.table.getColumnModel().getColumn(1).setMaxWidth(maxWidth + 5);
    }

    /**
     * Sets the given breakpoints in the list of the breakpoint manager and notifies the listeners about the change.
     *
     * @param packet A breakpoint list packet
     */
    public void setBreakpoints(BreakpointListPacket packet) {
        // Selection is remembered by breakpoint name, not by row, because row indexes change when
        // the list is replaced; it must be read before this.breakpoints is reassigned below.
        int[] selectedRows = this.table.getSelectedRows();
        Set<String> selectedEntries = new HashSet<String>();
        for (int i = 0; i < selectedRows.length; i++) {
            // Indexes into the old array, which still matches the table's current rows.
            BreakpointSpecification b = this.breakpoints[selectedRows[i]];
            selectedEntries.add(b.getName());
        }

        this.name2Breakpoint.clear();
        this.name2Index.clear();
        // Example: if row 2, named "x", was selected and the new packet holds "x" at index 0, row
        // 0 is selected afterwards; selected names missing from the new list are dropped.
        Set<Integer> newlySelectedEntries = new HashSet<Integer>();
        BreakpointSpecification[] bps = packet.getBreakpoints();
        for (int i = 0; i < bps.length; i++) {
            this.name2Breakpoint.put(bps[i].getName(), bps[i]);
            this.name2Index.put(bps[i].getName(), i);

            if (selectedEntries.contains(bps[i].getName())) {
                newlySelectedEntries.add(i);
            }
        }
        // The set is turned into an int array; order does not matter, since each index is added
        // below as its own one-row interval.
        int[] selection = new int[newlySelectedEntries.size()];
        int i = 0;
        for (int s : newlySelectedEntries) {
            selection[i++] = s;
        }

        int oldLength = this.breakpoints.length;
        this.breakpoints = bps;

        // Reporting all old rows deleted and all new rows inserted makes JTable rebuild every row,
        // and the deletion drops the selection for those rows, which is why it is restored
        // afterwards. The length checks avoid firing a range whose last index would be -1.
        if (oldLength > 0) {
            this.model.fireTableRowsDeleted(0, oldLength - 1);
        }
        if (this.breakpoints.length > 0) {
            this.model.fireTableRowsInserted(0, this.breakpoints.length - 1);
        }

        ListSelectionModel selectionModel = this.table.getSelectionModel();
        for (int s : selection) {
            selectionModel.addSelectionInterval(s, s);
        }

        // Dereferences the context, so setContext must have run; this persists the new list so
        // propertiesChanged can load it again.
        updateBreakpointProperties(bps);

        // Each listener gets its own clone, so changes to the array it receives do not alter the
        // manager's list.
        BreakpointListener[] ls = this.listeners.toArray(new BreakpointListener[0]);
        for (BreakpointListener l : ls) {
            l.breakpointsChanged(this.breakpoints.clone());
        }
    }

    /**
     * Sets the context. This method should only be called once.
     *
     * @param context A non-<code>null</code> reference.
     */
    public void setContext(Main.SwingDebugger context) {
        // The assert only checks when assertions are enabled; without them, a second call replaces
        // the context.
        assert this.context == null && context != null;
        this.context = context;
    }

    /**
     * Sets the controller. This method should only be called once.
     *
     * @param controller The frontend controller
     */
    public void setController(FrontendController controller) {
        assert this.controller == null && controller != null;
        this.controller = controller;

        // Flush out deferred packets:
        while (this.initialPackets.size() > 0) {
            // Packets leave in the order they were produced, so a later list packet follows an
            // earlier one on the write queue; the loop ends with initialPackets empty.
            QueueHelper.put(controller.getWriteQueue(), this.initialPackets.remove());
        }
    }

    /**
     * Sets the source code manager. This method should only be called once.
     *
     * @param manager A non-<code>null</code> manager.
     */
    public void setSourceCodeManager(SourceCodeManager manager) {
        // getInitialInput and the double-click handler both dereference this manager without a
        // null check.
        assert this.codeManager == null;
        this.codeManager = manager;
    }

    /**
     * Returns the component which shows the list of the breakpoints.
     *
     * @return A Swing component
     */
    public JComponent getList() {
        return this.container;
    }

    /**
     * Creates a {@link DebuggingPacket} which ensures that no break occurs for the given thread and location.
     *
     * @param name Name of the location
     * @param threadId ID of the thread
     * @return A breakpoint list packet
     */
    public DebuggingPacket createIgnoreLocationPacket(String name, long threadId) {
        // Builds a packet but does not send it; the caller decides what to do with it. The name
        // must belong to a current breakpoint: for an unknown name, name2Index.get returns null
        // and unboxing it throws NullPointerException. Only the entry with that name is replaced,
        // and all others are carried over unchanged.
        BreakpointSpecification breakpoint = this.name2Breakpoint.get(name);
        BreakpointSpecification[] newBreakpoints = new BreakpointSpecification[this.breakpoints.length];
        System.arraycopy(this.breakpoints, 0, newBreakpoints, 0, this.breakpoints.length);
        newBreakpoints[this.name2Index.get(name)] = breakpoint.setThreadToBeIgnored(threadId);
        return new BreakpointListPacketImpl(newBreakpoints);
    }

    /**
     * Returns <code>true</code> if a breakpoint with the given name exists, else <code>false</code>.
     *
     * @param name Name of the breakpoint
     * @return A boolean
     */
    public boolean breakpointExists(String name) {
        // Reads the name map, so it reflects the list last installed by setBreakpoints, not lists
        // still waiting on a queue.
        return this.name2Breakpoint.containsKey(name);
    }

    /**
     * Adds a breakpoint to the managers breakpoint list.
     *
     * @param newBreakpoint New breakpoint specification
     */
    public void addBreakpoint(BreakpointSpecification newBreakpoint) {
        // Appends at the end; for example, a 3-entry list becomes 4 entries with the new one at
        // index 3. No name check is made, so adding a name that already exists yields two entries
        // with that name.
        BreakpointSpecification[] bps = new BreakpointSpecification[this.breakpoints.length + 1];
        System.arraycopy(this.breakpoints, 0, bps, 0, bps.length - 1);
        bps[bps.length - 1] = newBreakpoint;
        sendBreakpoints(bps);
    }

    /**
     * Removes a breakpoint from the manager.
     *
     * @param breakpointToBeRemoved The specification of the breakpoint which should be removed.
     */
    public void removeBreakpoint(BreakpointSpecification breakpointToBeRemoved) {
        // Membership is decided by name, not by object identity, and every entry carrying that
        // name is left out of the new list.
        if (!breakpointExists(breakpointToBeRemoved.getName())) {
            return; // this breakpoint is already removed
        }

        List<BreakpointSpecification> bps = new ArrayList<BreakpointSpecification>();
        for (BreakpointSpecification b : this.breakpoints) {
            if (!b.getName().equals(breakpointToBeRemoved.getName())) {
                bps.add(b);
            }
        }
        sendBreakpoints(bps.toArray(new BreakpointSpecification[bps.size()]));
    }

    /**
     * Updates an already existing breakpoint. If no breakpoint with the name of the given breakpoint exists yet, a new
     * breakpoint will be created and added.
     *
     * @param updatedBreakpoint The updated breakpoint specification
     */
    public void updateBreakpoint(BreakpointSpecification updatedBreakpoint) {
        // Unknown names go through addBreakpoint and are appended; known names keep their position
        // in the list.
        if (!breakpointExists(updatedBreakpoint.getName())) {
            addBreakpoint(updatedBreakpoint); // new
        } else {
            // The breakpoint already exists:
            int index = this.name2Index.get(updatedBreakpoint.getName());
            updateBreakpointImpl(updatedBreakpoint, index);
        }
    }

    /**
     * Updates an already existing breakpoint at the specified index.
     *
     * @param updatedBreakpoint The updated breakpoint specification
     */
    private void updateBreakpointImpl(BreakpointSpecification updatedBreakpoint, int index) {
        // Copies the whole array and swaps one slot, so the list keeps its order; index must lie
        // within the current array.
        BreakpointSpecification[] bps = new BreakpointSpecification[this.breakpoints.length];
        System.arraycopy(this.breakpoints, 0, bps, 0, bps.length);
        bps[index] = updatedBreakpoint;
        sendBreakpoints(bps);
    }

    /**
     * Returns <code>true</code> if a breakpoint with the given name exists and is enabled.
     *
     * @param name Name of the breakpoint to check
     * @return A boolean
     */
    public boolean isEnabled(String name) {
        // Unknown names count as not enabled.
        BreakpointSpecification breakpoint = this.name2Breakpoint.get(name);
        return breakpoint != null && breakpoint.isEnabled();
    }

    /**
     * Sends the given list of breakpoints to the remote side.
     *
     * @param bps List of breakpoint specifications
     */
    private void sendBreakpoints(BreakpointSpecification[] bps) {
        // With a controller, the packet is only queued, and this.breakpoints stays as it is until
        // setBreakpoints is called with a list. Without one, the packet is deferred and also
        // applied locally at once, so the table reflects the edit before any controller exists.
        BreakpointListPacketImpl packet = new BreakpointListPacketImpl(bps);
        BlockingQueue<DebuggingPacket> queue =
            this.controller == null ? this.initialPackets : this.controller.getWriteQueue();
        QueueHelper.put(queue, packet);
        if (queue == this.initialPackets) {
            setBreakpoints(packet);
        }
    }

    /**
     * Sets the controller to <code>null</code> and forgets all the name to breakpoint and index mappings.
     */
    public void reset() {
        // Clearing the maps and then sending the current array with no controller routes it
        // through initialPackets and setBreakpoints. That rebuilds the maps and leaves the whole
        // list queued for the next controller.
        this.controller = null;
        this.name2Breakpoint.clear();
        this.name2Index.clear();

        sendBreakpoints(this.breakpoints);
    }

    /**
     * Updates the breakpoint properties from the given breakpoint packet and forgets all old properties.
     *
     * @param bps A list of breakpoint specifications
     */
    private void updateBreakpointProperties(BreakpointSpecification[] bps) {
        // A missing count key reads as 0, and a non-numeric one makes parseInt throw
        // NumberFormatException. Example: with an old count of 5 and 3 new breakpoints,
        // breakpoint_3 and breakpoint_4 are removed, then breakpoint_0 to breakpoint_2 are
        // written.
        Properties properties = this.context.getProperties();
        int oldCount = Integer.parseInt(properties.getProperty(BREAKPOINT_COUNT_KEY, "0"));
        int newCount = bps.length;

        properties.setProperty(BREAKPOINT_COUNT_KEY, Integer.toString(newCount));

        for (int i = newCount; i < oldCount; i++) {
            properties.remove(BREAKPOINT_PREFIX + i);
        }
        for (int i = 0; i < newCount; i++) {
            properties.setProperty(BREAKPOINT_PREFIX + i, BreakpointParser.serialize(bps[i]));
        }
    }

    /**
     * Called from the context when the properties of the session have changed. The breakpoints which were read from the
     * properties are sent to the remote side which adds them to the current breakpoint list.
     * <p>
     * Calling this method does not remove any breakpoints.
     */
    public void propertiesChanged() {
        // Stored entries are appended after the current list, not merged. No name check is made,
        // so an entry whose name is already shown becomes a second entry. Missing indexes are
        // skipped, and an entry that fails to parse is logged and skipped so the others still
        // load.
        Properties properties = this.context.getProperties();
        int count = Integer.parseInt(properties.getProperty(BREAKPOINT_COUNT_KEY, "0"));

        List<BreakpointSpecification> bps = new ArrayList<BreakpointSpecification>(Arrays.asList(this.breakpoints));
        for (int i = 0; i < count; i++) {
            String bp = properties.getProperty(BREAKPOINT_PREFIX + i);
            if (bp != null) {
                try {
                    BreakpointSpecification spec = BreakpointParser.deserialize(bp);
                    bps.add(spec);
                } catch (RuntimeException e) {
                    Trace.warn("Exception while parsing breakpoint specification '" + bp + "'.", e);
                }
            }
        }
        sendBreakpoints(bps.toArray(new BreakpointSpecification[bps.size()]));
    }

    /**
     * Called from the context when the breakpoint properties of the session should be emptied. Calling this methods
     * empties the breakpoint list.
     */
    public void clearProperties() {
        // The empty array is sent like any other list; once setBreakpoints applies it, the stored
        // count becomes 0 and every indexed entry is removed from the properties.
        sendBreakpoints(new BreakpointSpecification[0]);
    }

    /**
     * Adds the given breakpoint listener which will be notified when new breakpoints arrive.
     *
     * @param l breakpoint listener
     */
    public void addListener(BreakpointListener l) {
        this.listeners.add(l);
    }

    /**
     * Removes the given breakpoint listener.
     *
     * @param l breakpoint listener
     */
    public void removeListener(BreakpointListener l) {
        this.listeners.remove(l);
    }

    /**
     * Handles toolbar buttons and menu items in actionPerformed and table mouse events in the
     * MouseAdapter overrides, reading and changing the enclosing manager's fields.
     */
    private class BreakpointListenerImpl extends MouseAdapter implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Each add button takes a format template, fills it from the active source, then runs
            // the shared prompt, parse and retry loop with a dialog suited to that breakpoint
            // type.
            if (e.getSource() == BreakpointManager.this.exceptionBreakpointButton) {
                // The same template text is shown as the expected format when the entered text
                // fails to parse.
                String format = "<package>.<exception-class>,notifyoncaught=[true|false],notifyonuncaught=[true|false],"
                    + "notifyonsubtypes=[true|false]";
                String input = getInitialInput(format);
                showAddBreakpointDialog(BreakpointType.EXCEPTION, format, input, "Add Exception Breakpoint",
                    "Please enter the fully qualified name of the exception:", new ExceptionBreakpointCreationDialog());
            } else if (e.getSource() == BreakpointManager.this.methodEntryBreakpointButton) {
                String format = "<package>.<class>.<method>";
                String input = getInitialInput(format);
                showAddBreakpointDialog(BreakpointType.METHOD_ENTRY, format, input, "Add Method Entry Breakpoint",
                    "Please enter the fully qualified method name without the signature:",
                    new GenericBreakpointCreationDialog());
            } else if (e.getSource() == BreakpointManager.this.absoluteMethodBreakpointButton) {
                String format = "<package>.<class>.<method>:<file-line-number>";
                String input = getInitialInput(format);
                showAddBreakpointDialog(BreakpointType.ABSOLUTE_METHOD_LINE, format, input,
                    "Add Absolute Method Breakpoint",
                    "Please enter the fully qualified method name without the signature\n"
                        + "and the absolute line number with respect to the file:", new LineBreakpointCreationDialog(
                        "Method Name:", "Line Number:"));
            } else if (e.getSource() == BreakpointManager.this.relativeMethodBreakpointButton) {
                // The "+" before the relative number is what LineBreakpointCreationDialog splits
                // on for relative input.
                String format = "<package>.<class>.<method>:+<relative-statement-line-number>";
                String input = getInitialInput(format);
                showAddBreakpointDialog(BreakpointType.RELATIVE_METHOD_LINE, format, input,
                    "Add Relative Method Breakpoint",
                    "Please enter the fully qualified method name without the signature\n"
                        + "and the relative line number with respect to the method's statements:",
                    new LineBreakpointCreationDialog(true, false, "Method Name:", "Line Number:"));
            } else if (e.getSource() == BreakpointManager.this.watchPointButton) {
                String format = "<package>.<class>.<field>,notifyonaccess=[true|false],notifyonmodification=[true|false]";
                String input = getInitialInput(format);
                showAddBreakpointDialog(BreakpointType.WATCH_POINT, format, input, "Add Field Watch Point",
                    "Please enter the fully qualified field name:",
                    new WatchPointCreationDialog());
            } else if (e.getSource() == BreakpointManager.this.lineBreakpointButton) {
                // The "< file>" placeholder, including its space, is the exact text
                // getInitialInput replaces with the active path.
                String format = "< file>:<line-number>:<package>.<class>";
                String input = getInitialInput(format);
                showAddBreakpointDialog(BreakpointType.LINE, format, input, "Add Line Breakpoint",
                    "Please enter the file name followed by ':' and the line number:",
                    new LineBreakpointCreationDialog(false, true, "File Name:", "Line Number:",
                        "Class Name (optional):"));
            } else if (e.getSource() == BreakpointManager.this.bciBreakpointButton) {
                String format = "<package>.<class>.<method>:<byte-code-index>";
                String input = getInitialInput(format);
                showAddBreakpointDialog(BreakpointType.METHOD_BYTE_CODE_INDEX, format, input, "Add Byte Code Index Breakpoint",
                    "Please enter the fully qualified method name without the signature\n"
                        + "and the byte code index within the method:", new LineBreakpointCreationDialog(
                        "Method Name:", "Byte Code Index:"));
            } else if (e.getSource() == BreakpointManager.this.methodExitBreakpointButton) {
                String format = "<package>.<class>.<method>";
                String input = getInitialInput(format);
                showAddBreakpointDialog(BreakpointType.METHOD_EXIT, format, input, "Add Method Exit Breakpoint",
                    "Please enter the fully qualified method name without the signature:",
                    new GenericBreakpointCreationDialog());
            } else if (e.getSource() == BreakpointManager.this.typeLineBreakpointButton) {
                String format = "<package>.<class>:<line-number>";
                String input = getInitialInput(format);
                showAddBreakpointDialog(BreakpointType.TYPE_LINE, format, input, "Add Type Line Breakpoint",
                    "Please enter the fully qualified class name and the line number:",
                    new LineBreakpointCreationDialog("Class Name:", "Line Number:"));
            } else if (e.getSource() == BreakpointManager.this.clearBreakpointsButton) {
                // Removes all breakpoints at once without asking, through the same path as
                // clearProperties.
                clearProperties();
            } else if (e.getSource() == BreakpointManager.this.skipBreakpointsButton) {
                // Goes to the same queue as list packets, but unlike them it is never applied
                // locally when deferred.
                BlockingQueue<DebuggingPacket> queue =
                    BreakpointManager.this.controller == null ? BreakpointManager.this.initialPackets :
                            BreakpointManager.this.controller.getWriteQueue();
                QueueHelper.put(queue, new SkipAllBreakpointsPacketImpl(
                    BreakpointManager.this.skipBreakpointsButton.isSelected()));
            } else if ((e.getSource() == BreakpointManager.this.enableContextMenuItem)
                    || (e.getSource() == BreakpointManager.this.disableContextMenuItem)) {
                // One handler serves both items: the clicked item decides the value written into
                // each selected entry, and the result is sent as a whole new list.
                boolean isEnabled = (e.getSource() == BreakpointManager.this.enableContextMenuItem);
                // The clone is a separate array, so this.breakpoints itself is not changed before
                // a new list is installed.
                BreakpointSpecification[] bps = BreakpointManager.this.breakpoints.clone();
                int[] selectedRows = BreakpointManager.this.table.getSelectedRows();
                for (int i = selectedRows.length - 1; i >= 0; i--) {
                    bps[selectedRows[i]] = bps[selectedRows[i]].setEnabled(isEnabled);
                }
                sendBreakpoints(bps);
            } else if (e.getSource() == BreakpointManager.this.removeContextMenuItem) {
                // Rows are sorted and removed from the highest down so that lower indexes stay
                // valid. With rows 1 and 3 selected in a 5-entry list, removing 3 and then 1 is
                // correct, whereas removing 1 first would shift the old row 3 to 2.
                // selectedRows[i] is an int, so List.remove(int) removes by position.
                List<BreakpointSpecification> bps = new ArrayList<BreakpointSpecification>(
                    Arrays.asList(BreakpointManager.this.breakpoints));
                int[] selectedRows = BreakpointManager.this.table.getSelectedRows();
                Arrays.sort(selectedRows);
                for (int i = selectedRows.length - 1; i >= 0; i--) {
                    bps.remove(selectedRows[i]);
                }
                sendBreakpoints(bps.toArray(new BreakpointSpecification[bps.size()]));
            } else if (e.getSource() == BreakpointManager.this.editHitCountContextMenuItem) {
                // The menu item is enabled only with exactly one selected row, so getSelectedRow
                // names that row; a negative hit count is offered as 0 in the prompt.
                int selectedIndex = BreakpointManager.this.table.getSelectedRow();
                String input = Integer.toString(
                    Math.max(0, BreakpointManager.this.breakpoints[selectedIndex].getHitCount()));
                int count = -1;
                // Loops until the text parses as an int or the user cancels. After a bad entry,
                // the same text is offered again for correction; for example, "1x" gives an error
                // and a prompt prefilled with "1x".
                while (true) {
                    input = (String)JOptionPane.showInputDialog(BreakpointManager.this.table,
                        "Please specify the breakpoint hit count:",
                        "Edit Breakpoint Hit Count",
                        JOptionPane.QUESTION_MESSAGE, null, null, input);

                    if (input == null) {
                        break;
                    }

                    try {
                        count = Integer.parseInt(input);
                    } catch (NumberFormatException ex) {
                        JOptionPane.showMessageDialog(BreakpointManager.this.table,
                            "Yout input '" + input + "'\n" + "is not a valid number. Please try again.",
                            "Incorrect Hit Count", JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    break;
                }
                // input is null only on cancel; the only other way out of the loop is a successful
                // parse, which has set count.
                if (input != null) {
                    updateBreakpointImpl(BreakpointManager.this.breakpoints[selectedIndex].setHitCount(count),
                        selectedIndex);
                }
            } else if (e.getSource() == BreakpointManager.this.editConditionContextMenuItem) {
                int selectedIndex = BreakpointManager.this.table.getSelectedRow();
                BreakpointConditionDialog dialog = new BreakpointConditionDialog(
                    BreakpointManager.this.breakpoints[selectedIndex]);
                // show() is true on Disable or Ok; an Ok with a blank or whitespace-only condition
                // leaves the breakpoint unchanged. Disable sends a null condition with the boolean
                // flag true, so isBooleanCondition, which throws without a condition, is only
                // called after Ok.
                if (dialog.show() && (dialog.isDisable() || (dialog.getCondition().trim().length() > 0))) {
                    String condition = dialog.isDisable() ? null : dialog.getCondition();
                    boolean boolCond = dialog.isDisable() ? true : dialog.isBooleanCondition();
                    updateBreakpointImpl(BreakpointManager.this.breakpoints[selectedIndex].setCondition(
                        condition, boolCond), selectedIndex);
                }
            } else if (e.getSource() == BreakpointManager.this.editSuspendTypeContextMenuItem) {
                String[] values = { "Suspend Thread", "Suspend VM" };
                int selectedIndex = BreakpointManager.this.table.getSelectedRow();
                // model.get reads the same array slot as breakpoints[selectedIndex].
                BreakpointSpecification b = BreakpointManager.this.model.get(selectedIndex);
                String input = b.isSuspendThread() ? values[0] : values[1];

                input = (String)JOptionPane.showInputDialog(BreakpointManager.this.table,
                    "Please choose the breakpoint suspension type:",
                    "Change Breakpoint Suspension Type", JOptionPane.QUESTION_MESSAGE, null, values, input);

                // Given selection values, JOptionPane returns the chosen element of the array
                // itself. The identity test against values[0] therefore picks thread suspension,
                // and the other choice picks VM suspension.
                if (input != null) {
                    updateBreakpointImpl(
                        BreakpointManager.this.breakpoints[selectedIndex].setSuspendThread(input == values[0]),
                        selectedIndex);
                }
            }
        }

        /**
         * Shows the dialog and parses the answer for the given type; on a parse failure it reports
         * the expected format and shows the dialog again with the rejected text. Cancel ends the
         * loop with spec still null, so nothing is added, and a parsed spec is appended through
         * addBreakpoint.
         */
        private void showAddBreakpointDialog(BreakpointType type, String format, String initialInput, String title,
                String message, BreakpointCreationDialog dialog) {
            BreakpointSpecification spec = null;
            String input = initialInput;
            while (true) {
                input = dialog.show(message, title, input);

                if (input == null) {
                    break;
                }

                try {
                    spec = BreakpointParser.deserialize(type, input);
                } catch (RuntimeException e) {
                    JOptionPane.showMessageDialog(BreakpointManager.this.table, "Yout input '" + input + "'\n"
                            + "does not match the format '" + format + "'.\nPlease try again.",
                            "Incorrect Breakpoint Format", JOptionPane.ERROR_MESSAGE);
                    continue;
                }
                break;
            }
            if (spec != null) {
                addBreakpoint(spec);
            }
        }

        /**
         * Fills the template placeholders from the source view. For example, with active class
         * "p.C", "<package>.<class>.<method>" becomes "p.C.<method>", and with an active path, "<
         * file>" is replaced the same way. A placeholder whose value is null stays as literal text
         * for the user to overwrite.
         */
        private String getInitialInput(String format) {
            String result = format;

            String className = BreakpointManager.this.codeManager.getActiveClassName();
            if (className != null) {
                result = result.replace("<package>.<class>", className);
            }

            String path = BreakpointManager.this.codeManager.getActivePath();
            if (path != null) {
                result = result.replace("< file>", path);
            }

            return result;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            handleContextMenu(e);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            handleContextMenu(e);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // A double click on a row opens its source. A click outside any row gives index -1 and
            // is ignored, as is any click while the context menu is open.
            int index = BreakpointManager.this.table.rowAtPoint(e.getPoint());
            if ((index >= 0) && !BreakpointManager.this.contextMenu.isShowing()) {
                if (e.getClickCount() == 2) {
                    // Open the given breakpoint in the source view:
                    BreakpointSpecification bp = BreakpointManager.this.breakpoints[index];
                    if (bp instanceof LineBreakpointSpecification) {
                        LineBreakpointSpecification spec = (LineBreakpointSpecification)bp;
                        BreakpointManager.this.codeManager.showSource(spec.getFileName(), spec.getLineNumber());
                    } else {
                        // For other kinds, a source file is derived from a class name, and the
                        // line stays 0 unless the kind carries one.
                        String file = null;
                        int lineNumber = 0;
                        if (bp instanceof ExceptionBreakpointSpecification) {
                            ExceptionBreakpointSpecification spec = (ExceptionBreakpointSpecification)bp;
                            file = spec.getExceptionName();
                        } else if (bp instanceof TypeLineBreakpointSpecification) {
                            TypeLineBreakpointSpecification spec = (TypeLineBreakpointSpecification)bp;
                            file = spec.getClassName();
                            lineNumber = spec.getLineNumber();
                        } else if (bp instanceof WatchPointSpecification) {
                            WatchPointSpecification spec = (WatchPointSpecification)bp;
                            file = spec.getClassName();
                        } else if (bp instanceof MethodBreakpointSpecification) {
                            MethodBreakpointSpecification spec = (MethodBreakpointSpecification)bp;
                            // The method string is cut at its last dot to get its class; for
                            // example, "p.Outer$Inner.run" becomes "p.Outer$Inner".
                            file = spec.getMethod();
                            int lastDot = file.lastIndexOf('.');
                            if (lastDot > 0) {
                                file = file.substring(0, lastDot);
                            }
                            if (spec instanceof AbsoluteMethodLineBreakpointSpecification) {
                                lineNumber = ((AbsoluteMethodLineBreakpointSpecification)spec).getLineNumber();
                            }
                        }
                        // Dots become slashes, and everything from the first '$' on is dropped, so
                        // a nested class maps to its outer file; "p.Outer$Inner" becomes
                        // "p/Outer$Inner", then "p/Outer", and finally "p/Outer.java".
                        file = file.replace('.', '/');
                        int dollarIndex = file.indexOf('$');
                        if (dollarIndex > 0) {
                            file = file.substring(0, dollarIndex);
                        }
                        file += ".java";
                        BreakpointManager.this.codeManager.showSource(file, lineNumber);
                    }
                }
            }
        }

        private void handleContextMenu(MouseEvent e) {
            // The clicked row is added to the selection if it is not already in it, keeping the
            // other selected rows, so the menu acts on it together with the current selection.
            if (e.isPopupTrigger()) {
                int index = BreakpointManager.this.table.rowAtPoint(e.getPoint());
                if (index >= 0) {
                    ListSelectionModel selectionModel = BreakpointManager.this.table.getSelectionModel();
                    if (!selectionModel.isSelectedIndex(index)) {
                        selectionModel.addSelectionInterval(index, index);
                    }
                    // Editing items change a single breakpoint, so they are enabled only when
                    // exactly one row is selected.
                    boolean singleRowSelected = BreakpointManager.this.table.getSelectedRowCount() == 1;
                    BreakpointManager.this.editHitCountContextMenuItem.setEnabled(singleRowSelected);
                    BreakpointManager.this.editConditionContextMenuItem.setEnabled(singleRowSelected);
                    BreakpointManager.this.editSuspendTypeContextMenuItem.setEnabled(singleRowSelected);

                    // Enable is offered when at least one selected breakpoint is disabled, and
                    // Disable when at least one is enabled; a mixed selection offers both.
                    boolean isAnyBreakpointEnabled = false;
                    boolean isAnyBreakpointDisabled = false;
                    for (int i : BreakpointManager.this.table.getSelectedRows()) {
                        BreakpointSpecification bp = BreakpointManager.this.breakpoints[i];
                        isAnyBreakpointEnabled |= bp.isEnabled();
                        isAnyBreakpointDisabled |= !bp.isEnabled();
                    }

                    BreakpointManager.this.enableContextMenuItem.setEnabled(isAnyBreakpointDisabled);
                    BreakpointManager.this.disableContextMenuItem.setEnabled(isAnyBreakpointEnabled);

                    BreakpointManager.this.contextMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }

    }

    /**
     * Widget for the edition of a breakpoint's multiple conditions.
     */
    static private class BreakpointConditionDialog implements ActionListener {

        /**
         * actionPerformed writes the results while the modal dialog is open, and the caller reads
         * them through the getters after show returns.
         */
        private final JButton okButton;
        private final JButton disableButton;
        private final JButton cancelButton;
        private final JRadioButton booleanConditionButton;
        private final JRadioButton valueChangeConditionButton;
        private final JTextArea conditionArea;

        private final JDialog dialog;
        /**
         * condition stays null unless Ok is pressed, and disabled becomes true only after Disable.
         */
        private String condition;
        private boolean disabled;
        private boolean booleanCondition;

        /**
         * Constructor
         *
         * @param breakpoint A breakpoint specification
         */
        public BreakpointConditionDialog(BreakpointSpecification breakpoint) {
            this.condition = null;
            this.disabled = false;
            this.booleanCondition = false;

            this.okButton = new JButton("Ok");
            this.okButton.addActionListener(this);
            this.disableButton = new JButton("Disable");
            this.disableButton.addActionListener(this);
            this.cancelButton = new JButton("Cancel");
            this.cancelButton.addActionListener(this);
            this.booleanConditionButton = new JRadioButton("Suspend when 'true'");
            this.valueChangeConditionButton = new JRadioButton("Suspend when value changes");

            ButtonGroup group = new ButtonGroup();
            group.add(this.booleanConditionButton);
            group.add(this.valueChangeConditionButton);

            // The radio selection starts from the breakpoint's current kind of condition, and the
            // text area below from its current condition text.
            this.booleanCondition = !breakpoint.isValueChangeCondition();
            if (this.booleanCondition) {
                this.booleanConditionButton.setSelected(true);
            } else {
                this.valueChangeConditionButton.setSelected(true);
            }

            this.conditionArea = new JTextArea(breakpoint.getCondition(), 5, 80);

            // Modal with no owner frame, so setVisible(true) in show blocks until a button handler
            // hides it.
            this.dialog = new JDialog((Frame)null, "Edit Breakpoint Condition", true);
        }

        /**
         * Shows the dialog and returns true when the user did not press the cancel button.
         *
         * @return A boolean
         */
        public boolean show() {
            // Builds the layout into the dialog's content pane, then blocks in setVisible(true)
            // until actionPerformed hides the dialog; dispose releases the window afterwards.
            JPanel main = new JPanel(new BorderLayout(5, 5));
            JLabel label = new JLabel("Please enter the condition:");
            label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            main.add(label, BorderLayout.PAGE_START);
            main.add(this.conditionArea, BorderLayout.CENTER);
            JPanel conditionType = new JPanel();
            conditionType.add(this.booleanConditionButton);
            conditionType.add(this.valueChangeConditionButton);
            main.add(conditionType, BorderLayout.PAGE_END);

            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(this.okButton);
            buttons.add(this.disableButton);
            buttons.add(this.cancelButton);

            JLabel icon = new JLabel(UIManager.getIcon("OptionPane.questionIcon"));
            icon.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            this.dialog.getContentPane().setLayout(new BorderLayout(5, 5));
            this.dialog.getContentPane().add(icon, BorderLayout.LINE_START);
            this.dialog.getContentPane().add(main, BorderLayout.CENTER);
            this.dialog.getContentPane().add(new JLabel(""), BorderLayout.LINE_END);
            this.dialog.getContentPane().add(buttons, BorderLayout.PAGE_END);
            this.dialog.pack();
            this.dialog.setVisible(true);
            this.dialog.dispose();

            // Closing the window from its title bar leaves condition null and disabled false, so
            // it counts as a cancel, just like the Cancel button.
            return this.disabled || (this.condition != null);
        }

        /**
         * Returns <code>true</code> if the disable button was pressed.
         *
         * @return A boolean
         */
        public boolean isDisable() {
            return this.disabled;
        }

        /**
         * Returns <code>true</code> if the user selected a boolean breakpoint condition.
         *
         * @return A boolean
         */
        public boolean isBooleanCondition() {
            // Only answers after Ok; calling it after Cancel or Disable throws.
            if (this.condition == null) {
                throw new IllegalStateException("No breakpoint condition present");
            }
            return this.booleanCondition;
        }

        /**
         * Returns the condition as a string, or <code>null</code> if the condition should be disabled.
         *
         * @return A string
         */
        public String getCondition() {
            return this.condition;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == this.okButton) {
                // Ok captures both the text and the chosen radio button at the moment it is
                // pressed; Disable and Cancel leave them untouched.
                this.condition = this.conditionArea.getText();
                this.booleanCondition = this.booleanConditionButton.isSelected();
            } else if (e.getSource() == this.disableButton) {
                this.disabled = true;
            } else {
                assert e.getSource() == this.cancelButton;
            }
            // Hiding the modal dialog returns control to the setVisible(true) call inside show.
            this.dialog.setVisible(false);
        }

    }

    /**
     * Table model for the breakpoint list.
     */
    private final class BreakpointModel extends AbstractTableModel {

        /**
         * Boolean makes JTable render and edit column 0 as a check box, ImageIcon shows the type
         * icon, and String shows the description.
         */
        private final Class[] COLUMNS = { Boolean.class, ImageIcon.class, String.class };
        /**
         * False only during the constructor's width measurement, when getValueAt answers for row 0
         * without reading the array.
         */
        private boolean isInitialized;

        public BreakpointModel() {
            this.isInitialized = false;
        }

        @Override
        public int getRowCount() {
            // The row count follows the manager's array directly, which is why setBreakpoints
            // fires row events right after each reassignment.
            return BreakpointManager.this.breakpoints.length;
        }

        @Override
        public int getColumnCount() {
            return this.COLUMNS.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Make sure isEnabled column will have non-zero width:
            if (!this.isInitialized && rowIndex == 0 && columnIndex == 0) {
                return true;
            }

            BreakpointSpecification bp = BreakpointManager.this.breakpoints[rowIndex];

            if (columnIndex == 0) {
                return bp.isEnabled();
            }
            if (columnIndex == 1) {
                return BreakpointManager.this.icons.get(bp.getType());
            }

            // Example: an exception breakpoint named "p.E" that notifies on caught only shows as
            // "p.E,notifyoncaught=true,notifyonuncaught=false,notifyonsubtypes=false". Watch
            // points add their access and modification flags, and other kinds show the name alone.
            String text = bp.getName();
            if (bp.getType() == BreakpointType.EXCEPTION) {
                ExceptionBreakpointSpecification eBp = (ExceptionBreakpointSpecification)bp;
                text += ",notifyoncaught=" + eBp.isNotifyOnCaught() + ",notifyonuncaught=" + eBp.isNotifyOnUncaught()
                        + ",notifyonsubtypes=" + eBp.isNotifyOnSubtypes();
            } else if (bp.getType() == BreakpointType.WATCH_POINT) {
                WatchPointSpecification wpBp = (WatchPointSpecification)bp;
                text += ",notifyonaccess=" + wpBp.isNotifyOnAccess() + ",notifyonmodification="
                        + wpBp.isNotifyOnModification();
            }
            return text;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the enabled column is editable:
            return columnIndex == 0;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex != 0) {
                return;
            }

            // Toggling the check box sends a whole new list with that row changed; the cell shows
            // the new state once setBreakpoints installs a list.
            updateBreakpointImpl(BreakpointManager.this.breakpoints[rowIndex].setEnabled((Boolean)aValue), rowIndex);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // columnIndex must be 0, 1 or 2, the indexes of COLUMNS.
            return COLUMNS[columnIndex];
        }

        /**
         * Returns a breakpoint specification.
         *
         * @param rowIndex A row index
         * @return A breakpoint specification
         */
        public BreakpointSpecification get(int rowIndex) {
            return BreakpointManager.this.breakpoints[rowIndex];
        }

    }

    /**
     * Interface which can be used to receive notification when breakpoints change.
     */
    public interface BreakpointListener {

        /**
         * Called when the breakpoint list changes. The passed list contains the new breakpoint set.
         *
         * @param bps A list of breakpoint specifications
         */
        public void breakpointsChanged(BreakpointSpecification[] bps);

    }

    /**
     * Abstracts how an add dialog is shown: show receives the prompt, title and current text, and
     * returns the text to parse, or null when the user cancels.
     */
    private interface BreakpointCreationDialog {

        public String show(String message, String title, String input);

    }

    /**
     * A single text field prompt; JOptionPane returns null on cancel, which ends the add loop.
     */
    private class GenericBreakpointCreationDialog implements BreakpointCreationDialog {

        @Override
        public String show(String message, String title, String input) {
            return (String)JOptionPane.showInputDialog(BreakpointManager.this.table, message, title,
                JOptionPane.QUESTION_MESSAGE, null, null, input);
        }

    }

    private class ExceptionBreakpointCreationDialog implements BreakpointCreationDialog {

        @Override
        public String show(String message, String title, String input) {
            // Only the part before the first comma is prefilled, so the option template is not
            // shown; for example, "p.E,notifyoncaught=[true|false],..." prefills "p.E". The
            // returned string comes from the dialog itself. The table's root component must be a
            // JFrame, or the cast throws ClassCastException.
            int comma = input.indexOf(',');
            String truncInput = comma < 0 ? input : input.substring(0, comma);
            ExceptionBreakpointDialog dialog = ExceptionBreakpointDialog.create(
                (JFrame) SwingUtilities.getRoot(BreakpointManager.this.table), title);
            if (dialog.show(message, truncInput)) {
                return dialog.getBreakpointResult();
            }
            return null;
        }

    }

    private class WatchPointCreationDialog implements BreakpointCreationDialog {

        @Override
        public String show(String message, String title, String input) {
            // Same trimming as the exception dialog; for example,
            // "p.C.f,notifyonaccess=[true|false],..." prefills "p.C.f".
            int comma = input.indexOf(',');
            String truncInput = comma < 0 ? input : input.substring(0, comma);
            WatchPointDialog dialog = WatchPointDialog.create(
                (JFrame) SwingUtilities.getRoot(BreakpointManager.this.table), title);
            if (dialog.show(message, truncInput)) {
                return dialog.getBreakpointResult();
            }
            return null;
        }

    }

    /**
     * labels gives the field captions, one per part of the split input and in the same order.
     */
    private class LineBreakpointCreationDialog implements BreakpointCreationDialog {

        private final String[] labels;
        private final boolean isRelative;
        private final boolean isFile;

        /**
         * Defaults to the plain dialog, neither relative nor file-based.
         */
        public LineBreakpointCreationDialog(String... labels) {
            this(false, false, labels);
        }

        public LineBreakpointCreationDialog(boolean isRelative, boolean isFile, String ... labels) {
            this.labels = labels;
            this.isRelative = isRelative;
            this.isFile = isFile;
        }

        @Override
        public String show(String message, String title, String input) {
            JFrame frame = (JFrame) SwingUtilities.getRoot(BreakpointManager.this.table);
            // The relative dialog takes precedence over the file dialog when both flags are true.
            MultiLineBreakpointDialog dialog = this.isRelative ?
                RelativeLineBreakpointDialog.create(frame, title) :
                    this.isFile ? FileLineBreakpointDialog.create(frame, title) :
                        LineBreakpointDialog.create(frame, title);
            // Relative input is split at ":+", and the regex ":[+]" keeps the plus out of the
            // parts; other input is split at each colon. For example,
            // "p.C.m:+<relative-statement-line-number>" gives two parts, and a filled file line
            // template such as "src/F.java:<line-number>:p.C" gives three parts for three labels.
            if (dialog.show(this.labels, message, input.split(this.isRelative ? ":[+]" : ":"))) {
                return dialog.getBreakpointResult();
            }
            return null;
        }

    }

}
