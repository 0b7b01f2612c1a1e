/*
 * Builds a horizontal split pane with the VM list on the left and the VM detail view on the right,
 * and registers the detail panel as a listener of the list. Both refresh methods pass the detail
 * panel's current VM to the list panel, which reloads its rows and then reselects that VM, or the
 * first row if that VM is no longer listed.
 */
package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.sap.jvm.inspector.jvmmon.MonitoringController;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class VmPanel extends JPanel {

    private static final int DIVIDER_LOCATION = 570;
    private static final int DIVIDER_SIZE = 10;
    
    private JSplitPane splitPane; 
    private VmListPanel vmListPanel;
	private VmDetailPanel vmDetailPanel;

    public VmPanel(ArrayList<MonitoringController> connectionList) {
        super(new GridLayout(1, 0));
        setBorder(BorderFactory.createEmptyBorder());
        
        vmListPanel = new VmListPanel(connectionList);
        vmDetailPanel = new VmDetailPanel();
        // The detail panel receives each VM selected in the list, and receives null when a
        // requested row lies beyond the table.
        vmListPanel.addVmListEventListener(vmDetailPanel);
        
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, vmListPanel, vmDetailPanel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(DIVIDER_LOCATION);
        splitPane.setDividerSize(DIVIDER_SIZE);
        JvmMonGui.flattenSplitPane(splitPane);

        // minimum size for both panels
        Dimension minimumSize = new Dimension(100, 50);
        vmListPanel.setMinimumSize(minimumSize);
        vmDetailPanel.setMinimumSize(minimumSize);

        //Provide a preferred size for the split pane
        splitPane.setPreferredSize(new Dimension(400, 200));
        add(splitPane);
    }
    
	
	public void refreshData() {
	    // for Vm list panel
		vmListPanel.refreshData(
				vmDetailPanel.getVmDescription(), true);
		
		// Vm detail panel needs no update
	}
	
	/**
	 * Passing false makes the list panel first build a fresh model and compare row count and
	 * host/PID sets, skipping the reload when they match.
	 */
	public void refreshDataIfNecessary() {
	    // for Vm list panel
		vmListPanel.refreshData(
				vmDetailPanel.getVmDescription(), false);

		// Vm detail panel needs no update
	}

	public VmListPanel getVmListPanel() {
		return vmListPanel;
	}

	public VmDetailPanel getVmDetailPanel() {
		return vmDetailPanel;
	}
}
