/*
 * Lists the current model's statistics in an auto-completing combo box and exports the selected
 * one to a semicolon-separated CSV file, which is then opened with the desktop's default
 * application. The view listens to the load analyzer and to the model. Each selection change
 * refills the box on the event thread and enables the box and the button only when statistics
 * exist. A model switch registers the view with the new model before refilling.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

final public class StatisticView extends JPanel implements HanaDumpAnalyzerListener, FsdAnalyzerListener {

	private FSDLoadAnalyzer load;
	private HanaDumpAnalyzerModel model;
	private JComboBox<HanaStatistic> statisticSelection;
	private JButton exportButton;

	public StatisticView(FSDLoadAnalyzer load, HanaDumpAnalyzerModel model, final HanaDumpAnalyzer owner) {
		this.load = load;
		this.load.addListener(this);
		this.model = model;
		this.model.addListener(this);

		this.setLayout(new BorderLayout());

		statisticSelection = new AutoCompleteJComboBox();
		this.add(statisticSelection, BorderLayout.CENTER);

		exportButton = new JButton("Export");
		exportButton.setIcon(Util.getPicture("export.png"));
		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				owner.startWaitCursor();
				try {
					// An IOException from export is only written to the trace, while other
					// failures inside export show their own dialog.
					export();
				} catch (IOException e1) {
					Util.trace("Warning: A problem happens during writing export a statistics to csv file . "
							+ e1.getMessage());
				}
				owner.stopWaitCursor();
			}
		});
		this.add(exportButton, BorderLayout.EAST);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Statistics"));
		selectionChanged();
	}

	/**
	 * Exporting a statistics to csv file
	 *
	 * @throws IOException
	 */
	private void export() throws IOException {
		// Rejects a null or non-statistic selection, for example when the box is empty.
		if (!(statisticSelection.getSelectedItem() instanceof HanaStatistic)) {
			JOptionPane.showMessageDialog(this, "Please select a valid statistic", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		HanaStatistic statistic = (HanaStatistic) statisticSelection.getSelectedItem();
		// The file goes in the output directory for the dump's file and is named after the
		// statistic, an underscore, a 14-digit timestamp and .csv.
		File file = new File(Util.getOutputDir(true, model.getFileName(), "", false) + statistic.getName() + "_"
				+ new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()) + ".csv");
		// The export is deleted when the JVM exits, so it lasts only for the session.
		file.deleteOnExit();

		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			bw.write("sep=;"); // separator for Excel
			bw.newLine();
			for (String line : statistic.getTable()) {
				bw.write(line);
				bw.newLine();
			}
			// Closing before opening flushes the data, and setting bw to null stops the catch from
			// closing it a second time.
			bw.close();
			bw = null;
			Desktop.getDesktop().open(file);
		} catch (Throwable t) {
			Util.safeClose(bw);
			JOptionPane.showMessageDialog(this, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void selectionChanged() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				boolean enabled = model.getStatistics().size() > 0;
				statisticSelection.setEnabled(enabled);
				exportButton.setEnabled(enabled);
				statisticSelection.removeAllItems();

				List<HanaStatistic> statistics = model.getStatistics();
				// Collections.sort orders the list returned by the model in place, using
				// HanaStatistic's natural ordering.
				Collections.sort(statistics);
				for (HanaStatistic st : statistics) {
					statisticSelection.addItem(st);
				}
			}
		});
	}

	@Override
	public void FsdloadDataChanged() {
		// nothing to do
	}

	@Override
	public void dumpSelectionChanged(HanaDumpAnalyzerModel model) {
		if (model == null) {
			return;
		}
		this.model = model;
		this.model.addListener(this);
		selectionChanged();
	}
}
