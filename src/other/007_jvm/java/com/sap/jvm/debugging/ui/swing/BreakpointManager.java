/*
 * Shows the breakpoints of a debugging session as a Swing list, with a toolbar to add each
 * breakpoint kind and a context menu to edit or remove one entry. Edits never change the shown
 * list directly. Each edit copies the last array received through setBreakpoints, adds, replaces
 * or drops one entry, and puts a BreakpointListPacketImpl carrying the whole list on the
 * controller's write queue. The view only changes when the next list arrives through
 * setBreakpoints, which also rebuilds the name-to-breakpoint and name-to-index maps used for
 * lookups by name. setController must be called before any edit, and every index used by an edit
 * refers to the array from the last setBreakpoints call.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointParser;
import com.sap.jvm.debugging.controller.packets.breakpoints.ExceptionBreakpointSpecification;
import com.sap.jvm.debugging.controller.packets.breakpoints.WatchPointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * This class displays the currently available breakpoints and allows to add and
 * remove breakpoints.
 */
public final class BreakpointManager {
    // The parent controller
    private FrontendController controller = null;
    // The most recently retrieved breakpoints
    private BreakpointSpecification[] breakpoints = new BreakpointSpecification[0];
    // A map from breakpoint names to breakpoints
    private final Map name2Breakpoint = new HashMap();
    // A map from breakpoint names to indices
    private final Map name2Index = new HashMap();
    // A map from breakpoint types to icons
    private final Map icons = new HashMap();

    // Container containing toolbar and list
    private final JPanel container;
    // The actual breakpoint view
    private final JList list;
    // The model for the list
    private final DefaultListModel model;

    // Toolbar elements
    private final JToolBar toolbar;
    /**
     * The nine add buttons, one per breakpoint type. The listener tells them apart by the identity
     * of the event source, and their icons are reused for the list rows through the icons map.
     */
    private final JButton exceptionBreakpointButton;
    private final JButton methodEntryBreakpointButton;
    private final JButton absoluteMethodBreakpointButton;
    private final JButton relativeMethodBreakpointButton;
    private final JButton watchPointButton;
    private final JButton lineBreakpointButton;
    private final JButton bciBreakpointButton;
    private final JButton methodExitBreakpointButton;
    private final JButton typeLineBreakpointButton;

    // Context menu elements
    private final JPopupMenu contextMenu;
    /**
     * These items act on the row recorded by the listener when the menu was opened, not on the
     * list's selection.
     */
    private final JMenuItem removeContextMenuItem;
    private final JMenuItem editHitCountContextMenuItem;
    private final JMenuItem editConditionContextMenuItem;
    private final JMenuItem editSuspendTypeContextMenuItem;

    // The listener for this class
    private final BreakpointListenerImpl listener;

