/*
 * Tracks whether shift and ctrl are held for a composite and passes the changes to a
 * ModifierKeyListener. Each holder listens to mouse, key and dispose events on its composite. A
 * shared GlobalKeyStateListener also puts key filters on the display, so key events go to every
 * registered holder even when another control has focus. Disposing the composite unregisters the
 * holder, and the filters are removed when the last holder leaves.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public final class ModifierKeyStateHolder implements Listener {

  private boolean shiftPressed;
  private boolean ctrlPressed;
  private final Composite composite;
  private final ModifierKeyListener listener;

  public ModifierKeyStateHolder(Composite composite, ModifierKeyListener listener) {
    this.composite = composite;
    this.listener = listener;
    this.shiftPressed = false;
    this.ctrlPressed = false;

    composite.addListener(SWT.MouseEnter, this);
    composite.addListener(SWT.MouseExit, this);
    composite.addListener(SWT.MouseMove, this);
    composite.addListener(SWT.KeyDown, this);
    composite.addListener(SWT.KeyUp, this);
    composite.addListener(SWT.Dispose, this);

    GlobalKeyStateListener.getInstance().registerInstance(this);
  }

  public boolean isShiftPressed() {
    return shiftPressed;
  }

  public boolean isCtrlPressed() {
    return ctrlPressed;
  }

  /**
   * A shift or ctrl key event sets or clears its flag and then notifies. Leaving the composite
   * clears both flags and notifies both. Any other event only resyncs the flags from stateMask,
   * with no notification. For example, a MouseEnter with shift held sets shiftPressed silently.
   */
  @Override
  public void handleEvent(Event event) {
    if (event.type == SWT.Dispose) {
      GlobalKeyStateListener.getInstance().unregisterInstance(this);
    } else if (event.keyCode == SWT.SHIFT) {
      if (event.type == SWT.KeyDown) {
        shiftPressed = true;
      } else if (event.type == SWT.KeyUp) {
        shiftPressed = false;
      }
      listener.notifyShiftChanged(shiftPressed);
    } else if (event.keyCode == SWT.CTRL) {
      if (event.type == SWT.KeyDown) {
        ctrlPressed = true;
      } else if (event.type == SWT.KeyUp) {
        ctrlPressed = false;
      }
      listener.notifyCtrlChanged(ctrlPressed);
    } else if (event.type == SWT.MouseExit) {
      shiftPressed = false;
      ctrlPressed = false;
      listener.notifyShiftChanged(false);
      listener.notifyCtrlChanged(false);
    } else {
      shiftPressed = (event.stateMask & SWT.SHIFT) != 0;
      ctrlPressed = (event.stateMask & SWT.CTRL) != 0;
    }
  }

  private static class GlobalKeyStateListener implements Listener {
    /**
     * A single instance is shared by all holders and is created on first use.
     */
    private static GlobalKeyStateListener instance;

    public synchronized static GlobalKeyStateListener getInstance() {
      if (instance == null) {
        instance = new GlobalKeyStateListener();
      }
      return instance;
    }

    private final ArrayList<ModifierKeyStateHolder> holders = new ArrayList<ModifierKeyStateHolder>();

    public void registerInstance(final ModifierKeyStateHolder holder) {
      // Filters are added only for the first holder, on that holder's display; later holders reuse
      // them.
      if (holders.isEmpty()) {
        holder.composite.getDisplay().addFilter(SWT.KeyDown, this);
        holder.composite.getDisplay().addFilter(SWT.KeyUp, this);
      }
      holders.add(holder);
    }

    public void unregisterInstance(final ModifierKeyStateHolder holder) {
      holders.remove(holder);
      // The filters come off once the last holder is removed.
      if (holders.isEmpty()) {
        holder.composite.getDisplay().removeFilter(SWT.KeyDown, this);
        holder.composite.getDisplay().removeFilter(SWT.KeyUp, this);
      }
    }

    @Override
    public void handleEvent(Event event) {
      for (ModifierKeyStateHolder holder : holders) {
        holder.handleEvent(event);
      }
    }

  }

}
