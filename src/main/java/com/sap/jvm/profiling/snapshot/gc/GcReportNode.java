/*
 * Models a GC report as a tree of nodes that a renderer can walk: container types hold child nodes
 * in arrays, leaf types carry text, severity icons or colored bars, a table holds a
 * two-dimensional grid of cell nodes, and two chart types collect data points in parallel lists.
 * The static helpers at the top format a number, duration, byte count, percentage or raw string
 * into bold FormattedText. Each helper sets the rgb to CRITICAL_COLOR when its critical flag is
 * true and to -1 otherwise. Nodes are built bottom-up: children are created first and passed to
 * the constructor of their parent.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.i18n.DataFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a GC report.
 * 
 * Adds table and chart information.
 */
public class GcReportNode {
  /**
   * RGB value given to FormattedText by the helpers below whenever their critical argument is
   * true.
   */
  public static final int CRITICAL_COLOR = 0xff0000;

  /**
   * The percentage is taken on a 0 to 100 scale and divided by 100 before formatting, so 25.0
   * reaches DataFormatter.getPercentage as 0.25.
   */
  public static GcReportNode getPercentage(double percentage, boolean critical) {
    return new FormattedText(DataFormatter.getPercentage(percentage / 100), true, false, 0,
        critical ? CRITICAL_COLOR : -1);
  }

  public static GcReportNode getNumber(long number, boolean critical) {
    return new FormattedText(DataFormatter.getNumberText(number), true, false, 0, critical ? CRITICAL_COLOR : -1);
  }

  /**
   * The duration goes to the microsecond formatter, the unit GcSnapshot documents for its duration
   * totals.
   */
  public static GcReportNode getDuration(long duration, boolean critical) {
    return new FormattedText(DataFormatter.getMicrosDurationText(duration), true, false, 0, critical ? CRITICAL_COLOR
        : -1);
  }

  public static GcReportNode getNrOfBytes(long nrOfBytes, boolean critical) {
    return new FormattedText(DataFormatter.getNrOfBytesText(nrOfBytes), true, false, 0, critical ? CRITICAL_COLOR : -1);
  }

  public static GcReportNode getValueText(String text, boolean critical) {
    return new FormattedText(text, true, false, 0, critical ? CRITICAL_COLOR : -1);
  }

  /**
   * Joins the values with commas and no spaces, e.g. [3, 7, 12] yields "3,7,12". The comma is
   * added only once the builder already holds text, so there is no leading or trailing separator
   * and an empty list yields "".
   */
  public static String getOptionString(List<Long> longs) {
    StringBuilder result = new StringBuilder();
    for (long l : longs) {
      if (result.length() > 0) {
        result.append(',');
      }
      result.append(Long.toString(l));
    }
    return result.toString();
  }

  /**
   * Base for nodes that wrap exactly one child; being private, it can be extended only inside this
   * class, where Link builds on it.
   */
  private static class NodeWithOneChild extends GcReportNode {
    final GcReportNode child;

    public NodeWithOneChild(GcReportNode child) {
      this.child = child;
    }

    public GcReportNode getChild() {
      return child;
    }
  }

  public static class MultiChildNode extends GcReportNode {
    final GcReportNode[] children;

    public MultiChildNode(GcReportNode... children) {
      // The varargs array is kept as is and not copied. A caller that passes an explicit array
      // therefore shares it with this node, and getChildren hands out that same array.
      this.children = children;
    }

    public GcReportNode[] getChildren() {
      return children;
    }
  }

  public static class Paragraph extends MultiChildNode {
    public Paragraph(GcReportNode... children) {
      super(children);
    }
  }

  /**
   * Container that adds a title to its children; the title is set once in the constructor and only
   * read afterwards.
   */
  public static class Note extends MultiChildNode {
    private String title;

    public Note(String title, GcReportNode... children) {
      super(children);
      this.title = title;
    }

    public String getTitle() {
      return title;
    }
  }