    /**
     * Creates a new breakpoint manager.
     */
    public BreakpointManager() {
        // Create model, renderer and listener
        this.model = new DefaultListModel();
        // One listener serves as the mouse listener of the list and as the action listener of
        // every button and menu item, so the row picked when the context menu opens is still known
        // when a menu item fires.
        this.listener = new BreakpointListenerImpl();

        this.list = new JList(this.model);
        // The renderer takes row icons from the icons map, which is filled at the end of this
        // constructor, before getList can hand the container out.
        this.list.setCellRenderer(new CellRendererImpl());
        this.list.addMouseListener(this.listener);

        // Create toolbar
        this.toolbar = new JToolBar();
        // A single base icon; most other buttons and one menu item draw it again with a small
        // overlay image passed to createIconWithOverlay.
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

        // Unlike the other overlay buttons, this one passes its overlay in the last argument
        // position of createIconWithOverlay instead of the third.
        this.methodExitBreakpointButton = new JButton(ImageRepository.createIconWithOverlay(breakpointIcon, null, null,
                null, ImageRepository.getImage("resources/overlay_exit.gif", "Method Exit")));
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

        // Create context menu
        this.contextMenu = new JPopupMenu();
        // The first three items replace one field of the chosen breakpoint; the last drops the
        // breakpoint from the list.
        this.editHitCountContextMenuItem = new JMenuItem("Edit Hit Count",
                ImageRepository.getImage("resources/hit_count.gif", "Hit count"));
        this.editHitCountContextMenuItem.addActionListener(this.listener);
        this.contextMenu.add(this.editHitCountContextMenuItem);

        this.editConditionContextMenuItem = new JMenuItem("Edit Condition", ImageRepository.createIconWithOverlay(
                breakpointIcon, null, ImageRepository.getImage("resources/overlay_condition.gif", "Condition"), null,
                null));
        this.editConditionContextMenuItem.addActionListener(this.listener);
        this.contextMenu.add(this.editConditionContextMenuItem);

        this.editSuspendTypeContextMenuItem = new JMenuItem("Edit Suspension Type",
                ImageRepository.getImage("resources/suspension_type.gif", "Suspension type"));
        this.editSuspendTypeContextMenuItem.addActionListener(this.listener);
        this.contextMenu.add(this.editSuspendTypeContextMenuItem);

        this.removeContextMenuItem = new JMenuItem("Remove",
                ImageRepository.getImage("resources/remove.gif", "Remove"));
        this.removeContextMenuItem.addActionListener(this.listener);
        this.contextMenu.add(this.removeContextMenuItem);

        // Create layout
        this.container = new JPanel(new BorderLayout());
        // The toolbar sits above the list, and the list is wrapped in a scroll pane so long
        // breakpoint lists can scroll.
        this.container.add(this.toolbar, BorderLayout.PAGE_START);
        this.container.add(new JScrollPane(this.list), BorderLayout.CENTER);

        // Each BreakpointType is keyed to the icon of the button that adds that type, so a row
        // shows the same picture as its button. A type missing from the map gets null from get,
        // and its row then shows no icon.
        this.icons.put(BreakpointType.ABSOLUTE_METHOD_LINE, this.absoluteMethodBreakpointButton.getIcon());
        this.icons.put(BreakpointType.EXCEPTION, this.exceptionBreakpointButton.getIcon());
        this.icons.put(BreakpointType.LINE, this.lineBreakpointButton.getIcon());
        this.icons.put(BreakpointType.METHOD_BYTE_CODE_INDEX, this.bciBreakpointButton.getIcon());
        this.icons.put(BreakpointType.METHOD_ENTRY, this.methodEntryBreakpointButton.getIcon());
        this.icons.put(BreakpointType.METHOD_EXIT, this.methodExitBreakpointButton.getIcon());
        this.icons.put(BreakpointType.RELATIVE_METHOD_LINE, this.relativeMethodBreakpointButton.getIcon());
        this.icons.put(BreakpointType.TYPE_LINE, this.typeLineBreakpointButton.getIcon());
        this.icons.put(BreakpointType.WATCH_POINT, this.watchPointButton.getIcon());
    }

    /**
     * Updates the list of breakpoints.
     * 
     * @param packet New list of breakpoints.
     */
    public void setBreakpoints(final BreakpointListPacket packet) {
        // Makes sure that selection is not changed by adding and removing
        // elements!
        Object[] selectedValues = list.getSelectedValues();

        // The selection is kept by name, not by index, because positions can change between
        // packets. Example: if "A" was selected at index 2 and arrives at index 0 in the new
        // packet, index 0 is selected afterwards.
        final Set selectedEntries = new HashSet();
        for (int i = 0; i < selectedValues.length; i++) {
            final BreakpointSpecification b = (BreakpointSpecification) selectedValues[i];
            selectedEntries.add(b.getName());
        }

        // Clearing the model also drops the list's selection, which is why the selected names were
        // collected first.
        this.model.clear();
        name2Breakpoint.clear();
        name2Index.clear();

        // Note: list only supports setting selected indices, not selected
        // objects, so we have to give an array of indices here!
        Set newlySelectedEntries = new HashSet();

        // A breakpoint's position in the packet becomes both its model index and its value in
        // name2Index. With duplicate names, the later entry wins in both maps, but every index
        // carrying a selected name is reselected.
        BreakpointSpecification[] bps = packet.getBreakpoints();
        for (int i = 0; i < bps.length; i++) {
            this.model.addElement(bps[i]);
            name2Breakpoint.put(bps[i].getName(), bps[i]);
            name2Index.put(bps[i].getName(), i);
            if (selectedEntries.contains(bps[i].getName())) {
                newlySelectedEntries.add(i);
            }
        }

        // setSelectedIndices takes an int array, so the set is unboxed into one. The set's
        // iteration order does not matter, and an empty set gives an empty array, which leaves
        // nothing selected.
        int[] selection = new int[newlySelectedEntries.size()];
        int i = 0;
        for (Iterator it = newlySelectedEntries.iterator(); it.hasNext();) {
            final int s = ((Integer) it.next()).intValue();
            selection[i++] = s;
        }

        list.setSelectedIndices(selection);
        // Every edit method builds its outgoing packet from this array. Edits therefore start from
        // the last list received, not from edits still waiting in the queue.
        this.breakpoints = bps;
    }

