/*
 * Holds one HTML fragment as a string and builds larger fragments by wrapping it in tags. No
 * method changes an element: each wrap returns a new element whose content is the old content
 * enclosed in the tag, so calls chain from the inside out, e.g. of("x").wrapTd().wrapTr() yields
 * "<tr><td>x</td></tr>". A highlight rule, when given, is applied only by the first wrap, using
 * the content as it was before that wrap; the result carries no rule. The static factories turn
 * values, string lists and table rows into ready fragments, and toString hands the markup to
 * callers. Content and attributes are inserted without escaping.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.report;

import java.util.List;

/**
 * The Class RElement.
 */

public class RElement {
	
	/** The Constant STYLE_LI_INDENT. */
	public static final String STYLE_LI_INDENT = "style='margin-left: 20px'";
	
	/**
	 * A 50px variant of STYLE_LI_INDENT, usable as the style argument of wrapLi(String).
	 */
	public static final String STYLE_LI_LONG_INDENT = "style='margin-left: 50px'";
	
	
	/** The Constant HTML_SPACE. */
	public static final String HTML_SPACE = "&nbsp;"; 
	
	/** The Constant NORMAL_SPACE. */
	public static final String NORMAL_SPACE = " ";
	
	/** The Constant TOOLTIP_NEWLINE. */
	public static final String TOOLTIP_NEWLINE = "\n"; 
	
	/** The Constant TD. */
	public static final String TD = "td"; 
	
	/** The Constant TABLE. */
	public static final String TABLE = "table"; 
	
	/** The Constant PRE. */
	public static final String PRE = "pre"; 
	
	/** The Constant H3. */
	public static final String H3 = "h3"; 

	/** The Constant H4. */
	public static final String H4 = "h4";
	
	/** The Constant H5. */
	public static final String H5 = "h5"; 
	
	/** The Constant H6. */
	public static final String H6 = "h6"; 
	
	/** The Constant DIV. */
	public static final String DIV = "div"; 
	
	
	/** The content. */
	private String content = "";
	
	/** The highlight rule. */
	private HighlightRule highlightRule = null;
	
	
	/**
	 * Instantiates a new r element.
	 *
	 * @param content the content
	 */
	private RElement(String content) {
		
		// Null content becomes empty, so of(null).wrapTd() gives "<td></td>" and toString never
		// returns null.
		if(content == null) {
			content = "";
		}
		this.content = content ;
	}
	
	
	/**
	 * Instantiates a new r element.
	 *
	 * @param content the content
	 * @param highlightRule the highlight rule
	 */
	private RElement(final String content, final HighlightRule highlightRule) {
		this(content);
		// The rule stays on this element only; the elements produced by wrapping it hold none.
		this.highlightRule = highlightRule;
	}
	
	
	/**
	 * Of.
	 *
	 * @param content the content
	 * @return the r element
	 */
	public static RElement of(final String content) {
		
		return new RElement(content);
		
	}
	
	
	/**
	 * Of.
	 *
	 * @param content the content
	 * @param highlightRule the highlight rule
	 * @return the r element
	 */
	public static RElement of(final String content, final HighlightRule highlightRule) {
		
		return new RElement(content, highlightRule);
		
	}
	
	
	/**
	 * Of.
	 *
	 * @param value the value
	 * @return the r element
	 */
	public static RElement of(final int value) {
		// The int is converted to decimal text, e.g. -5 becomes "-5".
		return of("" + value);
	}
	
	
	/**
	 * Of.
	 *
	 * @param value the value
	 * @param highlightRule the highlight rule
	 * @return the r element
	 */
	public static RElement of(final int value, final HighlightRule highlightRule) {
		return of("" + value, highlightRule);
	}
	
	
	/**
	 * Of list.
	 *
	 * @param lines the lines
	 * @return the r element
	 */
	public static RElement ofList(final List<String> lines) {
		// A null list yields empty content, while an empty list still yields "<ul></ul>".
		String content = "";
		if(lines != null) {
			final StringBuffer buf = new StringBuffer();
			for(final String line : lines) {
				buf.append(of(line).wrapLi().toString());
				// Each item is followed by a newline, so ["a","b"] gives
				// "<ul><li>a</li>\n<li>b</li>\n</ul>".
				buf.append(TOOLTIP_NEWLINE);
			}
			content = of(buf.toString()).wrapUL().toString();
		}
		
		return of(content);
	}
	

// TABLE PART    
    
