package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.tools.monitor.jvmmon.HostConnection;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The VmPanel groups the VmListPanel and the VmDetailPanel into one panel. The
 * VmListPanel displayes the list of all connected VMs, whereas the VmDetailPanel
 * shows the details about the selected VM.
 *
 */
public class VmPanel extends JPanel{
	// defacto size for devider location
	private static final int DIVIDER_LOCATION = 570;
	private static final int DIVIDER_SIZE = 10;
	private JSplitPane splitPane;
	// left panel
	private VmListPanel vmListPanel;
	// right panel
	private VmDetailPanel vmDetailPanel;

	public VmPanel(ArrayList<HostConnection> connectionList) {
		super(new GridLayout(1, 0));

		// no border so we have more free space
		setBorder(BorderFactory.createEmptyBorder());

		// create panels
		vmListPanel = new VmListPanel(connectionList);
		vmDetailPanel = new VmDetailPanel();

		// register detail panel for selection notifications
		vmListPanel.addVmListEventListener(vmDetailPanel);

		// add splitter
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, vmListPanel, vmDetailPanel);
		splitPane.setOneTouchExpandable(true);
		// Pixel offset of the divider from the left edge, giving the list most of the initial
		// width.
		splitPane.setDividerLocation(DIVIDER_LOCATION);
		splitPane.setDividerSize(DIVIDER_SIZE);

		JvmMonGui.flattenSplitPane(splitPane);

		// set some minimum limits
		Dimension minimumSize = new Dimension(100, 50);
		// Small minimums let the divider be dragged far in either direction without hiding either
		// side completely.
		vmListPanel.setMinimumSize(minimumSize);
		vmDetailPanel.setMinimumSize(minimumSize);
		splitPane.setPreferredSize(new Dimension(400, 200));

		add(splitPane);
	}

	/**
	 * Forces a list refresh, keeping the VM shown in the detail panel selected if it is still listed.
	 */
	public void refreshData() {
		// Passes the VM currently shown so it stays selected. If it is no longer listed, the first
		// row is selected instead.
		vmListPanel.refreshData(vmDetailPanel.getVmDescription(), true);
	}

	/**
	 * Refreshes the VM List panel only if it is necessary, that is if the set of
	 * listed host/pid entries has changed.
	 */
	public void refreshDataIfNecessary() {
		// A fresh model is still built for comparison on every call, so the connections are
		// queried even when nothing is redrawn.
		vmListPanel.refreshData(vmDetailPanel.getVmDescription(), false);
	}

	/**
	 * Returns the VM list panel.
	 *
	 * @return the VM list panel
	 */
	public VmListPanel getVmListPanel() {
		return vmListPanel;
	}

	/**
	 * Returns the VM detail panel.
	 *
	 * @return the VM detail panel
	 */
	public VmDetailPanel getVmDetailPanel() {
		return vmDetailPanel;
	}
}
