/*
 * Implements the renderer node factory by constructing each node directly from the given
 * arguments, and hands out the TaskManager passed in at construction. Most factories return plain
 * instances typed with RendererNode as their generic argument. The image, overlay image, number
 * and percentage bar factories instead return anonymous subclasses that override asString, which
 * gives those nodes a plain text form. The class keeps no state besides the task manager, so node
 * creations share nothing between calls.
 */
package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.viewer.renderer.AlignNode;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;
import com.sap.jvm.profiling.viewer.renderer.AxisChartNode;
import com.sap.jvm.profiling.viewer.renderer.BarChartNode;
import com.sap.jvm.profiling.viewer.renderer.BarsChartNode;
import com.sap.jvm.profiling.viewer.renderer.ChangeBoldNode;
import com.sap.jvm.profiling.viewer.renderer.ChangeItalicsNode;
import com.sap.jvm.profiling.viewer.renderer.ColorNode;
import com.sap.jvm.profiling.viewer.renderer.FixedWidthNode;
import com.sap.jvm.profiling.viewer.renderer.FontSizeChangeNode;
import com.sap.jvm.profiling.viewer.renderer.ImageNode;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;
import com.sap.jvm.profiling.viewer.renderer.MultiChildNode;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.OrderedMultiChildNode;
import com.sap.jvm.profiling.viewer.renderer.OverlayImageNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.PieChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.SeparatorNode;
import com.sap.jvm.profiling.viewer.renderer.SpaceNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.net.URI;

public final class SimpleModelViewer implements ModelViewer {
  /**
   * Stored as given without a null check and returned unchanged by getTaskManager.
   */
  private final TaskManager taskManager;
  
  public SimpleModelViewer(TaskManager taskManager) {
    this.taskManager = taskManager;
  }
  
  public TaskManager getTaskManager() {
    return this.taskManager;
  }

  
  /**
   * Narrows the raw AlignNode return type of the interface to AlignNode<RendererNode>, which a
   * covariant return allows.
   */
  public AlignNode<RendererNode> newAlignNode(int alignment, RendererNode child) {
    return new AlignNode<RendererNode>(alignment, child);
  }
  
  public AlternateNode newAlternateNode(int selected, RendererNode[] children) {
    // The constructor takes the children before the selected value, the reverse of this method's
    // parameter order.
    return new AlternateNode<RendererNode>(children, selected);
  }
  
  public ChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child) {
    return new ChangeBoldNode<RendererNode>(isBold, child);
  }
  
  public ChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child) {
    return new ChangeItalicsNode<RendererNode>(isItalics, child);
  }
  
  public ColorNode newColorNode(int rgb1, int rgb2, int rgb3, int rgb4, int rgb5, int rgb6, int rgb7, RendererNode child) { 
    return new ColorNode<RendererNode>(rgb1, rgb2, rgb3, rgb4, rgb5, rgb6, rgb7, child);
  }
  
  public FixedWidthNode newFixedWidthNode(int width, RendererNode child) {
    return new FixedWidthNode<RendererNode>(width, child);
  }
  
  public FontSizeChangeNode newFontSizeChangeNode(int increase, RendererNode child) {
    return new FontSizeChangeNode<RendererNode>(increase, child);
  }
  
  public ImageNode newImageNode(URI image, String altText) {
    return new ImageNode(image, altText) {
      @Override
      public String asString() {
        // Uses the accessible string as the node's text form; the overlay image node below does
        // the same.
        return getAccessibleString();
      }
    };
  }
  
  public OverlayImageNode newOverlayImageNode(URI[] images, int[] indices, String altText) {
    return new OverlayImageNode(images, indices, altText) {
      @Override
      public String asString() {
        return getAccessibleString();
      }
    };
  }
  
  public LinkNode<? extends RendererNode> newLinkNode(Object data, LinkType linkType, RendererNode child) {
    return new LinkNode<RendererNode>(data, linkType, child);
  }
  
  public LongAndShortTextNode newLongAndShortTextNode() {
    return new LongAndShortTextNode();
  }
  
  public MultiChildNode newMultiChildNode(RendererNode... children) {
    return new MultiChildNode<RendererNode>(children);
  }
  
  public NumberNode newNumberNode() {
    return new NumberNode() {
      @Override
      public String asString() {
        // Prints the number in plain decimal digits without grouping; for example, 1234567 becomes
        // "1234567".
        return Long.toString(getNumber());
      }
    };
  }
  
  public OrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children) {
    return new OrderedMultiChildNode<RendererNode>(order, children);
  }
  
  public PercentageBarNode newPercentageBarNode() {
    return new PercentageBarNode() {
      @Override
      public strictfp String asString() {
        // round to the nearest 100th ...
        double percentage = this.getPercentage1() * 10000.0 + 0.5;
        // Adding 0.5 before the cast rounds half up for non-negative values, leaving the value in
        // hundredths of a percent; strictfp on the method keeps this arithmetic identical on every
        // platform.
        int asInt = (int) percentage;
        // Splits the hundredths into whole percent and two decimal digits. For getPercentage1() of
        // 13/1024, 126.953125 + 0.5 truncates to 127, printed as 1, 2 and 7, giving "1.27 %". A
        // value of 0.5 gives 5000 and "50.00 %".
        return (asInt / 100) + "." + (asInt / 10) % 10 + "" + asInt % 10 + " %";
      }
    };
  }
  
  public SeparatorNode newSeparatorNode() {
    return new SeparatorNode();
  }
  
  public SpaceNode newSpaceNode(int width) {
    return new SpaceNode(width);
  }
  
  public TextNode newTextNode(String text) {
    return new TextNode(text);
  }
  
  
  /**
   * Chart nodes are returned as plain instances with no asString override.
   */
  public BarChartNode newBarChartNode() {
    return new BarChartNode();
  }
  
  public BarsChartNode newBarsChartNode() {
    return new BarsChartNode();
  }
  
  public LineChartNode newLineChartNode() {
    return new LineChartNode();
  }
  
  public PieChartNode newPieChartNode() {
    return new PieChartNode();
  }
  
  public AxisChartNode newAxisChartNode(int orientation, int labelPosition) {
    // Orientation and label position are passed through unchecked.
    return new AxisChartNode(orientation, labelPosition);
  }
}
