/*
 * Shows a window with four tachometer controls in different styles and themes above a hint label,
 * and moves all four needles with the horizontal mouse position. run builds the shell, lets
 * createContents lay out and wire the controls, then runs the SWT event loop until the shell is
 * closed. The mouse listener is attached to the shell itself, so it fires only while the pointer
 * is over shell area not covered by a child widget, such as the margins or the space beside the
 * centred label.
 */
package com.sap.jvm.profiling.ui.graph.swt.example;

import com.sap.jvm.profiling.ui.graph.swt.controls.TachometerControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This class presents example usage of tachometer control.
 */
public class TachometerExample {
	private TachometerControl tacho;
	private TachometerControl tacho2;
	private TachometerControl tacho3;
	private TachometerControl tacho4;

	/**
	 * Blocks the calling thread until the window is closed; the display is disposed only after the
	 * loop ends.
	 */
	public void run() {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Tachometer Example");
		shell.setSize(640, 350);
		createContents(shell);
		shell.open();

		// Standard SWT loop that dispatches pending events and sleeps when none are queued.
		while(!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		display.dispose();
	}

	private void createContents(final Shell shell) {
		// The grid has three equal columns. The two STYLE_FULL controls each span two rows, so row
		// one holds tacho, tacho2 and tacho3, tacho4 lands in the free first column of row two,
		// and the label spans all three columns in row three.
		GridLayout layout = new GridLayout(3, true);
		layout.marginWidth = 20;
		layout.marginHeight = 20;
		layout.horizontalSpacing = 20;
		layout.verticalSpacing = 20;
		shell.setLayout(layout);

		// STYLE_DEFAULT
		tacho = new TachometerControl(shell, TachometerControl.STYLE_DEFAULT);
		tacho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tacho.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
		tacho.setScale(100, 5, 25);
		tacho.setTitle("%");

		// STYLE_FULL + dark theme
		tacho2 = new TachometerControl(shell, TachometerControl.STYLE_FULL);
		tacho2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		tacho2.setTheme(TachometerControl.Theme.DARK);
		tacho2.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		tacho2.setTitle("x 100");
		tacho2.setScale(80, 2, 10);

		// STYLE_FULL + bright theme
		tacho3 = new TachometerControl(shell, TachometerControl.STYLE_FULL);
		tacho3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		tacho3.setTheme(TachometerControl.Theme.BRIGHT);
		tacho3.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		tacho3.setScale(240, 5, 20);

		// STYLE_LABELS_OUTSIDE
		tacho4 = new TachometerControl(shell, TachometerControl.STYLE_LABELS_OUTSIDE);
		tacho4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tacho4.setTheme(TachometerControl.Theme.DARK);
		tacho4.setBackground(shell.getBackground());
		tacho4.setScale(100, 5, 20);

		Label label = new Label(shell, SWT.NONE);
		label.setText("Move mouse here...");
		label.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true, 3, 1));

		shell.addMouseMoveListener(new MouseMoveListener() {			
			public void mouseMove(MouseEvent e) {
				// Subtracting 20 accounts for the left margin. Multiplying before dividing keeps
				// integer precision: with a client width of 640, max is 620, so x = 310 gives each
				// control half of its maximum value.
				int max = shell.getClientArea().width - 20;
				
				tacho.setValue(tacho.getMaxValue() * e.x / max);
				tacho2.setValue(tacho2.getMaxValue() * e.x / max);
				tacho3.setValue(tacho3.getMaxValue() * e.x / max);
				tacho4.setValue(tacho4.getMaxValue() * e.x / max);
			}
		});
	}

	public static void main(String[] args) {
		new TachometerExample().run();
	}
}