    /**
     * Of table header.
     *
     * @param strElements the str elements
     * @return the r element
     */
    public static RElement ofTableHeader(final String... strElements) {
        // Each entry becomes a th cell and the cells are enclosed in one tr, e.g. ("A","B") gives
        // "<tr><th>A</th><th>B</th></tr>"; a null entry gives an empty cell, while a null array
        // throws NullPointerException in the loop.
        final StringBuffer buf = new StringBuffer();
        for(final String e : strElements) {
            buf.append(of(e).wrapTh());
        }
        return of(buf.toString()).wrapTr();	
    }
    
    
    /**
     * Of table header.
     *
     * @param header the header
     * @return the r element
     */
    public static RElement ofTableHeader(final List<String> header) {
        // Same as the varargs form; a null list throws NullPointerException.
        final StringBuffer buf = new StringBuffer();
        for(final String e : header) {
            buf.append(of(e).wrapTh());
        }
        return of(buf.toString()).wrapTr();	
    }
    
     
    /**
     * Of table line.
     *
     * @param strElements the str elements
     * @return the r element
     */
    public static RElement ofTableLine(final String... strElements) {
        // Like ofTableHeader but with td cells, producing one data row.
        final StringBuffer buf = new StringBuffer();
        for(final String e : strElements) {
            buf.append(of(e).wrapTd());
        }
        return of(buf.toString()).wrapTr();	
    }
    
     
    /**
     * Of table line.
     *
     * @param line the line
     * @return the r element
     */
    public static RElement ofTableLine(final List<String> line) {
        final StringBuffer buf = new StringBuffer();
        for(final String e : line) {
            buf.append(of(e).wrapTd());
        }
        return of(buf.toString()).wrapTr();	
    }   
    
	
// Content Functions
    
    /**
     ** Wrap UL.
     *
     * @return the r element
     */
	   /* unordered list*/
	public RElement wrapUL() {
		return wrapHtmlTag("ul");
	}
	
	
	/**
	 * Wrap li.
	 *
	 * @return the r element
	 */
	   /* list item*/
	public RElement wrapLi() {
		return wrapHtmlTag("li");
	}
	
	
	/**
	 * Wrap li.
	 *
	 * @return the r element
	 */
	   /* list item with style parameter*/
	public RElement wrapLi(final String style) {
		// The style text is used as a single attribute, e.g. STYLE_LI_LONG_INDENT gives "<li
		// style='margin-left: 50px' >".
		return wrapHtmlTagWithAttributes("li", style);
	}
	
	
	/**
	 * Wrap li indent.
	 *
	 * @return the r element
	 */
	   /* list item with indent*/
	public RElement wrapLiWithIndent() {
		return wrapHtmlTagWithAttributes("li", STYLE_LI_INDENT);
	}
	
	   /* table row*/
	/**
	 * Wrap tr.
	 *
	 * @return the r element
	 */
	public RElement wrapTr() {
		return wrapHtmlTag("tr");
	}
	
	   /* table data*/
	/**
	 * Wrap td.
	 *
	 * @return the r element
	 */
	public RElement wrapTd() {
		return wrapHtmlTag("td");
	}
	
	
	/**
	 * Wrap th.
	 *
	 * @return the r element
	 */
	   /* table header */
	public RElement wrapTh() {
		return wrapHtmlTag("th");
	}
	
	
	/**
	 * Wrap h3.
	 *
	 * @return the r element
	 */
	   /* heading */
	public RElement wrapH3() {
		return wrapHtmlTag("h3");
	}
	
	
	/**
	 * Wrap div tag.
	 *
	 * @return the r element
	 */
	   /* section */
	