    /**
     * Sets the parent controller.
     * 
     * @param controller Parent controller.
     */
    public void setController(FrontendController controller) {
        // This must be set before any add, update, remove or edit, since all of them reach the
        // write queue through this field, which starts as null.
        this.controller = controller;
    }

    /**
     * Returns the component containing the list of breakpoints.
     * 
     * @return Component containing the list of breakpoints.
     */
    public JComponent getList() {
        // This returns the panel holding both the toolbar and the scrolling list, not the JList
        // itself.
        return this.container;
    }

    /**
     * Creates a packet which tells the backend to ignore the named breakpoint
     * at a specified location (thread). !!!Attention!!! This method does not
     * send the packet to the controller! It simply creates and returns it.
     * 
     * @param name Name of breakpoint.
     * @param threadId Location where breakpoint should be ignored.
     * @return A packet to send to the controller.
     */
    public DebuggingPacket createIgnoreLocationPacket(String name, long threadId) {
        // Precondition: the name must be in the last list received. The index lookup unboxes the
        // value from name2Index, so an unknown name ends in a NullPointerException.
        final BreakpointSpecification breakpoint = (BreakpointSpecification) this.name2Breakpoint.get(name);
        final BreakpointSpecification[] newBreakpoints = new BreakpointSpecification[this.breakpoints.length];
        System.arraycopy(this.breakpoints, 0, newBreakpoints, 0, this.breakpoints.length);
        // Only the slot at the name's index is replaced, with whatever setThreadToBeIgnored
        // returns; every other slot keeps the entry copied from the last list.
        newBreakpoints[((Integer) name2Index.get(name)).intValue()] = breakpoint.setThreadToBeIgnored(threadId);
        return new BreakpointListPacketImpl(newBreakpoints);
    }

    /**
     * Checks whether a breakpoint exists or not.
     * 
     * @param name Name of breakpoint.
     * @return Indicates whether such a breakpoint exists or not.
     */
    public boolean breakpointExists(String name) {
        // The answer comes from the last setBreakpoints packet. A breakpoint queued by
        // addBreakpoint is not counted until the controller's next list arrives.
        return this.name2Breakpoint.containsKey(name);
    }

    /**
     * Adds a new breakpoint.
     * 
     * @param newBreakpoint Breakpoint to add.
     */
    public void addBreakpoint(BreakpointSpecification newBreakpoint) {
        // Example: three known breakpoints give a four-slot array; the copy fills slots 0 to 2 and
        // the new entry goes into slot 3. The name is not checked here; updateBreakpoint is the
        // path that avoids a second entry with the same name.
        final BreakpointSpecification[] bps = new BreakpointSpecification[this.breakpoints.length + 1];
        System.arraycopy(this.breakpoints, 0, bps, 0, bps.length - 1);
        bps[bps.length - 1] = newBreakpoint;
        // The packet carries the whole list, not only the new entry.
        QueueHelper.put(this.controller.getWriteQueue(), new BreakpointListPacketImpl(bps));
    }

    /**
     * Adds a new breakpoint or updates an existent breakpoint.
     * 
     * @param updatedBreakpoint New or updated breakpoint.
     */
    public void updateBreakpoint(BreakpointSpecification updatedBreakpoint) {
        // An unknown name is appended at the end. A known name is replaced in place at its index
        // from name2Index, so the order of the list is kept.
        if (!this.breakpointExists(updatedBreakpoint.getName())) {
            this.addBreakpoint(updatedBreakpoint);
            return;
        }
        final int index = ((Integer) name2Index.get(updatedBreakpoint.getName())).intValue();
        this.updateBreakpointImpl(updatedBreakpoint, index);
    }

