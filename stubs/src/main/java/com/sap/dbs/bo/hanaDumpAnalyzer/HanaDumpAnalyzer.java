package com.sap.dbs.bo.hanaDumpAnalyzer;

import java.awt.Cursor;

import javax.swing.JFrame;

/**
 * Stand-in for the main window of the HANA dump analyzer application, which no registry serves.
 * The application's built-in web server is not rebuilt: asking for its address fails, and the
 * views then open their pages from disk.
 */
public class HanaDumpAnalyzer extends JFrame {

	private static final long serialVersionUID = 1L;

	public void startWaitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void stopWaitCursor() {
		setCursor(Cursor.getDefaultCursor());
	}

	public String getHostname() {
		throw new IllegalStateException("web server not available");
	}

	public int getPort() {
		throw new IllegalStateException("web server not available");
	}
}
