/*
 * Draws a percentage bar of up to six colored segments as a small image for HTML output. render
 * turns six percentages into segment widths inside a 48-pixel inner area and passes them to
 * renderAsImage. renderAsImage snaps the widths to a pixel grid and builds a tag naming the border
 * color and each segment's color and width. It then offers that tag to the sink, and draws and
 * hands over the image only when the sink does not accept the tag alone.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public final class HTMLPercentageBarNode extends PercentageBarNode implements HTMLRendererNode {

  /**
   * The image is 50 by 14 pixels, and a one-pixel border leaves a 48 by 12 area for the segments.
   */
  private static final int WIDTH = 50;
  private static final int HEIGHT = 14;

  private void renderAsImage(HTMLSink sink, int[] widths) {
    StringBuilder tmpTag = new StringBuilder("percentage-bar");
    tmpTag.append(sink.colorAsHex("", sink.getColor4(), ""));
    // Only the first six entries are counted, so the seventh, which holds the unfilled remainder,
    // is never drawn.
    int nrOfBars = 0;
    for(int i = 0; i < 6; i++) {
      if(widths[i] > 0) {
        nrOfBars++;
      }
    }
    // Snap the cumulative widths to even pixels, or to multiples of four when more than one bar is shown
    int mask = 0xfffffffe;
    int offset = 0;
    if(nrOfBars > 1) {
      mask = 0xfffffffc;
      offset = 2;
    }
    int origSum = 0;
    int newSum = 0;
    // Each cumulative sum is rounded and the segment keeps the difference from the previous
    // rounded sum, so rounding errors do not pile up. With two bars of 10 and 13, the sums 10 and
    // 23 become 12 and 24, which gives segments of 12 and 12. A single bar of 13 becomes 12.
    for(int i = 0; i < 6; i++) {
      origSum += widths[i];
      widths[i] = ((origSum + offset) & mask) - newSum;
      newSum += widths[i];
    }
    // The tag encodes the border color plus the color and width of each nonempty segment, so bars
    // that look the same get the same tag.
    if(widths[0] > 0) {
      tmpTag.append(sink.colorAsHex("", sink.getColor7(), ""));
      tmpTag.append("w0");
      tmpTag.append(widths[0]);
    }
    if(widths[1] > 0) {
      tmpTag.append(sink.colorAsHex("", sink.getColor6(), ""));
      tmpTag.append("w1");
      tmpTag.append(widths[1]);
    }
    if(widths[2] > 0) {
      tmpTag.append(sink.colorAsHex("", sink.getColor5(), ""));
      tmpTag.append("w2");
      tmpTag.append(widths[2]);
    }
    if(widths[3] > 0) {
      tmpTag.append(sink.colorAsHex("", sink.getColor3(), ""));
      tmpTag.append("w3");
      tmpTag.append(widths[3]);
    }
    if(widths[4] > 0) {
      tmpTag.append(sink.colorAsHex("", sink.getColor2(), ""));
      tmpTag.append("w4");
      tmpTag.append(widths[4]);
    }
    if(widths[5] > 0) {
      tmpTag.append(sink.colorAsHex("", sink.getColor1(), ""));
      tmpTag.append("w5");
      tmpTag.append(widths[5]);
    }
    
    String tag = tmpTag.toString();
    // If the sink accepts the tag without image data, the drawing below is skipped.
    if(sink.writeImage(tag, null, null)) {
      return;
    }
    BufferedImage bi = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = bi.createGraphics();
    g.setBackground(new Color(0, 0, 0, 0)); // alpha channel = 00
    g.clearRect(0, 0, WIDTH, HEIGHT); // paint the background transparent
    g.setColor(new Color(sink.getColor4()));
    g.drawRect(0, 0, WIDTH - 1, HEIGHT - 1);
    // Segments are drawn left to right, starting just inside the border.
    int x = 1;
    if(widths[0] > 0) {
      g.setColor(new Color(sink.getColor7()));
      g.fillRect(x, 1, widths[0], HEIGHT - 2);
      x += widths[0];
    }
    if(widths[1] > 0) {
      g.setColor(new Color(sink.getColor6()));
      g.fillRect(x, 1, widths[1], HEIGHT - 2);
      x += widths[1];
    }
    if(widths[2] > 0) {
      g.setColor(new Color(sink.getColor5()));
      g.fillRect(x, 1, widths[2], HEIGHT - 2);
      x += widths[2];
    }
    if(widths[3] > 0) {
      g.setColor(new Color(sink.getColor3()));
      g.fillRect(x, 1, widths[3], HEIGHT - 2);
      x += widths[3];
    }
    if(widths[4] > 0) {
      g.setColor(new Color(sink.getColor2()));
      g.fillRect(x, 1, widths[4], HEIGHT - 2);
      x += widths[4];
    }
    if(widths[5] > 0) {
      g.setColor(new Color(sink.getColor1()));
      g.fillRect(x, 1, widths[5], HEIGHT - 2);
      x += widths[5];
    }
    sink.writeImage(tag, bi, null);
    bi.flush();
  }

  public void render(HTMLSink sink) {
    // Each width is the truncated cumulative percentage times 48, minus the widths before it. For
    // example, 0.25 followed by 0.5 gives 12 and 12. The last slot holds what is left of the 48
    // pixels.
    int[] widths = new int[7];
    widths[0] = (int) (getDisplayPercentage(getPercentage6()) * ((WIDTH - 2)));
    widths[1] = (int) (getDisplayPercentage(getPercentage5()) * ((WIDTH - 2))) - widths[0];
    widths[2] = (int) (getDisplayPercentage(getPercentage4()) * ((WIDTH - 2))) - widths[0] - widths[1];
    widths[3] = (int) (getDisplayPercentage(getPercentage3()) * ((WIDTH - 2))) - widths[0] - widths[1] - widths[2];
    widths[4] = (int) (getDisplayPercentage(getPercentage2()) * ((WIDTH - 2))) - widths[0] - widths[1] - widths[2] - widths[3];
    widths[5] = (int) (getDisplayPercentage(getPercentage1()) * ((WIDTH - 2))) - widths[0] - widths[1] - widths[2] - widths[3] - widths[4];
    widths[6] = (WIDTH - 2) - widths[0] - widths[1] - widths[2] - widths[3] - widths[4] - widths[5];
    renderAsImage(sink, widths);
  }

  public int getAlignment() {
    return -1;
  }

  private double getDisplayPercentage(double realPercentage) {
    return realPercentage;
  }

  public boolean needsTextColor() {
    return false;
  }

}
