package com.sap.jvm.profiling.ui.tooltip;

import com.sap.jvm.profiling.ui.viewer.models.impl.SWTCapabilitiesAndBugs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

/**
 * This static class implements a static point of access for all internal tool tips.
 */
public final class ToolTipWindow {
    /** minumum distance of a tool tip to a monitor border */
    private static final int MIN_BORDER_DISTANCE = 6;

    /** use SWT ToolTip on Windows only */
    private static boolean USE_NATIVE_TOOLTIP = SWTCapabilitiesAndBugs.isWindows;

    /** the currently shown tool tip window or null if no tool tip is visible */
    private static ToolTipWindow window;

    /** the shell this instance represents */
    private final Shell shell;

    /**
     * Creates a new tool tip window.
     * 
     * @param control the control for which the tool tip is shown
     * @param mousePos the position of the mouse inside the control
     * @param text the text to show in the tool tip
     * @param isNormal <tt>true</tt> iff this window should show a normal tool tip.
     */
    private ToolTipWindow(Control control, Point mousePos, String text, boolean isNormal) {
        // create new window using fillLayout with a horizontal margin of 2 pixels
        final Display display = control.getDisplay();
        // The tip is a child of the control's shell, so it is disposed with that shell. NO_FOCUS
        // keeps keyboard focus on the control.
        Shell parent = control.getShell();
        shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
        shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        FillLayout layout = new FillLayout();
        layout.marginWidth = 2;
        shell.setLayout(layout);

        // create a label with the given tool tip information
        final ToolTip toolTip = USE_NATIVE_TOOLTIP ? new ToolTip(shell, SWT.NONE) : null;
        // In native mode the label is still created, because its size sizes the shell. It is
        // disposed just before the native tip is shown.
        if (USE_NATIVE_TOOLTIP) {
            toolTip.setMessage(text);
        }
        final Label label = new Label(shell, SWT.NONE);
        label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        label.setText(text);

        // add listeners to the control to close the shell
        WindowCloser closer = new WindowCloser();
        control.addListener(SWT.MouseMove, closer);
        control.addListener(SWT.MouseExit, closer);
        control.addListener(SWT.MouseDown, closer);

        // compute the size and position of the tool tip
        Point size = (USE_NATIVE_TOOLTIP ? label : shell).computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point displayPos = control.toDisplay(mousePos);
        Rectangle displayBounds = display.getBounds();
        // determine the mouse cursor size
        Point[] cursorSizes = display.getCursorSizes();
        int maxCursorHeight = cursorSizes[0].y;
        for (int i = 1; i < cursorSizes.length; ++i) {
            maxCursorHeight = Math.max(maxCursorHeight, cursorSizes[i].y);
        }
        // a fixed height is used regardless of the reported cursor sizes
        maxCursorHeight=24;
        int x = displayPos.x;
        // The tip sits below the pointer, assuming the hotspot is the image's upper-left corner.
        // For example, a pointer at display y 100 puts the tip's top at 124.
        int y = displayPos.y + maxCursorHeight;
        if (x - MIN_BORDER_DISTANCE < displayBounds.x) {
            x = displayBounds.x + MIN_BORDER_DISTANCE;
        }
        // This keeps a 6 pixel gap to the right edge. For example, with a display from 0 to 1280,
        // a tip 200 wide and a pointer at x 1100, we get 1100 + 6 + 200 >= 1280, so x becomes 1280
        // - 200 - 6 = 1074.
        if (x + MIN_BORDER_DISTANCE + size.x >= displayBounds.x + displayBounds.width) {
            x = displayBounds.x + displayBounds.width - size.x - MIN_BORDER_DISTANCE;
        }
        if (y - MIN_BORDER_DISTANCE < displayBounds.y) {
            y = displayBounds.y + MIN_BORDER_DISTANCE + maxCursorHeight;
        }
        // Near the bottom edge the tip moves up by its own height plus the cursor height, so it
        // ends up above the pointer.
        if (y + MIN_BORDER_DISTANCE + size.y >= displayBounds.y + displayBounds.height) {
            y = displayBounds.y + displayBounds.height - size.y - maxCursorHeight - MIN_BORDER_DISTANCE;
        }

        // display the tool tip window
        final int fx = x;
        final int fy = y;
        // Bounds are set now, but the shell stays invisible until the 500 ms timer runs.
        shell.setBounds(x, y, size.x, size.y);

        display.timerExec(500, new Runnable() {
            public void run() {
                // check if this window is still visible
                if (window != ToolTipWindow.this) {
                    return;
                }
                if (shell.isDisposed()) {
                    return;
                }
                if (toolTip != null) {
                    label.dispose();
                    // The native tip is placed one pixel right of and below the computed position.
                    toolTip.setLocation(fx + 1, fy + 1);
                    toolTip.setVisible(true);
                } else {
                    shell.setVisible(true);
                }
            }
        });
    }

    /**
     * Displays the new tool tip window for this control. If there was another tool tip open, it is
     * automatically closed. The tool tip is positioned depending on the mouse position and a fixed
     * mouse cursor height assuming the cursor points to the upper left corner of its image.
     * 
     * @param control the control for which the tool tip is shown
     * @param mousePos the position of the mouse inside the control
     * @param text the text to show in the tool tip
     */
    public static void displayNormal(Control control, Point mousePos, String text) {
        // close existing tool tip
        if (window != null && !window.shell.isDisposed()) {
            window.shell.dispose();
            window = null;
        }
        // check if this tool tip should not be shown at all
        if (text == null || text.length() == 0) {
            return;
        }
        // create the new tool tip window
        window = new ToolTipWindow(control, mousePos, text, true);
    }

    /**
     * Internal class to close windows
     */
    private final class WindowCloser implements Listener {
        public void handleEvent(Event event) {
            if (window != null && !window.shell.isDisposed()) {
                window.shell.dispose();
                window = null;
            }
            // The listener removes itself from all three event types on the widget that fired,
            // also when its tool tip was already closed or replaced.
            event.widget.removeListener(SWT.MouseExit, this);
            event.widget.removeListener(SWT.MouseDown, this);
            event.widget.removeListener(SWT.MouseMove, this);
        }
    }
}
