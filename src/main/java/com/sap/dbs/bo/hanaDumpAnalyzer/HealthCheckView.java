/*
 * Shows a titled panel with one button that runs the runtime dump mini check on the current dump
 * model. The constructor registers the panel as a listener on the load analyzer and the model, and
 * attaches a new progress dialog to the model. Each model switch attaches another dialog and
 * recomputes whether the button can be used. A click shows the wait cursor, builds an
 * AnalyzerDriver for the current model and runs it.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class HealthCheckView extends JPanel implements HanaDumpAnalyzerListener, FsdAnalyzerListener {

	private FSDLoadAnalyzer load;

	private HanaDumpAnalyzerModel model;

	private HanaDumpAnalyzer owner;

	private JButton healthCheckButton;

	public HealthCheckView(FSDLoadAnalyzer load, HanaDumpAnalyzerModel model, final HanaDumpAnalyzer owner) throws IOException {
		this.load = load;
		this.load.addListener(this);
		this.model = model;
		this.model.addListener(this);
		this.owner = owner;
		// The progress dialog is owned by the main window so that it is centred over it.
		this.model.addProgressIndicatorListener(new ProgressIndicatorView(owner));

		healthCheckButton = new JButton("Runtime Dump Mini Check");
		healthCheckButton.setIcon(Util.getPicture("flame.png"));
		healthCheckButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				owner.startWaitCursor();
				try {
					autoAnalyze(true);
				} catch (Throwable t) {
					JOptionPane.showMessageDialog(HealthCheckView.this,
							"There is a problem to conduct Runtime dump mini check, Please provide the dump and involve SAP support to check the issue. Thank you!",
							"Error", JOptionPane.ERROR_MESSAGE);
					return;
				} finally {
					owner.stopWaitCursor();
				}
			}

			private void autoAnalyze(boolean directOpen) throws Exception {
				AnalyzerDriver driver = new AnalyzerDriver(HealthCheckView.this.model, true);
				driver.setOwner(HealthCheckView.this.owner);
				driver.analyze(directOpen, false, "", false);
			}
		});
		add(healthCheckButton);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),
				"Runtime Dump Quick Overview"));
		add(Box.createHorizontalStrut(5));
		selectionChanged();
	}

	@Override
	public void FsdloadDataChanged() {
		// do nothing
	}

	public void selectionChanged() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The check needs both statistics and stack entries and is blocked for composite
				// out-of-memory dumps and crash dumps. It is evaluated on the event thread because
				// it changes the button.
				boolean enabled = model.getStatistics().size() > 0 && model.getStackList().size() > 0 && !model.isCompositeOOM() && !model.isCrashDump();
				healthCheckButton.setEnabled(enabled);
			}
		});
	}

	@Override
	public void dumpSelectionChanged(HanaDumpAnalyzerModel model) {
		// A null model keeps the previous model and the previous button state.
		if (model == null) {
			return;
		}
		this.model = model;
		this.model.addProgressIndicatorListener(new ProgressIndicatorView(owner));
		selectionChanged();
	}
}
