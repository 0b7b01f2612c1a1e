/*
 * Swing border that reads the component's background on every paint, so its colours follow later
 * background changes. Insets and painting are separate: the frame is always one pixel, and the
 * optional gap only widens the reserved insets.
 */
package com.sap.jvm.tools.monitor.jvmmon2.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A one pixel sunken frame in colours derived from the component's background: darker on top
 * and left, lighter on bottom and right. With a gap, four pixels of empty space lie inside the
 * frame.
 */
public class SoftSunkenBorder extends AbstractBorder {

    private static final long serialVersionUID = 1L;

    private final boolean withGap;

    public SoftSunkenBorder(boolean withGap) {
        this.withGap = withGap;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color background = c.getBackground();
        Color oldColor = g.getColor();
        // Dark edges are drawn first, so the bottom-left and top-right corner pixels, where dark
        // and light lines meet, end up light.
        g.setColor(background.darker());
        g.drawLine(x, y, x + width - 1, y);
        g.drawLine(x, y, x, y + height - 1);
        g.setColor(background.brighter());
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        // Restoring the colour leaves the shared Graphics as the caller handed it over.
        g.setColor(oldColor);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Passes a new Insets so each caller gets its own object to change.
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // One frame pixel plus four gap pixels gives 5 on every side; without the gap only the
        // frame's 1 pixel is reserved.
        int size = withGap ? 5 : 1;
        insets.set(size, size, size, size);
        return insets;
    }
}
