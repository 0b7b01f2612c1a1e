/*
 * Lays out and paints the annotations of each registered set along a line graph's x axis, then
 * answers hover queries against what was painted. repaint maps each annotation to pixel positions,
 * groups annotations that start too close together into AnnotationPane objects, and hands each
 * pane to paintPane, which draws point stamps or shaded ranges plus icons. Each icon or icon group
 * drawn has its display rectangle recorded in annotationAreas, so isHovering and hovered only see
 * the state left by the most recent repaint. Icons come from the configured image factory, or else
 * from severity icons cached statically across all instances.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.icons.ImageIcons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Keeps track of a list of annotation sets to be displayed on a line graph.<br>
 * It provides proper representation according to annotations density (merged and single display), and hovering
 * support (tooltip depending on display area).<br>
 */
public class LineGraphAnnotationsController {

  private Font dscrFont;
  /**
   * Registered sets in insertion order; each is laid out and painted on its own during repaint, so
   * panes never merge annotations from different sets.
   */
  private List<LineGraphAnnotationSet> sets;
  // pixel position -> associated model object
  private Map<Rectangle, Object> annotationAreas;

  /**
   * When null, getImage and getImageKey fall back to severity-based icons and keys.
   */
  private LineGraphAnnotationsImageFactory imgFactory;
  /**
   * When set, hovered builds tooltips through it instead of joining annotation messages.
   */
  private LineGraphAnnotationTooltipProvider tooltipProvider;
  /**
   * Lazily loaded severity icons, shared by every controller and created with whichever renderer
   * first needs them.
   */
  private static Image ERROR_IMG, WARNING_IMG, INFO_IMG;

  {
    sets = new ArrayList<LineGraphAnnotationSet>();
    annotationAreas = new HashMap<Rectangle, Object>();
  }

  public void setTooltipProvider(LineGraphAnnotationTooltipProvider tooltipProvider) {
    this.tooltipProvider = tooltipProvider;
  }

  /**
   * @param imgFactory
   *          the image factory to set
   */
  public void setImgFactory(LineGraphAnnotationsImageFactory imgFactory) {
    this.imgFactory = imgFactory;
  }

  public boolean anyAnnotationsDefined() {
    return !sets.isEmpty();
  }

  public void addAnnotationSet(LineGraphAnnotationSet set) {
    // The duplicate check goes through equals, so adding the same set twice leaves one entry and
    // paints it once.
    if (!sets.contains(set))
      sets.add(set);
  }

  public void removeAnnotationSet(LineGraphAnnotationSet set) {
    sets.remove(set);
  }

  public void removeAll() {
    sets.clear();
  }

  /**
   * Collects, in set order, the annotations each set reports for the value range min..max.
   */
  public List<LineGraphAnnotation> getAnnotations(double min, double max) {
    List<LineGraphAnnotation> selection = new ArrayList<LineGraphAnnotation>();
    for (LineGraphAnnotationSet set : sets)
      selection.addAll(set.getAnnotations(min, max));
    // Returns null instead of an empty list when no set has a match, so callers must check for
    // null.
    return selection.isEmpty() ? null : selection;
  }

  /**
   * Draws a point annotation at x pos: its icon, a short tick marker at y and another near the top
   * edge, and a dotted guiding line joining them.
   */
  private void paintStamp(Renderer renderer, Rectangle graphArea, int pos, int y, LineGraphAnnotation a) {
    // draw image
    Image img = getImage(a, renderer);
    if (img != null) {
      Rectangle size = img.getBounds();
      // The icon is centred on pos; a 16-pixel-wide icon at pos 100 starts at x 92.
      int imgX = pos - img.getBounds().width / 2;
      int imgY = y + (img.getBounds().height + 3);
      renderer.drawImage(img, imgX, imgY);
      // The hover rectangle is recorded through graphArea's display conversion of the drawing
      // position and maps to the annotation itself.
      annotationAreas.put(new Rectangle(graphArea.getXonDisplay(imgX), graphArea.getYonDisplay(imgY), size.width, size.height), a);
    }

    // draw line
    renderer.setLineWidth(2);
    renderer.setForeground(a.getBorderColor());
    renderer.drawLine(pos - 3, y, pos + 3, y);
    renderer.drawLine(pos, y, pos, y - 5);

    // The second tick marker sits at fixed y 2..7, independent of the graph height.
    renderer.drawLine(pos - 3, 2, pos + 3, 2);
    renderer.drawLine(pos, 2, pos, 7);
    // draw guiding line
    renderer.setLineWidth(1);
    renderer.setLineStyle(Renderer.LineType.LINE_DOT);
    // The dotted line runs from y - 7 to y 9, stopping short of both tick markers.
    renderer.drawLine(pos, y - 7, pos, 9);
    renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
  }

