/*
 * Shows the shared memory usage of a monitored VM in a table, wrapped in a TableSorter, whose size
 * columns are drawn in a unit the user picks. The table model builds at most one row from a VM
 * description's memory info and gives each size as a percentage of the shared pool size. The
 * sizeUnit field links the parts: the popup menu's radio items change it through actionPerformed,
 * which fires a data-changed event so that SizeRenderer redraws every size cell in the new unit.
 * Tooltips on the size columns map the view column to a model column and format the byte count
 * from the model's getSizeAt.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * This class implements a panel which shows the state of the shared memory of a VM in a table.
 */
@SuppressWarnings("serial")
public class SharedMemoryStatePanel extends JPanel implements VmListEventListener, ActionListener
{
  // Preferred width of the table viewport in pixels
  private static final int PREFERRED_HORIZONAL_SPLIT_PANE_SIZE = 400;
  // Preferred height of the table viewport in pixels
  private static final int PREFERRED_VERTICAL_SPLIT_PANE_SIZE = 200;

  // Numbers to represent the different allowed sizes
  private static final int SIZE_UNIT_BYTES = 1, SIZE_UNIT_KB = 2, SIZE_UNIT_MB = 3, SIZE_UNIT_GB = 4;

  /**
   * Class implementation of the table cell renderer
   */
  class SizeRenderer extends DefaultTableCellRenderer
  {
    public SizeRenderer()
    {
      super();
      // Right alignment lines up the digits of numeric cells.
      setHorizontalAlignment(JLabel.RIGHT);
    }

    public void setValue(Object value)
    {
      // Long values are byte counts from model columns 1, 3 and 5 and are formatted in the unit
      // held by the enclosing panel's sizeUnit; Double values are percentages from columns 2, 4
      // and 6 and are formatted the same way whatever the unit.
      if (value instanceof Long)
        switch (sizeUnit)
        {
          case SIZE_UNIT_BYTES:
            setText(Formatter.formatMemBytes((Long) value));
            break;
          case SIZE_UNIT_KB:
            setText(Formatter.formatMemKB((Long) value));
            break;
          case SIZE_UNIT_MB:
            setText(Formatter.formatMemMB((Long) value));
            break;
          case SIZE_UNIT_GB:
            setText(Formatter.formatMemGB((Long) value));
            break;
        }
      if (value instanceof Double)
        setText(Formatter.formatDouble((Double) value));
    }
  }

  /**
   * SizeRenderer reads this each time it paints, and actionPerformed changes it. It starts at MB
   * to match the menu item that is preselected in createContextMenu.
   */
  private int sizeUnit = SIZE_UNIT_MB; // The currently set size unit

  /**
   * Helper class containing the rows of the state table
   */
  class SharedMemoryStateTableRow
  {
    public String name;
    public long size;
    /**
     * The three percentage fields are relative to the shared pool size and are 0 when the pool
     * size is 0.
     */
    public double sizePerCent;
    public long sizePeak;
    public double sizePeakPerCent;
    public long sizeAlloc;
    public double sizeAllocPerCent;
  }

  /**
   * Model which holds the cell information of the shared memory state table
   */
  class SharedMemoryStateTableModel extends AbstractTableModel
  {
    /**
     * The order of these headers fixes the column indices used by the switches in getValueAt and
     * getSizeAt and by the size column check in the table's tooltip.
     */
    private String[] columnNames = { Resources.getText("Memory Area"),
                                     Resources.getText("Size"), Resources.getText("Size (%)"),
                                     Resources.getText("Peak Size"), Resources.getText("Peak Size (%)"),
                                     Resources.getText("Allocated Size"), Resources.getText("Allocated Size (%)") };

    /**
     * fillData replaces this with a new Vector on each call, so getRowCount reflects only the
     * latest fill.
     */
    private Vector<SharedMemoryStateTableRow> stateData;

