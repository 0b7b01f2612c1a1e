/*
 * Declares the factory a viewer offers for building renderer node trees: wrapper nodes take a
 * child RendererNode, container nodes take arrays of children, and leaf, text and chart nodes take
 * only their own settings. Callers build a tree from the inside out, creating the children first
 * and passing them to the node that wraps them. It also exposes the TaskManager that runs the
 * viewer's work, and SimpleModelViewer implements the factory methods by constructing the nodes
 * directly.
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

/**
 * Non view-specific representation of a profiling model viewer implementation.
 */
public interface ModelViewer {
  /**
   * @return the task manager of this viewer.
   */
  TaskManager getTaskManager();
  
  AlignNode newAlignNode(int alignment, RendererNode child);
  /**
   * In SimpleModelViewer the selected value and the children array reach the AlternateNode
   * constructor in swapped order, children first.
   */
  AlternateNode newAlternateNode(int selected, RendererNode[] children);
  ChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child);
  ChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child);
  /**
   * The seven int values are passed on to ColorNode in this same order, together with the wrapped
   * child.
   */
  ColorNode newColorNode(int rgb1, int rgb2, int rgb3, int rgb4, int rgb5, int rgb6, int rgb7, RendererNode child);
  FixedWidthNode newFixedWidthNode(int width, RendererNode child);
  FontSizeChangeNode newFontSizeChangeNode(int increase, RendererNode child);
  ImageNode newImageNode(URI image, String altText);
  OverlayImageNode newOverlayImageNode(URI[] images, int[] indices, String altText);
  /**
   * The wildcard return type lets an implementation return a LinkNode of any RendererNode subtype;
   * SimpleModelViewer returns LinkNode<RendererNode>.
   */
  LinkNode<? extends RendererNode> newLinkNode(Object data, LinkType linkType, RendererNode child);
  LongAndShortTextNode newLongAndShortTextNode();
  /**
   * Varargs, so callers can list the children directly or pass an existing array.
   */
  MultiChildNode newMultiChildNode(RendererNode... children);
  NumberNode newNumberNode();
  OrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children);
  PercentageBarNode newPercentageBarNode();
  SeparatorNode newSeparatorNode();
  SpaceNode newSpaceNode(int width);
  TextNode newTextNode(String text);
    
  /**
   * Chart factories take no arguments, except the axis node, whose orientation and label position
   * go straight to its constructor.
   */
  BarChartNode newBarChartNode();
  BarsChartNode newBarsChartNode();
  LineChartNode newLineChartNode();
  PieChartNode newPieChartNode();
  AxisChartNode newAxisChartNode(int orientation, int labelPosition);
}