  /**
   * Point annotations are delegated to paintStamp; ranges get a translucent fill, corner brackets,
   * dotted guide lines and one or more icons depending on whether the pane is merged.
   */
  private void paintPane(Renderer renderer, Rectangle graphArea, AnnotationPane pane) {

    // styles
    if (!pane.getAnnotation().isRange()) {
      paintStamp(renderer, graphArea, pane.area.x, pane.area.y, pane.getAnnotation());
      return;
    }

    Color paneColor = pane.getAnnotation().getColor();
    Color borderColor = pane.getAnnotation().getBorderColor();

    // A merged pane holding several icon types has no single colour, so fill and border fall back
    // to gray; a merged single-type pane keeps its first annotation's colours.
    if (pane.isMerged() && !pane.isSingleType()) {
      paneColor = borderColor = Color.GRAY_MIDDLE;
    }

    renderer.setFillColor(paneColor);
    renderer.setForeground(borderColor);

    // fill the pane
    if (pane.isMerged()) {
      renderer.setAlpha(60);
      renderer.fillRectangle(pane.area.x, pane.area.y, pane.area.width, pane.area.height);
      for (int x = pane.area.x; x < pane.area.x_end; x += 2)
        renderer.drawLine(x, pane.area.y + 1, x, pane.area.y - 15);
    } else {
      renderer.setAlpha(60);
      renderer.fillRectangle(pane.area.x, pane.area.y, pane.area.width, pane.area.height);
    }

    // Alpha is set back to opaque before the frame, so only the fill is translucent.
    renderer.setAlpha(255);
    renderer.setLineWidth(2);

    // draw frame
    boolean isFullSized = pane.area.width > 15;
    if (isFullSized) {
      renderer.drawLine(pane.area.x, pane.area.y, pane.area.x + 15, pane.area.y);
      renderer.drawLine(pane.area.x, pane.area.y + 1, pane.area.x, pane.area.y - 15);
      renderer.drawLine(pane.area.x_end, pane.area.y, pane.area.x_end - 15, pane.area.y);
      renderer.drawLine(pane.area.x_end, pane.area.y + 1, pane.area.x_end, pane.area.y - 15);

      if (!pane.isMerged()) {
        // Single ranges also get a half-transparent second bracket pair near the top edge, between
        // y 2 and 19.
        renderer.setAlpha(128);
        renderer.drawLine(pane.area.x, 3, pane.area.x + 15, 3);
        renderer.drawLine(pane.area.x, 2, pane.area.x, 19);
        renderer.drawLine(pane.area.x_end, 3, pane.area.x_end - 15, 3);
        renderer.drawLine(pane.area.x_end, 2, pane.area.x_end, 19);
      }

    } else {
      renderer.drawLine(pane.area.x, pane.area.y, pane.area.x_end, pane.area.y);
      renderer.drawLine(pane.area.x, pane.area.y + 1, pane.area.x, pane.area.y - 15);
      renderer.drawLine(pane.area.x_end, pane.area.y + 1, pane.area.x_end, pane.area.y - 15);

      if (!pane.isMerged()) {
        renderer.setAlpha(128);
        renderer.drawLine(pane.area.x, 3, pane.area.x_end, 3);
        renderer.drawLine(pane.area.x, 2, pane.area.x, 19);
        renderer.drawLine(pane.area.x_end, 2, pane.area.x_end, 19);
      }
    }

    // guiding line
    renderer.setLineWidth(1);
    renderer.setAlpha(255);
    renderer.setLineStyle(Renderer.LineType.LINE_DOT);

    if (isFullSized) {
      // The dotted guide starts 17 pixels after x and stops 18 before x_end, leaving the brackets
      // visible; a range from x 50 to 150 gets a guide from 67 to 132.
      renderer.drawLine(pane.area.x + 17, pane.area.y, pane.area.x_end - 18, pane.area.y);
      if (!pane.isMerged())
        renderer.drawLine(pane.area.x + 17, 4, pane.area.x_end - 18, 4);
    }

    // Merged panes run the vertical guides to y 2; single ones stop at y 22, short of the top
    // bracket that ends at 19.
    int lineEnd = pane.isMerged() ? 2 : 22;
    renderer.drawLine(pane.area.x, pane.area.y - 17, pane.area.x, lineEnd);
    renderer.drawLine(pane.area.x_end, pane.area.y - 17, pane.area.x_end, lineEnd);

    // image
    renderer.setDefaultColors();
    renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
    // Single range: its own icon is drawn, and hovering it maps to the annotation itself.
    if (!pane.isMerged()) {
      Image img = getImage(pane.getAnnotation(), renderer);
      if (img != null) {
        int imgX = pane.area.x - img.getBounds().width / 2;
        int imgY = pane.area.y + (img.getBounds().height + 3);
        Rectangle size = img.getBounds();
        renderer.drawImage(img, imgX, imgY);
        annotationAreas.put(new Rectangle(graphArea.getXonDisplay(imgX), graphArea.getYonDisplay(imgY), size.width, size.height),
            pane.getAnnotation());
      }
    } else if (!pane.isSingleType()) {
      int imgX = -1;
      int imgY = -1;
      int offsetX = -1, height = -1, width = -1, lastIconwidth = -1;
      for (Map.Entry<String, Image> e : pane.types.entrySet()) {
        // Types whose lookup gave no image are skipped and add nothing to the hover area.
        if (e.getValue() == null) {
          continue;
        }
        Rectangle size = e.getValue().getBounds();
        if (imgX == -1) {
          imgX = pane.area.x - size.width / 2;
          imgY = pane.area.y + (size.height + 3);
          offsetX = imgX;
          height = size.height;
          width = size.width;

        } else {
          // widen the hover area by the part of the shifted icon sticking out
          int delta = (size.width - lastIconwidth) + 6;
          // Example: icons 16 and 16 wide give delta 6, so the area grows from 16 to 22; a
          // following icon 12 wide gives delta 2. Only an icon more than 6 pixels narrower than
          // the previous one leaves the width unchanged.
          if (delta > 0)
            width += delta;
        }
        lastIconwidth = size.width;
        renderer.drawImage(e.getValue(), offsetX, imgY);
        offsetX += 6;
      }
      // imgX stays -1 when no type had an image, and then no hover area is recorded.
      if (imgX != -1) {
        annotationAreas.put(new Rectangle(graphArea.getXonDisplay(imgX), graphArea.getYonDisplay(imgY), width, height), pane);
      }

    } else {
      // Merged pane of one type: the icon is drawn twice, the copy offset by 3 pixels, and
      // hovering maps to the pane so the tooltip covers every merged annotation.
      Image img = getImage(pane.getAnnotation(), renderer);
      if (img != null) {
        int imgX = pane.area.x - img.getBounds().width / 2;
        int imgY = pane.area.y + (img.getBounds().height + 3);
        Rectangle size = img.getBounds();
        renderer.drawImage(img, imgX + 3, imgY + 3);
        renderer.drawImage(img, imgX, imgY);
        annotationAreas.put(new Rectangle(graphArea.getXonDisplay(imgX), graphArea.getYonDisplay(imgY), size.width, size.height), pane);
      }
    }
  }

