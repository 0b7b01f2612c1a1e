/*
 * Fills a properties dialog with one IpAddress: it sets the dialog's title, image and message,
 * then shows the host name and the raw address as two header rows.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.properties.dialog.ProfilingPropertiesDialog;
import com.sap.jvm.profiling.ui.properties.dialog.PropertiesDialogContentHandler;
import com.sap.jvm.profiling.ui.properties.dialog.PropertiesInfoSection;

import org.eclipse.jface.action.IToolBarManager;

/**
 * Network address lookup dialog handler
 *
 */
public class NetworkAddressLookupHandler implements PropertiesDialogContentHandler {

	private final IpAddress address;
	/**
	 * Read once in the constructor, so the dialog shows whatever getHostname returned then,
	 * however often it is opened.
	 */
	private final String hostname;

	/**
	 * Null until createContents runs, so copyToClipBoard needs createContents to have been called
	 * first.
	 */
	private PropertiesInfoSection infoSection;

	public NetworkAddressLookupHandler(IpAddress address) {
		this.address = address;
		this.hostname = address.getHostname();
	}


	/**
	 * {@inheritDoc}
	 */
	public void createContents(IToolBarManager toolBar, PropertiesInfoSection infoSection, ProfilingPropertiesDialog dialog) {
		this.infoSection = infoSection;

		dialog.getShell().setText(I18n._ts(I18n.TextType.XGRP, "Hostname Resolution"));
		dialog.getShell().setMinimumSize(400, 280);
		dialog.setTitleImage(ProfilingIconsPlugin.getImage("profiling/host_statistic_wiz.png"));
		dialog.setTitle(I18n._ts(I18n.TextType.XGRP, "Reverse DNS Lookup of Hostname"));
		dialog.setMessage(I18n._s("View the IP address and its associated fully qualified host name, if available."));

		// The section stays hidden while it is cleared and refilled, then is shown again once both
		// headers are in place.
		infoSection.setVisible(false);

		infoSection.clear();

		// Host name first, then a blank line, then the address string.
		infoSection.setInfoHeader(ProfilingIconsPlugin.getImage("profiling/host_label.png"), hostname);
		infoSection.appendEmptyLine();
		infoSection.setInfoHeader(ProfilingIconsPlugin.getImage("profiling/world_ip.png"), address.getAddress());

		infoSection.setVisible(true);

	}

	/**
	 * {@inheritDoc}
	 */
	public void copyToClipBoard() {
		infoSection.copyToClipBoard();
	}

	/**
	 * {@inheritDoc}
	 */
	public void goBack() {
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	public void goForward() {
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// do nothing
	}
}