  public static class Text extends GcReportNode {
    final String text;

    public Text(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }
  }

  public static class Icon extends GcReportNode {
    final GcReportBuilder.Severity severity;

    public Icon(GcReportBuilder.Severity severity) {
      this.severity = severity;
    }

    public GcReportBuilder.Severity getSeverity() {
      return severity;
    }
  }

  /**
   * Carries a percentage and an rgb color for a bar; neither value is range-checked.
   */
  public static class PercentageBar extends GcReportNode {
    private double percentage;
    private int color;

    public PercentageBar(double percentage, int color) {
      this.percentage = percentage;
      this.color = color;
    }

    public double getPercentage() {
      return percentage;
    }

    public int getColor() {
      return color;
    }
  }

  /**
   * A PercentageBar whose percentage is fixed at 1.0, so only its color varies.
   */
  public static class LegendBox extends PercentageBar {
    public LegendBox(int color) {
      super(1.0, color);
    }
  }

  public static class FormattedText extends Text {
    final boolean bold;
    final boolean italic;
    final int fontSizeIncrease;
    /**
     * -1 is the value the helpers use for non-critical text and the one the four-argument
     * constructor sets, so renderers see -1 whenever no color was given.
     */
    final int rgb;

    public FormattedText(String text, boolean bold, boolean italic, int fontSizeIncrease) {
      super(text);
      this.bold = bold;
      this.italic = italic;
      this.fontSizeIncrease = fontSizeIncrease;
      this.rgb = -1;
    }

    public FormattedText(String text, boolean bold, boolean italic, int fontSizeIncrease, int rgb) {
      super(text);
      this.bold = bold;
      this.italic = italic;
      this.fontSizeIncrease = fontSizeIncrease;
      this.rgb = rgb;
    }

    public boolean isBold() {
      return bold;
    }

    public boolean isItalic() {
      return italic;
    }

    public int getFontSizeIncrease() {
      return fontSizeIncrease;
    }

    public int getRgb() {
      return rgb;
    }
  }

  /**
   * titled group of report nodes with an icon
   */
  public static class Section extends MultiChildNode {
    /**
     * Pairs the section's children with a title and an Icon whose Severity is chosen by the
     * caller.
     */
    final String title;
    final Icon icon;

    public Section(Icon icon, String title, GcReportNode... children) {
      super(children);
      this.icon = icon;
      this.title = title;
    }

    public String getTitle() {
      return title;
    }

    public Icon getIcon() {
      return icon;
    }
  }

  /**
   * Table with headings, column widths, alignments and cell content
   */
  public static class Table extends GcReportNode {
    final String[] headings;
    final double[] relativeWidths;
    final boolean showBorder;
    final boolean showGrid;
    final int alignment;
    /**
     * The cell grid and all the arrays above are kept by reference from the constructor; nothing
     * checks that their lengths agree with the number of headings.
     */
    final GcReportNode[][] content;
    private int[] colAlignment;
    private int[] headerAlignment;

    public Table(String[] headings, double[] relativeWidths, int[] headerAlignment, int[] colAlignment,
        boolean border, boolean grid, int alignment, GcReportNode[][] content) {
      this.headings = headings;
      this.relativeWidths = relativeWidths;
      this.headerAlignment = headerAlignment;
      this.colAlignment = colAlignment;
      this.showBorder = border;
      this.showGrid = grid;
      this.alignment = alignment;
      this.content = content;
    }

    public String[] getHeadings() {
      return headings;
    }

    public double[] getRelativeWidths() {
      return relativeWidths;
    }

    public int[] getHeaderAlignment() {
      return headerAlignment;
    }

    public int[] getColAlignment() {
      return colAlignment;
    }

    public boolean isShowBorder() {
      return showBorder;
    }

    public boolean isShowGrid() {
      return showGrid;
    }

    public int getAlignment() {
      return alignment;
    }

    public GcReportNode[][] getContent() {
      return content;
    }
  }

