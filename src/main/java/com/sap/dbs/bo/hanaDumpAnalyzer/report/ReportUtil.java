/*
 * Produces the HTML pieces of a report: a link that triggers a click on another page element, a
 * summary row for an issue, and tables. Every insertTable overload reduces its input to a list of
 * rows plus a header list and ends in the four-argument form. That form renders the rows through
 * getTable and passes the markup to HtmlWriter.writeTable.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.report;

import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;
import com.sap.dbs.bo.hanaDumpAnalyzer.util.CollectionUtil;
import com.sap.dbs.bo.hanaDumpAnalyzer.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class ReportUtil {

	/**
	 * The href runs no action; the onclick looks up the element whose id is wrapped by
	 * StringUtil.wrapSingleQuotation and calls its click(), so the link stands in for that
	 * element.
	 */
	public static String getLink(final String linkButtonId, final String text) {
		final String link = "javascript:void(0);";		
		return new StringBuilder().append("<a href=")
			 .append("\"")
			 .append(link)
			 .append("\"")
			 .append(" onclick = \"document.getElementById(")
			 .append(StringUtil.wrapSingleQuotation(linkButtonId))
			 .append(").click()\"")
			 .append(">")
			 .append(text)
			 .append("</a>").toString();
	}
	
	/**
	 * Yields one row such as "<tr><th><a ...>name</a></th><td>description</td></tr>" followed by a
	 * newline.
	 */
	public static String getIssueSummaryTR(final String linkButtonId, final String issueName, final String issueShortDescription) {
		final StringBuilder strBuilder = new StringBuilder(320);
		strBuilder.append("<tr><th>");
		strBuilder.append(getLink(linkButtonId, issueName));
		strBuilder.append("</th><td>");
		strBuilder.append(issueShortDescription);
		strBuilder.append("</td></tr>\n");
		
		return strBuilder.toString();
	}
	
	public static final void insertTable(HtmlWriter htmlWriter, RTable table) {		
		if(table != null) {				
			insertTable(htmlWriter, table.getTable(), table.getHeader());													
		}		
	}
	
	public static final void insertTable(HtmlWriter htmlWriter, String content, String header) {		
		if(content != null) {															
			List<List<String>> table = CollectionUtil.listToTable(Arrays.asList(new String[] {content}));
			// A null or empty header gives an empty header list, so no header row is written.
			List<String> headerList = ((header != null) && (! header.isEmpty())) ? Arrays.asList(new String[] {header}) : CollectionUtil.EMPTY_UNMODIFIABLE_LIST;
			insertTable(htmlWriter, table, headerList);																				
		}		
	}
	
	public static final void insertTable(HtmlWriter htmlWriter, List<String> list, String header) {		
		if(list != null) {															
			List<List<String>> table = CollectionUtil.listToTable(list);
			List<String> headerList = ((header != null) && (! header.isEmpty())) ? Arrays.asList(new String[] {header}) : CollectionUtil.EMPTY_UNMODIFIABLE_LIST;
			insertTable(htmlWriter, table, headerList);																				
		}		
	}
	
	public static final void insertTable(HtmlWriter htmlWriter, List<List<String>> table, List<String> header) {		
		// A null writer means nothing is written; a null table throws NullPointerException when
		// getTable iterates it.
		if(htmlWriter != null) {														
			htmlWriter.writeTable(getTable(table, header));
		}		
	}	
	
	private static final String getTable(List<List<String>> table, List<String> header) {
		StringBuffer b = new StringBuffer();
		// The header row, if any, is written before all data rows.
		if((header != null) && (! header.isEmpty())) {
			b.append(RElement.ofTableHeader(header));
		}
		
		for(final List<String> line : table) {
			// Null or empty rows are skipped, so they produce no empty tr element.
			if((line != null) && (! line.isEmpty())) {
				b.append(RElement.ofTableLine(line));
			}
		}	
		
		return b.toString();
	}
}
