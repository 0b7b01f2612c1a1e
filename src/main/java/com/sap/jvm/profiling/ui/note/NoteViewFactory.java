package com.sap.jvm.profiling.ui.note;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Static entry points that open a note in a modal tool shell and block until that shell is closed.
 */
public abstract class NoteViewFactory {
	
	/**
	 * The default width of the note view.
	 */
	public final static int DEFAULT_WIDTH = 440;
	
	/**
	 * The default height of the note view.
	 */
	public final static int DEFAULT_HEIGHT = 200;
	
	/**
	 * Shows a note view.
	 * @param title The title.
	 * @param note The note.
	 * @param editable True if the note is editable.
	 * @param parent The parent control.
	 * @return The edited note.
	 */
	public static String showView(String title, String note, boolean editable, Control parent) {
		return showView(title, note, null, editable, parent, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}
	
	/**
	 * Shows a note view.
	 * @param title The title.
	 * @param note The note. Place holders starting from <code>{0}</code> to <code>{n}</code> are replaced by the <code>ViewLink</code> instances of <code>links</code>
	 * @param links The link array. The index of the links refer from the indices in the <code>note</code>.
	 * @param editable True if the note is editable.
	 * @param parent The parent control.
	 * @return The edited note.
	 */
	public static String showView(String title, String note, ViewLink[] links, boolean editable, Control parent) {
		return showView(title, note, links, editable, parent, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}
	
	/**
	 * Shows a note view.
	 * @param title The title.
	 * @param note The note.
	 * @param editable True if the note is editable.
	 * @param parent The parent control.
	 * @param width The width value.
	 * @param height The height value.
	 * @return The edited note.
	 */
	public static String showView(String title, String note, boolean editable, Control parent, int width, int height) {
		return showView(title, note, null, editable, parent, width, height);
	}
	
	/**
	 * Shows a note view.
	 * @param title The title.
	 * @param note The note. Place holders starting from <code>{0}</code> to <code>{n}</code> are replaced by the <code>ViewLink</code> instances of <code>links</code>
	 * @param links The link array. The index of the links refer from the indices in the <code>note</code>.
	 * @param editable True if the note is editable.
	 * @param parent The parent control.
	 * @param width The width value.
	 * @param height The height value.
	 * @return The edited note.
	 */
	public static String showView(String title, String note, ViewLink[] links, boolean editable, Control parent, int width, int height) {
		// Must run on the UI thread of the parent's display, because a nested event loop blocks
		// here until the shell is disposed.
		final Shell noteView = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.ON_TOP | SWT.TOOL);
		noteView.setBackground(noteView.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		FillLayout layout = new FillLayout();
		layout.marginWidth = 4;
		layout.marginHeight = 4;
		noteView.setLayout(layout);
		final ViewContent content = new ViewContent(noteView, editable);
		content.setTitle(title);
		content.setNote(note, links);
		
		// Centers the shell over parent in display coordinates. For example, a parent at (100,50)
		// of size 600x400 with 440x200 gives bounds (180,150,440,200).
		Point pos = parent.toDisplay(0,0);
		Point size = parent.getSize();
		noteView.setBounds(pos.x+size.x/2-width/2, pos.y+size.y/2-height/2, width, height);
		noteView.open();
		// Read after setNote so ESC compares against the text as shown, with placeholders already
		// turned back into {n}.
		String initialNoteText = content.getNote();
		final Listener keyListener = new Listener() {
			public void handleEvent(Event event) {
				// press ESC to close the shell
				if (event.keyCode == SWT.ESC) {
					closeShell(noteView, initialNoteText, content.getNote());
					content.reset();
				}
			}
		};
		// A display filter also sees ESC while a child such as the text area has focus. It is
		// display-wide, so it must be removed on close or it keeps firing for a closed shell.
		noteView.getDisplay().addFilter(SWT.KeyUp, keyListener);
		noteView.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// remove the filter
				noteView.getDisplay().removeFilter(SWT.KeyUp, keyListener);
			}
		});
		runEventLoop(noteView);
		// The text area is disposed by now, so this returns the text its dispose listener saved.
		// It returns null when ESC or cancel closed the shell, because reset runs after that save.
		return content.getNote();
	}
	
	/**
	 * Exceptions thrown while dispatching are swallowed, so the loop ends only when loopShell is
	 * disposed. The final update flushes pending paints of the windows that were under the shell.
	 */
	private static void runEventLoop(Shell loopShell) {
		Display display = loopShell.getDisplay();
		while (!loopShell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Throwable e) {
				
			}
		}
		display.update();
	}
	
	/**
	 * Closes at once when the text is unchanged, and otherwise only after the user confirms.
	 * before must be non-null because equals is called on it; after may be null.
	 */
	protected static void closeShell(Shell shell, String before, String after) {
		// show message dialog to asking close anyway?
		if (!before.equals(after)) {
			boolean result = MessageDialog.openQuestion(shell, "", "???");
			if (result)
				shell.close();
		} else {
			shell.close();
		}
	}

}
