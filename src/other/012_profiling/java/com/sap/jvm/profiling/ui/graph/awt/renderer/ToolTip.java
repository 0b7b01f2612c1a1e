/*
 * Shows multi-line text in a borderless window above a point. The constructor splits the text on
 * newlines, and TipContent measures the lines with the owner's font to get its size. The window
 * takes that size, and paint draws each line and a one-pixel border.
 */
package com.sap.jvm.profiling.ui.graph.awt.renderer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JWindow;

public class ToolTip extends JWindow {
    private static final int MARGIN_WIDTH = 5;
    private static final int MARGIN_HEIGHT = 4;

    private class TipContent extends Canvas {

        String[] lines;

        private int width;
        private int height;
        private int lineHeight;

        public TipContent(String[] lines, FontMetrics fm) {
            this.lines = lines;
            setBackground(new Color(255, 255, 220));
            this.lineHeight = fm.getHeight();
            height = MARGIN_HEIGHT;
            for (String line : lines) {
                int tmpWidth = fm.stringWidth(line);
                if (width < tmpWidth) {
                    width = tmpWidth;
                }
                height += lineHeight;
            }
            width += 2 * MARGIN_WIDTH;
            height += MARGIN_HEIGHT;
        }
        
        int getContentWidth() {
        	return width ;
        }

        int getContentHeight() {
        	return height;
        }
        
        @Override
        public void paint(Graphics g) {
            super.paint(g);

            // Baselines start one line height down, so the first line's glyphs fall inside the
            // window.
            int linePos = lineHeight;
            for (String line : lines) {
                g.drawString(line, MARGIN_WIDTH, linePos);
                linePos += lineHeight;
            }
            
            g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
        }
       
    }
   
    private TipContent content;
   

    public ToolTip (Component owner, String text, int x, int y){
        content = new TipContent(text.split("\n"), getFontMetrics(owner.getFont()));
        getContentPane().add(content);
        setSize(content.getContentWidth(), content.getContentHeight());
        // Subtracting the height puts the tip's bottom edge at y, above the given point.
        setLocation(x, y - getHeight());
    }
}
