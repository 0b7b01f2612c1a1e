/*
 * Frames the properties dialog's content as a bordered ViewForm, with a toolbar on top and an
 * InfoForm below. The handler writes lines, headers, links, trees and buttons into the InfoForm
 * through the append methods. The handler receives the toolbar manager, this section and the
 * dialog in one createContents call at the end of construction. setDialogTitle forwards an image,
 * title and message to the dialog's title area.
 */
package com.sap.jvm.profiling.ui.properties.dialog;

import com.sap.jvm.profiling.ui.viewer.Button;
import com.sap.jvm.profiling.ui.viewer.InfoForm;
import com.sap.jvm.profiling.ui.viewer.LinkTree;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

public class PropertiesInfoSection extends ViewForm {

	private ProfilingPropertiesDialog dlg;
	private InfoForm infoForm;

	public PropertiesInfoSection(Composite parent, final PropertiesDialogContentHandler handler, ProfilingPropertiesDialog dlg) {
		super(parent, SWT.FLAT | SWT.BORDER);

		// Assigned before handler.createContents runs, so the handler may already call
		// setDialogTitle from inside that call.
		this.dlg = dlg;

		// Zero margins and spacing let the InfoForm control fill the whole content area.
		Composite content = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		content.setLayout(layout);

		infoForm = new InfoForm(content);
		infoForm.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setContent(content);

		ToolBar toolbar = new ToolBar(this, SWT.FLAT);
		toolbar.setBackground(getBackground());
		ToolBarManager toolMgr = new ToolBarManager(toolbar);
		toolbar.setLayoutData(new GridData(GridData.FILL_BOTH));
		setTopLeft(toolbar);
		setTopCenterSeparate(true);
		handler.createContents(toolMgr, this, dlg);
		// The update is forced after the handler has added its items, so those items show in the
		// toolbar.
		toolMgr.update(true);
	}

	public void setDialogTitle(Image img, String title, String description) {
		dlg.setTitleImage(img);
		dlg.setTitle(title);
		dlg.setMessage(description);
	}

	public void clear() {
		infoForm.clearContents();
	}
	
	public void refresh() {
		infoForm.refresh();
	}

	/**
	 * Holds the value returned by the last setInfoHeader and passes it back to the InfoForm in
	 * appendToInfoHeader and appendLinkToInfoHeader. It stays 0 until a main header line is
	 * appended.
	 */
	int mainHeaderRise = 0;
	
	public void setInfoHeader(Image img, String text) {
		mainHeaderRise = infoForm.appendMainHeaderLine(img, text);
	}

	public void appendEmptyLine() {
		infoForm.appendEmptyLine();
	}

	public void appendToInfoHeader(String text) {
		infoForm.appendMainHeaderText(text, mainHeaderRise);
	}

	public void appendLinkToInfoHeader(String text, String tooltip, Runnable action) {
		infoForm.appendMainHeaderLink(text, tooltip, action, mainHeaderRise);
	}

	public void appendHeaderLine(String text) {
		infoForm.appendHeaderLine(text);
	}

	public void appendInfoLine(Image img, String text) {
		// A null image yields a plain text line instead of an image label.
		if (img == null) {
			infoForm.appendText(text);
		} else {
			infoForm.appendImageLabel(img, text);
		}
	}

	/**
	 * Same as the other overload with a space of 0.
	 */
	public void appendInfoLinkLine(Image img, String text, String tooltip, Runnable action) {
		infoForm.appendImageLink(0, img, text, tooltip, action);
	}

	public void appendInfoLinkLine(int space, Image img, String text, String tooltip, Runnable action) {
		infoForm.appendImageLink(space, img, text, tooltip, action);
	}

	public LinkTree appendInfoLinkTree(boolean virtual) {
		return new LinkTree(infoForm, virtual);
	}

	public Button appendButton(Image img, String text) {
		return new Button(infoForm, img, text);
	}

	public void copyToClipBoard() {
		infoForm.copyToClipBoard();
	}

	public com.sap.jvm.profiling.ui.viewer.ToolBar appendToolBar(int space, boolean newLine) {
		// The requested space is added to the form before the toolbar is created and attached to
		// it.
		infoForm.addSpace(space);
		return new com.sap.jvm.profiling.ui.viewer.ToolBar(infoForm, newLine);
	}
	
	public InfoForm getInfoForm() {
		return infoForm;
	}
}
