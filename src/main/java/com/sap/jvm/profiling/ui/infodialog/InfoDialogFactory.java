/*
 * Builds and opens a tool shell that holds an InfoDialog, sized as requested and centered on a
 * parent control. The shell uses a two-column grid: the dialog and a thin right strip fill the
 * first row, and a bottom strip and a corner square fill the second. Each strip gets a Resizer
 * that changes the shell's size while the left button is dragged over it, never below 100 by 100.
 * A display key filter closes the shell on Escape while it is the active shell, and the filter is
 * removed when the shell closes.
 */
package com.sap.jvm.profiling.ui.infodialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public abstract class InfoDialogFactory {

	public static final int DEFAULT_WIDTH = 440;
	public static final int DEFAULT_HEIGHT = 200;
	
	public static Shell showDialog(String title, String description, InfoDialogContent content, Control parent) {
		return showDialog(title, description, content, parent, DEFAULT_WIDTH, DEFAULT_HEIGHT, null);
	}
	
	public static Shell showDialog(String title, String description, InfoDialogContent content, Control parent, int width, int height, InfoDialogAction[] actions) {
		final Shell noteView = new Shell(parent.getDisplay(), SWT.TOOL);
		// The dialog and the resize strips copy this background color.
		noteView.setBackground(new Color(noteView.getDisplay(), 243, 243, 243));

		// The grid fills row by row, so the creation order (dialog, right strip, bottom strip,
		// corner) decides which cell each control takes.
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// The left and top margins of 4 pixels match the 4-pixel strips on the right and bottom.
		layout.marginLeft = 4;
		layout.marginTop = 4;
		
		noteView.setLayout(layout);
		
		final InfoDialog contentDlg = new InfoDialog(noteView, content, title, description, actions);
		contentDlg.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		installResizer(noteView);

		// initial bounds of the dialog, centered on the parent
		Point pos = parent.toDisplay(0, 0);
		Point size = parent.getSize();
		// Example: a parent at (100,50) sized 800x600 with a 440x200 dialog gives x = 100 + 400 -
		// 220 = 280 and y = 50 + 300 - 100 = 250.
		noteView.setBounds(pos.x + size.x/2 - width/2, pos.y + size.y/2 - height/2, width, height);

		noteView.open();
		
		Listener keyListener = new Listener() {
			public void handleEvent(Event event) {
				// Checking the active shell keeps Escape pressed in another window from closing
				// this one.
				if (event.keyCode == SWT.ESC && noteView.getDisplay().getActiveShell() == noteView) 
					noteView.close();
			}
		};
		
		noteView.getDisplay().addFilter(SWT.KeyUp, keyListener);
		// The filter is registered on the display rather than the shell, so it must be removed
		// when the shell closes.
		noteView.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// unsubscribe key listener
				noteView.getDisplay().removeFilter(SWT.KeyUp, keyListener);
			}
		});
		
		return noteView; 
	}
	
	private static void installResizer(Shell shell) {
		// placing the resize boxes on the right and down sides
		Composite borderR = new Composite(shell, SWT.NONE);
		GridData dataR = new GridData(GridData.FILL_VERTICAL);
		dataR.widthHint = 4;
		borderR.setLayoutData(dataR);
		
		Composite borderD = new Composite(shell, SWT.NONE);
		GridData dataD = new GridData(GridData.FILL_HORIZONTAL);
		dataD.heightHint = 4;
		borderD.setLayoutData(dataD);
		
		Composite borderC = new Composite(shell, SWT.NONE);
		GridData dataC = new GridData(SWT.FILL, SWT.FILL, false, false);
		dataC.widthHint = 4;
		dataC.heightHint = 4;
		borderC.setLayoutData(dataC);
		
		borderR.setBackground(shell.getBackground());
		borderD.setBackground(shell.getBackground());
		borderC.setBackground(shell.getBackground());
		
		// change cursor upon events
		borderR.setCursor(new Cursor(borderR.getDisplay(), SWT.CURSOR_SIZEE));
		borderD.setCursor(new Cursor(borderR.getDisplay(), SWT.CURSOR_SIZES));
		borderC.setCursor(new Cursor(borderR.getDisplay(), SWT.CURSOR_SIZESE));

		// setting resizing listeners 
		new Resizer(borderR, 0);
		// The type codes are 0 for width, 1 for height, and any other value, here 3, for both.
		new Resizer(borderD, 1);
		new Resizer(borderC, 3);
	}
	
	private static class Resizer implements MouseMoveListener, MouseListener {
		private static final int MIN_WIDTH = 100;
		private static final int MIN_HEIGHT = 100;
		
		/**
		 * 0 resizes width, 1 resizes height, and any other value resizes both.
		 */
		int type;
		/**
		 * The pointer position at the press, in the strip's own coordinates.
		 */
		int x, y;
		boolean pressed;
		Composite cmp;
		
		/**
		 * @param cmp
		 * @param type 0 - horizontal; 1 - vertical; other - both
		 */
		public Resizer(Composite cmp, int type) {
			this.type = type;
			this.cmp = cmp;
			
			cmp.addMouseListener(this);
			cmp.addMouseMoveListener(this);
		}
		
		public void mouseMove(MouseEvent e) {
			if (pressed) {
				if (type == 0) {
					// After each resize, layout() moves the strip to the new edge, so the
					// pointer's local offset from the press point is the growth since the last
					// move. For example, a press at x = 2 and a move to x = 12 widen the shell by
					// 10.
					int width = cmp.getShell().getSize().x + (e.x - x);
					// The shell never shrinks below 100 pixels in either direction.
					if (width < MIN_WIDTH) width = MIN_WIDTH;
					cmp.getShell().setSize(width, cmp.getShell().getSize().y);
				} else if (type == 1) {
					int height = cmp.getShell().getSize().y + (e.y - y);
					if (height < MIN_HEIGHT) height = MIN_HEIGHT;
					cmp.getShell().setSize(cmp.getShell().getSize().x, height);
				} else {
					int width = cmp.getShell().getSize().x + (e.x - x);
					if (width < MIN_WIDTH) width = MIN_WIDTH;
					int height = cmp.getShell().getSize().y + (e.y - y);
					if (height < MIN_HEIGHT) height = MIN_HEIGHT;
					cmp.getShell().setSize(width, height);
				}
				// Re-laying out the shell moves the strips to the new edges, which keeps the next
				// delta relative.
				cmp.getShell().layout();
			}
		}

		public void mouseDoubleClick(MouseEvent e) {
		}

		public void mouseDown(MouseEvent e) {
			// Only the left button starts a drag; pressing any other button clears a drag in
			// progress.
			pressed = e.button == 1;
			x = e.x;
			y = e.y;
		}

		public void mouseUp(MouseEvent e) {
			// Releasing another button leaves a left-button drag active.
			if (e.button == 1) pressed = false;
		}
		
	}
}
