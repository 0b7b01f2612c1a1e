/*
 * Shows shared memory configuration as a two-column table of name and size inside a titled,
 * scrollable panel. The size unit is kept in the sizeUnit field: the right-click popup sets it
 * through actionPerformed, and SizeRenderer reads it each time a size cell is painted. Changing
 * the unit only fires a data-changed event, so the stored row values never change and only their
 * display text does. The inner table model builds its rows from a VmDescription in fillData, and
 * the constructor passes null, so the table starts with zero rows.
 */
package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.VmMemoryInfo;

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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class SharedMemoryConfigurationPanel extends JPanel implements VmListEventListener, ActionListener {
    /**
     * Preferred viewport width and height in pixels, handed to the table in the constructor.
     */
    private static final int PREFERRED_HORIZONAL_PANEL_SIZE = 170;
    private static final int PREFERRED_VERTICAL_PANEL_SIZE = 150;
    private SharedMemoryConfigurationTableModel configTableModel;
    private JTable configTable;
    /**
     * Unit codes that SizeRenderer switches on; sizeUnit holds one of them and starts at MB, which
     * matches the radio item preselected in createContextMenu.
     */
    private static final int SIZE_UNIT_BYTES = 1;
    private static final int SIZE_UNIT_KB = 2;
    private static final int SIZE_UNIT_MB = 3;
    private static final int SIZE_UNIT_GB = 4;
    private int sizeUnit = SIZE_UNIT_MB;
    /**
     * One renderer instance serves every size cell, so a unit change reaches all cells at the next
     * repaint.
     */
    private SizeRenderer sizeRenderer = new SizeRenderer();

    public SharedMemoryConfigurationPanel() {
        super(new GridLayout(1, 0));

        this.configTableModel = new SharedMemoryConfigurationTableModel();
        // Anonymous JTable subclass that adds size tooltips and routes size columns to the shared
        // renderer.
        this.configTable = new JTable(this.configTableModel) {

            @Override
            public String getToolTipText(MouseEvent e) {
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);
                // Converting to the model index keeps the tooltip on the size data even if the
                // user drags the columns into a new order.
                int realColumnIndex = convertColumnIndexToModel(colIndex);

                if (realColumnIndex == 1) {
                    // The tooltip uses Formatter.formatMemSimple on the raw long size, whatever
                    // unit the cell currently displays.
                    return Formatter.formatMemSimple(SharedMemoryConfigurationPanel.this.configTableModel
                            .getSize(rowIndex));
                } else {
                    return null;
                }
            }

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                // The view column index is converted to the model index. Every model column after
                // the first is drawn by the shared SizeRenderer.
                if (convertColumnIndexToModel(column) > 0) {
                    return SharedMemoryConfigurationPanel.this.sizeRenderer;
                } else {
                    return super.getCellRenderer(row, column);
                }
            }
        };

        this.configTable.setPreferredScrollableViewportSize(new Dimension(PREFERRED_HORIZONAL_PANEL_SIZE,
                PREFERRED_VERTICAL_PANEL_SIZE));
        // Must run after configTable is assigned, because it registers the popup listener on the
        // table.
        createContextMenu();

        JScrollPane scrollPane = new JScrollPane(this.configTable);
        Border loweredbevel = BorderFactory.createLoweredBevelBorder();
        TitledBorder title = BorderFactory.createTitledBorder(loweredbevel, Resources
                .getText("Shared Memory Configuration"));
        title.setTitlePosition(TitledBorder.ABOVE_TOP);
        scrollPane.setBorder(title);

        // With GridLayout(1, 0) the single scroll pane fills the whole panel.
        add(scrollPane);

    }

    /**
     * VmListEventListener callback; the event is ignored and the table content stays as it is.
     */
    @Override
    public void notify(MonitoredVm vmDescription) {
        // ignored
    }

    /**
     * Indices past the last row return silently; with one row, index 1 fails 1 > 0 and nothing
     * changes, while index 0 selects that row.
     */
    public void setSelectedRow(int index) {
        if (index > this.configTable.getRowCount() - 1) {
            return;
        }
        ListSelectionModel listSelectionModel = this.configTable.getSelectionModel();
        listSelectionModel.setSelectionInterval(index, index);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each branch switches the unit only when it differs from the current one; choosing the
        // active unit again does nothing. fireTableDataChanged makes the table repaint, so
        // SizeRenderer formats the same values again in the new unit.
        if ("setSizeBytes".equals(e.getActionCommand())) {
            if (this.sizeUnit != SIZE_UNIT_BYTES) {
                this.sizeUnit = SIZE_UNIT_BYTES;
                this.configTableModel.fireTableDataChanged();
            }

        } else if ("setSizeKB".equals(e.getActionCommand())) {
            if (this.sizeUnit != SIZE_UNIT_KB) {
                this.sizeUnit = SIZE_UNIT_KB;
                this.configTableModel.fireTableDataChanged();
            }
        } else if ("setSizeMB".equals(e.getActionCommand())) {
            if (this.sizeUnit != SIZE_UNIT_MB) {
                this.sizeUnit = SIZE_UNIT_MB;
                this.configTableModel.fireTableDataChanged();
            }
        } else if ("setSizeGB".equals(e.getActionCommand())) {
            if (this.sizeUnit != SIZE_UNIT_GB) {
                this.sizeUnit = SIZE_UNIT_GB;
                this.configTableModel.fireTableDataChanged();
            }
        }

    }

    /**
     * Four radio items share one ButtonGroup, so only one unit is checked at a time; each item's
     * action command is matched in actionPerformed.
     */
    private void createContextMenu() {
        JPopupMenu popup;
        ButtonGroup group;
        JRadioButtonMenuItem rbMenuItem;
        popup = new JPopupMenu();
        group = new ButtonGroup();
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
        // One listener on both the table and the panel, so a popup trigger over either opens the
        // same menu.
        MouseListener popupListener = new PopupListener(popup);
        this.configTable.addMouseListener(popupListener);
        this.addMouseListener(popupListener);

    }

    class PopupListener extends MouseAdapter {
        JPopupMenu popup;

        PopupListener(JPopupMenu popupMenu) {
            popup = popupMenu;
        }

        /**
         * The check runs on both press and release because platforms differ in which of these
         * events is the popup trigger.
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
                // The menu opens at the mouse position relative to the component that was clicked.
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Right-aligns size cells and writes the size text in the unit stored in the enclosing panel's
     * sizeUnit.
     */
    class SizeRenderer extends DefaultTableCellRenderer {
        public SizeRenderer() {
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        @Override
        public void setValue(Object value) {
            // Only Long values are formatted; setValue sets no text for any other value.
            if (value instanceof Long) {
                long size = ((Long) value).longValue();
                // A size of -1 is shown as the localized "<undefined>" text, before any unit is
                // applied.
                if (size == -1) {
                    setText(Resources.getText("<undefined>"));
                    return;
                }

                switch (SharedMemoryConfigurationPanel.this.sizeUnit) {
                case (SharedMemoryConfigurationPanel.SIZE_UNIT_BYTES):
                    setText(Formatter.formatMemBytes(size));
                    break;
                case (SharedMemoryConfigurationPanel.SIZE_UNIT_KB):
                    setText(Formatter.formatMemKB(size));
                    break;
                case (SharedMemoryConfigurationPanel.SIZE_UNIT_MB):
                    setText(Formatter.formatMemMB(size));
                    break;
                case (SharedMemoryConfigurationPanel.SIZE_UNIT_GB):
                    setText(Formatter.formatMemGB(size));
                    break;

                }
            }
        }

    }

    /**
     * Plain holder for one table row: a display name and a size value.
     */
    class SharedMemoryConfigurationTableRow {
        public String name;
        public long size;
    }

    class SharedMemoryConfigurationTableModel extends AbstractTableModel {
        /**
         * Column names are localized once, when the model is built; the array's length is the
         * column count of 2.
         */
        private String[] columnNames = { Resources.getText("Memory Area"), Resources.getText("Size") };
        private Vector<SharedMemoryConfigurationTableRow> configData;

        public SharedMemoryConfigurationTableModel() {
            fillData(null);
        }

        public int getColumnCount() {
            return this.columnNames.length;
        }

        public int getRowCount() {
            return this.configData.size();
        }

        @Override
        public String getColumnName(int col) {
            return this.columnNames[col];
        }

        public Object getValueAt(int row, int col) {
            SharedMemoryConfigurationTableRow rowData = this.configData.get(row);
            switch (col) {
            case 0:
                return rowData.name;
            case 1:
                // The long size is autoboxed to Long, which is the type SizeRenderer formats.
                return rowData.size;
            default:
                return null;
            }
        }

        /**
         * The class comes from the row 0 value, so column 0 reports String and column 1 reports
         * Long.
         */
        @Override
        public Class<?> getColumnClass(int c) {
            return this.getValueAt(0, c).getClass();
        }

        /**
         * Raw size of a row, used by the table tooltip.
         */
        public long getSize(int row) {
            return this.configData.get(row).size;
        }

        public void fillData(VmDescription vmDescription) {
            // configData is replaced before any check, so each early return below leaves the table
            // with zero rows.
            this.configData = new Vector<SharedMemoryConfigurationTableRow>();
            if (vmDescription == null) {
                return;
            }

            // An invalid VM or an invalid connection also gives an empty table, with no attempt to
            // read memory data.
            if (!vmDescription.isVmIsValid() || !vmDescription.getConnection().isValid()) {
                return;
            }
            VmMemoryInfo memoryInfo;
            try {
                memoryInfo = vmDescription.getVm().getMemoryInfo();
            } catch (InvalidVmException ex) {
                // A failed read rechecks the connection and marks the VM invalid, so later calls
                // stop at the validity check above.
                vmDescription.getConnection().checkConnection();
                vmDescription.setVmIsValid(false);
                return;
            }
            // A successful read adds exactly one row, the shared pool size.
            SharedMemoryConfigurationTableRow row = new SharedMemoryConfigurationTableRow();
            row.name = Resources.getText("Pool Size");
            row.size = memoryInfo.getSharedPoolSize();
            this.configData.add(row);
        }
    }
}
