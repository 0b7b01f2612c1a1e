/*
 * Draws a small Java listing, row by row, inside a composite to show which calls of an inherited
 * or overridden method count as traced for a given include type. The constructor only sets a
 * background and a grid layout with five-pixel margins. recreateMethodInfo disposes any existing
 * rows and rebuilds the whole listing through static helpers of MethodParameterWizardMethodInfo.
 * Each row is made with createLine and then filled with tab, keyword, class, text and comment
 * pieces. Tints are applied in blocks: setLineBackground is called with a color before a group of
 * rows and with null after it, so the order of these calls decides which rows share a color.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * GridLayout defaults to one column, so every created row stacks vertically beneath the previous
 * one, like the lines of a source file.
 */
public class MethodParameterWizardOptionsInfo extends Composite {

	public MethodParameterWizardOptionsInfo(Composite parent, int style) {
		super(parent, style);
		
		setBackground(parent.getDisplay().getSystemColor(25));
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		// Zero vertical spacing keeps consecutive rows touching, so rows created under the same
		// background form one unbroken block.
		layout.verticalSpacing = 0;
		setLayout(layout);

	}
	
	/**
	 * Rebuilds the full listing for the given include type. Only ONLY_DECLARED_CLASS and
	 * NOT_OVERWRITTEN change the output, by inserting an "Ignored methods" marker row. Any other
	 * value, null included, gives the same listing with all three calls in the traced block. Like
	 * every SWT widget call, this has to run on the display thread.
	 */
	void recreateMethodInfo(MethodParameterIncludeType type) {
		
		// Disposing the old rows first lets the method be called repeatedly; without it, each call
		// would append another copy of the listing below the previous one.
		for (Control c : getChildren()) {
			c.dispose();
		}
		
		// line 1
		MethodParameterWizardMethodInfo.setLineBackground(new Color(getDisplay(), 245, 245, 255));

		// createLine returns the row that the following add calls receive; cmpLine is reassigned
		// for every new row.
		Composite cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addKey(cmpLine, "public class ");
		MethodParameterWizardMethodInfo.addClass(cmpLine, "A", true, false);
		MethodParameterWizardMethodInfo.addText(cmpLine, " {");

		// line 2
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addKey(cmpLine, "public void ");
		MethodParameterWizardMethodInfo.addText(cmpLine, "methodToTrace() {");
		
		// line 3
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addComment(cmpLine, "// ...");

		// line 4
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addText(cmpLine, "}");
		
		// line 5
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addText(cmpLine, "}");
		
		// Resetting to null ends the block for class A, so the blank separator row below is
		// created without a background being set.
		MethodParameterWizardMethodInfo.setLineBackground(null);

		// empty line
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		// An empty text row acts as a spacer between the example blocks.
		MethodParameterWizardMethodInfo.addText(cmpLine, "");
		
		
		
		// sub class branch I (methodToTrace() inherited by B)
		MethodParameterWizardMethodInfo.setLineBackground(new Color(getDisplay(), 240, 240, 255));
		
		// B
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		// The blocks for A, B and C use blue-dominant shades whose red and green parts drop from
		// 245 to 240 to 235, so the three declarations stay distinguishable from one another.
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addKey(cmpLine, "public class ");
		MethodParameterWizardMethodInfo.addClass(cmpLine, "B ", true, false);
		MethodParameterWizardMethodInfo.addKey(cmpLine, " extends ");
		MethodParameterWizardMethodInfo.addClass(cmpLine, "A ",  true, false);
		MethodParameterWizardMethodInfo.addText(cmpLine, " {");
		
		// B
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addText(cmpLine, "}");
		
		MethodParameterWizardMethodInfo.setLineBackground(null);
		
		// empty line
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addText(cmpLine, "");
		
		
		
		// sub class branch II (methodToTrace() overridden in C)
		MethodParameterWizardMethodInfo.setLineBackground(new Color(getDisplay(), 235, 235, 255));

		// C - line 1
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addKey(cmpLine, "public class ");
		MethodParameterWizardMethodInfo.addClass(cmpLine, "C ",  true, false);
		MethodParameterWizardMethodInfo.addKey(cmpLine, " extends ");
		MethodParameterWizardMethodInfo.addClass(cmpLine, "A ", true, false);
		MethodParameterWizardMethodInfo.addText(cmpLine, " {");
		
		// C - line 2
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		// The annotation is emitted through addComment rather than addKey, so it is handled the
		// same way as the "// ..." rows.
		MethodParameterWizardMethodInfo.addComment(cmpLine, "@Override");

		// C - line 3
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addKey(cmpLine, "public void ");
		MethodParameterWizardMethodInfo.addText(cmpLine, "methodToTrace() { ");
		
		// C - line 4
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addComment(cmpLine, "// ...");

		// C - line 5
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addText(cmpLine, "}");

		// C - line 6
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addText(cmpLine, "}");
		
		MethodParameterWizardMethodInfo.setLineBackground(null);
		
		// empty line
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addText(cmpLine, "");
		
		
		
		// Call methodToTrace() from run()
		
		// line 1
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		// The run() block is created after the reset at the end of the C block, so no background
		// is set for these rows.
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addKey(cmpLine, "public void ");
		MethodParameterWizardMethodInfo.addText(cmpLine, "run() {");
						
		// line 2
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		// Only "new" goes through addKey; the variable declaration and the constructor call around
		// it are passed as plain text.
		MethodParameterWizardMethodInfo.addText(cmpLine, "A a = ");
		MethodParameterWizardMethodInfo.addKey(cmpLine, "new");
		MethodParameterWizardMethodInfo.addText(cmpLine, " A();");

		// line 3
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addText(cmpLine, "B b = ");
		MethodParameterWizardMethodInfo.addKey(cmpLine, "new");
		MethodParameterWizardMethodInfo.addText(cmpLine, " B();");

		// line 4
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addText(cmpLine, "C c = ");
		MethodParameterWizardMethodInfo.addKey(cmpLine, "new");
		MethodParameterWizardMethodInfo.addText(cmpLine, " C();");

		// empty line
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addText(cmpLine, "");
		
		
		// Traced methods cmpLine
		MethodParameterWizardMethodInfo.setLineBackground(new Color(cmpLine.getDisplay(), 240, 255, 240));
		
		// Rows from here to the final reset are created under the green-dominant traced
		// background, unless the include type switches it to the red-dominant ignored background
		// partway through.
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addComment(cmpLine, "// Traced methods...");

		// line 1
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addText(cmpLine, "a.methodToTrace();");

		// Worked case: for ONLY_DECLARED_CLASS the marker follows a.methodToTrace(), so the b and
		// c call rows are created under the red-dominant background. Only the call on A itself
		// stays in the traced block.
		if (type == MethodParameterIncludeType.ONLY_DECLARED_CLASS) {
			MethodParameterWizardMethodInfo.setLineBackground(new Color(cmpLine.getDisplay(), 255, 240, 240));
			
			cmpLine = MethodParameterWizardMethodInfo.createLine(this);
			MethodParameterWizardMethodInfo.addTab(cmpLine);
			MethodParameterWizardMethodInfo.addTab(cmpLine);
			MethodParameterWizardMethodInfo.addComment(cmpLine, "// Ignored methods...");
		}
		
		// line 2
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addText(cmpLine, "b.methodToTrace();");
		
		// For NOT_OVERWRITTEN the marker follows b.methodToTrace(), so only c.methodToTrace()
		// falls in the ignored block. This branch and the one above are exclusive, since type can
		// equal only one constant.
		if (type == MethodParameterIncludeType.NOT_OVERWRITTEN) {
			MethodParameterWizardMethodInfo.setLineBackground(new Color(cmpLine.getDisplay(), 255, 240, 240));

			cmpLine = MethodParameterWizardMethodInfo.createLine(this);
			MethodParameterWizardMethodInfo.addTab(cmpLine);
			MethodParameterWizardMethodInfo.addTab(cmpLine);
			MethodParameterWizardMethodInfo.addComment(cmpLine, "// Ignored methods...");
		}
		
		// line 3
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addText(cmpLine, "c.methodToTrace();");
		
		// Resetting before the closing brace leaves the closing row and the trailing spacer
		// untinted, and leaves the background null when the method returns.
		MethodParameterWizardMethodInfo.setLineBackground(null);
		
		// close class line
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addTab(cmpLine);
		MethodParameterWizardMethodInfo.addText(cmpLine, "}");
		
		// empty line
		cmpLine = MethodParameterWizardMethodInfo.createLine(this);
		MethodParameterWizardMethodInfo.addText(cmpLine, "");



		// Without this call the newly created rows would not be sized or positioned until some
		// later layout pass.
		layout();
	}
}