  /**
   * The hover areas recorded here are the only data isHovering and hovered consult; synchronized
   * so two repaints on this instance cannot interleave their clear and refill of annotationAreas.
   */
  public synchronized void repaint(Renderer renderer, XYGraphAxesModel model, Rectangle graphArea, Rectangle valueArea) {
    // Areas from the previous paint are discarded, so annotations no longer painted stop answering
    // hover.
    annotationAreas.clear();

    // Derived once, on the first repaint, one size smaller than the renderer's font at that time.
    if (dscrFont == null)
      dscrFont = new Font(renderer.getFont().getName(), renderer.getFont().getSize() - 1, renderer.getFont().getStyle());
    if (valueArea.height > 0) {
      // The clip spans from the value area's top through both heights, across the graph's
      // horizontal extent.
      Rectangle clip = new Rectangle(graphArea.x, valueArea.y, graphArea.width, valueArea.height + graphArea.height);
      renderer.setPaintArea(graphArea, clip);
    }
    renderer.setForeground(Color.GRAY);

    for (LineGraphAnnotationSet set : sets) {

      // distribute entries into single/merged representations
      Stack<AnnotationPane> paintStack = new Stack<AnnotationPane>();
      // paintStack holds the panes of the current group, which may still overlap later starts;
      // commited holds finished panes ready to paint.
      List<AnnotationPane> commited = new ArrayList<AnnotationPane>();

      List<LineGraphAnnotation> ranges = set.getAllAnnotations();
      int count = ranges.size();

      for (int i = 0; i < count; i++) {
        renderer.setLineStyle(Renderer.LineType.LINE_SOLID);

        LineGraphAnnotation a = ranges.get(i);
        int pos = getPosition(a, model, graphArea);
        // All markers share one baseline, 2 pixels inside the graph height.
        int y = graphArea.height - 2;
        int endPos = pos;
        if (a.isRange())
          endPos = getEndPosition(a, model, graphArea);

        // Annotations whose end maps left of x 0 (for points, the position itself) are skipped.
        if (endPos >= 0) {
          // Processing of this set stops at the first annotation starting at or beyond the graph
          // width; any that follow in the list are not painted.
          if (pos >= graphArea.width)
            break;

          // case1: no elements
          if (paintStack.isEmpty()) {
            // Pane height is graph height minus 6; width is endPos - pos, so 0 for points.
            paintStack.push(new AnnotationPane(pos, y, endPos - pos, (graphArea.height) - 6, a, renderer));

            // case2: start of new group
          } else {
            AnnotationPane lastPane = paintStack.peek();

            // A start at least the last pane's minimum distance away opens a new pane; closer
            // starts fall through to merge. Example: a one-type pane at x 100 needs 18, so a start
            // at 110 merges and one at 118 opens a new pane.
            if (pos - lastPane.area.x >= lastPane.getMinDistance()) {
              // The group is committed only when no stacked pane reaches past the new start;
              // either way every pane is painted, this only fixes paint order.
              boolean commitStack = true;
              for (AnnotationPane p : paintStack) {
                if (p.area.x_end > pos) {
                  commitStack = false;
                  break;
                }
              }
              if (commitStack) {
                commited.addAll(paintStack);
                paintStack.clear();
              }
              paintStack.push(new AnnotationPane(pos, y, endPos - pos, (graphArea.height) - 6, a, renderer));
              continue;
            }

            // case3: unite groups
            lastPane.merge(pos, endPos, a);
          }
        }
      }
      // Panes left on the stack after the loop still need painting.
      if (!paintStack.isEmpty())
        commited.addAll(paintStack);

      // Panes are painted in commit order, so later panes are drawn over earlier ones where they
      // overlap.
      for (AnnotationPane pane : commited) {
        paintPane(renderer, graphArea, pane);
      }
    }
    renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
  }

