/*
 * Shows the shared memory use of one VM in a sortable table. notify rebuilds the model's rows from
 * the VM's memory info and fires a full table change. A popup menu of radio items sets the display
 * unit in sizeUnit, which SizeRenderer reads while painting. Switching the unit therefore only
 * needs a table change event and no new data. The model holds at most one row, Shared Data, with
 * its current, peak and allocated sizes, each also given as a percentage of the shared pool size.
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
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class SharedMemoryStatePanel extends JPanel implements
  VmListEventListener, ActionListener {
  
  private static final int PREFERRED_HORIZONAL_SPLIT_PANE_SIZE = 400;
  
  private static final int PREFERRED_VERTICAL_SPLIT_PANE_SIZE = 200;
  
  private static final int SIZE_UNIT_BYTES = 1;
  
  private static final int SIZE_UNIT_KB = 2;
  
  private static final int SIZE_UNIT_MB = 3;
  
  private static final int SIZE_UNIT_GB = 4;
  
  /**
   * Shared with the inner SizeRenderer, which reads it each time a cell is painted.
   */
  private int sizeUnit;
  
  private SizeRenderer sizeRenderer = new SizeRenderer();
  
  private SharedMemoryStateTableModel tableModel;
  
  private JTable table;
  
  public SharedMemoryStatePanel() {
    super(new GridLayout(1, 0));
    sizeUnit = SIZE_UNIT_MB; // Default value

    tableModel = new SharedMemoryStateTableModel();
    TableSorter tableSorter = new TableSorter(tableModel);
    table = new JTable(tableSorter) {
      public String getToolTipText(MouseEvent e) {
        Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);
        int realColumnIndex = convertColumnIndexToModel(colIndex);
        // Model columns 1, 3 and 5 hold long sizes, so their tooltip shows the simple formatted
        // size whatever unit is selected. The percentage and name columns get no tooltip.
        if (realColumnIndex == 1 || realColumnIndex == 3 ||
            realColumnIndex == 5) {
          return Formatter.formatMemSimple(
            tableModel.getSizeAt(rowIndex, realColumnIndex)); 
        } else {
          return null;
        }
      }
      
      public TableCellRenderer getCellRenderer(int row, int column) {
        // Every model column after the name, both sizes and percentages, goes through the
        // unit-aware renderer.
        if (convertColumnIndexToModel(column) > 0) {
          return sizeRenderer;
        } else {
          return super.getCellRenderer(row, column);
        }
      }
    };

    // Gives the sorter the table's header, through which the sorter receives the header
    // interaction it sorts by.
    tableSorter.setTableHeader(table.getTableHeader());
    table.setPreferredScrollableViewportSize(
      new Dimension(
        PREFERRED_HORIZONAL_SPLIT_PANE_SIZE,
        PREFERRED_VERTICAL_SPLIT_PANE_SIZE));

    JScrollPane scrollPane = new JScrollPane(table);
    Border loweredbevel = BorderFactory.createLoweredBevelBorder();
    TitledBorder title =
      BorderFactory.createTitledBorder(loweredbevel,
                                       Resources.getText("Shared Memory State"));
    title.setTitlePosition(TitledBorder.ABOVE_TOP);
    scrollPane.setBorder(title);

    createContextMenu();

    add(scrollPane);    
  }

  /**
   * Always replaces the rows and fires a full change. A null or invalid VM therefore leaves an
   * empty table rather than stale data.
   */
  public void notify(VmDescription vmDescription) {
    tableModel.fillData(vmDescription);
    tableModel.fireTableDataChanged();
  }
  
  /**
   * The ButtonGroup keeps exactly one unit item selected. Each item's command string is matched in
   * actionPerformed.
   */
  private void createContextMenu() {
    JPopupMenu popup = new JPopupMenu();
    // a group of radio button menu items
    ButtonGroup group = new ButtonGroup();
    JRadioButtonMenuItem rbMenuItem =
      new JRadioButtonMenuItem(Resources.getText("Size in Bytes"));
    rbMenuItem.addActionListener(this);
    rbMenuItem.setActionCommand("setSizeBytes");
    rbMenuItem.setMnemonic(KeyEvent.VK_B);
    group.add(rbMenuItem);
    popup.add(rbMenuItem);

    rbMenuItem =
        new JRadioButtonMenuItem(Resources.getText("Size in KB"));
    rbMenuItem.addActionListener(this);
    rbMenuItem.setActionCommand("setSizeKB");
    rbMenuItem.setMnemonic(KeyEvent.VK_K);
    group.add(rbMenuItem);
    popup.add(rbMenuItem);

    rbMenuItem =
      new JRadioButtonMenuItem(Resources.getText("Size in MB"));
    // Preselected to match the SIZE_UNIT_MB default set in the constructor.
    rbMenuItem.setSelected(true);
    rbMenuItem.setMnemonic(KeyEvent.VK_M);
    rbMenuItem.addActionListener(this);
    rbMenuItem.setActionCommand("setSizeMB");
    group.add(rbMenuItem);
    popup.add(rbMenuItem);

    rbMenuItem =
        new JRadioButtonMenuItem(Resources.getText("Size in GB"));
      rbMenuItem.setMnemonic(KeyEvent.VK_G);
      rbMenuItem.addActionListener(this);
      rbMenuItem.setActionCommand("setSizeGB");
      group.add(rbMenuItem);
      popup.add(rbMenuItem);

    // Add listener to components that can bring up popup menus.
    MouseListener popupListener = new PopupListener(popup);
    // The listener is attached to both the table and this panel, so either can open the menu.
    table.addMouseListener(popupListener);
    addMouseListener(popupListener);
  }
  
  /**
   * The data does not change here; the change event only makes the table repaint, so the renderer
   * picks up the new unit. It is fired only when the unit really changes.
   */
  public void actionPerformed(ActionEvent e) {
    if ("setSizeBytes".equals(e.getActionCommand())) {
      if (sizeUnit != SIZE_UNIT_BYTES) {
        sizeUnit = SIZE_UNIT_BYTES;
        tableModel.fireTableDataChanged();
      }
    } else if ("setSizeKB".equals(e.getActionCommand())) {
      if (sizeUnit != SIZE_UNIT_KB) {
        sizeUnit = SIZE_UNIT_KB;
        tableModel.fireTableDataChanged();
      }
    } else if ("setSizeMB".equals(e.getActionCommand())) {
        if (sizeUnit != SIZE_UNIT_MB) {
          sizeUnit = SIZE_UNIT_MB;
          tableModel.fireTableDataChanged();
        }
      } else if ("setSizeGB".equals(e.getActionCommand())) {
          if (sizeUnit != SIZE_UNIT_GB) {
            sizeUnit = SIZE_UNIT_GB;
            tableModel.fireTableDataChanged();
          }
        }
  }

  class PopupListener extends MouseAdapter {
    JPopupMenu popup;
  
    PopupListener(JPopupMenu popupMenu) {
      popup = popupMenu;
    }
  
    public void mousePressed(MouseEvent e) {
      maybeShowPopup(e);
    }
  
    public void mouseReleased(MouseEvent e) {
      maybeShowPopup(e);
    }
  
    private void maybeShowPopup(MouseEvent e) {
      // Checked on both press and release because platforms differ in which event is the popup
      // trigger.
      if (e.isPopupTrigger()) {
        popup.show(e.getComponent(),
          e.getX(), e.getY());
      }
    }
  }
  
  class SizeRenderer extends DefaultTableCellRenderer {

    public SizeRenderer() {
      setHorizontalAlignment(SwingConstants.RIGHT);
    }
    
    /**
     * getValueAt autoboxes long fields to Long and double fields to Double. Sizes are therefore
     * formatted in the current unit, and percentages are formatted as plain doubles whatever the
     * unit.
     */
    public void setValue(Object value) {
      if (value instanceof Long) {
        switch (sizeUnit) {
        case SIZE_UNIT_BYTES:
          setText(Formatter.formatMemBytes(((Long)value).longValue()));
          break;
        case SIZE_UNIT_KB:
          setText(Formatter.formatMemKB(((Long)value).longValue()));
          break;
        case SIZE_UNIT_MB:
          setText(Formatter.formatMemMB(((Long)value).longValue()));
          break;
        case SIZE_UNIT_GB:
          setText(Formatter.formatMemGB(((Long)value).longValue()));
          break;
        }
      }
      if (value instanceof Double) {
        setText(Formatter.formatDouble(((Double)value).doubleValue()));
      }
    }
  }

  class SharedMemoryStateTableRow {
    
    public String name;    
    public long size;
    public double sizePerCent;
    public long sizePeak;
    public double sizePeakPerCent;
    public long sizeAlloc;
    public double sizeAllocPerCent;
  }
  
  class SharedMemoryStateTableModel extends AbstractTableModel {
    private String[] columnNames = {
      Resources.getText("Memory Area"),
      Resources.getText("Size"),
      Resources.getText("Size (%)"),
      Resources.getText("Peak Size"),
      Resources.getText("Peak Size (%)"),
      Resources.getText("Allocated Size"),
      Resources.getText("Allocated Size (%)")
    };
    
    /**
     * Replaced wholesale by fillData and never null after construction.
     */
    private Vector<SharedMemoryStateTableRow> stateData;
    
    public SharedMemoryStateTableModel() {
      // Calling fillData with null leaves an empty vector, so getRowCount works before the first
      // notify.
      fillData(null);
    }
    
    public int getColumnCount() {
      return columnNames.length;
    }
    
    public int getRowCount() {
      return stateData.size();
    }
    
    public String getColumnName(int col) {
      return columnNames[col];
    }
    
    public Object getValueAt(int row, int col) {
      SharedMemoryStateTableRow rowData = stateData.get(row);
      switch (col) {
      case 0:
        return rowData.name;
      case 1:
        return rowData.size;
      case 2:
        return rowData.sizePerCent;
      case 3:
        return rowData.sizePeak;
      case 4:
        return rowData.sizePeakPerCent;
      case 5:
        return rowData.sizeAlloc;
      case 6:
        return rowData.sizeAllocPerCent;
      }
      return null;
    }
    
    public Class<?> getColumnClass(int c) {
      // The column class comes from the first row's boxed value, for example Long for column 1 and
      // Double for column 2.
      return getValueAt(0, c).getClass();
    }
    
    /**
     * Only the three size columns have a long value; any other column yields -1.
     */
    public long getSizeAt(int row, int col) {
      SharedMemoryStateTableRow rowData = stateData.get(row);
      switch (col) {
      case 1:
        return rowData.size;
      case 3:
        return rowData.sizePeak;
      case 5:
        return rowData.sizeAlloc;
      }
      return -1;
    }
    
    public void fillData(VmDescription vmDescription) {
      // A fresh empty vector comes first, so every early return below leaves an empty table.
      stateData = new Vector<SharedMemoryStateTableRow>();
      if (vmDescription == null) {
        return;
      } else {
        if (!vmDescription.isVmIsValid() ||
            !vmDescription.getConnection().isValid()) {
          return;
        }
      }
      
      VmMemoryInfo memoryInfo;
      try {
        memoryInfo = vmDescription.getVm().getMemoryInfo();
      } catch (InvalidVmException ex) {
        // The connection is checked and the VM is marked invalid, so later calls return early at
        // the validity test without querying the VM again.
        vmDescription.getConnection().checkConnection();
        vmDescription.setVmIsValid(false);
        return;
      }
      long poolSize = memoryInfo.getSharedPoolSize();
      SharedMemoryStateTableRow row;
      
      // Shared Data
      row = new SharedMemoryStateTableRow();
      row.name = Resources.getText("Shared Data");
      row.size = memoryInfo.getSharedDataMemoryConsumption();
      row.sizeAlloc = memoryInfo.getSharedDataMemoryAllocation();
      row.sizePeak = memoryInfo.getSharedDataPeakMemoryConsumption();
      // Each value is a percentage of the pool size; for example, a size of 50 out of a pool of
      // 200 gives 25.0. A pool size of zero yields 0.0 instead of an infinite or NaN result from
      // dividing by zero.
      row.sizePerCent = poolSize == 0 ? 0.0 : row.size / (double) poolSize * 100.0;
      row.sizeAllocPerCent = poolSize == 0 ? 0.0 : row.sizeAlloc / (double) poolSize * 100.0;
      row.sizePeakPerCent = poolSize == 0 ? 0.0 : row.sizePeak / (double) poolSize * 100.0;
      
      stateData.add(row);
    }
  }
}
