/*
 * Builds the XML export's per-column entry exporters and the renderer nodes for a typed result.
 * createExporters looks up each column's entry type in XmlTypedEntryExporters and keeps the result
 * even when it is the fall-back exporter, which only triggers a trace warning. The ModelViewer
 * factory methods construct each node directly from their arguments. Those taking a RendererNode[]
 * first copy it into a new array of the same length. One TaskManagerAdaptor is created with the
 * viewer and shared through getTaskManager.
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

/**
 * An XML model viewer creates the renderer nodes and the XML entry exporters
 * for the columns of a typed result.
 */
public class XmlAbstractModelViewer implements ModelViewer, XMLElementConstants {

  /**
   * Created once in the constructor and never reassigned, so every getTaskManager call returns
   * this same adaptor.
   */
  private final TaskManagerAdaptor taskManager;

  /*
   * Create an XML model viewer
   */
  public XmlAbstractModelViewer() {
    this.taskManager = new TaskManagerAdaptor();
  }

  @Override
  public TaskManager getTaskManager() {
    return taskManager;
  }

  /**
   * The result is indexed like the spec: entryExporters[i] exports column i, so its length equals
   * getNrOfColumns() and a spec with zero columns yields an empty array.
   */
  public EntryExporter[] createExporters(TypedColumnSpec spec) {
    int nrCols = spec.getNrOfColumns();
    EntryExporter[] entryExporters = new EntryExporter[nrCols];
    for (int col = 0; col < nrCols; col++) {
      // The lookup is keyed only by the column's type, so two columns of the same type get
      // whatever the lookup returns for that type.
      entryExporters[col] = XmlTypedEntryExporters.getExporter(spec.getColumnType(col));
      // An unknown type does not stop the export; the fall-back exporter stays in the array and
      // this warning is the only sign of it. For example, a spec with three columns whose middle
      // type is unknown gives three exporters and one warning naming that type.
      if (entryExporters[col] instanceof FallBackExporter) {
        Trace.warn("Using fall-back exporter for unknown entry type "
                + spec.getColumnType(col).getName());
      }
    }
    return entryExporters;
  }

  @Override
  public AlignNode newAlignNode(int alignment, RendererNode child) {
    return new AlignNode(alignment, child);
  }

  @Override
  public AlternateNode newAlternateNode(int selected, RendererNode[] children) {
    // The node receives a fresh array rather than the caller's, so replacing slots in the caller's
    // array later does not change the node's children. The child nodes themselves are shared,
    // since arraycopy copies references only.
    RendererNode[] copy = new RendererNode[children.length];
    System.arraycopy(children, 0, copy, 0, children.length);
    return new AlternateNode(copy, selected);
  }

  @Override
  public ChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child) {
    return new ChangeBoldNode(isBold, child);
  }

  @Override
  public ChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child) {
    return new ChangeItalicsNode(isItalics, child);
  }

  /**
   * The seven colour values are forwarded in the same order they arrive, so callers must follow
   * ColorNode's parameter order.
   */
  @Override
  public ColorNode newColorNode(int rgb1, int rgb2, int rgb3, int rgb4, int rgb5, int rgb6,
          int rgb7, RendererNode child) {
    return new ColorNode(rgb1, rgb2, rgb3, rgb4, rgb5, rgb6, rgb7, child);
  }

  @Override
  public FixedWidthNode newFixedWidthNode(int width, RendererNode child) {
    return new FixedWidthNode(width, child);
  }

  @Override
  public FontSizeChangeNode newFontSizeChangeNode(int increase, RendererNode child) {
    return new FontSizeChangeNode(increase, child);
  }

  @Override
  public ImageNode newImageNode(URI image, String altText) {
    return new ImageNode(image, altText);
  }

  @Override
  public LinkNode newLinkNode(Runnable runnable, LinkType linkType, RendererNode child) {
    return new LinkNode(runnable, linkType, child);
  }

  @Override
  public LongAndShortTextNode newLongAndShortTextNode() {
    return new LongAndShortTextNode();
  }

  @Override
  public MultiChildNode newMultiChildNode(RendererNode[] children) {
    // Same copy as in newAlternateNode, so the caller keeps ownership of its own array while the
    // node holds the copied one.
    RendererNode[] copy = new RendererNode[children.length];
    System.arraycopy(children, 0, copy, 0, children.length);
    return new MultiChildNode(copy);
  }

  @Override
  public NumberNode newNumberNode() {
    return new NumberNode();
  }

  @Override
  public OrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children) {
    // Only the children array is copied; the order array is handed to the node as given.
    RendererNode[] copy = new RendererNode[children.length];
    System.arraycopy(children, 0, copy, 0, children.length);
    return new OrderedMultiChildNode(order, copy);
  }

  @Override
  public OverlayImageNode newOverlayImageNode(URI[] images, int[] overlay_order, String altText) {
    // The images and overlay_order arrays are passed on as given, with no copy made here.
    return new OverlayImageNode(images, overlay_order, altText);
  }

  @Override
  public PercentageBarNode newPercentageBarNode() {
    return new PercentageBarNode();
  }

  @Override
  public SeparatorNode newSeparatorNode() {
    return new SeparatorNode();
  }

  @Override
  public SpaceNode newSpaceNode(int length) {
    // The length is passed through unchecked; any limits on it depend on SpaceNode.
    return new SpaceNode(length);
  }

  @Override
  public TextNode newTextNode() {
    return new TextNode();
  }

  @Override
  public BarChartNode newBarChartNode() {
    return new BarChartNode();
  }

  @Override
  public BarsChartNode newBarsChartNode() {
    return new BarsChartNode();
  }

  @Override
  public LineChartNode newLineChartNode() {
    return new LineChartNode();
  }

  @Override
  public PieChartNode newPieChartNode() {
    return new PieChartNode();
  }

}
