/*
 * Shows the current, peak and allocated shared data memory of a VM as one row of a sortable table,
 * with each size paired with its percentage of the shared pool size. notify passes a VmDescription
 * to the table model, which rebuilds its row from the VM's memory info, and then fires a data
 * change. A popup menu of unit choices drives actionPerformed, which writes the sizeUnit field
 * that SizeRenderer reads while painting. Because that field is shared, the model must fire a
 * change for a new unit to show. The table sees the model through a TableSorter, and tooltips on
 * the three byte-size columns show the raw size.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.tools.monitor.jvmmon.Formatter;
import com.sap.jvm.tools.monitor.jvmmon.Resources;
import com.sap.jvm.tools.monitor.jvmmon.VmDescription;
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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** Shared memory state panel */
@SuppressWarnings("serial")
public class SharedMemoryStatePanel extends JPanel implements VmListEventListener, ActionListener
{
    /**
     * Preferred viewport width and height, in pixels, of the table inside its scroll pane.
     */
    private static final int PREFERRED_HORIZONAL_SPLIT_PANE_SIZE = 400;
    private static final int PREFERRED_VERTICAL_SPLIT_PANE_SIZE = 200;
    /**
     * Distinct codes for sizeUnit; each selects one Formatter method in SizeRenderer.
     */
    private static final int SIZE_UNIT_BYTES = 1;
    private static final int SIZE_UNIT_KB = 2;
    private static final int SIZE_UNIT_MB = 3;
    private static final int SIZE_UNIT_GB = 4;
    /**
     * Written by actionPerformed and read by SizeRenderer on every paint; it starts at MB to match
     * the preselected menu item.
     */
    private int sizeUnit;
    private SizeRenderer sizeRenderer = new SizeRenderer();

    private SharedMemoryStateTableModel tableModel;
    private JTable table;
    
    /** constructor */
    public SharedMemoryStatePanel()
    {
        super(new GridLayout(1, 0));

        sizeUnit = SIZE_UNIT_MB;

        tableModel = new SharedMemoryStateTableModel();
        // The JTable is built on the sorter, while fillData and fireTableDataChanged still go to
        // tableModel directly.
        TableSorter tableSorter = new TableSorter(tableModel);
       
        table = new JTable(tableSorter)
        {
            public String getToolTipText(MouseEvent e)
            {
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);
                int realColumnIndex = convertColumnIndexToModel(colIndex);

                // Only model columns 1, 3 and 5 hold byte sizes, and getSizeAt serves exactly
                // those; the percentage columns get no tooltip.
                if ((realColumnIndex == 1) || (realColumnIndex == 3) || (realColumnIndex == 5))
                {
                    return Formatter.formatMemSimple(tableModel.getSizeAt(rowIndex, realColumnIndex));
                }
                return null;
            };

            public TableCellRenderer getCellRenderer(int row, int column)
            {
                // Every column after the name, sizes and percentages alike, shares sizeRenderer,
                // which formats Long and Double values differently.
                if (convertColumnIndexToModel(column) > 0)
                    return sizeRenderer;
                else
                    return super.getCellRenderer(row, column);
            }
        };

        // The header exists only once the table does, so this call has to follow the table's
        // creation.
        tableSorter.setTableHeader(table.getTableHeader());
        
        table.setPreferredScrollableViewportSize(new Dimension(PREFERRED_HORIZONAL_SPLIT_PANE_SIZE, PREFERRED_VERTICAL_SPLIT_PANE_SIZE));

        JScrollPane scrollPane = new JScrollPane(table);

        Border loweredbevel = BorderFactory.createLoweredBevelBorder();
        TitledBorder title = BorderFactory.createTitledBorder(loweredbevel, Resources.getText("Shared Memory State"));
        title.setTitlePosition(TitledBorder.ABOVE_TOP);
        scrollPane.setBorder(title);

        // Must run after table is assigned, since it adds a mouse listener to it.
        createContextMenu();

