package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Class to describe the meta data of a thread annotation. 
 */
public final class ThreadAnnotationContext {
	/**
	 * The slot selects the text set. Slots 0 to 3 get fixed, translated texts, and any other value
	 * gets texts built from the key.
	 */
	private final int slot;
	private final String key;
	private final String description;
	/**
	 * The text fields below are assigned only by createTexts during construction and are not
	 * changed afterwards.
	 */
	private String defaultNoValueText;
	private String columnDescription;
	private String tooltip;
	private String tooltipForCombinedItemsSingular;
	private String tooltipForCombinedItemsPlural;
	private String otherChildrenSingular;
	private String otherChildrenPlural;
	private String skippedChildrenSingular;
	private String skippedChildrenPlural;
	private String combinedItemsSingular;
	private String combinedItemsPlural;
	private String activeEntityText;
	private String performedByText;
	private String affectingAnotherText;
	
	/**
	 * Create a context for the given annotations.
	 *  
	 * @param slot the thread annotation slot.
	 * @param key the thread annotation key.
	 * @param description the thread annotation description.
	 */
	public ThreadAnnotationContext(int slot, String key, String description) {
		// The slot is taken as given, with no check against the key. A value outside 0..3 uses the
		// key-based texts.
		this.slot = slot;
		this.key = key;
		this.description = description;
		// Must run after slot and key are set, since createTexts switches on the slot and reads
		// the key.
		createTexts();
	}

	/**
	 * Create a context for the given key. The keys "user", "session", "request"
	 * and "application" get the slots 0-3, all other keys get slot -1.
	 * 
	 * @param key the thread annotation key.
	 * @param description the thread annotation description.
	 */
	public ThreadAnnotationContext(String key, String description) {
		this.key = key;
		this.description = description;
		
		// Matching is exact and case-sensitive. A null key also gets slot -1, because equals is
		// called on the literal.
		if ("user".equals(key)) {
			this.slot = 0;
		} else if ("application".equals(key)) {
			this.slot = 3;
		} else if ("session".equals(key)) {
			this.slot = 1;
		} else if ("request".equals(key)) {
			this.slot = 2;
		} else {
			this.slot = -1;
		}
		// The slot is final and assigned in every branch above, so createTexts always sees its
		// final value.
		createTexts();
	}

	/**
	 * Return the thread annotation slot.
	 * @return the thread annotation slot.
	 */
	public int getSlot() {
		return this.slot;
	}

	/**
	 * Return the thread annotation key.
	 * @return the thread annotation key.
	 */
	public String getKey() {
		return this.key;
	}