    public SharedMemoryStateTableModel()
    {
      super();
      // With null the model starts with zero rows.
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

    @Override
    public String getColumnName(int col)
    {
      return columnNames[col];
    }

    public Object getValueAt(int row, int col)
    {
      // Autoboxing turns the long and double fields into Long and Double, and SizeRenderer's
      // instanceof checks depend on those types.
      SharedMemoryStateTableRow rowData = stateData.get(row);
      switch (col)
      {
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
        default:
          return null;
      }
    }

    /*
     * JTable uses this method to determine the default renderer/editor for each cell.
     */
    @Override
    public Class<?> getColumnClass(int c)
    {
      // The class comes from the first row's value: String for the name, Long for the sizes and
      // Double for the percentages.
      return getValueAt(0, c).getClass();
    }

    /**
     * Returns the size of a cell (column 1, 3 or 5) in the given row in bytes.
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
        default:
          // -1 marks a column that holds no byte size.
          return -1;
      }
    }

    public void fillData(VmDescription vmDescription)
    {
      // The new empty Vector is set before the validity checks, so a null or invalid VM leaves the
      // table with no rows.
      stateData = new Vector<SharedMemoryStateTableRow>();
      if (vmDescription == null)
        return;

      if (!vmDescription.isVmIsValid() || !vmDescription.getConnection().isValid())
        return;

      VmMemoryInfo memoryInfo = null;
      try
      {
        memoryInfo = vmDescription.getVm().getMemoryInfo();
      }
      catch (InvalidVmException ex)
      {
        // On failure the connection is checked and the VM is marked invalid, so later calls return
        // early at the validity check above.
        vmDescription.getConnection().checkConnection();

        vmDescription.setVmIsValid(false);
        return;
      }

      long poolSize = memoryInfo.getSharedPoolSize();

      SharedMemoryStateTableRow row = new SharedMemoryStateTableRow();
      row.name = Resources.getText("Shared Data");
      row.size = memoryInfo.getSharedDataMemoryConsumption();
      row.sizeAlloc = memoryInfo.getSharedDataMemoryAllocation();
      row.sizePeak = memoryInfo.getSharedDataPeakMemoryConsumption();
      // The cast to double comes before the division so the result is not cut to an integer. For
      // example, a size of 50 with a pool of 200 gives 50.0 / 200 * 100 = 25.0. A pool of 0 gives
      // 0 instead of Infinity or NaN.
      row.sizePerCent = (poolSize == 0 ? 0 : (double) row.size / poolSize * 100);
      row.sizeAllocPerCent = (poolSize == 0 ? 0 : (double) row.sizeAlloc / poolSize * 100);
      row.sizePeakPerCent = (poolSize == 0 ? 0 : (double) row.sizePeak / poolSize * 100);
      stateData.add(row);
    }
  }

  /**
   * One renderer instance serves every column except the name column.
   */
  private SizeRenderer sizeRenderer = new SizeRenderer();
  private SharedMemoryStateTableModel tableModel;

  private JTable table;

  public SharedMemoryStatePanel()
  {
    // A GridLayout with one row lets the single scroll pane fill the whole panel.
    super(new GridLayout(1, 0));

    sizeUnit = SIZE_UNIT_MB;

    // Create a model of the data for the table
    tableModel = new SharedMemoryStateTableModel();
    // Wrap the model in a sorter
    TableSorter tableSorter = new TableSorter(tableModel);
    // The JTable shows the sorter instead of the model, so view column indices must be converted
    // before they index the model.
    table = new JTable(tableSorter)
    {
      // override JTable method in order to display the tooltips
      public String getToolTipText(MouseEvent e)
      {
        String tip = null;
        Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);
        // The conversion keeps the size column check correct after the user has moved columns.
        int realColumnIndex = convertColumnIndexToModel(colIndex);
        // tooltips only for the size columns
        if (!(realColumnIndex == 1 || realColumnIndex == 3 || realColumnIndex == 5))
          return null;

        // This gives the byte count that the size cell shows, formatted by
        // Formatter.formatMemSimple as the tooltip text.
        tip = Formatter.formatMemSimple(tableModel.getSizeAt(rowIndex, realColumnIndex));
        return tip;
      }

      // Implement tablecell renderer
      @Override
      public TableCellRenderer getCellRenderer(int row, int column)
      {
        // for all but the first model column
        if (convertColumnIndexToModel(column) > 0)
          return sizeRenderer;
        else
          return super.getCellRenderer(row, column);
      }
    };

    // Hands the table header to the sorter.
    tableSorter.setTableHeader(table.getTableHeader());
    table.setPreferredScrollableViewportSize(new Dimension(PREFERRED_HORIZONAL_SPLIT_PANE_SIZE,
                                                           PREFERRED_VERTICAL_SPLIT_PANE_SIZE));

    JScrollPane scrollPane = new JScrollPane(table);

    // Create a titled border for the scroll pane
    Border loweredbevel = BorderFactory.createLoweredBevelBorder();
    TitledBorder title = BorderFactory.createTitledBorder(loweredbevel, Resources.getText("Shared Memory State"));
    title.setTitlePosition(TitledBorder.ABOVE_TOP);
    scrollPane.setBorder(title);

    // This must run after the table is created, because createContextMenu adds its mouse listener
    // to the table.
    createContextMenu();
    // Add the scroll pane to this panel.
    add(scrollPane);
  }

