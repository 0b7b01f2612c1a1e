/*
 * Shows a modal dialog where the user picks a suspend policy, then opens a debug port on every VM
 * in the given list when Ok is pressed. The combo box index picks a policy from two parallel
 * arrays. JvmMon.isNew() chooses between the MonitoredVm call and the older VM calls. A failure on
 * one VM is logged and the loop moves on. The dialog is held in a static field that the listener
 * uses to hide it.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.tools.monitor.jvmmon.JvmMon;
import com.sap.jvm.tools.monitor.jvmmon.Resources;
import com.sap.jvm.tracing.Trace;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The dialog to open a debugging port.
 * 
 */
public class DebuggingDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 5095080026841519332L;

	/**
	 * Parallel to SUSPEND_POLICIES: the combo box index selects the policy at the same position,
	 * so both arrays must keep the same order and length.
	 */
	private static final String[] SUSPEND_POLICY_STRINGS = { Resources.getText("Suspend None"), Resources.getText("Suspend All") };
	private static final SuspendPolicy[] SUSPEND_POLICIES = { SuspendPolicy.SUSPEND_NONE, SuspendPolicy.SUSPEND_ALL };

	/**
	 * Holds the most recently shown dialog; actionPerformed hides this instance, not necessarily
	 * the one whose button fired.
	 */
	private static DebuggingDialog dialog;
	private List<MonitoredVm> vms;

	private JComboBox<String> suspendPolicyList;
	private final boolean onlyLocal;

	/**
	 * Initialization function for the view.
	 * 
	 * @param frame  parent frame
	 * @param title  title
	 * @param vms    list of VMs
	 * @param onlyLocal whether the debug connection is only to be made locally
	 * 
	 */
	public static void showDialog(JFrame frame, String title, List<MonitoredVm> vms, boolean onlyLocal) {
		// The dialog is modal, so setVisible blocks until Ok or Cancel hides it.
		dialog = new DebuggingDialog(frame, title, vms, onlyLocal);
		dialog.setVisible(true);
	}

	private DebuggingDialog(JFrame frame, String title, List<MonitoredVm> vms, boolean onlyLocal) {
		super(frame, title, true);
		this.vms = vms;

		JPanel settingsPanel = new JPanel(new FlowLayout());
		TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Settings"));
		titleBorder.setTitleJustification(TitledBorder.LEFT);
		settingsPanel.setBorder(titleBorder);
		createSettingsContent(settingsPanel);

		JButton okButton = new JButton(Resources.getText("Ok"));
		okButton.addActionListener(this);
		okButton.setActionCommand("Ok");
		JButton cancelButton = new JButton(Resources.getText("Cancel"));
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		setContentPane(content);
		Container contentPane = getContentPane();
		contentPane.add(settingsPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.PAGE_END);
		setLocationRelativeTo(frame);
		pack();
		setResizable(false);
		// Set before the dialog is shown, so actionPerformed always sees it.
		this.onlyLocal = onlyLocal;
	}

	public void actionPerformed(ActionEvent e) {
		if ("Cancel".equals(e.getActionCommand())) {
			dialog.setVisible(false);
		} else if ("Ok".equals(e.getActionCommand())) {
			// The index is never -1, since the first entry is selected at creation and the list is
			// fixed.
			SuspendPolicy suspendPolicy = SUSPEND_POLICIES[suspendPolicyList.getSelectedIndex()];
			// open debugging ports of all selected VMs
			for (MonitoredVm vm : vms) {
				try {
					if (JvmMon.isNew()) {
						// The newer API takes a flag: true only for SUSPEND_ALL, false for
						// SUSPEND_NONE.
						vm.openDebugPort(suspendPolicy == SuspendPolicy.SUSPEND_ALL, onlyLocal);
					} else if (onlyLocal) {
						vm.getVmOld().startLocalDebug(suspendPolicy);
					} else {
						vm.getVmOld().startDebug(suspendPolicy);
					}
				} catch (IOException | InvalidVmException ex) {
					Trace.get(this.getClass()).error(ex);
				}
			}
			dialog.setVisible(false);
		}
	}

	private void createSettingsContent(JPanel settingsPanel) {
		JLabel suspendPolicyLabel = new JLabel(Resources.getText("Suspend Policy:"));
		suspendPolicyList = new JComboBox<>(SUSPEND_POLICY_STRINGS);
		suspendPolicyList.setSelectedIndex(0); // select the first item
		// The combo box fires the command "comboBoxChanged", which matches neither branch of
		// actionPerformed, so selection changes do nothing.
		suspendPolicyList.addActionListener(this);
		settingsPanel.add(suspendPolicyLabel);
		settingsPanel.add(suspendPolicyList);
	}

}
