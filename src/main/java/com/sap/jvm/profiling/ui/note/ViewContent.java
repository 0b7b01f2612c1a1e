/*
 * Builds the content of the note popup: a ViewForm holding a two-column grid with an icon and a
 * title label, a ViewTextArea spanning both columns, and a row with an OK button (only when
 * editable) and a cancel button. The field savedText holds the note as text: setNote sets it, the
 * text area's dispose listener stores the last text in it, and reset clears it. This lets getNote
 * still answer after the shell and its widgets are gone. MouseController lets the user drag the
 * whole shell by pressing on the grid background, the icon or the title. The title font and the
 * move cursor are created here and released in dispose.
 */
package com.sap.jvm.profiling.ui.note;

import com.sap.jvm.profiling.i18n.I18n;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class ViewContent extends ViewForm {
	
	private static final Image IMG_OK = new Image(Display.getDefault(), ViewContent.class.getResourceAsStream("tool_ok.png")); //$NON-NLS-1$
	private static final Image IMG_OK_HOVERED = new Image(Display.getDefault(), ViewContent.class.getResourceAsStream("tool_ok2.png")); //$NON-NLS-1$
	private static final Image IMG_CANCEL = new Image(Display.getDefault(), ViewContent.class.getResourceAsStream("tool_cancel.png")); //$NON-NLS-1$
	private static final Image IMG_CANCEL_HOVERED = new Image(Display.getDefault(), ViewContent.class.getResourceAsStream("tool_cancel2.png")); //$NON-NLS-1$
	private static final Image IMG_NOTE = new Image(Display.getDefault(), ViewContent.class.getResourceAsStream("note.png")); //$NON-NLS-1$
	private Font titleFont;
	private Cursor moveCursor;
	private Label lblTitle;
	private ViewTextArea textArea;
	private String savedText;

	/**
	 * Constructor of ViewContent
	 * @param shell Parent shell. 
	 * @param editable True if the note editable.
	 */
	public ViewContent(final Shell shell, boolean editable) {
		super(shell, SWT.FLAT);
		FontData data = shell.getFont().getFontData()[0];
		// The title font reuses the name of the shell's first FontData and is 5 points taller, so
		// a 9-point shell font gives a 14-point title.
		titleFont = new Font(shell.getDisplay(), new FontData(data.getName(), data.getHeight()+5, SWT.NORMAL));
		moveCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_SIZEALL);
		
		Composite contentArea = new Composite(this, SWT.FLAT);
		contentArea.setBackground(shell.getBackground());
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		contentArea.setLayout(layout);
		
		Label lblNoteIcon = new Label(contentArea, SWT.NONE);
		lblNoteIcon.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		lblNoteIcon.setBackground(shell.getBackground());
		lblNoteIcon.setImage(IMG_NOTE);
		
		lblTitle = new Label(contentArea, SWT.WRAP);
		lblTitle.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		lblTitle.setBackground(shell.getBackground());
		lblTitle.setFont(titleFont);
		lblTitle.setText(I18n._ss("Unknown title", "???"));

		// text area
		textArea = new ViewTextArea(contentArea);
		textArea.setEditable(editable);
		textArea.getCaret().setVisible(editable);
		textArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Closing the shell disposes the text area, so its text is stored here first;
		// NoteViewFactory calls getNote only after its event loop has seen the shell disposed.
		textArea.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				savedText = textArea.getText();
			}
		});
		
		// buttons
		Composite buttonsArea = new Composite(contentArea, SWT.FLAT);
		buttonsArea.setLayoutData(new GridData(GridData.END, GridData.END, true, false, 2, 1));
		setBackground(shell.getBackground());
		buttonsArea.setBackground(shell.getBackground());
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginTop = 5;
		buttonsArea.setLayout(layout);
		setContent(contentArea);
		
		if (editable) {
			// OK only closes the shell; the dispose listener keeps the edited text, so getNote
			// returns the edit.
			ViewButton butOk = new ViewButton(buttonsArea, IMG_OK, IMG_OK_HOVERED, new Runnable() {
				public void run() {
					shell.close();
				}
			});
			butOk.setLayoutData(new GridData(GridData.END, GridData.END, true, true));
		}
		
		// Cancel asks closeShell to compare the live text with savedText. If the shell closes,
		// disposal has already stored the text, and reset then clears it, so getNote returns null
		// after a cancel.
		ViewButton butCancel = new ViewButton(buttonsArea, IMG_CANCEL, IMG_CANCEL_HOVERED, new Runnable() {
			public void run() {
				NoteViewFactory.closeShell(shell, textArea.getText(), savedText);
				reset();
			}
		});
		
		// Cancel takes the spare width only when it is the sole button, which keeps it at the
		// right edge. When the view is editable, OK takes that space instead and both buttons end
		// up on the right.
		butCancel.setLayoutData(new GridData(GridData.END, GridData.END, !editable, true));
		
		// The drag handler is not added to the text area, so pressing inside the text still
		// selects and edits.
		MouseController controller = new MouseController();
		contentArea.addMouseListener(controller);
		lblTitle.addMouseListener(controller);
		lblNoteIcon.addMouseListener(controller);
	}
	
	/**
	 * Sets the note with links.
	 * @param note The note. Each place holder '{n}' is replaced by the link element at the index[n] of <code>links</code>.
	 * @param links The links.
	 */
	public void setNote(String note, ViewLink[] links) {
		// savedText keeps the note exactly as passed, with its {n} placeholders.
		savedText = note;
		textArea.setText(note, links);
		textArea.setCaretOffset(note.length());
	}
	
	/**
	 * Sets the note.
	 * @param note The note.
	 */
	public void setNote(String note) {
		savedText = note;
		textArea.setText(note, null);
		textArea.setCaretOffset(note.length());
	}
	
	/**
	 * Sets the title of the content.
	 * @param title The title.
	 */
	public void setTitle(String title) {
		lblTitle.setText(title);
	}
	
	/**
	 * Returns the note of the content.
	 * @return The note.
	 */
	public String getNote() {
		// Returns the live text while the text area exists; once it is disposed, returns
		// savedText, which may be null after reset.
		return textArea == null || textArea.isDisposed() ? savedText : textArea.getText();
	}
	
	protected void reset() {
		savedText = null;
	}
	
	@Override
	public void dispose() {
		// Each resource is checked before release, so a second dispose does not dispose it twice.
		if (titleFont != null && !titleFont.isDisposed())
			titleFont.dispose();
		if (moveCursor != null && !moveCursor.isDisposed())
			moveCursor.dispose();
		super.dispose();
	}
	
	/**
	 * On press, stores the pointer position in display coordinates and the shell's location, then
	 * adds a display-wide MouseMove filter so the shell keeps following even when the pointer
	 * leaves this control. On release it removes the filter and the cursor.
	 */
	private class MouseController extends MouseAdapter implements Listener {
		
		private Point location;
		private Point anchor;

		@Override
		public void mouseDown(MouseEvent e) {
			anchor = toDisplay(e.x, e.y);
			location = getParent().getLocation();
			getDisplay().addFilter (SWT.MouseMove, this);
			setCursor(moveCursor);
		}
		
		@Override
		public void mouseUp(MouseEvent e) {
			location = null;
			anchor = null;
			getDisplay().removeFilter (SWT.MouseMove, this);
			setCursor(null);
		}

		public void handleEvent(Event e) {
			Point pos = toDisplay(e.x, e.y);
			int deltaX = pos.x - anchor.x;
			int deltaY = pos.y - anchor.y;
			// Moves the shell by the pointer's travel since the press: an anchor of (500,300), a
			// shell at (200,100) and a pointer at (520,290) put the shell at (220,90).
			getParent().setLocation(location.x+deltaX, location.y+deltaY);
		}
	}
	
}
