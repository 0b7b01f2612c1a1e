package com.sap.dbs.bo.hanaDumpAnalyzer;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * Stand-in for the open dialog of the HANA dump analyzer application (not served by any
 * registry): lets the user pick a dump file.
 */
public class HanaDumpFileOpenDialog {

	private final Component parent;

	public HanaDumpFileOpenDialog(Component parent) {
		this.parent = parent;
	}

	/**
	 * @return the chosen dump, or null if the user cancelled
	 */
	public HanaDumpFile openFile() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return new HanaDumpFile(chooser.getSelectedFile());
	}
}
