/*
 * Builds, once at class load, ready-made hyperlink elements that point to support documents on the
 * notes portal. Each document is offered twice: a long form whose visible text is the full title,
 * and a short form that shows only type and number and carries the full title as its tooltip.
 * Every public element is made by the private helpers below through
 * RElement.of(...).wrapLink(...), so each is plain HTML text with no highlight rule.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.report;

public class KBAs {
		public static final String TYPE_KBA = "KBA";
		public static final String TYPE_CENTRAL_KBA = "Central KBA";
		public static final String TYPE_NOTE = "Note";
		
		/**
		 * Long form, traced: the text and the tooltip both become "KBA 2400007 - FAQ: SAP HANA
		 * Runtime Dumps", and the link is the portal notes path ending in 2400007.
		 */
		public static final RElement HANA_RTE_FAQ_LONG = getLongKBA("2400007", "FAQ: SAP HANA Runtime Dumps");
		/**
		 * Short form of the same document: the visible text is "KBA 2400007" and the tooltip is
		 * the full title.
		 */
		public static final RElement HANA_RTE_FAQ_SHORT = getShortKBA("2400007", "FAQ: SAP HANA Runtime Dumps");
		
		public static final RElement HANA_LOCK_FAQ_LONG = getLongKBA("1999998", "FAQ: SAP HANA Lock Analysis");
		public static final RElement HANA_LOCK_FAQ_SHORT = getShortKBA("1999998", "FAQ: SAP HANA Lock Analysis");		
	
		public static final RElement HANA_COLLECT_TRACE_VIDEO_LONG = getLongKBA("1732157", "Collecting diagnosis information for SAP HANA [VIDEO]");
		public static final RElement HANA_COLLECT_TRACE_VIDEO_SHORT = getShortKBA("1732157", "Collecting diagnosis information for SAP HANA [VIDEO]");
    	
		public static final RElement HANA_DUMP_ANALYZER_LONG = getLongKBA("2498739", "How-To: Analyzing Runtime Dumps with SAP HANA Dump Analyzer");
		public static final RElement HANA_DUMP_ANALYZER_SHORT = getShortKBA("2498739", "How-To: Analyzing Runtime Dumps with SAP HANA Dump Analyzer");
			
    	/**
    	 * Same pattern with the Note type, so the text starts with "Note 2953186".
    	 */
    	public static final RElement GC_MEMORY_PERFORMANCE_2953186_LONG = getLongNote("2953186", "Optimizing Memory Garbage Collection Performance");
    	public static final RElement GC_MEMORY_PERFORMANCE_2953186_SHORT = getShortNote("2953186", "Optimizing Memory Garbage Collection Performance");

    	
    	private static final RElement getLongKBA(final String kbaNumber, final String kbaTitle) {
	        return getLongDocumentElement(TYPE_KBA, kbaNumber, kbaTitle);
	    }
		
		
		private static final RElement getShortKBA(final String kbaNumber, final String kbaTitle) {
	        return getShortDocumentElement(TYPE_KBA, kbaNumber, kbaTitle);
	    }
	
		private static final RElement getLongNote(final String number, final String title) {
	        return getLongDocumentElement(TYPE_NOTE, number, title);
	    }
		
		
		private static final RElement getShortNote(final String number, final String title) {
	        return getShortDocumentElement(TYPE_NOTE, number, title);
	    }
	    

	    /**
	     * The full title serves as both link text and tooltip, so the tooltip repeats what is
	     * shown.
	     */
	    private static final RElement getLongDocumentElement(final String docType, final String docNumber, final String docTitle) {
	    	final String title = getFullTitle(docType, docNumber, docTitle);
	        final String link = getLink(docNumber);
	        final String tooltip = title;
	        return RElement.of(title).wrapLink(link, tooltip);
	    }

	    /**
	     * Only the type and number are shown; the full title is kept for the hover text.
	     */
	    private static final RElement getShortDocumentElement(final String docType, final String docNumber, final String docTitle) {   	
	        final String title = getShortTitle(docType, docNumber);
	        final String link = getLink(docNumber);
	        final String tooltip = getFullTitle(docType, docNumber, docTitle);
	        return  RElement.of(title).wrapLink(link, tooltip);
	    }
	    
	    private static String getShortTitle(final String docType, final String docNumber) {
	        // String.valueOf turns a null type into the text "null" instead of failing.
	        return new StringBuilder(String.valueOf(docType)).append(" ").append(docNumber).toString();
	    }
	    
	    private static String getFullTitle(final String docType, final String docNumber, final String docTitle) {
	        return new StringBuilder(String.valueOf(docType)).append(" ").append(docNumber).append(" - ").append(docTitle).toString();
	    }
	
	    private static String getLink(final String docNumber) {
    	    // Only the number varies; it is appended unchanged after the fixed notes path.
    	    return new StringBuilder("https://launchpad.support.sap.com/#/notes/").append(docNumber).toString();
	    }
	
	    
}
