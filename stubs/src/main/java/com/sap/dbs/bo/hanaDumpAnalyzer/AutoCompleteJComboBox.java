package com.sap.dbs.bo.hanaDumpAnalyzer;

import javax.swing.JComboBox;

/**
 * Stand-in for the combo box of the HANA dump analyzer application (not served by any registry);
 * typing selects the next item that starts with the typed key, as in any JComboBox.
 */
public class AutoCompleteJComboBox<E> extends JComboBox<E> {

	private static final long serialVersionUID = 1L;
}
