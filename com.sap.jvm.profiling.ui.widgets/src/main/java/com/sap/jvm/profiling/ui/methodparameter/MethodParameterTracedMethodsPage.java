/*
 * Shows up to twenty methods traced for a method parameter as numbered rows in a two-column grid.
 * Each row has a bold index label and a read-only styled text of the method. Any rows past twenty
 * are summed up in one spanning "..." line.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.ui.note.ViewTextArea;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MethodParameterTracedMethodsPage extends FlatStylePage {

	private Grid tracedMethodsGrid;
	private Font boldFont;

	public MethodParameterTracedMethodsPage(Composite parent) {
		super(parent);
		// The bold font is built from the first FontData of the page's current font, keeping its
		// name and height.
		FontData fData = getFont().getFontData()[0];
		this.boldFont = new Font(getDisplay(), fData.getName(), fData.getHeight(), SWT.BOLD);
		this.tracedMethodsGrid = createGridContent(I18n._ts(TextType.XGRP, "Traced Methods"), 2);
	}

	public void viewTracedMethods(RequestedMethodParameter param, List<MethodParameterMethodToTraceEvent> items) {
		tracedMethodsGrid.removeAll();

		// Caps the rows at 20; with 25 items, rows 1 to 20 are shown.
		int count = items.size()<21?items.size():20;
		for (int i=0; i<count; i++) {
			MethodParameterMethodToTraceEvent method = items.get(i);
			Composite header = tracedMethodsGrid.addGridCell();
			Label lblFactor = new Label(header, SWT.NONE);
        	lblFactor.setBackground(header.getBackground());
        	lblFactor.setText((i+1)+".");
        	lblFactor.setFont(boldFont);

        	ViewTextArea viewer = tracedMethodsGrid.createViewTextAreaCell(true);
        	viewer.setCaret(null);
			viewer.setEditable(false);
			viewer.setShowLines(true);
			// The text is the receiver class's full name, a dot, the method name, the signature in
			// parentheses, then the return type.
			String tracedMethod = method.getReceiverClass().getFullName()+'.'+method.getMethod().getName()+'('+method.getMethod().getSignature()+')' + method.getMethod().getReturnType();
			viewer.setText(tracedMethod);
			viewer.setStyleRanges(getMethodStyles(viewer.getText(), header.getBackground()));
		}
		// With 25 items, this adds a cell spanning both columns that reads "... (5)".
		if (items.size()>20) {
			Composite header = tracedMethodsGrid.addGridCell(2);
			Label lbl = new Label(header, SWT.NONE);
        	lbl.setBackground(header.getBackground());
        	lbl.setText("... (" + (items.size()-20) + ")");
        	lbl.setFont(boldFont);
		}
		refresh();
	}
}
