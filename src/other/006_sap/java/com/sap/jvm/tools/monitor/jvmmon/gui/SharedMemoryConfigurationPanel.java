/*
 * Panel holding a two-column table of shared memory areas and their sizes for one VM, with a popup
 * menu that changes the unit sizes are shown in. notify is the entry point for VM list events: it
 * rebuilds the model's rows from the VM's memory info and fires a data change. Menu items route
 * through actionPerformed, which updates sizeUnit and fires a data change; SizeRenderer reads
 * sizeUnit as it paints, so the table redraws in the new unit. The model yields at most one row,
 * the shared pool size.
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

public class SharedMemoryConfigurationPanel extends JPanel implements VmListEventListener, ActionListener  {
	/**
	 * Preferred viewport width and height of the table, in pixels.
	 */
	private static final int PREFERRED_HORIZONAL_PANEL_SIZE = 170;
	private static final int PREFERRED_VERTICAL_PANEL_SIZE = 150;

    private SharedMemoryConfigurationTableModel configTableModel;
    private JTable configTable;
    
	/**
	 * Unit codes compared in actionPerformed and in the SizeRenderer switch.
	 */
	private static final int SIZE_UNIT_BYTES = 1;
	private static final int SIZE_UNIT_KB = 2;
	private static final int SIZE_UNIT_MB = 3;
	private static final int SIZE_UNIT_GB = 4;

	/**
	 * Starts as MB, matching the menu item that is preselected in createContextMenu.
	 */
	private int sizeUnit;
	
	/**
	 * One instance serves every size cell and reads sizeUnit from the enclosing panel each time a
	 * cell is painted.
	 */
	private SizeRenderer sizeRenderer = new SizeRenderer();
	
	public SharedMemoryConfigurationPanel() {
		super(new GridLayout(1, 0));
		
		this.sizeUnit = SIZE_UNIT_MB;
		
		configTableModel = new SharedMemoryConfigurationTableModel();		
		// Anonymous JTable that adds a size tooltip and picks the renderer by model column.
		configTable = new JTable(configTableModel) {
			public String getToolTipText(MouseEvent e) {	
				Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);
				// The view column is converted to the model column, so the tooltip stays on the
				// size column even if the user reorders columns.
				int realColumnIndex = convertColumnIndexToModel(colIndex);					
				
				if (realColumnIndex == 1) {
					// The tooltip formats the stored size with formatMemSimple, independent of the
					// unit picked in the menu.
					return Formatter.formatMemSimple(configTableModel.getSize(rowIndex));
				}
				
				return null;
			}
			
			public TableCellRenderer getCellRenderer(int row, int column) {
				// Here column is the view index, so it is converted to the model index. Every
				// model column after the first is drawn with the size renderer.
				if (convertColumnIndexToModel(column) > 0) {
					return sizeRenderer;
				}
				
				return super.getCellRenderer(row, column);
			}
		};
		
		configTable.setPreferredScrollableViewportSize(new Dimension(
				SharedMemoryConfigurationPanel.PREFERRED_HORIZONAL_PANEL_SIZE, 
				SharedMemoryConfigurationPanel.PREFERRED_VERTICAL_PANEL_SIZE));			
		
		// Must run after configTable exists, because the popup listener is attached to it.
		createContextMenu();
		
		JScrollPane scrollPane = new JScrollPane(configTable);		

		Border loweredbevel = BorderFactory.createLoweredBevelBorder();
		TitledBorder title = BorderFactory.createTitledBorder(loweredbevel, 
				Resources.getText("Shared Memory Configuration"));
		title.setTitlePosition(TitledBorder.ABOVE_TOP);
		scrollPane.setBorder(title);	
        
		add(scrollPane);				
	}

	/**
	 * Receives notification about a VM to show the configuration for.
	 */
	public void notify(VmDescription vmDescription) {	
		// fillData replaces the row list, and the change event makes the table ask again for its
		// row count and values.
		configTableModel.fillData(vmDescription);
		configTableModel.fireTableDataChanged();
	}
	
	/**
	 * Sets the selected row to the given index.
	 */
	public void setSelectedRow(int index) {
		// An index past the last row is ignored; with one row, index 1 simply returns.
		if (index > configTable.getRowCount()-1) {
			return;			
		}
		
		ListSelectionModel listSelectionModel = configTable.getSelectionModel();
		listSelectionModel.setSelectionInterval(index, index);			
	}
	
	/**
	 * Handles the size changes initiated by context menu's clicks.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("setSizeBytes".equals(e.getActionCommand())) {
			// The event fires only when the unit really changes; the data stay the same, but the
			// event makes the table repaint through SizeRenderer.
			if (this.sizeUnit != SIZE_UNIT_BYTES) {
				this.sizeUnit = SIZE_UNIT_BYTES;
				configTableModel.fireTableDataChanged();	
			}				
		} else if ("setSizeKB".equals(e.getActionCommand())) {
			if (this.sizeUnit != SIZE_UNIT_KB) {
				this.sizeUnit = SIZE_UNIT_KB;
				configTableModel.fireTableDataChanged();
			}
		} else if ("setSizeMB".equals(e.getActionCommand())) {
			if (this.sizeUnit != SIZE_UNIT_MB) {
				this.sizeUnit = SIZE_UNIT_MB;
				configTableModel.fireTableDataChanged();
			}
		} else if ("setSizeGB".equals(e.getActionCommand())) {
			if (this.sizeUnit != SIZE_UNIT_GB) {
				this.sizeUnit = SIZE_UNIT_GB;
				configTableModel.fireTableDataChanged();
			}
		}
	}
	
	/**
	 * Creates context menu with means for change of size view mode.
	 */	
	private void createContextMenu() {
		JPopupMenu popup = new JPopupMenu();		
        
		// The button group keeps exactly one unit item selected at a time.
		ButtonGroup group = new ButtonGroup();
		// Size in Bytes
        JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in Bytes"));        
        rbMenuItem.addActionListener(this);
        rbMenuItem.setActionCommand("setSizeBytes");
        rbMenuItem.setMnemonic(KeyEvent.VK_B);
        group.add(rbMenuItem);
        popup.add(rbMenuItem);
        
        // Size in KB
        rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in KB"));
        rbMenuItem.addActionListener(this);
        rbMenuItem.setActionCommand("setSizeKB");
        rbMenuItem.setMnemonic(KeyEvent.VK_K);
        group.add(rbMenuItem);
        popup.add(rbMenuItem);
        
        // Size in MB
        rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in MB"));
        // Preselected to match the initial sizeUnit of MB.
        rbMenuItem.setSelected(true);
        rbMenuItem.setMnemonic(KeyEvent.VK_M);
        rbMenuItem.addActionListener(this);
        rbMenuItem.setActionCommand("setSizeMB");        
        group.add(rbMenuItem);
        popup.add(rbMenuItem);
        
        // Size in GB
        rbMenuItem = new JRadioButtonMenuItem(Resources.getText("Size in GB"));
        rbMenuItem.setMnemonic(KeyEvent.VK_G);
        rbMenuItem.addActionListener(this);
        rbMenuItem.setActionCommand("setSizeGB");        
        group.add(rbMenuItem);
        popup.add(rbMenuItem);
		
		// One listener on both the table and the panel, so the menu opens over the rows and over
		// the empty panel area alike.
		MouseListener popupListener = new PopupListener(popup);
		configTable.addMouseListener(popupListener);
		this.addMouseListener(popupListener);		
	}
	
	/**
	 * In order to support platform-specific mouse gestures, you can invoke the 
	 * trigger point to determine when to display the platform-specific popup menu.
	 */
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
	        // On some platforms the popup trigger comes with the press and on others with the
	        // release, so both handlers check it.
	        if (e.isPopupTrigger()) {
	            popup.show(e.getComponent(),
	                       e.getX(), e.getY());
	        }
	    }
	}	
	
	/**
	 * Right-aligned size renderer whose text depends on the panel's current sizeUnit.
	 */
	class SizeRenderer extends DefaultTableCellRenderer {
		public SizeRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		public void setValue(Object value) {
			// Only Long values are formatted, which matches the boxed long the model returns for
			// the size column.
			if (value instanceof Long) {
				long size = ((Long)value).longValue();				
				
				// -1 is shown as "<undefined>" whatever unit is selected.
				if (size == -1) {
					setText(Resources.getText("<undefined>"));
					
					return;
				}	
				
				switch (sizeUnit) {
				case SIZE_UNIT_BYTES:
					setText(Formatter.formatMemBytes(size));
					break;
				case SIZE_UNIT_KB:
					setText(Formatter.formatMemKB(size));
					break;	
				case SIZE_UNIT_MB:
					setText(Formatter.formatMemMB(size));
					break;					
				case SIZE_UNIT_GB:
					setText(Formatter.formatMemGB(size));
				}							
			}
		}		
	}	
	
    /**
     * Plain holder for one table row: an area name and its size.
     */
    class SharedMemoryConfigurationTableRow{
    	public String name;
    	public long size;
    }
     
    class SharedMemoryConfigurationTableModel extends AbstractTableModel{		
        private String[] columnNames = {Resources.getText("Memory Area"),
                					    Resources.getText("Size")};    
        
        private Vector<SharedMemoryConfigurationTableRow> configData;

        public SharedMemoryConfigurationTableModel() {
        	super();
        	// Starting with fillData(null) gives an empty row list, so getRowCount works before
        	// the first notify.
        	fillData(null);
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return configData.size();
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int row, int col) {
        	SharedMemoryConfigurationTableRow rowData = configData.get(row);
            
            switch (col) {
            case 0:
            	return rowData.name;
            case 1:
            	// The long is boxed to Long, which is the type SizeRenderer checks for.
            	return rowData.size;
            } 
            
            return null;
        }

        public Class<? extends Object> getColumnClass(int c) {
            // The column class is taken from the first row's value, which is String for the name
            // column and Long for the size column.
            return getValueAt(0, c).getClass();
        }
        
        public long getSize(int row) {
        	SharedMemoryConfigurationTableRow rowData = configData.get(row);           
        	return rowData.size;        	
        }
        
        public void fillData(VmDescription vmDescription) {
        	// The list is replaced before any check, so each early return below leaves the table
        	// empty rather than showing the previous VM.
        	configData = new Vector<SharedMemoryConfigurationTableRow>();
			
			if (vmDescription == null)
				return;
			
			// A VM already marked invalid, or one with a lost connection, is not queried.
			if (!vmDescription.isVmIsValid() || (!vmDescription.getConnection().isValid())) {
				return;
			}						
			
			VmMemoryInfo memoryInfo;
			try {
				memoryInfo = vmDescription.getVm().getMemoryInfo();
			} catch (InvalidVmException ex) {
				// On failure the connection is rechecked and the VM is marked invalid, so later
				// fillData calls stop at the validity check above.
				vmDescription.getConnection().checkConnection();
				vmDescription.setVmIsValid(false);
				return;
			}
			
			// The single row is the shared pool size, which may be -1 and is then shown as
			// undefined.
			SharedMemoryConfigurationTableRow row = new SharedMemoryConfigurationTableRow();
			row.name = Resources.getText("Pool Size");
			row.size = memoryInfo.getSharedPoolSize();
			configData.add(row);					
        }
    }	
}