  /**
   * text composed from a pattern and argument nodes
   */
  public static class ComposedText extends MultiChildNode {
    /**
     * The pattern is stored together with its argument nodes as the children, in the order passed,
     * so the n-th argument is getChildren()[n].
     */
    final String textPattern;

    public ComposedText(String textPattern, GcReportNode... arguments) {
      super(arguments);
      this.textPattern = textPattern;
    }

    public String getTextPattern() {
      return textPattern;
    }
  }

  /**
   * reference for text
   */
  public static class Link extends NodeWithOneChild {
    /**
     * Wraps one child node, the content of the link, with a target location and an options string;
     * both strings are stored unchecked.
     */
    final String location;
    final String options;

    public Link(String location, String options, GcReportNode child) {
      super(child);
      this.location = location;
      this.options = options;
    }

    public String getLocation() {
      return location;
    }

    public String getOptions() {
      return options;
    }
  }

  /**
   * Collects slices in three parallel lists that addValue always extends together. Index i in
   * getLabel, getValue and getColor therefore refers to the same slice, and size() counts slices.
   * altTag is the one field that can change after construction.
   */
  public static class PieChart extends GcReportNode {
    private final String title;
    private String altTag;
    private final ArrayList<Double> values;
    private final ArrayList<String> labels;
    private final ArrayList<Integer> colors;

    public PieChart(String title) {
      this.title = title;
      this.values = new ArrayList<Double>();
      this.labels = new ArrayList<String>();
      this.colors = new ArrayList<Integer>();
    }

    public void addValue(double value, String label, int rgb) {
      this.values.add(value);
      this.labels.add(label);
      this.colors.add(rgb);
    }

    public String getAltTag() {
      return altTag;
    }

    public void setAltTag(String altTag) {
      this.altTag = altTag;
    }

    /**
     * An index outside 0 to size()-1 throws IndexOutOfBoundsException from the list.
     */
    public String getLabel(int i) {
      return labels.get(i);
    }

    public double getValue(int i) {
      return values.get(i);
    }

    public int getColor(int i) {
      return colors.get(i);
    }

    public String getTitle() {
      return title;
    }

    public int size() {
      return values.size();
    }
  }

  /**
   * Keeps each value with its description label and range label in parallel lists, which only
   * addValue fills; the maximum and the orientation are fixed in the constructor.
   */
  public static class AccBarChart extends GcReportNode {
    private final String title;
    private final String altTag;
    private final ArrayList<Long> values;
    private final ArrayList<String> labels;
    private final ArrayList<String> ranges;
    private final long max;
    private final boolean horizontal;

    public AccBarChart(String title, String altTag, long maxValue, boolean horizontal) {
      this.title = title;
      this.altTag = altTag;
      this.max = maxValue;
      this.horizontal = horizontal;
      this.values = new ArrayList<Long>();
      this.labels = new ArrayList<String>();
      this.ranges = new ArrayList<String>();
    }

    public void addValue(long value, String descriptionLabel, String rangeLabel) {
      this.values.add(value);
      this.labels.add(descriptionLabel);
      this.ranges.add(rangeLabel);
    }

    /**
     * Each call builds a new array from the list, so changing the result does not affect the
     * chart.
     */
    public String[] getDescriptionLabels() {
      return labels.toArray(new String[labels.size()]);
    }

    public String[] getRangeLabels() {
      return ranges.toArray(new String[ranges.size()]);
    }

    /**
     * Unboxes the values into a new primitive array, in the order of the addValue calls.
     */
    public long[] getValues() {
      long[] result = new long[values.size()];
      for (int i = 0; i < result.length; i++) {
        result[i] = values.get(i).longValue();
      }
      return result;
    }

    public String getTitle() {
      return title;
    }

    public String getAltTag() {
      return altTag;
    }

    public long getMax() {
      return max;
    }

    public boolean isHorizontal() {
      return horizontal;
    }
  }
}
