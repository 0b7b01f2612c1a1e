/*
 * Provides the "Analyze" panel with one button that runs an AnalyzerDriver over the current dump
 * model. The panel listens to both the FSD load data and the dump model. When the dump changes, it
 * adopts the new model and rechecks, on the Swing event thread, whether the button should be
 * enabled. The button is enabled when statistics and stacks are both present, when the dump is a
 * composite OOM, or when the garbage-collection or blocked-script analyzer reports an issue.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.BlockedScriptAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.GarbageCollectionAnalyzer;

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

/**
 * View containing buttons for automatic dump analysis
 * 
 */

public final class AnalyzeSummaryView extends JPanel implements HanaDumpAnalyzerListener, FsdAnalyzerListener {
	private JButton analyzeSummaryButton;
	private HanaDumpAnalyzerModel model;
	private FSDLoadAnalyzer load;
	private HanaDumpAnalyzer owner;
	/**
	 * Reset to false on every enablement check and not read anywhere in this class.
	 */
	boolean issueDetected = false;

	/**
	 * Create "Analyze" view
	 * 
	 * @param load
	 *            FSD load data
	 * @param currentModel
	 *            HANA dump model
	 * @throws IOException
	 */
	public AnalyzeSummaryView(final FSDLoadAnalyzer load, HanaDumpAnalyzerModel currentModel, final HanaDumpAnalyzer owner)
			throws IOException {
		this.load = load;
		this.load.addListener(this);
		this.model = currentModel;
		this.model.addListener(this);
		this.owner = owner;
		// Each call registers a fresh progress indicator tied to the owner window, and
		// dumpSelectionChanged registers another one for every model it switches to.
		this.model.addProgressIndicatorListener(new ProgressIndicatorView(owner));

		/* Section with automations features like analysis */
		analyzeSummaryButton = new JButton("Auto Analyzer");
		analyzeSummaryButton.setIcon(Util.getPicture("flame.png"));
		analyzeSummaryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The wait cursor stays on for the whole synchronous analysis, and the finally
				// block restores it even when the analysis throws.
				owner.startWaitCursor();
				try {
					// Any Throwable, not only Exception, is caught here and shown as an error
					// dialog, so analyzer failures end in this handler.
					autoAnalyze(true);
				} catch (Throwable t) {
					JOptionPane.showMessageDialog(AnalyzeSummaryView.this, "There is a problem to analyze this dump, Please provide the dump and involve SAP support to check the issue. Thank you!", "Error",
							JOptionPane.ERROR_MESSAGE);
				} finally {
					owner.stopWaitCursor();
				}
			}

			/**
			 * Run the automatic analysis of the current dump
			 * 
			 * @throws Exception
			 */
			private void autoAnalyze(boolean directOpen) throws Exception {
				final AnalyzerDriver driver = new AnalyzerDriver(model);
				driver.setOwner(owner);
				driver.analyze(directOpen, false, "", false);
			}

		});
		add(analyzeSummaryButton);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Analyze"));
		add(Box.createHorizontalStrut(5));
		// Sets the initial enabled state; the check itself runs later on the event thread.
		selectionChanged();
	}

	public void selectionChanged() {
		// Deferred with invokeLater so the button is changed only on the Swing event thread, using
		// whichever model is current when the task runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				GarbageCollectionAnalyzer gcAnalyzer = new GarbageCollectionAnalyzer(model);
				BlockedScriptAnalyzer blockedScriptAnalyzer = new BlockedScriptAnalyzer(model);
				
				boolean newIssueDetected = gcAnalyzer.isIssueDetected() || blockedScriptAnalyzer.isIssueDetected();
				
				boolean enabled = ((model.getStatistics().size() > 0) && (model.getStackList().size() > 0)) || model.isCompositeOOM();
								
				analyzeSummaryButton.setEnabled(enabled||newIssueDetected);
				issueDetected = false;
			}
		});
	}

	public void FsdloadDataChanged() {

	}

	public void dumpSelectionChanged(HanaDumpAnalyzerModel currentModel) {
		if (currentModel == null) {
			return;
		}
		// Only the model reference and a new progress indicator are replaced here; the load
		// listener registered in the constructor stays as it is.
		this.model = currentModel;
		this.model.addProgressIndicatorListener(new ProgressIndicatorView(owner));
		selectionChanged();

	}
}
