/*
 * Builds renderer node trees for XML output. Each new method wraps its arguments in the matching
 * renderer node, typed over RendererNode, and createExporters picks one XML entry exporter for
 * each column of a typed column spec. The viewer keeps a single TaskManagerAdaptor for its whole
 * lifetime and returns it from getTaskManager.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml;

import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.EntryExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.FallBackExporter;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.profiling.viewer.TaskManagerAdaptor;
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
import com.sap.jvm.tracing.Trace;

import java.net.URI;

public class XmlModelViewer implements ModelViewer, XMLElementConstants {
  
  /**
   * Created once per viewer; getTaskManager returns this same instance on every call.
   */
  private final TaskManagerAdaptor taskManager;
    
  public XmlModelViewer() {
    taskManager = new TaskManagerAdaptor();
  }

  public TaskManager getTaskManager() {
    return taskManager;
  }
  
  /**
   * Returns one exporter per column, at the same index as in the spec, found by each column's
   * type. A type with no specific exporter gets a fall-back exporter plus a trace warning naming
   * that type. A spec with zero columns gives an empty array.
   */
  public static EntryExporter[] createExporters(TypedColumnSpec spec) {
    int nrCols = spec.getNrOfColumns();
    EntryExporter[] entryExporters = new EntryExporter[nrCols];
    for (int col = 0; col < nrCols; ++col) {
      entryExporters[col] = XmlTypedEntryExporters.getExporter(spec.getColumnType(col));
      if (entryExporters[col] instanceof FallBackExporter) {
        Trace.warn("Using fall-back exporter for unknown entry type " 
            + spec.getColumnType(col).getName());
      }
    }
    return entryExporters;
  }
  
  /**
   * The single-child wrappers (align, bold, italics, color, fixed width, font size, link) each
   * return a new node around the given child, which is passed in as is.
   */
  public AlignNode newAlignNode(int alignment, RendererNode child) {
    return new AlignNode<RendererNode>(alignment, child);
  }

  /**
   * The children array is copied before it reaches the node, so later writes to the caller's array
   * leave the node's array unchanged; selected is passed through unchanged, and a null array
   * throws NullPointerException at children.length.
   */
  public AlternateNode newAlternateNode(int selected, RendererNode[] children) {
    RendererNode[] copy = new RendererNode[children.length];
    System.arraycopy(children, 0, copy, 0, children.length);
    return new AlternateNode<RendererNode>(copy, selected);
  }

  public ChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child) {
    return new ChangeBoldNode<RendererNode>(isBold, child);
  }

  public ChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child) {
    return new ChangeItalicsNode<RendererNode>(isItalics, child);
  }

  /**
   * The seven int values go to ColorNode in the same order, with the child last.
   */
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
    return new ImageNode(image, altText);
  }

  /**
   * The data object and link type go to the node unchanged; the declared result is a LinkNode over
   * RendererNode or a subtype of it.
   */
  public LinkNode<? extends RendererNode> newLinkNode(Object data, LinkType linkType, RendererNode child) {
    return new LinkNode<RendererNode>(data, linkType, child);
  }

  public LongAndShortTextNode newLongAndShortTextNode() {
    return new LongAndShortTextNode();
  }

  /**
   * Varargs callers may pass any number of children, including none, which gives an empty copy;
   * like the other multi-child factories, the node gets its own copy of the array.
   */
  public MultiChildNode newMultiChildNode(RendererNode... children) {
    RendererNode[] copy = new RendererNode[children.length];
    System.arraycopy(children, 0, copy, 0, children.length);
    return new MultiChildNode<RendererNode>(copy);
  }

  public NumberNode newNumberNode() {
    return new NumberNode();
  }

  /**
   * Only the children array is copied; the order array is passed to the node as the same array
   * object.
   */
  public OrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children) {
    RendererNode[] copy = new RendererNode[children.length];
    System.arraycopy(children, 0, copy, 0, children.length);
    return new OrderedMultiChildNode<RendererNode>(order, copy);
  }

  /**
   * The images and indices arrays go to the node as given, without the copy that the multi-child
   * factories make.
   */
  public OverlayImageNode newOverlayImageNode(URI[] images, int[] indices, String altText) {
    return new OverlayImageNode(images, indices, altText);
  }

  public PercentageBarNode newPercentageBarNode() {
    return new PercentageBarNode();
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
    return new AxisChartNode(orientation, labelPosition);
  }

}
