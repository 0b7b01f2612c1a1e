/*
 * A ViewForm that lays out an info panel inside a shell: a title at top-left; a close button, or a
 * row of action buttons followed by a close button, at top-right; and a main area holding a
 * content region and an optional italic description. The supplied InfoDialogContent builds its
 * controls inside the content region and receives the dialog so it can change the title or
 * description later. Pressing on the title, description or content region and dragging moves the
 * whole shell. A dispose listener frees the fonts, cursor and content when the form is disposed.
 */
package com.sap.jvm.profiling.ui.infodialog;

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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class InfoDialog extends ViewForm {

  /**
   * Loaded once, when the class loads, from resources beside this class, and shared by every
   * dialog instance.
   */
  private static final Image IMG_CANCEL = new Image(Display.getDefault(), InfoDialog.class.getResourceAsStream("cancel_active.png"));
  private static final Image IMG_CANCEL_HOVERED = new Image(Display.getDefault(), InfoDialog.class.getResourceAsStream("cancel_inactive.png"));

  private Font titleFont;
  private Font descriptionFont;
  private Cursor moveCursor;

  private Label lblTitle;
  private Label lblDscr;

  private InfoDialogContent content;

  public InfoDialog(final Shell shell, InfoDialogContent content, String title, String description, InfoDialogAction[] actions) {
    super(shell, SWT.FLAT);

    addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        toBeDisposed();
      }
    });

    this.content = content;

    // setting background
    setBackground(shell.getBackground());

    // preparing fonts
    FontData data = shell.getFont().getFontData()[0];
    // The title font is 5 points larger than the shell font: a 9-point shell font gives a 14-point
    // title.
    titleFont = new Font(shell.getDisplay(), new FontData(data.getName(), data.getHeight() + 5, SWT.NONE));
    descriptionFont = new Font(shell.getDisplay(), new FontData(data.getName(), data.getHeight(), SWT.ITALIC));

    // preparing cursor
    moveCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_SIZEALL);

    // setting title with a cancel button
    lblTitle = new Label(this, SWT.WRAP);
    lblTitle.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
    lblTitle.setBackground(shell.getBackground());
    lblTitle.setFont(titleFont);
    // A null title shows a localized placeholder instead.
    lblTitle.setText(title != null ? title : I18n._ss("Unknown title", "???"));
    setTopLeft(lblTitle);

    Runnable closeAction = new Runnable() {
      public void run() {
        shell.close();
      }
    };
    // With no actions, only the close button is shown; otherwise each action gets a button in a
    // row, and the close button comes last.
    if (actions == null || actions.length == 0) {
      ImageButton butCancel = new ImageButton(this, IMG_CANCEL, IMG_CANCEL_HOVERED, I18n._s("Close..."), closeAction);
      setTopRight(butCancel.getControl());
    } else {
      Composite buttonsCmp = new Composite(this, SWT.NONE);
      buttonsCmp.setBackground(getBackground());
      buttonsCmp.setLayout(new RowLayout());
      for (InfoDialogAction action : actions)
        new ImageButton(buttonsCmp, action.getIcon(), action.getHoverIcon(), action.getToolTip(), action);
      new ImageButton(buttonsCmp, IMG_CANCEL, IMG_CANCEL_HOVERED, I18n._s("Close..."), closeAction);

      setTopRight(buttonsCmp);
    }

    // initializing main area
    Composite mainArea = new Composite(this, SWT.FLAT);
    // Zero margins let the content fill the form, and there is 1 pixel between the content and the
    // description.
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.marginBottom = 0;
    layout.marginTop = 0;
    layout.verticalSpacing = 1;
    mainArea.setLayout(layout);
    setContent(mainArea);

    Composite contentArea = new Composite(mainArea, SWT.FLAT);
    contentArea.setLayout(new FillLayout());

    contentArea.setBackground(shell.getBackground());
    contentArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // initializing description area
    if (description != null && description.trim().length() > 0) {
      lblDscr = new Label(mainArea, SWT.WRAP);
      lblDscr.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      lblDscr.setFont(descriptionFont);
      lblDscr.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
      lblDscr.setBackground(getBackground());
      lblDscr.setText(description);
    }

    // Runs after the title, buttons and areas exist, so the content may call setTitle or
    // setDescription right away.
    content.createContents(contentArea, this);

    // installing mouse controller
    MouseController controller = new MouseController();
    // SWT mouse events do not bubble up to parents, so a press on a child control created by the
    // content does not start a drag.
    contentArea.addMouseListener(controller);
    lblTitle.addMouseListener(controller);
    if (lblDscr != null)
      lblDscr.addMouseListener(controller);
  }

  public void setTitle(String title) {
    lblTitle.setText(title);
  }

  public void setDescription(String description) {
    // Has no effect when no description was given at construction.
    if (lblDscr != null)
      lblDscr.setText(description);
  }

  /**
   * Invoked from the dispose listener. The isDisposed guards on the fonts and cursor keep a
   * repeated call from disposing them twice.
   */
  public void toBeDisposed() {
    if (titleFont != null && !titleFont.isDisposed())
      titleFont.dispose();

    if (descriptionFont != null && !descriptionFont.isDisposed())
      descriptionFont.dispose();

    if (moveCursor != null && !moveCursor.isDisposed())
      moveCursor.dispose();

    content.dispose();

    super.dispose();
  }

  // HELPER CLASS
  private class MouseController extends MouseAdapter implements Listener {
    /**
     * The shell's position at the press; cleared on release.
     */
    private Point location;
    /**
     * The press point in display coordinates; each later move is measured from it.
     */
    private Point anchor;

    @Override
    public void mouseDown(MouseEvent e) {
      anchor = toDisplay(e.x, e.y);
      // Adding a display-wide MouseMove filter keeps the drag going even when the pointer leaves
      // the control that was pressed.
      location = getParent().getLocation();
      // installing filter listener
      getDisplay().addFilter(SWT.MouseMove, this);
      // setting cursor
      setCursor(moveCursor);
    }

    @Override
    public void mouseUp(MouseEvent e) {
      // The filter is removed here, so handleEvent runs only between a press and its release.
      location = null;
      anchor = null;
      // removing filter listener
      getDisplay().removeFilter(SWT.MouseMove, this);
      // reseting cursor
      setCursor(null);
    }

    public void handleEvent(Event e) {
      // Example: anchor (500,300), shell at (400,200), pointer now at (520,310) gives a delta of
      // (20,10), so the shell moves to (420,210).
      Point pos = toDisplay(e.x, e.y);
      int deltaX = pos.x - anchor.x;
      int deltaY = pos.y - anchor.y;
      getParent().setLocation(location.x + deltaX, location.y + deltaY);
    }
  }

}
