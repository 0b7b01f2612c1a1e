package com.sap.jvm.profiling.presentation.description.renderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Class aggregating information about styles which must be used for building specific HTML table information.
 */
public class TableStyle {

  /**
   * Alignment of a column.
   */
  public enum Align {
    /** Left alignment. */
    LEFT("left")
    /** Center alignment. */
    , CENTER("center")
    /** Right alignment. */
    , RIGHT("right")
    /** Justified at both ends of a line. */
    , JUSTIFY("justify");

    private String value;

    private Align(final String value) {
      this.value = value;
    }

    /**
     * @return CSS text attribute value
     */
    public String getValue() {
      return this.value;
    }
  }

  private String headerColor;
  private String contentColor;
  /** CSS Padding definition, order: top, right, bottom, left. */
  private final int[] contentCellPadding = new int[4];
  /** CSS Padding definition, order: top, right, bottom, left. */
  private final int[] headerCellPadding = new int[4];
  /**
   * The keys are column index plus one. The getters apply the same offset, so any int index works
   * consistently, including -1, which is stored under key 0.
   */
  private final Map<Integer, Align> collsAlign = new HashMap<>();
  private final Map<Integer, Align> headerCollsAlign = new HashMap<>();

  /**
   * @param color
   *          header background color
   */
  public void setHeaderBackground(final String color) {
    this.headerColor = color;
  }

  /**
   * @param color
   *          content background color
   */
  public void setContentBackground(final String color) {
    this.contentColor = color;
  }

  /**
   * @param col
   *          column index
   * @param align
   *          alignment rule
   */
  public void setColumnAlignment(final int col, final Align align) {
    this.collsAlign.put(col + 1, align);
  }

  /**
   * @param col
   *          column index
   */
  public Align getColumnAlignment(final int col) {
    Align result = this.collsAlign.get(col + 1);
    // A column with no alignment set defaults to LEFT.
    if (result == null) {
      result = Align.LEFT;
    }
    return result;
  }

  /**
   * @param col
   *          column index
   * @param align
   *          alignment rule
   */
  public void setHeaderColumnAlignment(final int col, final Align align) {
    this.headerCollsAlign.put(col + 1, align);
  }

  /**
   * @param col
   *          column index
   */
  public Align getHeaderColumnAlignment(final int col) {
    Align result = this.headerCollsAlign.get(col + 1);
    if (result == null) {
      result = Align.LEFT;
    }
    return result;
  }

  /**
   * Set content cells padding using pixels.
   *
   * @param top
   *          top padding
   * @param right
   *          right padding
   * @param bottom
   *          bottom padding
   * @param left
   *          left padding
   */
  public void setContentCellPadding(final int top, final int right, final int bottom, final int left) {
    this.contentCellPadding[0] = top;
    this.contentCellPadding[1] = right;
    this.contentCellPadding[2] = bottom;
    this.contentCellPadding[3] = left;
  }

  /**
   * Set header cells padding using pixels.
   *
   * @param top
   *          top padding
   * @param right
   *          right padding
   * @param bottom
   *          bottom padding
   * @param left
   *          left padding
   */
  public void setHeaderCellPadding(final int top, final int right, final int bottom, final int left) {
    this.headerCellPadding[0] = top;
    this.headerCellPadding[1] = right;
    this.headerCellPadding[2] = bottom;
    this.headerCellPadding[3] = left;
  }

  /**
   * @param styleId
   *          identifier of style definition within HTML page (within {@code id} HTML attribute)
   * @return HTML styles aggregated in {@code <style>} tag
   */
  public String getHTMLTableStyle(final String styleId) {
    final StringBuilder htmlStyle = new StringBuilder("<style type=\"text/css\">");
    // Every rule is scoped to the element with this id. The id, like the colors below, is inserted
    // verbatim without escaping.
    final String htmlTabeId = '#' + styleId;

    if (this.headerColor != null) {
      htmlStyle.append('\n');
      htmlStyle.append(htmlTabeId).append(" thead {");
      htmlStyle.append(String.format(" background:%s;", this.headerColor));
      htmlStyle.append(" }");
    }
    // The map contents only decide whether these rules are emitted. The same fixed left, center
    // and right classes are written whatever alignments were set.
    if (!this.headerCollsAlign.isEmpty()) {
      htmlStyle.append('\n');
      htmlStyle.append(htmlTabeId).append(" th.left { text-align: left }\n");
      htmlStyle.append(htmlTabeId).append(" th.center { text-align: center }\n");
      htmlStyle.append(htmlTabeId).append(" th.right { text-align: right }");
    }
    if (!this.collsAlign.isEmpty()) {
      htmlStyle.append('\n');
      htmlStyle.append(htmlTabeId).append(" td.left { text-align: left }\n");
      htmlStyle.append(htmlTabeId).append(" td.center { text-align: center }\n");
      htmlStyle.append(htmlTabeId).append(" td.right { text-align: right }");
    }
    htmlStyle.append('\n');
    htmlStyle.append(htmlTabeId).append(" th {");
    // Header padding is always emitted, even when no padding was set. For example,
    // setHeaderCellPadding(5, 6, 7, 8) gives " padding:5px 6px 7px 8px", with no trailing
    // semicolon before "}".
    htmlStyle.append(String.format(" padding:%dpx %dpx %dpx %dpx", this.headerCellPadding[0], this.headerCellPadding[1], this.headerCellPadding[2], this.headerCellPadding[3]));
    htmlStyle.append(" }");

    if (this.contentColor != null) {
      htmlStyle.append('\n');
      htmlStyle.append(htmlTabeId).append(" tbody {");
      htmlStyle.append(String.format(" background:%s;", this.contentColor));
      htmlStyle.append(" }");
    }
    htmlStyle.append('\n');
    htmlStyle.append(htmlTabeId).append(" tbody td {");
    htmlStyle.append(String.format(" padding:%dpx %dpx %dpx %dpx", this.contentCellPadding[0], this.contentCellPadding[1], this.contentCellPadding[2], this.contentCellPadding[3]));
    htmlStyle.append(" }");
    htmlStyle.append('\n');
    htmlStyle.append("</style>");

    return htmlStyle.toString();
  }

  /**
   * Small demo that prints the style block for the id "id". It sets an alignment on both header
   * and content columns, so both groups of alignment rules appear in the output.
   */
  public static void main(final String... args) {
    final TableStyle s = new TableStyle();
    s.setHeaderColumnAlignment(1, Align.CENTER);

    s.setColumnAlignment(1, Align.CENTER);
    s.setColumnAlignment(2, Align.JUSTIFY);
    s.setColumnAlignment(3, Align.RIGHT);

    s.setHeaderBackground("#fff");
    s.setContentBackground("#fff");

    s.setHeaderCellPadding(5, 6, 7, 8);

    System.out.println(s.getHTMLTableStyle("id"));

  }
}
