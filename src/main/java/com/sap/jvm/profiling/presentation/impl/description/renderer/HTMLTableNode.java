/*
 * Writes a table node as an HTML table: an optional style block from the table style, a center
 * wrapper when alignment is 0, a colgroup of percentage widths, a header row and one body row per
 * content row. Each render draws a new id from a static counter and passes it both to the style
 * block and to the table's id attribute. The column count comes from the headings, then the
 * widths, then the first content row, with assertions that they agree. The text-colour need is
 * true if any cell needs it.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.TableNode;
import com.sap.jvm.profiling.presentation.description.renderer.TableStyle;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * HTML rendering.
 */
public class HTMLTableNode extends TableNode<HTMLRendererNode>
           implements HTMLRendererNode
{
    /**
     * Counter shared by all tables; each render takes the next value, so two renders of the same
     * node get different ids.
     */
    private static int ID = 0;

    private static int genNewId()
    {
        return ID ++;
    }
    
    /**
     * Constructor.
     */
    public HTMLTableNode(
            final String[] headings, final double[] relativeWidths,
            final boolean showBorder, final boolean showGrid, final int alignment,
            final RendererNode[][] content, final TableStyle style)
    {
        super(headings, relativeWidths, showBorder, showGrid, alignment, content, style);
    }
    
    @Override
    public boolean needsTextColor()
    {
        // Cells are cast to HTMLRendererNode, so every cell in the content must be one.
        for (RendererNode[] row : getContent()) {
            for (RendererNode cell : row) {
                if (((HTMLRendererNode)cell).needsTextColor()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void render(final HTMLSink sink)
    {
        String tId = "t_id_" + genNewId();
        final TableStyle tableStyle = getStyle();
        if (tableStyle != null) {
            sink.writeHTML(tableStyle.getHTMLTableStyle(tId));
        }
        if (getAlignment() == 0) {
            sink.writeHTML("<center>");
        }
        if (showBorder()) {
            sink.writeHTML("\n<table border=\"1\" rules=\"groups\" id=\""
                    + tId + "\" style=\"border: 2px solid; border-color:#000000; "
                    + "border-collapse:collapse;border-spacing:0px\">");

        } else {
            sink.writeHTML("\n<table id=\""
                    + tId + "\" style=\"border: blank; "
                    + "border-collapse:collapse;border-spacing:0px\">");
        }
        // -1 means no column count is known yet; each source that is present overrides it, and the
        // asserts check agreement only when assertions are enabled.
        int nrOfColumns = -1;
        final String[] headings = getHeadings();
        final double[] relativeWidths = getRelativeWidths();
        double sum = 0D;
        if (headings != null) {
            assert nrOfColumns == -1 || nrOfColumns == headings.length;
            nrOfColumns = headings.length;
        }
        if (relativeWidths != null) {
            assert nrOfColumns == -1 || nrOfColumns == relativeWidths.length;
            nrOfColumns = relativeWidths.length;
            for (double w : relativeWidths) {
                sum += w;
            }
            sink.writeHTML("<colgroup>");
            for (double w : relativeWidths) {
                // Widths are divided by their sum and rounded half up: 1, 1 and 2 give 25%, 25%
                // and 50%. After rounding, the percentages need not add up to exactly 100.
                final int percent = (int)(0.5 + 100.0 * w / sum);
                sink.writeHTML("<col width=\"" + percent + "%\">");
            }
            sink.writeHTML("</colgroup>");
        }
        if (headings != null) {
            sink.writeHTML("\n<thead><tr>\n");
            // At this point nrOfColumns is the widths length if widths were given, and otherwise
            // the headings length.
            for (int i = 0; i < nrOfColumns; ++i) {
                final String style = tableStyle == null ? "" :
                    " class=\"" + tableStyle.getHeaderColumnAlignment(i).getValue() + "\"";
                if (showGrid()) {
                    sink.writeHTML("  <th" + style + " style=\"border: 1px solid; border-color:#a0a0a0\">");
                } else {
                    sink.writeHTML("  <th" + style + ">");
                }
                // Heading text goes through writeText, while the surrounding tags go through
                // writeHTML.
                sink.writeText(headings[i]);
                sink.writeHTML("</th>\n");
            }
            sink.writeHTML("</tr></thead>");
        }
        final RendererNode[][] content = getContent();
        // An empty content array writes no tbody at all; otherwise the first row fixes the column
        // count used for every row.
        if (content.length > 0) {
            assert nrOfColumns == -1 || nrOfColumns == content[0].length;
            nrOfColumns = content[0].length;
            sink.writeHTML("\n<tbody>\n");
            for (int row = 0; row < content.length; ++ row) {
                sink.writeHTML("  <tr>\n");
                for (int col = 0; col < nrOfColumns; ++ col) {
                    // Every row must have at least nrOfColumns cells; cells beyond that count are
                    // not rendered.
                    final HTMLRendererNode cell = (HTMLRendererNode)content[row][col];
                    final String style = tableStyle == null ? "" :
                        " class=\"" + tableStyle.getColumnAlignment(col).getValue() + "\"";
                    if (showGrid()) {
                        sink.writeHTML("    <td" + style + " style=\"border: 1px solid; border-color:#a0a0a0\">");
                    } else {
                        sink.writeHTML("    <td" + style + ">");
                    }
                    cell.render(sink);
                    sink.writeHTML("</td>\n");
                }
                sink.writeHTML("  </tr>\n");
            }
            sink.writeHTML("</tbody>\n");
        }
        sink.writeHTML("</table>\n");
        // Closes the center element under the same condition that opened it.
        if (getAlignment() == 0) {
            sink.writeHTML("</center>\n");
        }
    }
}