  /**
   * Factory images take precedence; otherwise the severity picks a cached static icon, and any
   * other severity yields null, which callers treat as no icon.
   */
  private Image getImage(LineGraphAnnotation a, Renderer renderer) {
    if (imgFactory != null)
      return imgFactory.provideImage(a, renderer);

    switch (a.getSeverity()) {
    case WARNING:
      return WARNING_IMG == null ? (WARNING_IMG = ImageIcons.WARNING.getImage(renderer)) : WARNING_IMG;
    case ERROR:
      return ERROR_IMG == null ? (ERROR_IMG = ImageIcons.ERROR.getImage(renderer)) : ERROR_IMG;
    case INFO:
      return INFO_IMG == null ? (INFO_IMG = ImageIcons.INFO.getImage(renderer)) : INFO_IMG;
    }

    return null;
  }

  /**
   * The key decides which annotations count as the same type when panes merge; without a factory
   * it is the severity name.
   */
  private String getImageKey(LineGraphAnnotation a, Renderer renderer) {
    if (imgFactory != null)
      return imgFactory.provideImageKey(a, renderer);

    return a.getSeverity().name();
  }

  // for hovering
  public Object isHovering(int x, int y, Renderer renderer) {
    // Returns the value of the first recorded area containing the point, either a
    // LineGraphAnnotation or an AnnotationPane; HashMap iteration order is unspecified, so with
    // overlapping areas either may win.
    for (Map.Entry<Rectangle, Object> e : annotationAreas.entrySet()) {
      if (e.getKey().isIn(x, y)) {
        return e.getValue();
      }
    }
    return null;
  }