	/**
	 * Return the thread annotation description.
	 * @return the thread annotation description.
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Every branch, default included, assigns all fourteen text fields. A new text field has to be
	 * added to each branch.
	 */
	private void createTexts() {
		switch (this.slot) {
		case 0: {
			this.columnDescription = I18n.__("ThreadAnnotation|User|CoulumnDescr", "User");
			this.defaultNoValueText =I18n.__("ThreadAnnotation|User|noValue", "<no user>");
			this.tooltip = I18n.__("ThreadAnnotation|User|Tooltip", "The user name");
			this.tooltipForCombinedItemsSingular = I18n.__("ThreadAnnotation|User|TooltipCombined|Singular", "{0} user");
			this.tooltipForCombinedItemsPlural = I18n.__("ThreadAnnotation|User|TooltipCombined|Plural", "{0} users");
			this.skippedChildrenSingular = I18n.__("ThreadAnnotation|User|SkippedChildren|Singular", "{0} skipped user");
			this.skippedChildrenPlural = I18n.__("ThreadAnnotation|User|SkippedChildren|Plural", "{0} skipped users");
			this.otherChildrenSingular = I18n.__("ThreadAnnotation|User|OtherChildren|Singular", "{0} other user");
			this.otherChildrenPlural = I18n.__("ThreadAnnotation|User|OtherChildren|Plural", "{0} other users");
			this.combinedItemsSingular = I18n.__("ThreadAnnotation|User|Combined|Singular", "{0} user");
			this.combinedItemsPlural = I18n.__("ThreadAnnotation|User|Combined|Plural", "{0} users");
			// The last three lookups use the same keys in every branch; only the default text
			// differs per slot.
			this.activeEntityText = I18n.__("Entity, ex: total time {0} was running", "this user");
			this.performedByText = I18n.__("ThreadAnnotation|PerformedBy, ex: performed by {0}", "this user");
			this.affectingAnotherText = I18n.__("ThreadAnnotation|AffectingAnother, ex: affecting {0}", "another user");
			break;
		}
		case 1: {
			this.columnDescription = I18n.__("ThreadAnnotation|Session|CoulumnDescr", "Session");
			this.defaultNoValueText =I18n.__("ThreadAnnotation|Session|noValue", "<no session>");
			this.tooltip = I18n.__("ThreadAnnotation|Session|Tooltip", "The session identifier");
			this.tooltipForCombinedItemsSingular = I18n.__("ThreadAnnotation|Session|TooltipCombined|Singular", "{0} session");
			this.tooltipForCombinedItemsPlural = I18n.__("ThreadAnnotation|Session|TooltipCombined|Plural", "{0} sessions");
			this.skippedChildrenSingular = I18n.__("ThreadAnnotation|Session|SkippedChildren|Singular", "{0} skipped session");
			this.skippedChildrenPlural = I18n.__("ThreadAnnotation|Session|SkippedChildren|Plural", "{0} skipped sessions");
			this.otherChildrenSingular = I18n.__("ThreadAnnotation|Session|OtherChildren|Singular", "{0} other session");
			this.otherChildrenPlural = I18n.__("ThreadAnnotation|Session|OtherChildren|Plural", "{0} other sessions");
			this.combinedItemsSingular = I18n.__("ThreadAnnotation|Session|Combined|Singular", "{0} session");
			this.combinedItemsPlural = I18n.__("ThreadAnnotation|Session|Combined|Plural", "{0} sessions");
			this.activeEntityText = I18n.__("Entity, ex: total time {0} was running", "this session");
			this.performedByText = I18n.__("ThreadAnnotation|PerformedBy, ex: performed by {0}", "this session");
			this.affectingAnotherText = I18n.__("ThreadAnnotation|AffectingAnother, ex: affecting {0}", "another session");
			break;
		}
		case 2: {
			this.columnDescription = I18n.__("ThreadAnnotation|Request|CoulumnDescr", "Request");
			this.defaultNoValueText =I18n.__("ThreadAnnotation|Request|noValue", "<no request>");
			this.tooltip = I18n.__("ThreadAnnotation|Request|Tooltip", "The request identifier");
			this.tooltipForCombinedItemsSingular = I18n.__("ThreadAnnotation|Request|TooltipCombined|Singular", "{0} request");
			this.tooltipForCombinedItemsPlural = I18n.__("ThreadAnnotation|Request|TooltipCombined|Plural", "{0} requests");
			this.skippedChildrenSingular = I18n.__("ThreadAnnotation|Request|SkippedChildren|Singular", "{0} skipped request");
			this.skippedChildrenPlural = I18n.__("ThreadAnnotation|Request|SkippedChildren|Plural", "{0} skipped requests");
			this.otherChildrenSingular = I18n.__("ThreadAnnotation|Request|OtherChildren|Singular", "{0} other request");
			this.otherChildrenPlural = I18n.__("ThreadAnnotation|Request|OtherChildren|Plural", "{0} other requests");
			this.combinedItemsSingular = I18n.__("ThreadAnnotation|Request|Combined|Singular", "{0} request");
			this.combinedItemsPlural = I18n.__("ThreadAnnotation|Request|Combined|Plural", "{0} requests");
			this.activeEntityText = I18n.__("Entity, ex: total time {0} was running", "this request");
			this.performedByText = I18n.__("ThreadAnnotation|PerformedBy, ex: performed by {0}", "this request");
			this.affectingAnotherText = I18n.__("ThreadAnnotation|AffectingAnother, ex: affecting {0}", "another request");
			break;
		}
		case 3: {
			this.columnDescription = I18n.__("ThreadAnnotation|Application|CoulumnDescr", "Application");
			this.defaultNoValueText =I18n.__("ThreadAnnotation|Application|noValue", "<no application>");
			this.tooltip = I18n.__("ThreadAnnotation|Application|Tooltip", "The application name");
			this.tooltipForCombinedItemsSingular = I18n.__("ThreadAnnotation|Application|TooltipCombined|Singular", "{0} application");
			this.tooltipForCombinedItemsPlural = I18n.__("ThreadAnnotation|Application|TooltipCombined|Plural", "{0} applications");
			this.skippedChildrenSingular = I18n.__("ThreadAnnotation|Application|SkippedChildren|Singular", "{0} skipped application");
			this.skippedChildrenPlural = I18n.__("ThreadAnnotation|Application|SkippedChildren|Plural", "{0} skipped applications");
			this.otherChildrenSingular = I18n.__("ThreadAnnotation|Application|OtherChildren|Singular", "{0} other application");
			this.otherChildrenPlural = I18n.__("ThreadAnnotation|Application|OtherChildren|Plural", "{0} other applications");
			this.combinedItemsSingular = I18n.__("ThreadAnnotation|Application|Combined|Singular", "{0} application");
			this.combinedItemsPlural = I18n.__("ThreadAnnotation|Application|Combined|Plural", "{0} applications");
			this.activeEntityText = I18n.__("Entity, ex: total time {0} was running", "this application");
			this.performedByText = I18n.__("ThreadAnnotation|PerformedBy, ex: performed by {0}", "this application");
			this.affectingAnotherText = I18n.__("ThreadAnnotation|AffectingAnother, ex: affecting {0}", "another application");
			break;
		}
		default: {
			// The raw key is used as the column title and is not translated.
			this.columnDescription = this.key;
			this.defaultNoValueText = I18n.__("ThreadAnnotation|OtherAnnotation|noValue", "<no {0}>", this.key);
			this.tooltip = I18n.__("ThreadAnnotation|OtherAnnotation|Tooltip", "The {0} annotation", this.key);
			// Count-only texts without the annotation name. The count is formatted as a number,
			// and both skipped forms read the same.
			this.skippedChildrenSingular = I18n.__("ThreadAnnotation|OtherAnnotation|SkippedChildren|Singular", "{0,number} skipped");
			this.skippedChildrenPlural = I18n.__("ThreadAnnotation|OtherAnnotation|SkippedChildren|Plural", "{0,number} skipped");
			this.otherChildrenSingular = I18n.__("ThreadAnnotation|OtherAnnotation|OtherChildren|Singular", "{0,number} other");
			this.otherChildrenPlural = I18n.__("ThreadAnnotation|OtherAnnotation|OtherChildren|Plural", "{0,number} others");
			// Built by concatenation rather than looked up, so they stay untranslated. For key
			// "tenant", both forms are "{0} tenant", and the key becomes part of the format
			// pattern.
			this.combinedItemsSingular = "{0} " + this.key;
			this.combinedItemsPlural = "{0} " + this.key;
			this.tooltipForCombinedItemsSingular = "{0} " + this.key;
			this.tooltipForCombinedItemsPlural = "{0} " + this.key;
			this.activeEntityText = I18n.__("Entity, ex: total time {0} was running", "this Thread with {0}-annotation", this.key);
			this.performedByText = I18n.__("ThreadAnnotation|PerformedBy, ex: performed by {0}", "this thread with {0}-annotation", this.key);
			this.affectingAnotherText = I18n.__("ThreadAnnotation|AffectingAnother, ex: affecting {0}", "another thread with {0}-annotation", this.key);
			break;
		}
		}
	}
	
