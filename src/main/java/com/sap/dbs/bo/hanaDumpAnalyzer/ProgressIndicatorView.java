/*
 * Shows an undecorated, always-on-top modal dialog with a progress bar that paints its percentage,
 * centred over the owner window while a model reports work.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressIndicatorView extends JDialog implements ProgressIndicatorListener {

	private HanaDumpAnalyzer owner;
	private JProgressBar progressBar;

	public ProgressIndicatorView(HanaDumpAnalyzer owner) {
		super(owner, "Processing...", true);
		this.owner = owner;
		setUndecorated(true);
		setAlwaysOnTop(true);
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setValue(0);
		add(progressBar);
		setSize(200, 50);
	}

	public void showProgressIndicator(final long maxValue) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The long maximum is clamped to the bar's int range, so 3,000,000,000 becomes
				// Integer.MAX_VALUE, and the value resets to zero for each run.
				progressBar.setMaximum(maxValue < Integer.MAX_VALUE ? (int) maxValue : Integer.MAX_VALUE);
				progressBar.setValue(0);
				setLocationRelativeTo(owner);
				setVisible(true);
			}
		});
	}

	public void hideProgressIndicator() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(false);
			}
		});
	}

	public void adddValue(long value) {
		// Adds the increment to the current value on the caller's thread and caps the sum at
		// Integer.MAX_VALUE before the int cast.
		long newValue = progressBar.getValue() + value;
		progressBar.setValue((int)(newValue < Integer.MAX_VALUE ? newValue : Integer.MAX_VALUE));
	}

}