	public RElement wrapDiv() {
		return wrapHtmlTag("div");
	}
	
	
	/**
	 * Wrap b.
	 *
	 * @return the r element
	 */
	   /* inline text */
	public RElement wrapB() {
		return wrapHtmlTag("b");
	}
	
	
	/**
	 * Wrap span.
	 *
	 * @return the r element
	 */
	   /* inline text */
	public RElement wrapSpan() {
		return wrapHtmlTag("span");
	}
	
	
	/**
	 * Wrap span with class.
	 *
	 * @param cssClassName the css class name
	 * @return the r element
	 */
	       /* inline text with CSS class */
	private RElement wrapSpanWithClass(final String cssClassName) {
		// The class attribute already has spaces on both sides and wrapHtmlTagWithAttributes adds
		// another pair, giving "<span  class='c'  >"; extra spaces inside a tag do not change the
		// HTML.
		return wrapHtmlTagWithAttributes("span", " class='" + cssClassName + "' ");
	}
	
	
	/**
	 * Wrap link.
	 *
	 * @param link the link
	 * @param tooltip the tooltip
	 * @return the r element
	 */
	         /* inline text with hyperlink */
	public RElement wrapLink(final String link, final String tooltip) {
		// A null or empty tooltip leaves out the title attribute; otherwise, traced for link u,
		// tooltip t and content x, the result is "<a href='u' target='_blank' title='t' >x</a>".
		// In both branches the link opens in a new window or tab.
		if(tooltip == null || tooltip.isEmpty()) {
			return wrapHtmlTagWithAttributes("a", "href='" + link + "'", "target='_blank'");
		} else {
			return wrapHtmlTagWithAttributes("a", "href='" + link + "'", "target='_blank'", "title='" + tooltip + "'");
		}
	}
	
	
	/**
	 * Wrap html tag.
	 *
	 * @param tag the tag
	 * @return the r element
	 */
// Base Function
	public RElement wrapHtmlTag(final String tag) {
		// With no attributes the joined string is empty, so no padding is added and the result is
		// "<tag>content</tag>".
		return wrapHtmlTagWithAttributes(tag);
	}
	
	
	/**
	 * Wrap html tag with attributes.
	 *
	 * @param tag the tag
	 * @param attributes the attributes like style='border:2px'
	 * @return the r element
	 */
	public RElement wrapHtmlTagWithAttributes(final String tag, final String... attributes) {
		
		// A null or empty tag returns this same element, highlight rule included, instead of a new
		// one.
		if(tag != null && !tag.isEmpty()) {
			String attributeString = String.join(" ", attributes);
			if(!attributeString.isEmpty()) {
				// The padding separates the attributes from the tag name and from the closing '>'.
				attributeString = " " + attributeString + " ";
			}
			
			// The rule output is computed from the content before wrapping and appended as it is,
			// each part padded with spaces.
			if(highlightRule != null) {
				attributeString += " " + highlightRule.getStyleString(content) + " ";				
				attributeString += " " + highlightRule.getTooltipString(content) + " " ;				
			}
			
			final StringBuffer buf = new StringBuffer(tag.length() + 20);
			buf.append("<");
			buf.append(tag);
			buf.append(attributeString);
			buf.append(">");
			// The indicator text goes right after the opening tag, ahead of the content.
			buf.append(highlightRule == null ? "" : highlightRule.getIndicatorIcon(content) );
			buf.append(content);
			buf.append("</");
			buf.append(tag);
			buf.append(">");	
			// Built through of(String), so the returned element has no rule and a second wrap adds
			// no further decoration.
			return of(buf.toString());
		} else {
			return this;
		}
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Returns the markup itself; the table builders rely on this when they append elements to
		// a StringBuffer.
		return content;
	}
}
