package com.sap.jvm.profiling.ui.text;

/**
 * Listener for content proposals dialog events.
 * The implementation can provide action determined by type of selected, selection changed or accepted items.
 */
public interface ContentProposalsDialogListener {

	void dialogOpened();
	
	void dialogClosed();
	
	/**
	 * Fired when the highlighted row changes via click or navigation keys.
	 */
	void itemSelectionChanged(String text, Object data);
	
	/**
	 * Fired on acceptance, before the dialog closes.
	 */
	void itemSelected(String text, Object data);
	
}
