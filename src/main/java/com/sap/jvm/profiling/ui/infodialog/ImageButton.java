/*
 * A Label that acts as a clickable image button. It shows one image, swaps to an optional second
 * image while the pointer is over it, and restores the first on exit. Releasing the mouse inside
 * the label runs the given action.
 */
package com.sap.jvm.profiling.ui.infodialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ImageButton {
  private Label lbl;

  public ImageButton(Composite parent, Image img, String toolTip, final Runnable action) {
    // Without a hover image, the label keeps the same image on mouse enter.
    this(parent, img, null, toolTip, action);
  }

  public ImageButton(Composite parent, final Image img, final Image img2, String toolTip, final Runnable action) {
    lbl = new Label(parent, SWT.NONE);
    lbl.setBackground(parent.getBackground());
    lbl.setImage(img);
    lbl.setToolTipText(toolTip);
    lbl.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseUp(MouseEvent e) {
        Point size = lbl.getSize();
        // The action runs only if the release falls inside the label, so pressing and then
        // dragging off cancels the click.
        if (e.x >= 0 && e.x < size.x && e.y >= 0 && e.y < size.y)
          action.run();
      }
    });
    lbl.addMouseTrackListener(new MouseTrackAdapter() {
      @Override
      public void mouseEnter(MouseEvent e) {
        if (img2 != null)
          lbl.setImage(img2);
      }

      @Override
      public void mouseExit(MouseEvent e) {
        lbl.setImage(img);
      }
    });
  }

  public Control getControl() {
    return lbl;
  }

  public void setLayoutData(GridData layoutData) {
    lbl.setLayoutData(layoutData);
  }
}
