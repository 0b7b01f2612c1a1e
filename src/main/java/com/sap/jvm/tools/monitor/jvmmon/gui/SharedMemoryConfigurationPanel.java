/*
 * Shows a one-row, two-column table with the shared memory pool size of a VM, and lets the user
 * pick the unit in which that size is shown. notify hands a VmDescription to the table model,
 * which rebuilds its rows from the VM's memory info, and then fires a data change so the table
 * repaints. A popup menu of radio items sends action commands to actionPerformed, which writes the
 * sizeUnit field. SizeRenderer reads that same field while painting, so a unit change shows only
 * once the model fires a change. The tooltip on the size column shows the raw size in a simpler
 * format.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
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

public class SharedMemoryConfigurationPanel extends JPanel implements VmListEventListener, ActionListener
{
    /**
     * Preferred viewport width and height, in pixels, of the table inside its scroll pane.
     */
    private static final int PREFERRED_HORIZONAL_PANEL_SIZE = 170;
    private static final int PREFERRED_VERTICAL_PANEL_SIZE = 150;
    private SharedMemoryConfigurationTableModel configTableModel;
    private JTable configTable;
    /**
     * Unit codes stored in sizeUnit; only their distinctness matters, since each selects one
     * Formatter call in SizeRenderer.
     */
    private static final int SIZE_UNIT_BYTES = 1;
    private static final int SIZE_UNIT_KB = 2;
    private static final int SIZE_UNIT_MB = 3;
    private static final int SIZE_UNIT_GB = 4;
    /**
     * Written by actionPerformed and read by SizeRenderer on every paint, so it is the state the
     * menu and the renderer share.
     */
    private int sizeUnit;
    /**
     * One renderer instance serves all size cells; it formats by reading sizeUnit on each call.
     */
    private SizeRenderer sizeRenderer = new SizeRenderer();

    public SharedMemoryConfigurationPanel()
    {
        super(new GridLayout(1, 0));

        // Must agree with the MB menu item preselected in createContextMenu, or the checked item
        // and the shown unit will differ.
        sizeUnit = SIZE_UNIT_MB;

        configTableModel = new SharedMemoryConfigurationTableModel();

        // The anonymous JTable subclass adds a per-cell tooltip and routes size cells to
        // sizeRenderer.
        configTable = new JTable(configTableModel)
        {
            public String getToolTipText(MouseEvent e)
            {
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);
                // The tooltip is chosen by model column, so it still follows the size column if
                // the user drags the columns into another order.
                int realColumnIndex = convertColumnIndexToModel(colIndex);

                if (realColumnIndex == 1)
                {
                    return Formatter.formatMemSimple(configTableModel.getSize(rowIndex));
                }
                // Null means no tooltip, which is what the name column gets.
                return null;
            };

            public TableCellRenderer getCellRenderer(int row, int column)
            {
                // Every column except the first model column gets the size renderer. The first
                // keeps the default String rendering.
                if (convertColumnIndexToModel(column) > 0)
                    return sizeRenderer;
                else
                    return super.getCellRenderer(row, column);
            }
        };

        configTable.setPreferredScrollableViewportSize(new Dimension(PREFERRED_HORIZONAL_PANEL_SIZE, PREFERRED_VERTICAL_PANEL_SIZE));

        // createContextMenu adds a mouse listener to configTable, so it has to run after the table
        // is built.
        createContextMenu();

        JScrollPane scrollPane = new JScrollPane(configTable);
        Border loweredbevel = BorderFactory.createLoweredBevelBorder();
        TitledBorder title = BorderFactory.createTitledBorder(loweredbevel, Resources.getText("Shared Memory Configuration"));
        title.setTitlePosition(TitledBorder.ABOVE_TOP);
        scrollPane.setBorder(title);

        add(scrollPane);
    }

    /**
     * Refills the model from the given VM and fires a full data change; a null description or a VM
     * that cannot be queried leaves the table empty.
     */
    public void notify(VmDescription vmDescription)
    {
        configTableModel.fillData(vmDescription);
        configTableModel.fireTableDataChanged();
    }

    /**
     * Selects a single row. An index past the last row is ignored: with one row, index 1 returns
     * without touching the selection.
     */
    public void setSelectedRow(int index)
    {
        if (index > configTable.getRowCount() - 1)
            return;

        ListSelectionModel listSelectionModel = configTable.getSelectionModel();
        listSelectionModel.setSelectionInterval(index, index);
    }

    public void actionPerformed(ActionEvent e)
    {
        // Each command changes sizeUnit and fires a data change only when the unit really differs,
        // so picking the current unit again causes no repaint. The fire is needed because the
        // renderer reads sizeUnit only when cells are repainted.
        if ("setSizeBytes".equals(e.getActionCommand()))
        {
            if (sizeUnit != SIZE_UNIT_BYTES)
            {
                sizeUnit = SIZE_UNIT_BYTES;
                configTableModel.fireTableDataChanged();
            }
        }
        else if ("setSizeKB".equals(e.getActionCommand()))
        {
            if (sizeUnit != SIZE_UNIT_KB)
            {
                sizeUnit = SIZE_UNIT_KB;
                configTableModel.fireTableDataChanged();
            }
        }
        else if ("setSizeMB".equals(e.getActionCommand()))
        {
            if (sizeUnit != SIZE_UNIT_MB)
            {
                sizeUnit = SIZE_UNIT_MB;
                configTableModel.fireTableDataChanged();
            }
        }
        else if ("setSizeGB".equals(e.getActionCommand()))
        {
            if (sizeUnit != SIZE_UNIT_GB)
            {
                sizeUnit = SIZE_UNIT_GB;
                configTableModel.fireTableDataChanged();
            }
        }
    }

    /**
     * Builds four radio items in one ButtonGroup so only one unit is checked at a time; each sends
     * its action command to this panel's actionPerformed.
     */
    private void createContextMenu()
    {
        JPopupMenu popup = new JPopupMenu();

        ButtonGroup group = new ButtonGroup();

        JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in Bytes"));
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
        // Preselected to match the initial sizeUnit of MB.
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

        // The same listener is added to the table and to the panel itself, so a popup click on
        // either opens the menu.
        MouseListener popupListener = new PopupListener(popup);
        configTable.addMouseListener(popupListener);
        addMouseListener(popupListener);
    }

    /**
     * Opens the unit menu at the mouse position when the event is the platform's popup trigger.
     */
    class PopupListener extends MouseAdapter
    {

        JPopupMenu popup;

        PopupListener(JPopupMenu popupMenu)
        {
            popup = popupMenu;
        }

        public void mousePressed(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        /**
         * Both press and release are checked because platforms differ in which of the two is the
         * popup trigger.
         */
        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Right-aligns sizes and turns a Long byte count into text in the unit held by sizeUnit.
     */
    class SizeRenderer extends DefaultTableCellRenderer
    {

        public SizeRenderer()
        {
            super();
            this.setHorizontalAlignment(SwingConstants.RIGHT);
        }

        public void setValue(Object value)
        {
            if (value instanceof Long)
            {
                Long size = (Long) value;
                // -1 marks a size with no value and shows the localized undefined text instead of
                // a number.
                if (size == -1L)
                {
                    setText(Resources.getText("<undefined>"));
                    return;
                }

                switch (sizeUnit)
                {
                case SIZE_UNIT_BYTES:
                    setText(Formatter.formatMemBytes(((Long) value).longValue()));
                    break;
                case SIZE_UNIT_KB:
                    setText(Formatter.formatMemKB(((Long) value).longValue()));
                    break;
                case SIZE_UNIT_MB:
                    setText(Formatter.formatMemMB(((Long) value).longValue()));
                    break;
                case SIZE_UNIT_GB:
                    setText(Formatter.formatMemGB(((Long) value).longValue()));
                    break;
                }
            }
        }
    }

    /**
     * One table row: a display label and a size in bytes.
     */
    class SharedMemoryConfigurationTableRow
    {
        public String name;
        public long size;
    }

    /**
     * Table model over a Vector of rows that fillData rebuilds in full.
     */
    class SharedMemoryConfigurationTableModel extends AbstractTableModel
    {
        private String[] columnNames = new String[] { Resources.getText("Memory Area"), Resources.getText("Size") };

        private Vector<SharedMemoryConfigurationTableRow> configData;

        public SharedMemoryConfigurationTableModel()
        {
            // Leaves configData as an empty Vector, not null, before the table first asks for the
            // row count.
            fillData(null);
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
            return configData.size();
        }

        public String getColumnName(int col)
        {
            return columnNames[col];
        }

        /**
         * Column 0 gives the name as a String; column 1 boxes the size as a Long so SizeRenderer
         * recognises it.
         */
        public Object getValueAt(int row, int col)
        {
            SharedMemoryConfigurationTableRow rowData = configData.get(row);

            switch (col)
            {
            case 0:
                return rowData.name;
            case 1:
                return Long.valueOf(rowData.size);
            default:
                return null;
            }
        }

        public Class<?> getColumnClass(int c)
        {
            // The column class comes from the runtime type of the first row's value, String or
            // Long.
            return getValueAt(0, c).getClass();
        }

        /**
         * Raw byte count used by the tooltip.
         */
        public long getSize(int row)
        {
            return configData.get(row).size;
        }

        public void fillData(VmDescription vmDescription)
        {
            // A fresh Vector on each call discards old rows, so an early return below leaves the
            // model empty rather than stale.
            configData = new Vector<SharedMemoryConfigurationTableRow>();

            if (vmDescription == null)
                return;

            VmMemoryInfo memoryInfo;
            try
            {
                memoryInfo = vmDescription.getVm().getMemoryInfo();
            }
            catch (InvalidVmException ex)
            {
                // If the VM can no longer be queried, the table stays empty.
                return;
            }
            // A single row, the shared pool size, is all this table shows.
            SharedMemoryConfigurationTableRow row = new SharedMemoryConfigurationTableRow();
            row.name = Resources.getText("Pool Size");
            row.size = memoryInfo.getSharedPoolSize();
            configData.add(row);
        }
    }
}