    /**
     * Updates a breakpoint at a certain index.
     * 
     * @param updatedBreakpoint Updated breakpoint.
     * @param index Index where breakpoint should be updated.
     */
    private void updateBreakpointImpl(BreakpointSpecification updatedBreakpoint, int index) {
        // The index must lie within the last array received. The result is a same-length copy with
        // exactly one slot replaced.
        final BreakpointSpecification[] bps = new BreakpointSpecification[this.breakpoints.length];
        System.arraycopy(this.breakpoints, 0, bps, 0, bps.length);
        bps[index] = updatedBreakpoint;
        QueueHelper.put(this.controller.getWriteQueue(), new BreakpointListPacketImpl(bps));
    }

    /**
     * Returns whether a breakpoint is enabled or not.
     * 
     * @param name Breakpoint name.
     * @return Whether a breakpoint is enabled or not.
     */
    public boolean isEnabled(String name) {
        // An unknown name yields false rather than an exception.
        final BreakpointSpecification breakpoint = (BreakpointSpecification) name2Breakpoint.get(name);
        return (breakpoint == null ? false : breakpoint.isEnabled());
    }

    /**
     * Listener of the breakpoint manager.
     */
    private class BreakpointListenerImpl extends MouseAdapter implements ActionListener {
        /**
         * Holds the row under the mouse when the context menu last opened, and -1 until then.
         * Every menu action indexes breakpoints with it.
         */
        private int selectedIndex = -1;