  public void notify(MonitoredVm vmDescription)
  {

  }

  /**
   * Creates a context popup menu which allows choosing the current size unit.
   */
  private void createContextMenu()
  {
    // Create the popup menu.
    JPopupMenu popup = new JPopupMenu();
    // The ButtonGroup keeps only one of the four unit items selected at a time.
    ButtonGroup group = new ButtonGroup();

    // Create bytes menu item
    JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in Bytes"));
    rbMenuItem.addActionListener(this);
    // Each action command string must match a string tested in actionPerformed, or choosing the
    // item has no effect.
    rbMenuItem.setActionCommand("setSizeBytes");
    rbMenuItem.setMnemonic('B');
    group.add(rbMenuItem);
    popup.add(rbMenuItem);

    // Create kb menu item
    rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in KB"));
    rbMenuItem.addActionListener(this);
    rbMenuItem.setActionCommand("setSizeKB");
    rbMenuItem.setMnemonic('K');
    group.add(rbMenuItem);
    popup.add(rbMenuItem);

    // Create megabytes menu item
    rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in MB"));
    // Preselecting MB keeps the menu in line with the initial sizeUnit.
    rbMenuItem.setSelected(true);
    rbMenuItem.setMnemonic('M');
    rbMenuItem.addActionListener(this);
    rbMenuItem.setActionCommand("setSizeMB");
    group.add(rbMenuItem);
    popup.add(rbMenuItem);

    // Create gigabytes menu item
    rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in GB"));
    rbMenuItem.setMnemonic('G');
    rbMenuItem.addActionListener(this);
    rbMenuItem.setActionCommand("setSizeGB");
    group.add(rbMenuItem);
    popup.add(rbMenuItem);

    // create the popup menu listener
    MouseListener popupListener = new PopupListener(popup);
    // The same listener goes on both the table and the panel, so a popup trigger on either one
    // opens the menu.
    table.addMouseListener(popupListener);
    this.addMouseListener(popupListener);
  }

  /**
   * Each branch changes sizeUnit only when the unit differs. fireTableDataChanged then makes the
   * table repaint so SizeRenderer uses the new unit; the stored byte values stay the same.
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
   * Opens the given popup menu at the mouse position when an event is the platform's popup
   * trigger.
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
      // Both press and release are checked because platforms differ on which of the two events
      // reports isPopupTrigger.
      maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e)
    {
      maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e)
    {
      if (e.isPopupTrigger())
      {
        // The coordinates are relative to the component that received the event.
        popup.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }
}
