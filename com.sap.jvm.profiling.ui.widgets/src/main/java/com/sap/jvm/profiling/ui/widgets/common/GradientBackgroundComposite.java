/*
 * Paints this composite's background with a two-color gradient that is rebuilt whenever the
 * control is resized. The constructor strips SWT.HORIZONTAL and SWT.VERTICAL from the style and
 * keeps only whether horizontal was requested. A resize listener then renders a one-pixel-thick
 * strip matching the client area and installs it as the background image. A dispose listener
 * releases the last strip. Colors passed to setGradientColors are used only from the next resize
 * on.
 */
package com.sap.jvm.profiling.ui.widgets.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class GradientBackgroundComposite extends Composite {

   private boolean     horizontal;
   private Image       gradientImage;
   private Color       gradientStartColor;
   private Color       gradientEndColor;
   
   public GradientBackgroundComposite(Composite parent, int style) {
      // The orientation bits are removed here so they act only as this class's own flag and are
      // not passed to the Composite.
      super(parent, style&~SWT.VERTICAL&~SWT.HORIZONTAL);
      
      horizontal = (style&SWT.HORIZONTAL) != 0;

      // Lets child controls that have default backgrounds show the gradient image instead of their
      // own color.
      setBackgroundMode(SWT.INHERIT_DEFAULT);

      addListener(SWT.Resize, new Listener() {

         @Override
         public void handleEvent(Event event) {
            updateGradientImage();
         }
      });
      
      addDisposeListener(new DisposeListener() {

         @Override
         public void widgetDisposed(DisposeEvent e) {
            if (gradientImage != null) {
               gradientImage.dispose();
            }
         }
      });
   }

   /**
    * Only stores the colors; the image is not redrawn until the next Resize event. A null color
    * leaves the GC default in place.
    */
   public void setGradientColors(Color gradientStart, Color gradientEnd) {
      this.gradientStartColor = gradientStart;
      this.gradientEndColor   = gradientEnd;
   }

   private void updateGradientImage() {
      Rectangle  rect      = getClientArea();
      Display    display   = getDisplay();
      Image      newImage;

      if (horizontal) {
         // The strip is width by 1 and is repeated by the background image to fill the area.
         // Math.max(1, ...) keeps the size positive when the client area is still empty.
         newImage = new Image(display, Math.max(1, rect.width), 1);
      } else {
         newImage = new Image(display, 1, Math.max(1, rect.height));
      }
      
      GC gc   = new GC(newImage);
      if (gradientStartColor != null) {
        gc.setForeground(gradientStartColor);
      }
      if (gradientEndColor != null) {
        gc.setBackground(gradientEndColor);
      }

      if (horizontal) {
         gc.fillGradientRectangle(rect.x, rect.y, rect.width, 1, false);
      } else {
         gc.fillGradientRectangle(rect.x, rect.y, 1, rect.height, true);
      }
      gc.dispose();

      // The new image is installed before the old one is disposed, so the control never points at
      // a disposed image.
      setBackgroundImage(newImage);
      if (gradientImage != null) {
         gradientImage.dispose();
      }
      
      gradientImage = newImage;
   }
}
