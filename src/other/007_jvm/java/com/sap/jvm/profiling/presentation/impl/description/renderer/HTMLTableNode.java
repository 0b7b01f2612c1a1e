/*
 * Renders a grid of child nodes as an HTML table, wrapped in center tags when the alignment is 0.
 * The border style of the table and of each cell follows the showBorder and showGrid flags. The
 * number of columns comes from relativeWidths, from headings, or is 1, and optional col elements
 * give each column a rounded percentage width.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.TableNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Renders a table of child nodes as HTML table.
 * 
 * 
 */
public class HTMLTableNode extends TableNode<HTMLRendererNode> implements HTMLRendererNode {

	public HTMLTableNode(String[] headings, double[] relativeWidths, boolean showBorder,
			boolean showGrid, int alignment, RendererNode[][] content) {
		super(headings, relativeWidths, showBorder, showGrid, alignment, content);
	}

	@Override
	public boolean needsTextColor() {
		// Checks cells row by row and stops at the first cell that needs text color. Empty content
		// returns false.
		for (RendererNode[] row : getContent()) {
			for (RendererNode node : row) {
				if (((HTMLRendererNode) node).needsTextColor()) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void render(HTMLSink sink) {
		// alignment 0 means centered
		if (getAlignment() == 0) {
			sink.writeHTML("<center>");
		}
		if (showBorder()) {
			sink.writeHTML("<table style=\"border: 2px solid; border-color:#000000; border-collapse:collapse;border-spacing:0px\">");
		} else {
			sink.writeHTML("<table style=\"border: blank; border-collapse:collapse;border-spacing:0px\">");
		}
		String[] headings = getHeadings();
		double[] relativeWidths = getRelativeWidths();
		double widthSum = 0;
		// The column count is 1 by default, becomes the number of headings if headings exist, and
		// is then replaced by the number of relative widths if they exist. For example, 3 headings
		// and widths {2,1,1} give 3 columns.
		int c = 1;
		if (headings != null) {
			c = headings.length;
		}
		if (relativeWidths != null) {
			c = relativeWidths.length;
			for (double d : relativeWidths) {
				widthSum += d;
			}
			sink.writeHTML("<colgroup>");
			for (double d : relativeWidths) {
				// Each width is scaled to a percentage of the sum and rounded half up. For
				// example, {2,1,1} with a sum of 4 gives 50%, 25% and 25%, while {1,1,1} gives 33%
				// each.
				int p = (int) (0.5 + (100 * d / widthSum));
				sink.writeHTML("<col width=\"" + p + "%\">");
			}
			sink.writeHTML("</colgroup>");
		}
		RendererNode[][] content = getContent();
		for (int i = 0; i < content.length; i++) {
			sink.writeHTML("<tr>");
            // Every row writes exactly c cells, taken from the start of that row's content array.
            for (int j = 0; j < c; j++) {
            	HTMLRendererNode node = (HTMLRendererNode) content[i][j];
            	if (showGrid()) {
            		sink.writeHTML("<td style=\"border: 1px solid; border-color:#000000\">");
            	} else {
            		sink.writeHTML("<td>");
            	}
            	node.render(sink);
            	sink.writeHTML("</td>");
            }
            sink.writeHTML("</tr>");
        }
		sink.writeHTML("</table>");
		if (getAlignment() == 0) {
			sink.writeHTML("</center>");
		}
	}
}