        add(scrollPane);
    }

    /** notify about changes */
    public void notify(VmDescription vmDescription)
    {
        tableModel.fillData(vmDescription);
        tableModel.fireTableDataChanged();
    }

    /**
     * Four radio items in one ButtonGroup, so one unit is checked at a time; each sends a distinct
     * action command to this panel.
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
        // Matches the initial sizeUnit of MB.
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

        // Registered on both the table and the panel, so a popup click on either opens the menu.
        MouseListener popupListener = new PopupListener(popup);
        table.addMouseListener(popupListener);
        addMouseListener(popupListener);
    }

    /**
     * A unit is stored, and a data change fired, only when it differs from the current one. The
     * fire makes the table repaint so that SizeRenderer picks up the new unit.
     */
    public void actionPerformed(ActionEvent e)
    {
        if ("setSizeBytes".equals(e.getActionCommand()))
        {
            if (sizeUnit != SIZE_UNIT_BYTES)
            {
                sizeUnit = SIZE_UNIT_BYTES;
                tableModel.fireTableDataChanged();
            }
        }
        else if ("setSizeKB".equals(e.getActionCommand()))
        {
            if (sizeUnit != SIZE_UNIT_KB)
            {
                sizeUnit = SIZE_UNIT_KB;
                tableModel.fireTableDataChanged();
            }
        }
        else if ("setSizeMB".equals(e.getActionCommand()))
        {
            if (sizeUnit != SIZE_UNIT_MB)
            {
                sizeUnit = SIZE_UNIT_MB;
                tableModel.fireTableDataChanged();
            }
        }
        else if ("setSizeGB".equals(e.getActionCommand()))
        {
            if (sizeUnit != SIZE_UNIT_GB)
            {
                sizeUnit = SIZE_UNIT_GB;
                tableModel.fireTableDataChanged();
            }
        }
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
     * Right-aligns numbers: Long cells are byte sizes shown in the chosen unit, and Double cells
     * are percentages.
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
            // Percentages do not depend on the size unit.
            if (value instanceof Double)
            {
                setText(Formatter.formatDouble((Double) value));
            }

        }
    }

    /**
     * One row: a label, three byte sizes, and each size's share of the pool in percent.
     */
    class SharedMemoryStateTableRow
    {

        public String name;

        public long size;
        public double sizePerCent;

        public long sizePeak;
        public double sizePeakPerCent;

        public long sizeAlloc;
        public double sizeAllocPerCent;
    }

    /**
     * Model over a Vector of rows that is replaced in full on each fillData.
     */
    class SharedMemoryStateTableModel extends AbstractTableModel
    {
        private String[] columnNames = new String[]
        { Resources.getText("Memory Area"), Resources.getText("Size"), Resources.getText("Size (%)"),
                Resources.getText("Peak Size"), Resources.getText("Peak Size (%)"), Resources.getText("Allocated Size"),
                Resources.getText("Allocated Size (%)") };

        private Vector<SharedMemoryStateTableRow> stateData;

        public SharedMemoryStateTableModel()
        {
            // Leaves stateData as an empty Vector so that getRowCount works before any VM is set.
            fillData(null);
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
            return stateData.size();
        }

        public String getColumnName(int col)
        {
            return columnNames[col];
        }

        /**
         * Sizes are boxed as Long and percentages as Double, so SizeRenderer can tell them apart
         * by type.
         */
        public Object getValueAt(int row, int col)
        {
            SharedMemoryStateTableRow rowData = stateData.get(row);

            switch (col)
            {
            case 0:
                return rowData.name;
            case 1:
                return Long.valueOf(rowData.size);
            case 2:
                return Double.valueOf(rowData.sizePerCent);
            case 3:
                return Long.valueOf(rowData.sizePeak);
            case 4:
                return Double.valueOf(rowData.sizePeakPerCent);
            case 5:
                return Long.valueOf(rowData.sizeAlloc);
            case 6:
                return Double.valueOf(rowData.sizeAllocPerCent);
            default:
                return null;
            }
        }

        /**
         * The column class comes from the runtime type of the first row's value: String, Long or
         * Double.
         */
        public Class<?> getColumnClass(int c)
        {
            return getValueAt(0, c).getClass();
        }

        /**
         * Returns the raw byte value for the tooltip columns; any other column, such as a
         * percentage column, yields -1.
         */
        public long getSizeAt(int row, int col)
        {
            SharedMemoryStateTableRow rowData = stateData.get(row);
            switch (col)
            {
            case 1:
                return rowData.size;
            case 3:
                return rowData.sizePeak;
            case 5:
                return rowData.sizeAlloc;
            }
            return -1;
        }

        public void fillData(VmDescription vmDescription)
        {
            // A fresh Vector on each call, so any early return below leaves an empty table rather
            // than old data.
            stateData = new Vector<SharedMemoryStateTableRow>();

            if (vmDescription == null)
                return;

            VmMemoryInfo memoryInfo;

            try
            {
                memoryInfo = vmDescription.getVm().getMemoryInfo();
            }
            catch (InvalidVmException ex)
            {
                // A VM that can no longer be queried shows no rows.
                return;
            }

            // The pool size is the 100% base for all three percentages.
            long poolSize = memoryInfo.getSharedPoolSize();

            SharedMemoryStateTableRow row = new SharedMemoryStateTableRow();
            row.name = Resources.getText("Shared Data");

            row.size = memoryInfo.getSharedDataMemoryConsumption();
            row.sizeAlloc = memoryInfo.getSharedDataMemoryAllocation();
            row.sizePeak = memoryInfo.getSharedDataPeakMemoryConsumption();

            // A zero pool gives 0.0 instead of the NaN or infinity that double division would
            // produce. For example, a size of 50 MB in a 200 MB pool gives 50 / 200 * 100 = 25.0.
            row.sizePerCent = (poolSize == 0) ? 0.0 : (double) row.size / (double) poolSize * 100;
            row.sizeAllocPerCent = (poolSize == 0) ? 0.0 : (double) row.sizeAlloc / (double) poolSize * 100;
            row.sizePeakPerCent = (poolSize == 0) ? 0.0 : (double) row.sizePeak / (double) poolSize * 100;

            stateData.add(row);
        }
    }
}
