/*
 * Builds the SVG of a flame graph as text in a per-instance buffer. Callers open it with
 * addheader, then add rectangles, texts and frame groups, pairing each groupStart with a groupEnd,
 * and close it with svgEnd before reading it with getSVG or writing it with SVGFileExport. Nothing
 * is checked or closed automatically, so the order of calls alone decides whether the markup is
 * well formed. Apart from the buffer, a static list collects one script init statement per header
 * across all instances; it is guarded by synchronizing on the list itself.
 */
package com.sap.rca.FlameGraphLibrary;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes the SVG markup of a flame graph: header, rectangles, texts, frame groups and highlight
 * frames. A scalable graph takes the width of its container (its drawing width is kept in the
 * "svg_width" attribute for the script); otherwise it has a fixed pixel size.
 */
public class ScalableVectorGraphics {

	/**
	 * The statements that initialize the script of each graph created so far, the last one for
	 * the latest header (see {@link JavascriptSVG}).
	 */
	private static final ArrayList<String> initStatements = new ArrayList<String>();

	/**
	 * A StringBuilder is not synchronized, unlike the static list, so one instance must not be
	 * filled from several threads at once.
	 */
	private final StringBuilder svg = new StringBuilder();
	private final boolean scalable;

	public ScalableVectorGraphics(boolean scalable) {
		this.scalable = scalable;
	}

	public static ArrayList<String> getInitStatements() {
		// The copy is made under the lock, so callers can iterate over it while other threads add
		// headers.
		synchronized (initStatements) {
			return new ArrayList<String>(initStatements);
		}
	}

	/**
	 * Opens the svg element and records the init statement of its script.
	 *
	 * @return the height to width ratio of the graph
	 */
	public double addheader(int width, int height, String svgId, String highLightString) {
		// Both values are placed inside single-quoted JavaScript strings, so jsString escapes
		// backslashes and quotes; for example, it's becomes it\'s. The first argument of init is
		// always null here.
		String init = "init(null, '" + jsString(highLightString) + "', '" + jsString(svgId) + "');";
		synchronized (initStatements) {
			initStatements.add(init);
		}
		svg.append("<svg version=\"1.1\" id=\"").append(svgId).append("\" ");
		// A scalable graph gets width 100% and no height, so the browser takes its height from the
		// viewBox aspect ratio.
		if (scalable) {
			svg.append("width=\"100%\" svg_width=\"").append(width).append("\" ");
		} else {
			svg.append("width=\"").append(width).append("\" height=\"").append(height).append("\" ");
		}
		svg.append("viewBox=\"0 0 ").append(width).append(' ').append(height).append("\" ")
			.append("xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n");
		// For example, width 1200 and height 600 give 0.5. The division is done in double, so a
		// width of 0 yields Infinity or NaN rather than an exception.
		return (double) height / width;
	}

	/**
	 * A rectangle from (x1, y1) to (x2, y2).
	 */
	public void addRectangle(double x1, double y1, double x2, double y2, String fill, String extra) {
		// The corners become x, y, width and height. x2 must not be less than x1, nor y2 less than
		// y1, or the width or height turns negative.
		svg.append("<rect x=\"").append(num(x1)).append("\" y=\"").append(num(y1))
			.append("\" width=\"").append(num(x2 - x1)).append("\" height=\"").append(num(y2 - y1))
			.append("\" fill=\"").append(fill).append('"').append(attr(extra)).append(" />\n");
	}

	/**
	 * A text at (x, y); loc is its text-anchor ("start" when empty). The text is taken as markup.
	 */
	public void addTextOnRectangle(String color, String font, int size, double x, double y, String text, String loc,
			String extra) {
		// The caller must pass text already escaped for XML. extra is appended verbatim after a
		// single space as further attributes.
		svg.append("<text text-anchor=\"").append(loc == null || loc.length() == 0 ? "start" : loc)
			.append("\" x=\"").append(num(x)).append("\" y=\"").append(num(y))
			.append("\" font-size=\"").append(size).append("\" font-family=\"").append(font)
			.append("\" fill=\"").append(color).append('"').append(attr(extra)).append(" >")
			.append(text).append("</text>\n");
	}

	/**
	 * Opens the group of one frame; its title is the hover text the script shows.
	 */
	public void groupStart(String id, String cssClass, String onMouseOver, String onMouseOut, String onClick,
			String extra, String title) {
		svg.append("<g");
		// The id attribute is left out when id is null or empty. The other attributes are always
		// written, and a null value is written as the text "null".
		if (id != null && id.length() > 0) {
			svg.append(" id=\"").append(id).append('"');
		}
		svg.append(" class=\"").append(cssClass).append("\" onmouseover=\"").append(onMouseOver)
			.append("\" onmouseout=\"").append(onMouseOut).append("\" onclick=\"").append(onClick).append('"')
			.append(attr(extra)).append(">\n");
		// The title is placed as the group's first child, the element SVG viewers show as a
		// tooltip.
		svg.append("<title>").append(title).append("</title>\n");
	}

	public void groupEnd() {
		svg.append("</g>\n");
	}

	/**
	 * An unfilled frame from top to bottom around the stack at [x1, x2]; the script hides the
	 * highlight frames of a graph (class svgId_hlFrames) while it is zoomed.
	 */
	public void addHighlightFrameOnTop(String svgId, double x1, double top, double x2, double bottom, String color,
			String strokeWidth) {
		// The class joins the graph id with _hlFrames, for example flame1_hlFrames, so that the
		// script selects only this graph's highlight frames.
		svg.append("<rect class=\"").append(svgId).append("_hlFrames\" x=\"").append(num(x1)).append("\" y=\"")
			.append(num(top)).append("\" width=\"").append(num(x2 - x1)).append("\" height=\"")
			.append(num(bottom - top)).append("\" fill=\"none\" stroke=\"").append(color)
			.append("\" stroke-width=\"").append(strokeWidth).append("\" />\n");
	}

	public void append(String markup) {
		svg.append(markup);
	}

	public void svgEnd() {
		svg.append("</svg>\n");
	}

	public String getSVG() {
		return svg.toString();
	}

	/**
	 * Writes the graph as a standalone SVG file.
	 */
	public void SVGFileExport(String path) throws IOException {
		// The file is written as UTF-8 to match the encoding declared in the XML prolog. The
		// finally block closes the file even when a write fails.
		Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
		try {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
			out.write(svg.toString());
		} finally {
			out.close();
		}
	}

	private static String attr(String extra) {
		// A null or empty extra adds nothing; otherwise a leading space separates it from the
		// previous attribute.
		return extra == null || extra.length() == 0 ? "" : " " + extra;
	}

	private static String num(double value) {
		// Whole numbers print without a decimal point, and other numbers print with two decimals
		// in Locale.ROOT, so the separator is always a dot: 12.0 gives "12" and 3.14159 gives
		// "3.14".
		return value == Math.rint(value) ? Long.toString((long) value) : String.format(java.util.Locale.ROOT, "%.2f", value);
	}

	private static String jsString(String s) {
		// null becomes the empty string. Backslashes are doubled before quotes are escaped, so the
		// backslashes added for the quotes are not doubled again.
		return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'");
	}
}