  // for hovering
  public boolean hovered(int x, int y, Renderer renderer) {

    // With a provider only the first matching area is used: its pane's annotations, or its single
    // annotation, go to the provider and the tooltip is shown at the point.
    if (tooltipProvider != null) {
      // custom tooltip provider uses list of annotations
      List<LineGraphAnnotation> annotations = new ArrayList<LineGraphAnnotation>();
      for (Map.Entry<Rectangle, Object> e : annotationAreas.entrySet()) {
        if (e.getKey().isIn(x, y)) {
          if (e.getValue() instanceof AnnotationPane) {
            AnnotationPane pane = (AnnotationPane) e.getValue();
            annotations.addAll(pane.getAllAnnotations());
          } else
            annotations.add((LineGraphAnnotation) e.getValue());
          renderer.provideToolTip(x, y, tooltipProvider.provideTooltip(annotations));
          return true;
        }
      }

      return false;
    }

    // default tooltip impl
    for (Map.Entry<Rectangle, Object> e : annotationAreas.entrySet()) {
      if (e.getKey().isIn(x, y)) {
        StringBuilder tooltip = new StringBuilder();
        if (e.getValue() instanceof AnnotationPane) {
          AnnotationPane pane = (AnnotationPane) e.getValue();
          // Messages are joined with newlines and no trailing newline; with three annotations
          // count reaches 0 at the third, which gets none.
          int count = pane.getAllAnnotations().size();
          for (LineGraphAnnotation a : pane.annotations) {
            count--;
            tooltip.append(a.getMessage());
            if (count > 0)
              tooltip.append('\n');
          }
        } else
          tooltip.append(((LineGraphAnnotation) e.getValue()).getMessage());

        renderer.provideToolTip(x, y, tooltip.toString());
        return true;
      }
    }

    return false;
  }

  /**
   * Maps the annotation's start value to an x pixel within the graph width through the axes model.
   */
  private int getPosition(LineGraphAnnotation annotation, XYGraphAxesModel model, Rectangle graphArea) {
    return model.getXPosition(graphArea.width, annotation.getValue());
  }

  private int getEndPosition(LineGraphAnnotation annotation, XYGraphAxesModel model, Rectangle graphArea) {
    return model.getXPosition(graphArea.width, annotation.getEndValue());
  }

  // pane representing one or more annotations to be displayed (gathered in one line)
  class AnnotationPane {

    /**
     * area.x is the pane's start pixel; merge only widens the area and never moves its start.
     */
    private Rectangle area;
    private List<LineGraphAnnotation> annotations;
    /**
     * Icon per type key, in the order types were first added, which is the order paintPane draws
     * them.
     */
    private Map<String, Image> types;
    /**
     * Starts at 18 pixels and grows by 9 for each further distinct type, so a pane with three
     * types needs 36 pixels before a new pane may start.
     */
    private int minNextDistance;
    /**
     * Kept so merge looks up keys and images with the same renderer as the constructor.
     */
    private Renderer renderer;

    {
      annotations = new ArrayList<LineGraphAnnotation>();
      types = new LinkedHashMap<String, Image>();
      minNextDistance = 18;
    }

    public AnnotationPane(int x, int y, int width, int height, LineGraphAnnotation a, Renderer renderer) {
      this.renderer = renderer;
      area = new Rectangle(x, y, width, height);
      annotations.add(a);
      types.put(LineGraphAnnotationsController.this.getImageKey(a, renderer),
          LineGraphAnnotationsController.this.getImage(a, renderer));
    }

    List<LineGraphAnnotation> getAllAnnotations() {
      return annotations;
    }

    public boolean isSingleType() {
      if (types.size() == 1)
        return true;
      return false;
    }

    public void merge(int pos, int endPos, LineGraphAnnotation a) {
      // Width becomes the larger of the current width and the distance to the new end; ranges
      // ending inside the pane leave it unchanged. Example: pane at x 100 with width 20, merging
      // end 150, gives width 50.
      area.updateWidth(Math.max(area.width, endPos - area.x));
      annotations.add(a);
      String type = LineGraphAnnotationsController.this.getImageKey(a, renderer);
      // Only a new type key adds an image and raises the distance; repeated types just add the
      // annotation.
      if (!types.containsKey(type)) {
        types.put(type, LineGraphAnnotationsController.this.getImage(a, renderer));
        minNextDistance += 9;
      }
    }

    /**
     * The first annotation decides the pane's colours, its point-or-range style and its icon when
     * not merged.
     */
    public LineGraphAnnotation getAnnotation() {
      return annotations.get(0);
    }

    public boolean isMerged() {
      if (annotations.size() > 1)
        return true;
      return false;
    }

    public int getMinDistance() {
      return minNextDistance;
    }
  }
}