        public void actionPerformed(ActionEvent e) {
            // Each add button maps to one type and a format string. The format string is both the
            // starting text of the input dialog and the pattern quoted in the error message.
            if (e.getSource() == BreakpointManager.this.exceptionBreakpointButton) {
                final String format = "<package>.<exception-class>,notifyoncaught=[true|false],notifyonuncaught=[true|false],notifyonsubtypes=[true|false]";
                this.showAddBreakpointDialog(BreakpointType.EXCEPTION, format, "Add Exception Breakpoint",
                        "Please enter the fully qualified name of the exception:");
            } else if (e.getSource() == BreakpointManager.this.methodEntryBreakpointButton) {
                final String format = "<package>.<class>.<method>";
                this.showAddBreakpointDialog(BreakpointType.METHOD_ENTRY, format, "Add Method Entry Breakpoint",
                        "Please enter the fully qualified method name without the signature:");
            } else if (e.getSource() == BreakpointManager.this.absoluteMethodBreakpointButton) {
                final String format = "<package>.<class>.<method>:<file-line-number>";
                this.showAddBreakpointDialog(BreakpointType.ABSOLUTE_METHOD_LINE, format,
                        "Add Absolute Method Breakpoint",
                        "Please enter the fully qualified method name without the signature\n"
                                + "followed by ':' and the absolute line number with respect to the file:");
            } else if (e.getSource() == BreakpointManager.this.relativeMethodBreakpointButton) {
                final String format = "<package>.<class>.<method>:+<relative-statement-line-number>";
                this.showAddBreakpointDialog(BreakpointType.RELATIVE_METHOD_LINE, format,
                        "Add Relative Method Breakpoint",
                        "Please enter the fully qualified method name without the signature\n"
                                + "followed by ':+' and the relative line number with respect to the\n"
                                + "method's statements:");
            } else if (e.getSource() == BreakpointManager.this.watchPointButton) {
                final String format = "<package>.<class>.<field>,notifyonaccess=[true|false],notifyonmodification=[true|false]";
                this.showAddBreakpointDialog(BreakpointType.WATCH_POINT, format, "Add Field Watch Point",
                        "Please enter the fully qualified field name:");
            } else if (e.getSource() == BreakpointManager.this.lineBreakpointButton) {
                final String format = "< file>:<line-number>[:<package>.<class>]";
                this.showAddBreakpointDialog(BreakpointType.LINE, format, "Add Line Breakpoint",
                        "Please enter the file name followed by ':' and the line number:");
            } else if (e.getSource() == BreakpointManager.this.bciBreakpointButton) {
                final String format = "<package>.<class>.<method>:<byte-code-index>";
                this.showAddBreakpointDialog(BreakpointType.METHOD_BYTE_CODE_INDEX, format,
                        "Add Byte Code Index Breakpoint",
                        "Please enter the fully qualified method name without the signature\n"
                                + "followed by ':' and the byte code index within the method:");
            } else if (e.getSource() == BreakpointManager.this.methodExitBreakpointButton) {
                final String format = "<package>.<class>.<method>";
                this.showAddBreakpointDialog(BreakpointType.METHOD_EXIT, format, "Add Method Exit Breakpoint",
                        "Please enter the fully qualified method name without the signature:");
            } else if (e.getSource() == BreakpointManager.this.typeLineBreakpointButton) {
                final String format = "<package>.<class>:<line-number>";
                this.showAddBreakpointDialog(BreakpointType.TYPE_LINE, format, "Add Type Line Breakpoint",
                        "Please enter the fully qualified class name followed by ':' and the line number:");
            } else if (e.getSource() == BreakpointManager.this.removeContextMenuItem) {
                // The array is copied into an ArrayList so that remove(int) can drop the entry at
                // that position. The position is the one in the list as it stood when the menu
                // opened.
                final List bps = new ArrayList(Arrays.asList(BreakpointManager.this.breakpoints));
                bps.remove(this.selectedIndex);
                QueueHelper.put(BreakpointManager.this.controller.getWriteQueue(), new BreakpointListPacketImpl(
                        (BreakpointSpecification[]) bps.toArray(new BreakpointSpecification[bps.size()])));
            } else if (e.getSource() == BreakpointManager.this.editHitCountContextMenuItem) {
                // The starting text is the current hit count, with negative values shown as 0; for
                // example, -1 is shown as "0".
                String input = Integer.toString(Math.max(0,
                        BreakpointManager.this.breakpoints[this.selectedIndex].getHitCount()));
                int count = -1;
                // The loop repeats until the text parses as an int or the user cancels. A bad
                // entry such as "12a" shows an error and reopens the prompt with "12a" still
                // filled in. Negative numbers parse and are accepted.
                for (;;) {
                    input = (String) JOptionPane.showInputDialog(BreakpointManager.this.list,
                            "Please specify the breakpoint hit count:", "Edit Breakpoint Hit Count",
                            JOptionPane.QUESTION_MESSAGE, null, null, input);
                    if (input == null) {
                        break;
                    }
                    try {
                        count = Integer.parseInt(input);
                    } catch (NumberFormatException ex) {
                        JOptionPane.showMessageDialog(BreakpointManager.this.list, "Yout input '" + input + "'\n"
                                + "is not a valid number. Please try again.", "Incorrect Hit Count",
                                JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    break;
                }
                // input is null only after a cancel, so the update is sent only after a successful
                // parse, with count holding the parsed value.
                if (input != null) {
                    BreakpointManager.this.updateBreakpointImpl(
                            BreakpointManager.this.breakpoints[this.selectedIndex].setHitCount(count),
                            this.selectedIndex);
                }
            } else if (e.getSource() == BreakpointManager.this.editConditionContextMenuItem) {
                final BreakpointConditionDialog dialog = new BreakpointConditionDialog(
                        BreakpointManager.this.breakpoints[this.selectedIndex]);
                // show blocks because the dialog is modal. An update is sent only when Disable was
                // pressed, or when OK was pressed with non-blank text; OK with empty or
                // whitespace-only text changes nothing.
                if (dialog.show() && (dialog.isDisable() || dialog.getCondition().trim().length() > 0)) {
                    // Ensure that we pass a null condition if a breakpoint is
                    // to be disabled.
                    String condition = (dialog.isDisable() ? null : dialog.getCondition());
                    // When disabling, the flag is fixed to true without calling
                    // isBooleanCondition. That call would throw here, because pressing Disable
                    // leaves the dialog without an entered condition.
                    boolean boolCond = (dialog.isDisable() ? true : dialog.isBooleanCondition());
                    BreakpointManager.this.updateBreakpointImpl(BreakpointManager.this.breakpoints[this.selectedIndex]
                            .setCondition(condition, boolCond), this.selectedIndex);
                }
            } else if (e.getSource() == BreakpointManager.this.editSuspendTypeContextMenuItem) {
                // Index 0 stands for suspending the thread. showInputDialog with selection values
                // returns one of this array's own objects, so an identity comparison with
                // values[0] tells which entry was chosen.
                final String[] values = { "Suspend Thread", "Suspend VM" };
                // This entry is read from the model rather than the breakpoints array; both are
                // filled from the same packet, so the same index gives the same entry.
                final BreakpointSpecification b = (BreakpointSpecification) BreakpointManager.this.model
                        .get(this.selectedIndex);
                String input = (b.isSuspendThread() ? values[0] : values[1]);
                input = (String) JOptionPane.showInputDialog(BreakpointManager.this.list,
                        "Please choose the breakpoint suspension type:", "Change Breakpoint Suspension Type",
                        JOptionPane.QUESTION_MESSAGE, null, values, input);
                if (input != null) {
                    BreakpointManager.this.updateBreakpointImpl(
                            BreakpointManager.this.breakpoints[this.selectedIndex].setSuspendThread(input == values[0]),
                            this.selectedIndex);
                }
            }
        }

        /**
         * Shows a breakpoint add dialog.
         * 
         * @param type Breakpoint type.
         * @param format Pattern which shows how it should be entered.
         * @param title Title of the dialog.
         * @param message Message to display.
         */
        private void showAddBreakpointDialog(BreakpointType type, String format, String title, String message) {
            // The prompt first shows the format pattern. After a failed parse, it reopens with the
            // user's last text.
            String input = format;
            BreakpointSpecification spec = null;
            for (;;) {
                input = (String) JOptionPane.showInputDialog(BreakpointManager.this.list, message, title,
                        JOptionPane.QUESTION_MESSAGE, null, null, input);
                if (input == null) {
                    break;
                }
                try {
                    // Any RuntimeException from the parser is treated as a mismatch with the
                    // format.
                    spec = BreakpointParser.deserialize(type, input);
                } catch (RuntimeException e) {
                    JOptionPane.showMessageDialog(BreakpointManager.this.list, "Yout input '" + input + "'\n"
                            + "does not match the format '" + format + "'.\n" + "Please try again.",
                            "Incorrect Breakpoint Format", JOptionPane.ERROR_MESSAGE);
                    continue;
                }
                break;
            }
            // spec stays null only if the user cancels before any successful parse. Otherwise the
            // result is appended through addBreakpoint, with no check for an existing name.
            if (spec != null) {
                BreakpointManager.this.addBreakpoint(spec);
            }
        }

        /**
         * Both release and press are forwarded, because the popup trigger gesture arrives on the
         * press on some platforms and on the release on others.
         */
        public void mouseReleased(MouseEvent e) {
            this.handleContextMenu(e);
        }

        public void mousePressed(MouseEvent e) {
            this.handleContextMenu(e);
        }

        public void mouseClicked(MouseEvent e) {
            // locationToIndex returns the cell closest to the point and -1 only for an empty list,
            // so any click over the list toggles some row's enabled state.
            final int index = BreakpointManager.this.list.locationToIndex(e.getPoint());
            if (index >= 0) {
                // A click that comes with an open context menu does not toggle, so the gesture
                // that opened the menu leaves the breakpoint's enabled state unchanged.
                if (!BreakpointManager.this.contextMenu.isShowing()) {
                    // The row is not changed here. Its check box flips only when the controller
                    // sends back a list with the toggled entry.
                    BreakpointManager.this.updateBreakpointImpl(BreakpointManager.this.breakpoints[index].setEnabled(
                            !BreakpointManager.this.breakpoints[index].isEnabled()), index);
                }
            }
        }

        /**
         * Makes sure that the context menu is shown if a breakpoint is right
         * clicked.
         * 
         * @param e Current mouse event.
         */
        private void handleContextMenu(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // The row under the pointer is recorded before the menu shows, so the menu actions
                // later work on the row that was right-clicked.
                final int index = BreakpointManager.this.list.locationToIndex(e.getPoint());
                if (index >= 0) {
                    this.selectedIndex = index;
                    // The menu is shown at the event's coordinates, relative to the component that
                    // received the event.
                    BreakpointManager.this.contextMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }

    /**
     * Renderer for breakpoints.
     */
    private class CellRendererImpl implements ListCellRenderer {
        // Empty border for box and label
        private final Border noBorder = new EmptyBorder(1, 1, 1, 1);

        /**
         * One panel, check box and label are reused to paint every row. Each call therefore resets
         * every property it uses, so nothing carries over from the previous row.
         */
        private final JPanel panel;
        private final JCheckBox box;
        private final JLabel label;

        /**
         * Creates a new renderer.
         */
        private CellRendererImpl() {
            // A left-aligned flow with zero gaps places the check box directly beside the label.
            this.panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            this.box = new JCheckBox();
            this.label = new JLabel();
            this.panel.add(this.box);
            this.panel.add(this.label);
            // The panel is not opaque, so it paints no background of its own behind the box and
            // label.
            this.panel.setOpaque(false);
        }

        public Component getListCellRendererComponent(JList l, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            final BreakpointSpecification b = (BreakpointSpecification) value;
            // Configure box
            this.box.setSelected(b.isEnabled());
            this.box.setBackground(isSelected ? l.getSelectionBackground() : l.getBackground());
            this.box.setForeground(l.getForeground());
            this.box.setEnabled(l.isEnabled());
            this.box.setFont(l.getFont());
            this.box.setFocusPainted(false);
            this.box.setBorderPainted(true);
            this.box.setBorder(this.noBorder);

            // Configure label
            this.label.setIcon((Icon) BreakpointManager.this.icons.get(b.getType()));
            String text = b.getName();
            // Exception and watch point rows append their flags in the same comma form that the
            // add dialogs ask for, for example
            // ",notifyoncaught=true,notifyonuncaught=false,notifyonsubtypes=true". Each cast
            // relies on the type value matching the concrete specification class.
            if (b.getType() == BreakpointType.EXCEPTION) {
                final ExceptionBreakpointSpecification eBp = (ExceptionBreakpointSpecification) b;
                text += ",notifyoncaught=" + eBp.isNotifyOnCaught() + ",notifyonuncaught=" + eBp.isNotifyOnUncaught()
                        + ",notifyonsubtypes=" + eBp.isNotifyOnSubtypes();
            }
            else
               if (b.getType() == BreakpointType.WATCH_POINT) {
                final WatchPointSpecification wpBp = (WatchPointSpecification) b;
                text += ",notifyonaccess=" + wpBp.isNotifyOnAccess() + ",notifyonmodification=" + wpBp.isNotifyOnModification();
            }

            this.label.setText(text);
            // The background follows the selection state so that a selected row is painted like
            // the list's selection.
            this.label.setBackground(isSelected ? l.getSelectionBackground() : l.getBackground());
            this.label.setForeground(l.getForeground());
            this.label.setEnabled(l.isEnabled());
            this.label.setFont(l.getFont());
            this.label.setBorder(this.noBorder);

            // The same panel instance is returned for every row, configured for this value.
            return this.panel;
        }
    }

    /**
     * Dialog that allows to modify a breakpoint condition.
     */
    private static class BreakpointConditionDialog implements ActionListener {
        // The widgets
        private final JButton okButton;
        /**
         * All three buttons use this dialog as their action listener, and each of them closes the
         * dialog.
         */
        private final JButton disableButton;
        private final JButton cancelButton;
        private final JRadioButton booleanConditionButton;
        private final JRadioButton valueChangeConditionButton;
        private final JTextArea conditionArea;
        private final JDialog dialog;

        // The current condition value
        private String condition = null;
        // The disable indicator
        private boolean disabled = false;
        // Indicates whether boolean condition or not
        private boolean booleanCondition = false;

        /**
         * Creates a new dialog.
         * 
         * @param breakpoint Breakpoint whose condition should be edited.
         */
        public BreakpointConditionDialog(BreakpointSpecification breakpoint) {
            this.okButton = new JButton("Ok");
            this.okButton.addActionListener(this);
            this.disableButton = new JButton("Disable");
            this.disableButton.addActionListener(this);
            this.cancelButton = new JButton("Cancel");
            this.cancelButton.addActionListener(this);
            this.booleanConditionButton = new JRadioButton("Suspend when 'true'");
            this.valueChangeConditionButton = new JRadioButton("Suspend when value changes");
            final ButtonGroup group = new ButtonGroup();
            group.add(this.booleanConditionButton);
            group.add(this.valueChangeConditionButton);
            // The radio choice starts from the breakpoint: anything that is not a value-change
            // condition counts as a boolean condition. The ButtonGroup keeps exactly one of the
            // two selected.
            this.booleanCondition = !breakpoint.isValueChangeCondition();
            if (this.booleanCondition) {
                this.booleanConditionButton.setSelected(true);
            } else {
                this.valueChangeConditionButton.setSelected(true);
            }
            // The text area starts with the breakpoint's current condition, sized to 5 rows of 80
            // columns.
            this.conditionArea = new JTextArea(breakpoint.getCondition(), 5, 80);
            // The dialog is modal and has no owner frame, so setVisible(true) in show blocks until
            // actionPerformed hides it.
            this.dialog = new JDialog((Frame) null, "Edit Breakpoint Condition", true);
        }

        /**
         * Shows the dialog.
         * 
         * @return Indicator whether a new condition exists or not.
         */
        public boolean show() {
            // The layout is built on each call of show: a prompt label, the text area, and the
            // radio buttons below it.
            final JPanel main = new JPanel(new BorderLayout(5, 5));
            final JLabel label = new JLabel("Please enter the condition:");
            label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            main.add(label, BorderLayout.PAGE_START);
            main.add(this.conditionArea, BorderLayout.CENTER);
            final JPanel conditionType = new JPanel();
            conditionType.add(this.booleanConditionButton);
            conditionType.add(this.valueChangeConditionButton);
            main.add(conditionType, BorderLayout.PAGE_END);

            final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(this.okButton);
            buttons.add(this.disableButton);
            buttons.add(this.cancelButton);

            final JLabel icon = new JLabel(UIManager.getIcon("OptionPane.questionIcon"));
            icon.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            this.dialog.getContentPane().setLayout(new BorderLayout(5, 5));
            this.dialog.getContentPane().add(icon, BorderLayout.LINE_START);
            this.dialog.getContentPane().add(main, BorderLayout.CENTER);
            // The empty label on the right stands opposite the question icon on the left, inside
            // the 5-pixel gaps of the border layout.
            this.dialog.getContentPane().add(new JLabel(""), BorderLayout.LINE_END);
            this.dialog.getContentPane().add(buttons, BorderLayout.PAGE_END);
            this.dialog.pack();
            // Execution waits here until one of the buttons hides the dialog.
            this.dialog.setVisible(true);
            // The result is then read from the fields that actionPerformed set before hiding the
            // dialog.
            this.dialog.dispose();
            // Cancel or closing the window leaves both fields unchanged, so the result is false.
            // OK with empty text stores "", which is not null, so the result is true; the caller
            // filters out blank text.
            return this.disabled || this.condition != null;
        }

        /**
         * Indicates whether the breakpoint should be disabled.
         * 
         * @return Indicates whether the breakpoint should be disabled.
         */
        public boolean isDisable() {
            return disabled;
        }

        /**
         * Indicates whether the condition is a boolean condition.
         * 
         * @return Indicates whether the condition is a boolean condition.
         */
        public boolean isBooleanCondition() {
            // condition is set only by OK, so this throws after Cancel, after closing the window,
            // or after Disable.
            if (this.condition == null) {
                throw new IllegalStateException("No breakpoint condition present");
            }
            return booleanCondition;
        }

        /**
         * Returns the new condition.
         * 
         * @return New condition.
         */
        public String getCondition() {
            // This is null unless OK was pressed, and then it is exactly the text area's content,
            // blanks included.
            return this.condition;
        }

        public void actionPerformed(ActionEvent e) {
            // OK captures both the text and the radio choice. Disable only sets the flag and
            // leaves the condition as it was. Any other source is taken as Cancel, and that is
            // checked only when assertions are enabled.
            if (e.getSource() == this.okButton) {
                this.condition = this.conditionArea.getText();
                this.booleanCondition = this.booleanConditionButton.isSelected();
            } else
               if (e.getSource() == this.disableButton) {
                this.disabled = true;
            } else {
                assert e.getSource() == this.cancelButton;
            }
            // Every button hides the dialog, which releases the blocked setVisible call in show.
            this.dialog.setVisible(false);
        }
    }
}