	/**
	 * Return the text for no value.
	 * @return the text for no value.
	 */
	public String getDefaultNoValueText() {
		return this.defaultNoValueText;
	}
	
	/**
	 * Return the column description.
	 * @return the column description.
	 */
	public String getColumnDescription() {
		return this.columnDescription;
	}
	
	/**
	 * Return the tool tip text for this thread annotation.
	 * @return the tool tip text for this thread annotation.
	 */
	public String getToolTip() {
		return this.tooltip;
	}
	
	/**
	 * Format the tooltip text for a combined item with <code>n</code> annotations.
	 * @param n the number of combined annotation.
	 * @return the formatted text.
	 */
	public String getToolTipForCombinedItems(int n) {
		// n is passed twice: once as the count that chooses singular or plural, once as the value
		// for {0}. E.g. 3 with the default user texts gives "3 users".
		return I18n.formatText_n(this.tooltipForCombinedItemsSingular, this.tooltipForCombinedItemsPlural, n, n);
	}
	
	/**
	 * Format the tooltip text for skipped children, which should be summarized as <code>other</code> children.
	 * @param n the number of other children.
	 * @return the formatted text.
	 */
	public String getOtherChildrenText(int n) {
		return I18n.formatText_n(this.otherChildrenSingular, this.otherChildrenPlural, n, n);
	}
	
	/**
	 * Format the tooltip text for skipped children, which should be summarized as skipped children.
	 * @param n the number of skipped children.
	 * @return the formatted text.
	 */
	public String getSkippedChildrenText(int n) {
		return I18n.formatText_n(this.skippedChildrenSingular, this.skippedChildrenPlural, n, n);
	}
	
	/**
	 * Format the text for a combined item with <code>n</code> annotations.
	 * @param n the number of combined annotation.
	 * @return the formatted text.
	 */
	public String getCombinedItemsText(int n) {
		return I18n.formatText_n(this.combinedItemsSingular, this.combinedItemsPlural, n, n);
	}

	public String getActiveEntityText() {
		return this.activeEntityText;
	}
	
	public String getPerformedByText() {
		return this.performedByText;
	}
	
	public String getAffectingAnotherText() {
		return this.affectingAnotherText;
	}
	
	/**
	 * Return the tool tip text for this special thread annotation.
	 * @param value the special thread specific annotation value.
	 * @return the tool tip text for this special thread annotation.
	 */
	public String getToolTip(String value) {
		// Slot numbers match createTexts: 0 user, 1 session, 2 request, 3 application.
		switch (this.slot) {
		// A null value and an empty value both give the "no information" text.
		case 0: return (value != null && value.length() != 0 ? I18n.___3("User '{0}'", value) : I18n.___2("No user information available."));
		case 1: return (value != null && value.length() != 0 ? I18n.___3("Session '{0}'", value) : I18n.___2("No session information available."));
		case 2: return (value != null && value.length() != 0 ? I18n.___3("Request '{0}'", value) : I18n.___2("No request information available."));
		case 3: return (value != null && value.length() != 0 ? I18n.___3("Application '{0}'", value) : I18n.___2("No application information available."));
		// For other keys the value is joined as is, e.g. key "tenant" and value "a1" give tenant
		// 'a1'.
		default: return (value != null && value.length() != 0 ? this.key + " '" + value + "'" 
													 		  : I18n.__("ThreadAnnotation|OtherAnnotation|InfoAboutAnnotation", "No {0} information available.", this.key));
		}
	}
}
