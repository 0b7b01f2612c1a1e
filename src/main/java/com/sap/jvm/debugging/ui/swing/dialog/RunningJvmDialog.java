/*
 * Shows a modal dialog that lists the JVMs a MonitoringController reports, either locally or for a
 * "host" or "host:port" entry, with details of the selected JVM in a second table. When the user
 * presses Ok, the host, port, process id, instance id, VM index and file-socket flag of the chosen
 * JVM are stored in fields, and callers read them through the getters once show returns. The
 * constructor wires the listeners, and show builds the layout and blocks until
 * dialogButtonsPressed hides the dialog. The entries of the host combo box are kept in the
 * context's Properties as a count key plus numbered keys: they are loaded on construction and
 * written back on every close. The JVM table model holds the MonitoredVm array that the detail
 * model and both renderers read by row index.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import com.sap.jvm.debugging.ui.swing.Main;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.inspector.jvmmon.MonitoringController;
import com.sap.jvm.inspector.jvmmon.HostSpec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public final class RunningJvmDialog {
    /**
     * Action-map key that ties the root pane's Escape binding to the cancel path of
     * dialogButtonsPressed.
     */
    private static final String HIDE_ON_ESCAPE = "hide-on-escape";
    private static final String LOCALHOST = "localhost";
    /**
     * Property layout for saved hosts: this key holds a count n, and the keys HOST_PREFIX + 0
     * through HOST_PREFIX + (n-1) hold the entries.
     */
    private static final String HOST_COUNT_KEY = "hosts";
    private static final String HOST_PREFIX = "host_";
    /**
     * Port used for a remote entry that has no ":port" suffix, both when the controller is built
     * and when the Ok result is filled in.
     */
    private static final int JVMMOND_PORT = 1099;

    private final JButton okButton;
    private final JButton cancelButton;
    private final JButton refreshButton;
    private final JTable table;
    private final JLabel hostLabel;
    private final JComboBox hostComboBox;
    private final String hostComboBoxCommand;
    /**
     * Mirrors the combo box items so that a host typed twice, or loaded twice, is added only once.
     */
    private final Set<String> hostEntries;
    private final JTable detailsTable;
    private final Main.SwingDebugger context;

    /**
     * Result fields. They keep their initial values unless Ok is pressed, and a null host with
     * port 0 means the chosen JVM is local.
     */
    private String host;
    private int port;
    private int pid;
    private int instanceId;
    private int vmIndex;
    private boolean supportsFileSockets;
    /**
     * Last combo value that passed validation; the Ok branch parses the host and port from it
     * rather than from the combo's current text.
     */
    private String lastSelectedHost;
    private final JDialog dialog;

    public RunningJvmDialog(JFrame frame, Main.SwingDebugger context) {
        this.context = context;
        this.hostEntries = new HashSet<String>();
        this.host = null;
        this.port = 0;
        this.pid = 0;
        // -1 matches the default the JVM model returns for a VM without an instance attribute, so
        // cancel and "no instance" read the same.
        this.instanceId = -1;
        this.vmIndex = 0;
        this.lastSelectedHost = LOCALHOST;
        this.supportsFileSockets = false;

        okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialogButtonsPressed(e);
            }
        });
        // Stays disabled until the selection listener sees a selected row; the double-click and
        // Enter handlers check it, so neither can confirm with no selection.
        okButton.setEnabled(false);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialogButtonsPressed(e);
            }
        });

        detailsTable = new JTable();
        detailsTable.setRowSelectionAllowed(false);
        detailsTable.setColumnSelectionAllowed(false);
        detailsTable.setCellSelectionEnabled(false);
        // Renderers are chosen by column class: String for the label column gets icons and Object
        // for the content column gets tooltips.
        detailsTable.setDefaultRenderer(DetailTableModel.COLUMN_CLASSES[0], new DetailHeaderRenderer());
        detailsTable.setDefaultRenderer(DetailTableModel.COLUMN_CLASSES[1], new DetailContentRenderer());

        table = new JTable();
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // String is the class of column 0 only, so just the VM name cells get the state icon.
        table.setDefaultRenderer(JvmTableModel.COLUMN_CLASSES[0], new JvmNameRenderer());
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            // getSelectedRow is -1 when the selection is cleared, which disables Ok and makes the
            // detail model show no rows.
            public void valueChanged(ListSelectionEvent e) {
                okButton.setEnabled(table.getSelectedRow() >= 0);
                // updateTable installs the detail model before it replaces the JVM model, so this
                // cast already holds when swapping the JVM model changes the selection.
                DetailTableModel details = (DetailTableModel)detailsTable.getModel();
                details.rowSelected(table.getSelectedRow());
            }
        });

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A synthesized event with okButton as its source makes dialogButtonsPressed take
                // the Ok branch, exactly as a button press would.
                if (e.getClickCount() == 2 && okButton.isEnabled()) {
                    dialogButtonsPressed(new ActionEvent(okButton, ActionEvent.ACTION_PERFORMED, null));
                }
            }
        });
        final String command = "jvmTableEnterCommand";
        // Bound in the same map the table uses for its own Enter key, so Enter confirms the
        // selection instead of moving to the next row.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), command);
        table.getActionMap().put(command, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (okButton.isEnabled()) {
                    // doClick goes through okButton's listener, so the Enter path and the button
                    // path stay identical.
                    okButton.doClick();
                }
            }
        });

        hostLabel = new JLabel("Hosts:");
        hostComboBox = new JComboBox();
        // localhost is always the first item; saved hosts follow in their stored order.
        hostComboBox.addItem(LOCALHOST);
        hostEntries.add(LOCALHOST);
        // context is null when the dialog is started from main, and then no saved hosts are
        // loaded.
        loadProperties(context == null ? null : context.getProperties(), hostComboBox, hostEntries);
        hostComboBox.setEditable(true);
        // The prototype fixes the combo box width at thirty characters, whatever the longest entry
        // is.
        hostComboBox.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        hostComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!hostComboBoxCommand.equals(e.getActionCommand())) {
                    return;
                }

                String value = hostComboBox.getSelectedItem().toString();

                // Choosing the current host again re-queries the existing model instead of
                // building a new controller and table model.
                if (value.equals(lastSelectedHost)) {
                    refresh();
                    return;
                }

                // Only the text after the first colon is checked. For example, "srv:abc" or "srv:"
                // shows an error and keeps the previous host and table, while "srv:2000" passes.
                int colon = value.indexOf(':');
                if (colon >= 0) {
                    try {
                        Integer.parseInt(value.substring(colon + 1));
                    } catch (NumberFormatException ex) {
                        JOptionPane.showMessageDialog(dialog, "The port in '" + value + "' is not a number.",
                                                      "Invalid host", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }

                // Accepted values become the current host, and new ones are appended once to both
                // the combo box and hostEntries.
                lastSelectedHost = value;
                if (!hostEntries.contains(value)) {
                    hostComboBox.addItem(value);
                    hostEntries.add(value);
                }

                MonitoringController controller;
                // Only the exact text "localhost" uses the local controller; "localhost:2000" goes
                // through the remote branch.
                if (LOCALHOST.equals(value)) {
                    controller = MonitoringController.getForLocal();
                    dialog.setTitle("SAP JVMs running locally");
                } else {
                    // Entries have the form "host" or "host:port", and the port defaults to
                    // JVMMOND_PORT. For example, "srv:2000" gives srv and 2000. A non-numeric port
                    // was refused above.
                    int index = value.indexOf(':');
                    String remoteHost = value;
                    int remotePort = JVMMOND_PORT;
                    if (index >= 0) {
                        remoteHost = value.substring(0, index);
                        remotePort = Integer.parseInt(value.substring(index + 1));
                    }

                    controller = MonitoringController.getForRemote(remoteHost, remotePort);
                    dialog.setTitle("SAP JVMs running on " + remoteHost);
                }

                // Replaces both table models, and shows a message if the controller did not
                // connect.
                updateTable(controller);
            }
        });
        hostComboBoxCommand = hostComboBox.getActionCommand();
        refreshButton = new JButton(ImageRepository.getImage("resources/refresh.gif", "Refresh"));
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });

        // Modal, so setVisible(true) in show blocks. The listeners above only touch this field
        // when they fire, which is after the constructor has finished.
        dialog = new JDialog(frame, "SAP JVMs running locally", true);
    }

    /**
     * Starts from the local JVM list, builds the layout, blocks while the modal dialog is visible,
     * then disposes it. Returns true only if Ok set a non-zero pid.
     */
    public boolean show() {
        updateTable(MonitoringController.getForLocal());
        JScrollPane jvmScrollPane = new JScrollPane(table);
        // Both scroll panes get this size. Its height is the table's minimum height plus twice the
        // header height, and its width is 300 more than the larger of the table's preferred width
        // and the header width; for example, 400 and 350 give 700.
        Dimension preferredSize = table.getPreferredSize();
        Dimension size = table.getMinimumSize();
        Dimension header = table.getTableHeader().getMinimumSize();
        size.height += 2*header.height;
        size.width = Math.max(preferredSize.width, header.width) + 300;
        jvmScrollPane.setPreferredSize(size);

        JPanel jvmPane = new JPanel(new BorderLayout(5, 5));
        jvmPane.add(jvmScrollPane, BorderLayout.CENTER);
        jvmPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JScrollPane detailScrollPane = new JScrollPane(detailsTable);
        detailScrollPane.setPreferredSize(size);

        JPanel detailPane = new JPanel(new BorderLayout(5, 5));
        detailPane.add(detailScrollPane, BorderLayout.CENTER);
        detailPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JSplitPane mainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jvmPane, detailPane);
        // 0.5 gives the list and the details equal shares of any extra height.
        mainPane.setResizeWeight(0.5);

        JPanel hostPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        hostPanel.add(hostLabel);
        hostPanel.add(hostComboBox);
        hostPanel.add(refreshButton);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        dialog.getContentPane().setLayout(new BorderLayout(5, 5));
        dialog.getContentPane().add(hostPanel, BorderLayout.PAGE_START);
        dialog.getContentPane().add(mainPane, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.PAGE_END);
        // Escape calls dialogButtonsPressed with the root pane as source, which takes the cancel
        // branch.
        dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), HIDE_ON_ESCAPE);
        dialog.getRootPane().getActionMap().put(HIDE_ON_ESCAPE, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dialogButtonsPressed(e);
            }
        });

        dialog.pack();
        // Doubles the packed size in both directions before the dialog is centred on its owner.
        dialog.setSize(2*dialog.getWidth(), 2*dialog.getHeight());
        dialog.setLocationRelativeTo(dialog.getOwner());
        table.requestFocusInWindow();
        // Blocks here until dialogButtonsPressed hides the dialog.
        dialog.setVisible(true);
        dialog.dispose();

        // pid stays 0 on Cancel or Escape, so 0 stands for "nothing chosen".
        return pid != 0;
    }

    /**
     * null when the chosen JVM is local or nothing was chosen.
     */
    public String getSelectedHost() {
        return host;
    }

    /**
     * 0 when the chosen JVM is local or nothing was chosen; otherwise the parsed or default remote
     * port.
     */
    public int getSelectedPort() {
        return port;
    }

    public int getSelectedProcessId() {
        return pid;
    }

    /**
     * -1 unless Ok was pressed on a row whose VM has an instance attribute.
     */
    public int getInstanceId() {
        return instanceId;
    }

    public int getVmIndex() {
        return vmIndex;
    }

    public boolean supportsFileSockets() {
        return supportsFileSockets;
    }

    /**
     * Handles Ok, Cancel and Escape. Ok fills the result fields from the selected row, Cancel and
     * Escape leave them untouched, and every path hides the dialog and saves the host list.
     */
    private void dialogButtonsPressed(ActionEvent e) {
        if (e.getSource() == okButton) {
            if (LOCALHOST.equals(lastSelectedHost)) {
                assert host == null && port == 0;
            } else {
                // Parses the host the same way as the combo listener. For example, "srv" gives srv
                // and JVMMOND_PORT, and "srv:2000" gives srv and 2000. parseInt cannot fail here
                // because the listener refused non-numeric ports.
                int index = lastSelectedHost.indexOf(':');
                host = index < 0 ? lastSelectedHost : lastSelectedHost.substring(0, index);
                port = index < 0 ? JVMMOND_PORT : Integer.parseInt(lastSelectedHost.substring(index + 1));
            }
            // The pid is read through the view, where it is still column 1 because only columns
            // after it were removed. The next three values come from the model because those
            // columns are hidden. Row indices match since no sorter is installed.
            pid = Integer.class.cast(table.getValueAt(table.getSelectedRow(), JvmTableModel.PID_COLUMN)).intValue();
            instanceId = Integer.class.cast(table.getModel().getValueAt(table.getSelectedRow(), JvmTableModel.CLUSTER_COLUMN)).intValue();
            vmIndex = Integer.class.cast(table.getModel().getValueAt(table.getSelectedRow(), JvmTableModel.VM_INDEX_COLUMN)).intValue();
            supportsFileSockets = Boolean.class.cast(table.getModel().getValueAt(table.getSelectedRow(), JvmTableModel.FILE_SOCKET_SUPPORT_COLUMN)).booleanValue();
        } else {
            // These assertions only run with assertions enabled. They state that the cancel paths
            // never change the result fields.
            assert e.getSource() == cancelButton || e.getSource() == dialog.getRootPane();
            assert host == null && port == 0 && pid == 0 && instanceId == -1 && vmIndex == 0 && !supportsFileSockets;
        }

        dialog.setVisible(false);
        // Runs on every close, including Cancel, so hosts typed during a cancelled session are
        // still saved.
        updateProperties(context, hostComboBox);
    }

    /**
     * Re-queries the same controller into the current model, then selects row 0 again so Ok and
     * the details follow the new data.
     */
    private void refresh() {
        JvmTableModel model = (JvmTableModel)table.getModel();
        model.refresh();
        selectFirstRowIfAvailable();
    }

    /**
     * Builds a new model from the controller. A failed connection shows a message, but the model
     * is still installed so the table shows what the controller returned.
     */
    private void updateTable(MonitoringController controller) {
        JvmTableModel jvmTableModel = new JvmTableModel(controller);

        if (!controller.isConnected()) {
            HostSpec spec = controller.getHostSpec();
            JOptionPane.showMessageDialog(dialog, "The connection to host '" + spec.getHost() + "' (port " + spec.getPort() + ") failed. Please start jvmmond on the host to " +
                                          "see the JVM instances running there.",
                                          "No jvmmond found", JOptionPane.INFORMATION_MESSAGE);
        }

        // Set before table.setModel, so the selection change caused by swapping the JVM model
        // reaches a detail model that already points at the new data.
        detailsTable.setModel(new DetailTableModel(jvmTableModel));
        // A null header hides the column titles of the detail table; its rows carry their own
        // labels.
        detailsTable.setTableHeader(null);
        detailsTable.getColumnModel().getColumn(DetailTableModel.HEADER_COLUMN).setMinWidth(130);
        detailsTable.getColumnModel().getColumn(DetailTableModel.HEADER_COLUMN).setMaxWidth(200);

        table.setModel(jvmTableModel);
        table.getColumnModel().getColumn(JvmTableModel.PID_COLUMN).setMinWidth(10);
        table.getColumnModel().getColumn(JvmTableModel.PID_COLUMN).setMaxWidth(100);
        // getColumn takes a view index, so the columns are removed from the highest index down (4,
        // 3, 2); this way each index still points at the intended column when it is fetched.
        table.removeColumn(table.getColumnModel().getColumn(JvmTableModel.FILE_SOCKET_SUPPORT_COLUMN));
        table.removeColumn(table.getColumnModel().getColumn(JvmTableModel.VM_INDEX_COLUMN));
        table.removeColumn(table.getColumnModel().getColumn(JvmTableModel.CLUSTER_COLUMN));

        selectFirstRowIfAvailable();
    }

    /**
     * On an empty list nothing is selected, which leaves Ok disabled and the details empty.
     */
    private void selectFirstRowIfAvailable() {
        if (table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Runs the dialog with no owner and no context, so no hosts are loaded or saved.
     */
    public static void main(String[] args) {
        new RunningJvmDialog(null, null).show();
    }

    /**
     * Reads the count key (0 when absent) and adds each numbered entry that is present and not yet
     * known. For example, hosts=2, host_0=localhost and host_1=srv:2000 add only srv:2000 when
     * localhost is already listed. A non-numeric count throws NumberFormatException.
     */
    private static void loadProperties(Properties properties, JComboBox hosts, Set<String> entries) {
        if (properties == null) {
            return;
        }
        int count = Integer.parseInt(properties.getProperty(HOST_COUNT_KEY, "0"));
        for (int i = 0; i < count; ++i) {
            String h = properties.getProperty(HOST_PREFIX + i);
            if (h != null && !entries.contains(h)) {
                hosts.addItem(h);
                entries.add(h);
            }
        }
    }

    /**
     * Writes the current combo items as the count plus numbered keys, and removes stale keys above
     * the new count. For example, an old count of 5 and a new one of 3 remove host_3 and host_4. A
     * null combo box stores 0 and removes every numbered key.
     */
    private static void updateProperties(Main.SwingDebugger context, JComboBox hosts) {
        if (context == null) {
            return;
        }

        Properties properties = context.getProperties();
        int oldCount = Integer.parseInt(properties.getProperty(HOST_COUNT_KEY, "0"));
        int newCount = hosts == null ? 0 : hosts.getItemCount();

        properties.setProperty(HOST_COUNT_KEY, Integer.toString(newCount));
        for (int i = newCount; i < oldCount; ++i) {
            properties.remove(HOST_PREFIX + i);
        }
        for (int i = 0; i < newCount; ++i) {
            // localhost is stored too, at index 0; loadProperties skips it later because it is
            // already in the set.
            properties.setProperty(HOST_PREFIX + i, hosts.getItemAt(i).toString());
        }
    }

    public static void clearProperties(Main.SwingDebugger context) {
        updateProperties(context, null);
    }

    /**
     * Merges the host lists of the old and current properties into a throwaway combo box, keeping
     * the old entries first and dropping duplicates, and writes the merged list back to the
     * context. localhost is not added here, so it stays only if one of the lists holds it.
     */
    public static void propertiesChanged(Main.SwingDebugger context, Properties before) {
        Set<String> entries = new HashSet<String>();
        JComboBox dummy = new JComboBox();

        loadProperties(before, dummy, entries);
        loadProperties(context.getProperties(), dummy, entries);
        updateProperties(context, dummy);
    }

    /**
     * Table model over one MonitoredVm snapshot, with one row per VM. Columns 2 to 4 are removed
     * from the view in updateTable but are still read from the model by dialogButtonsPressed.
     */
    private static class JvmTableModel implements TableModel {
        private static final Class[] COLUMN_CLASSES = { String.class,  Integer.class, Integer.class, Integer.class, Boolean.class };
        private static final String[] COLUMN_NAMES = { "VM", "Process ID", "Instance ID", "VM Index", "File Socket Support" };
        private static final int JVM_COLUMN = 0;
        private static final int PID_COLUMN = 1;
        private static final int CLUSTER_COLUMN = 2;
        private static final int VM_INDEX_COLUMN = 3;
        private static final int FILE_SOCKET_SUPPORT_COLUMN = 4;

        /**
         * Notification iterates over an array copy, so a listener can remove itself while being
         * called.
         */
        private final List<TableModelListener> listeners = Collections.synchronizedList(new ArrayList<TableModelListener>());
        private final MonitoringController controller;
        /**
         * Replaced as a whole by refresh; the detail model and the name renderer read this field
         * directly.
         */
        private MonitoredVm[] data;

        public JvmTableModel(MonitoringController controller) {
            this.controller = controller;
            this.data = controller.getAllMonitoredVms(true);
        }

        /**
         * Loads a new snapshot and fires a whole-table change so attached tables re-read the row
         * count and the values.
         */
        public void refresh() {
            data = controller.getAllMonitoredVms(true);
            TableModelEvent event  = new TableModelEvent(this);
            for (TableModelListener l : listeners.toArray(new TableModelListener[0])) {
                l.tableChanged(event);
            }
        }

        public void addTableModelListener(TableModelListener l) {
            listeners.add(l);
        }

        public Class<?> getColumnClass(int columnIndex) {
            return COLUMN_CLASSES[columnIndex];
        }

        public int getColumnCount() {
            return COLUMN_CLASSES.length;
        }

        public String getColumnName(int columnIndex) {
            return COLUMN_NAMES[columnIndex];
        }

        public int getRowCount() {
            return data.length;
        }

        /**
         * Each column reads one board attribute with a default: -1 for a VM without an instance
         * attribute, 0 for the VM index and false for file-socket support.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            BoardWrapper vm = data[rowIndex].getBoard();
            if (columnIndex == JVM_COLUMN) {
                return getVmName(vm);
            }
            if (columnIndex == PID_COLUMN) {
                return vm.getPid();
            }
            if (columnIndex == CLUSTER_COLUMN) {
                return vm.getInt("SAP_SYSTEM", -1);
            }
            if (columnIndex == VM_INDEX_COLUMN) {
                return vm.getInt("JVM_INDEX", 0);
            }
            if (columnIndex == FILE_SOCKET_SUPPORT_COLUMN) {
                return vm.getBoolean("DEBUGGING_ON_DEMAND_VIA_PROFILING_SERVER_ENABLED", false);
            }
            throw new IndexOutOfBoundsException("Column index " + columnIndex + " out of range [0.." + (COLUMN_CLASSES.length - 1));
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public void removeTableModelListener(TableModelListener l) {
            listeners.remove(l);
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            throw new UnsupportedOperationException();
        }

        /**
         * Uses the main-class entry unless it is the empty string. In that case the class path is
         * matched against a launcher jar pattern, which gives a fixed label, with the workspace in
         * brackets when that attribute is non-empty; otherwise the executable entry is used.
         */
        private String getVmName(BoardWrapper vm) {
            String result = vm.getString("JAVA_MAINCLASS", "<unknown>");
            if (!"".equals(result)) {
                return result;
            }
            String classpath = vm.getString("JAVA_CLASS_PATH", "");
            if (classpath.matches(".*org[.]eclipse[.]equinox[.]launcher_([0-9.]*.*)")) {
                String workspace = vm.getString("ECLIPSE_WORKSPACE", "");
                if ("".equals(workspace)) {
                    return "Equinox";
                }
                return "Eclipse [" + workspace + "]";
            }
            return vm.getString("EXECUTABLE", "<unknown>");
        }
    }

    /**
     * Adds a state icon to the VM name cell. It reads model.data by view row, which matches the
     * model row because no sorter is installed.
     */
    private static class JvmNameRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            JLabel result = (JLabel)super.getTableCellRendererComponent(table, value,
                                                                        isSelected, hasFocus,
                                                                        row, column);
            JvmTableModel model = (JvmTableModel)table.getModel();
            MonitoredVm vm = model.data[row];
            result.setIcon(getStateIcon(vm.getBoard()));
            return result;
        }

        /**
         * Also used by the detail header renderer for its first row, so the list and the details
         * show the same state icon.
         */
        private static ImageIcon getStateIcon(BoardWrapper vm) {
            // Pick a warning, debug or canceled decorator from the debugging state
            int mode = vm.getShort("DEBUGGING_MODE", (short) -1);
            boolean onDemand = vm.getBoolean("DEBUGGING_ON_DEMAND_ENABLED", true);
            String client = vm.getString("DEBUGGING_CLIENT", "");
            ImageIcon overlay = null;
            // Warning when debugging mode is 0 with on-demand off, or when the mode is positive
            // with no client; debug when a client is attached and on-demand is on; canceled when a
            // client is attached and on-demand is off. A negative mode, or mode 0 with on-demand
            // on, gets no overlay.
            if (mode == 0 && !onDemand) {
                overlay = ImageRepository.getImage("resources/dec_warning.gif", "warning decorator");
            } else if (mode > 0) {
                if ("".equals(client)) {
                    overlay = ImageRepository.getImage("resources/dec_warning.gif", "warning decorator");
                } else if (onDemand) {
                    overlay = ImageRepository.getImage("resources/dec_debug.gif", "debug decorator");
                } else {
                    overlay = ImageRepository.getImage("resources/dec_canceled.gif", "canceled decorator");
                }
            }

            // Cluster icon for VMs belonging to an SAP system, plain JVM icon otherwise
            int sapSystem = vm.getInt("SAP_SYSTEM", -1);
            ImageIcon icon;
            if (sapSystem >= 0) {
                icon = ImageRepository.getImage("resources/cluster.gif", "Cluster");
            } else {
                icon = ImageRepository.getImage("resources/vm.gif", "JVM");
            }

            if (overlay != null) {
                icon = ImageRepository.createIconWithOverlay(icon, null, overlay, null, null);
            }
            return icon;
        }
    }

    /**
     * Detail model for the row selected in the JVM table. Rows 0 to 2 are state, version and
     * working directory, then come the Java arguments and then the JVM arguments, each section
     * taking at least one row.
     */
    private static class DetailTableModel implements TableModel {
        private static final Class[] COLUMN_CLASSES = { String.class,  Object.class };
        private static final String[] COLUMN_NAMES = { "Header", "Content" };
        private static final int HEADER_COLUMN = 0;
        private static final int CONTENT_COLUMN = 1;

        private final List<TableModelListener> listeners = Collections.synchronizedList(new ArrayList<TableModelListener>());
        private final JvmTableModel model;
        /**
         * -1 means no row is selected. The two counts are -1 until computed and are cached for the
         * selected row until rowSelected resets them.
         */
        private int selectedRowIndex;
        private int nrOfJavaArguments;
        private int nrOfJvmArguments;

        private DetailTableModel(JvmTableModel model) {
            this.selectedRowIndex = -1;
            this.nrOfJavaArguments = -1;
            this.nrOfJvmArguments = -1;
            this.model = model;
        }

        public void addTableModelListener(TableModelListener l) {
            listeners.add(l);
        }

        public Class<?> getColumnClass(int columnIndex) {
            return COLUMN_CLASSES[columnIndex];
        }

        public int getColumnCount() {
            return COLUMN_CLASSES.length;
        }

        public String getColumnName(int columnIndex) {
            return COLUMN_NAMES[columnIndex];
        }

        public int getRowCount() {
            MonitoredVm vm = getCurrentVm();
            if (vm == null) {
                return 0;
            }

            int javaRows = getNrOfJavaArguments(vm.getBoard());
            int jvmRows = getNrOfJvmArguments(vm.getBoard());

            // For example, 2 Java arguments and no JVM arguments give 3 + 2 + 1 = 6 rows, because
            // an empty section still takes one row.
            return 3 + javaRows + jvmRows;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            MonitoredVm vm = getCurrentVm();
            if (vm == null) {
                return "";
            }

            BoardWrapper board = vm.getBoard();

            if (columnIndex == HEADER_COLUMN) {
                switch(rowIndex) {
                case 0:
                    return "VM State";
                case 1:
                    return "Version";
                case 2:
                    return "Working Directory";
                case 3:
                    return "Java Arguments";
                default:
                    // Marks only the first row of the JVM section; in the example above that is
                    // row 5. Rows that carry further arguments get a blank label.
                    if (rowIndex == 3 + getNrOfJavaArguments(board)) {
                        return "VM Arguments";
                    } else {
                        return "";
                    }
                }
            }

            if (columnIndex == CONTENT_COLUMN) {
                switch(rowIndex) {
                case 0:
                    return getDebuggingString(board);
                case 1:
                    return board.getString("VM_VERSION_STRING", "<unknown>");
                case 2:
                    return board.getString("WORKINGDIR", "<unknown>");
                default:
                    // Row 4 gives JAVA_ARGUMENT1. In the example above, row 5 gives JVM_ARGUMENT0,
                    // which is absent and so is read with its default.
                    int argIndex = rowIndex - 3;
                    if (argIndex < getNrOfJavaArguments(board)) {
                        return board.getString("JAVA_ARGUMENT" + argIndex, "<unknown>");
                    }
                    return board.getString("JVM_ARGUMENT" + (argIndex - getNrOfJavaArguments(board)), "<unknown>");
                }
            }

            throw new IndexOutOfBoundsException("Column index " + columnIndex + " out of range [0.." + (COLUMN_CLASSES.length - 1));
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public void removeTableModelListener(TableModelListener l) {
            listeners.remove(l);
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            throw new UnsupportedOperationException();
        }

        /**
         * Called by the selection listener, including with -1 when the selection is cleared. It
         * does nothing for the same row; otherwise it resets the cached counts and fires a
         * whole-table change so the rows are rebuilt.
         */
        private void rowSelected(int row) {
            if (row != selectedRowIndex) {
                selectedRowIndex = row;
                nrOfJavaArguments = -1;
                nrOfJvmArguments = -1;

                TableModelEvent event  = new TableModelEvent(this);
                for (TableModelListener l : listeners.toArray(new TableModelListener[0])) {
                    l.tableChanged(event);
                }
            }
        }

        private int getNrOfJavaArguments(BoardWrapper vm) {
            if (nrOfJavaArguments >= 0) {
                return nrOfJavaArguments;
            }
            nrOfJavaArguments = getNrOfArguments("JAVA_ARGUMENT", vm);
            return nrOfJavaArguments;
        }

        private int getNrOfJvmArguments(BoardWrapper vm) {
            if (nrOfJvmArguments >= 0) {
                return nrOfJvmArguments;
            }
            nrOfJvmArguments = getNrOfArguments("JVM_ARGUMENT", vm);
            return nrOfJvmArguments;
        }

        /**
         * Probes name0, name1 and so on until the first missing attribute and stops there, even if
         * later indices exist. For example, 0 and 1 present with 2 missing gives 2, and nothing
         * present gives 1, so each section keeps its label row.
         */
        private static int getNrOfArguments(String name, BoardWrapper vm) {
            for (int i = 0; ; ++i) {
                if (vm.getAttribute(name + i) == null) {
                    return Math.max(1, i);
                }
            }
        }

        /**
         * Returns null when no row is selected or when the index lies past the end of the current
         * data array, which can happen after a refresh returns fewer VMs.
         */
        private MonitoredVm getCurrentVm() {
            if (selectedRowIndex < 0) {
                return null;
            }
            MonitoredVm[] vms = model.data;
            if (selectedRowIndex >= vms.length) {
                return null;
            }
            return vms[selectedRowIndex];
        }

        /**
         * Follows the same cases as the state icon. A positive mode with no client reports the
         * debugging port, which is -1 when missing; a negative mode gives "unknown".
         */
        private String getDebuggingString(BoardWrapper vm) {
            int mode = vm.getShort("DEBUGGING_MODE", (short) -1);
            boolean onDemand = vm.getBoolean("DEBUGGING_ON_DEMAND_ENABLED", true);
            String client = vm.getString("DEBUGGING_CLIENT", "");

            if (mode == 0) {
                if (onDemand) {
                    return "VM is running";
                }
                return "Debugging not supported (maybe another JVMTI agent is running)";
            }

            if (mode > 0) {
                if ("".equals(client)) {
                    int port = vm.getInt("DEBUGGING_PORT", -1);
                    return "Waiting for debugger on port [" + port + "]";
                }
                String debugger = vm.getString("DEBUGGING_CLIENT", "<unknown>");
                return "A debugger is attached to the VM from " + debugger;
            }

            return "unknown";
        }
    }

    /**
     * Gives the label rows the same icons as their texts in DetailTableModel. The JVM-section icon
     * follows the same 3 + count rule as its label.
     */
    private static class DetailHeaderRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            JLabel result = (JLabel)super.getTableCellRendererComponent(table, value,
                                                                        isSelected, hasFocus,
                                                                        row, column);

            ImageIcon icon = null;
            DetailTableModel model = (DetailTableModel)table.getModel();
            MonitoredVm vm = model.getCurrentVm();
            if (vm == null) {
                return result;
            }

            if (row == 0) {
                icon = JvmNameRenderer.getStateIcon(vm.getBoard());
            } else if (row == 1) {
                icon = ImageRepository.getImage("resources/default_config.gif", "Version");
            } else if (row == 2) {
                icon = ImageRepository.getImage("resources/dir.gif", "Directory");
            } else if (row == 3) {
                icon = ImageRepository.getImage("resources/java_args.gif", "Java Arguments");
            } else if (row == 3 + model.getNrOfJavaArguments(vm.getBoard())) {
                icon = ImageRepository.getImage("resources/vm_args.gif", "VM Arguments");
            }
            result.setIcon(icon);

            return result;
        }
    }

    private static class DetailContentRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            JLabel result = (JLabel)super.getTableCellRendererComponent(table, value,
                                                                        isSelected, hasFocus,
                                                                        row, column);
            // The tooltip repeats the cell text, so long values such as arguments can be read in
            // full when the column cuts them off.
            result.setToolTipText(value.toString());
            return result;
        }
    }
}
