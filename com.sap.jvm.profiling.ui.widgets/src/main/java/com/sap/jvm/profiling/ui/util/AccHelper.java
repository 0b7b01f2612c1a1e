package com.sap.jvm.profiling.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** Helper to set additional texts for screen reader support on SWT Widgets
 */
public abstract class AccHelper {

  /** Interface to provide a text */
  public static interface TextProvider {
    /** Return the text for a control
     * @return The text
     */
    String getText();
  }

  /** Set the text for a control
   * @param control The control
   * @param provider The provider returning the text for the control
   */
  public static void setControlAcc(final Control control, final TextProvider provider) {
    // The provider is queried each time a screen reader asks for the name, so the text it returns
    // may change over the control's lifetime.
    control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
      @Override
      public void getName(AccessibleEvent e) {
        // -1 is SWT's CHILDID_SELF: only the control itself is named, and requests for child items
        // keep their default names.
        if ( e.childID == -1 ) {
          e.result = provider.getText();
        }
      }  
    });
  }

  /** Enable a composite for screen reader.
   *  <p> Implementation details
   *  Focus is set to composite.
   *  @param cmp The composite
   *  @param provider The text provider
   */
  public static void setAccFocusComposite(final Composite cmp, final TextProvider provider) {
    // Composites get the same focus border and accessible name as any other control.
    setAccFocusControl(cmp, provider);
  }
  
  /** Enable a control for screen reader.
   *  <p> Implementation details
   *  Draw a focus border around the control while it has the focus
   *  @param control The control
   *  @param provider The text provider
   */
  public static void setAccFocusControl(final Control control, final TextProvider provider) {

    /* Set focus support workaround */
    control.addKeyListener(new KeyAdapter() {});

    // Add listener to get focus
    control.addTraverseListener(new TraverseListener() {
      @Override
      public void keyTraversed(TraverseEvent e) {
        // Lets Tab and the other traversal keys move focus on to the next control instead of being
        // swallowed here.
        e.doit = true;
      }
    });

    // Add paint listener to draw focus
    control.addListener(SWT.Paint, new Listener() {
      @Override
      public void handleEvent(Event event) {
        GC gc = event.gc;
        if (control.isFocusControl()) {
          Rectangle rect = control.getBounds();
          // Paint coordinates are relative to the control, so only the size from getBounds() is
          // used and the origin stays at 0,0.
          gc.drawFocus(0, 0, rect.width, rect.height);
        }
      }
    });

    // Add focus listener to redraw if focus is lost and gained
    control.addFocusListener(new FocusListener() {
      public void focusLost(FocusEvent e) {
        // Repaint on both focus changes so the border is drawn when focus arrives and erased when
        // it leaves.
        control.redraw();
      }

      public void focusGained(FocusEvent e) {
        control.redraw();
      }
    });

    // Provide the name
    control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
      @Override
      public void getName(AccessibleEvent e) {
        if ( e.childID == -1 ) {
          e.result = provider.getText();
        }
      }  
    });
  }
}
