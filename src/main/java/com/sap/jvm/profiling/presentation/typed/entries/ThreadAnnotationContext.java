/*
 * Holds the per-slot display texts for one kind of thread annotation, identified by a slot, a key
 * and a description. Both constructors set the slot first and then call createTexts, which
 * switches on the slot and fills every text field once, either with fixed per-kind strings or with
 * strings built from the key. The plain getters return those stored strings. The count-based
 * getters pass a stored singular/plural pattern pair and a count to I18n.formatText_n.
 * getToolTip(String) bypasses the stored fields and builds a value-specific tooltip directly from
 * the slot.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;

public final class ThreadAnnotationContext
{
	/*
	 *  The annotation slot in the Thread instance.
	 */
	private final int slot;
	/*
	 * Internal annotation key
	 */
	private final String key;
	/*
	 *  Human readable description
	 */
	private final String description; 
	
	/**
	 * Text for rows that carry no annotation value; for an unknown slot the key is passed as its
	 * argument, e.g. key "region" gives the pattern "<no {0}>" with "region".
	 */
	private String defaultNoValueText;
	/**
	 * Column header text; for an unknown slot it is the raw key with no I18n call.
	 */
	private String columnDescription;
	private String tooltip;
	/**
	 * This and the next field are patterns with a {0} placeholder that getToolTipForCombinedItems
	 * fills with a count, so they must stay valid message patterns.
	 */
	private String tooltipForCombinedItemsSingular;
	private String tooltipForCombinedItemsPlural;
	/**
	 * Patterns used by getOtherChildrenText; for unknown slots they use "{0,number}" and do not
	 * mention the key.
	 */
	private String otherChildrenSingular;
	private String otherChildrenPlural;
	/**
	 * Patterns used by getSkippedChildrenText, with the same {0} count placeholder.
	 */
	private String skippedChildrenSingular;
	private String skippedChildrenPlural;
	/**
	 * Patterns used by getCombinedItemsText; for unknown slots both are "{0} " followed by the
	 * key, so the singular and plural are identical.
	 */
	private String combinedItemsSingular;
	private String combinedItemsPlural;
	/**
	 * These three texts are phrase fragments; the I18n key names show them being inserted into
	 * larger sentences such as "performed by {0}".
	 */
	private String activeEntityText;
	private String performedByText;
	private String affectingAnotherText;

	/**
	 * The slot is taken as given and is not checked against the key, so slot 0 with key "tenant"
	 * still gets the user texts, while the default branch uses the key for any slot outside 0, 1,
	 * 2, 3 and 5.
	 */
	public ThreadAnnotationContext(int slot, String key, String description)
	{
		// The key and slot must be assigned before createTexts runs, because createTexts switches
		// on slot and reads key in its default branch.
		this.slot = slot;
		this.key = key;
		this.description = description;
		createTexts();
	}
	
	/*
	 * Key is the internal annotation name (e.g. tenant). The description is a more human readable text like 'Tenant Name'.
	 * The slot is derived from the key; unknown keys get slot -1.
	 */
	public ThreadAnnotationContext(String key, String description)
	{
		this.key = key;
		this.description = description;
		// The comparisons use equals on the literal, so a null key does not throw and falls
		// through to slot -1; matching is case-sensitive, so "Tenant" also gets -1.
		if ("user".equals(key)) {
			slot = 0;
		}
		else if ("application".equals(key)) {
			slot = 3;
		}
		else if ("session".equals(key)) {
			slot = 1;			
		}
		else if ("request".equals(key)) {
			slot = 2;			
		}
		else if ("tenant".equals(key)) {
			slot = 5;			
		}
		else {
			slot = -1;
		}
		// Runs last so that the final slot value chosen above decides which texts are created.
		createTexts();
	}

	/**
	 * Returns -1 for any key the second constructor does not recognise; the first constructor can
	 * store any int.
	 */
	public int getSlot() {
		return slot;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Called only from the constructors; each branch assigns all fourteen text fields, so none is
	 * left null afterwards. Slots 0, 1, 2, 3 and 5 use fixed I18n keys with English defaults, and
	 * every other slot, including -1, goes to the default branch.
	 */
	private void createTexts() 
	{
		// The slot cases match the key mapping in the second constructor: "user" 0, "session" 1,
		// "request" 2, "application" 3, "tenant" 5.
		switch (slot)
		{
			//user
			case 0:
				columnDescription = I18n.__("ThreadAnnotation|User|CoulumnDescr", "User");
				defaultNoValueText = I18n.__("ThreadAnnotation|User|noValue", "<no user>");
				tooltip = I18n.__("ThreadAnnotation|User|Tooltip", "The user name");
				tooltipForCombinedItemsSingular = I18n.__("ThreadAnnotation|User|TooltipCombined|Singular", "{0} user");
				tooltipForCombinedItemsPlural = I18n.__("ThreadAnnotation|User|TooltipCombined|Plural", "{0} users");
				skippedChildrenSingular = I18n.__("ThreadAnnotation|User|SkippedChildren|Singular", "{0} skipped user");
				skippedChildrenPlural = I18n.__("ThreadAnnotation|User|SkippedChildren|Plural", "{0} skipped users");
				otherChildrenSingular = I18n.__("ThreadAnnotation|User|OtherChildren|Singular", "{0} other user");
				otherChildrenPlural = I18n.__("ThreadAnnotation|User|OtherChildren|Plural", "{0} other users");
				combinedItemsSingular = I18n.__("ThreadAnnotation|User|Combined|Singular", "{0} user");
				combinedItemsPlural = I18n.__("ThreadAnnotation|User|Combined|Plural", "{0} users");
				// The activeEntity, performedBy and affectingAnother I18n keys are the same for
				// every slot; only the default text differs per kind.
				activeEntityText = I18n.__("Entity, ex: total time {0} was running", "this user");
				performedByText = I18n.__("ThreadAnnotation|PerformedBy, ex: performed by {0}", "this user");
				affectingAnotherText = I18n.__("ThreadAnnotation|AffectingAnother, ex: affecting {0}", "another user");
				break;
			//session
			case 1:
				columnDescription = I18n.__("ThreadAnnotation|Session|CoulumnDescr", "Session");
				defaultNoValueText = I18n.__("ThreadAnnotation|Session|noValue", "<no session>");
				tooltip = I18n.__("ThreadAnnotation|Session|Tooltip", "The session identifier");
				tooltipForCombinedItemsSingular = I18n.__("ThreadAnnotation|Session|TooltipCombined|Singular", "{0} session");
				tooltipForCombinedItemsPlural = I18n.__("ThreadAnnotation|Session|TooltipCombined|Plural", "{0} sessions");
				skippedChildrenSingular = I18n.__("ThreadAnnotation|Session|SkippedChildren|Singular", "{0} skipped session");
				skippedChildrenPlural = I18n.__("ThreadAnnotation|Session|SkippedChildren|Plural", "{0} skipped sessions");
				otherChildrenSingular = I18n.__("ThreadAnnotation|Session|OtherChildren|Singular", "{0} other session");
				otherChildrenPlural = I18n.__("ThreadAnnotation|Session|OtherChildren|Plural", "{0} other sessions");
				combinedItemsSingular = I18n.__("ThreadAnnotation|Session|Combined|Singular", "{0} session");
				combinedItemsPlural = I18n.__("ThreadAnnotation|Session|Combined|Plural", "{0} sessions");
				activeEntityText = I18n.__("Entity, ex: total time {0} was running", "this session");
				performedByText = I18n.__("ThreadAnnotation|PerformedBy, ex: performed by {0}", "this session");
				affectingAnotherText = I18n.__("ThreadAnnotation|AffectingAnother, ex: affecting {0}", "another session");
				break;
			//request
			case 2: 
				columnDescription = I18n.__("ThreadAnnotation|Request|CoulumnDescr", "Request");
				defaultNoValueText = I18n.__("ThreadAnnotation|Request|noValue", "<no request>");
				tooltip = I18n.__("ThreadAnnotation|Request|Tooltip", "The request identifier");
				tooltipForCombinedItemsSingular = I18n.__("ThreadAnnotation|Request|TooltipCombined|Singular", "{0} request");
				tooltipForCombinedItemsPlural = I18n.__("ThreadAnnotation|Request|TooltipCombined|Plural", "{0} requests");
				skippedChildrenSingular = I18n.__("ThreadAnnotation|Request|SkippedChildren|Singular", "{0} skipped request");
				skippedChildrenPlural = I18n.__("ThreadAnnotation|Request|SkippedChildren|Plural", "{0} skipped requests");
				otherChildrenSingular = I18n.__("ThreadAnnotation|Request|OtherChildren|Singular", "{0} other request");
				otherChildrenPlural = I18n.__("ThreadAnnotation|Request|OtherChildren|Plural", "{0} other requests");
				combinedItemsSingular = I18n.__("ThreadAnnotation|Request|Combined|Singular", "{0} request");
				combinedItemsPlural = I18n.__("ThreadAnnotation|Request|Combined|Plural", "{0} requests");
				activeEntityText = I18n.__("Entity, ex: total time {0} was running", "this request");
				performedByText = I18n.__("ThreadAnnotation|PerformedBy, ex: performed by {0}", "this request");
				affectingAnotherText = I18n.__("ThreadAnnotation|AffectingAnother, ex: affecting {0}", "another request");
				break;
				//application
			case 3:
				columnDescription = I18n.__("ThreadAnnotation|Application|CoulumnDescr", "Application");
				defaultNoValueText = I18n.__("ThreadAnnotation|Application|noValue", "<no application>");
				tooltip = I18n.__("ThreadAnnotation|Application|Tooltip", "The application name");
				tooltipForCombinedItemsSingular = I18n.__("ThreadAnnotation|Application|TooltipCombined|Singular", "{0} application");
				tooltipForCombinedItemsPlural = I18n.__("ThreadAnnotation|Application|TooltipCombined|Plural", "{0} applications");
				skippedChildrenSingular = I18n.__("ThreadAnnotation|Application|SkippedChildren|Singular", "{0} skipped application");
				skippedChildrenPlural = I18n.__("ThreadAnnotation|Application|SkippedChildren|Plural", "{0} skipped applications");
				otherChildrenSingular = I18n.__("ThreadAnnotation|Application|OtherChildren|Singular", "{0} other application");
				otherChildrenPlural = I18n.__("ThreadAnnotation|Application|OtherChildren|Plural", "{0} other applications");
				combinedItemsSingular = I18n.__("ThreadAnnotation|Application|Combined|Singular", "{0} application");
				combinedItemsPlural = I18n.__("ThreadAnnotation|Application|Combined|Plural", "{0} applications");
				activeEntityText = I18n.__("Entity, ex: total time {0} was running", "this application");
				performedByText = I18n.__("ThreadAnnotation|PerformedBy, ex: performed by {0}", "this application");
				affectingAnotherText = I18n.__("ThreadAnnotation|AffectingAnother, ex: affecting {0}", "another application");
				break;
			case 5:
				columnDescription = I18n.__("ThreadAnnotation|Tenant|CoulumnDescr", "Tenant");
				defaultNoValueText = I18n.__("ThreadAnnotation|Tenant|noValue", "<no tenant>");
				tooltip = I18n.__("ThreadAnnotation|Tenant|Tooltip", "The tenant name");
				tooltipForCombinedItemsSingular = I18n.__("ThreadAnnotation|Tenant|TooltipCombined|Singular", "{0} tenant");
				tooltipForCombinedItemsPlural = I18n.__("ThreadAnnotation|Tenant|TooltipCombined|Plural", "{0} tenants");
				skippedChildrenSingular = I18n.__("ThreadAnnotation|Tenant|SkippedChildren|Singular", "{0} skipped tenant");
				skippedChildrenPlural = I18n.__("ThreadAnnotation|Tenant|SkippedChildren|Plural", "{0} skipped tenants");
				otherChildrenSingular = I18n.__("ThreadAnnotation|Tenant|OtherChildren|Singular", "{0} other tenant");
				otherChildrenPlural = I18n.__("ThreadAnnotation|Tenant|OtherChildren|Plural", "{0} other tenants");
				combinedItemsSingular = I18n.__("ThreadAnnotation|Tenant|Combined|Singular", "{0} tenant");
				combinedItemsPlural = I18n.__("ThreadAnnotation|Tenant|Combined|Plural", "{0} tenants");
				activeEntityText = I18n.__("Entity, ex: total time {0} was running", "this tenant");
				performedByText = I18n.__("ThreadAnnotation|PerformedBy, ex: performed by {0}", "this tenant");
				affectingAnotherText = I18n.__("ThreadAnnotation|AffectingAnother, ex: affecting {0}", "another tenant");
				break;
			// Builds texts from the key, e.g. key "region" gives column header "region", a tooltip
			// built from "The {0} annotation" with "region", and "{0} region" for both
			// combined-item forms.
			default: 
				columnDescription = key;
				defaultNoValueText = I18n.__("ThreadAnnotation|OtherAnnotation|noValue", "<no {0}>", new Object[]{key});
				tooltip = I18n.__("ThreadAnnotation|OtherAnnotation|Tooltip", "The {0} annotation", new Object[]{key});
				skippedChildrenSingular = I18n.__("ThreadAnnotation|OtherAnnotation|SkippedChildren|Singular", "{0,number} skipped");
				skippedChildrenPlural = I18n.__("ThreadAnnotation|OtherAnnotation|SkippedChildren|Plural", "{0,number} skipped");
				otherChildrenSingular = I18n.__("ThreadAnnotation|OtherAnnotation|OtherChildren|Singular", "{0,number} other");
				otherChildrenPlural = I18n.__("ThreadAnnotation|OtherAnnotation|OtherChildren|Plural", "{0,number} others");
				// Plain string concatenation, not an I18n lookup, so these texts are never
				// localised; a {0} in the key itself would also be read as a placeholder when
				// formatted.
				combinedItemsSingular = "{0} " + key;
				combinedItemsPlural = "{0} " + key;
				tooltipForCombinedItemsSingular = "{0} " + key;
				tooltipForCombinedItemsPlural = "{0} " + key;
				activeEntityText = I18n.__("Entity, ex: total time {0} was running", "this Thread with {0}-annotation", new Object[]{key});
				performedByText = I18n.__("ThreadAnnotation|PerformedBy, ex: performed by {0}", "this thread with {0}-annotation", new Object[]{key});
				affectingAnotherText = I18n.__("ThreadAnnotation|AffectingAnother, ex: affecting {0}", "another thread with {0}-annotation", new Object[]{key});
		}
	}


	public String getDefaultNoValueText() {
		return defaultNoValueText;
	}

	public String getColumnDescription() {
		return columnDescription;
	}

	public String getToolTip() {
		return tooltip;
	}

	/**
	 * Hands both patterns and the count to I18n.formatText_n, with the count also as the only {0}
	 * argument; e.g. for slot 0 and count 3 the patterns are "{0} user" / "{0} users".
	 */
	public String getToolTipForCombinedItems(int count) {
		return I18n.formatText_n(tooltipForCombinedItemsSingular, tooltipForCombinedItemsPlural, count, new Object[]{count});
	}

	/**
	 * Same scheme as getToolTipForCombinedItems, applied to the other-children patterns.
	 */
	public String getOtherChildrenText(int otherChildrenCount) {
		return I18n.formatText_n(otherChildrenSingular, otherChildrenPlural, otherChildrenCount, new Object[]{otherChildrenCount});
	}

	/**
	 * Same scheme, applied to the skipped-children patterns.
	 */
	public String getSkippedChildrenText(int skippedChildrenCount) {
		return I18n.formatText_n(skippedChildrenSingular, skippedChildrenPlural, skippedChildrenCount, new Object[]{skippedChildrenCount});
	}

	/**
	 * Same scheme, applied to the combined-items patterns.
	 */
	public String getCombinedItemsText(int combinedItemsCount) {
		return I18n.formatText_n(combinedItemsSingular, combinedItemsPlural, combinedItemsCount, new Object[]{combinedItemsCount});
	}

	public String getActiveEntityText() {
		return activeEntityText;
	}

	public String getPerformedByText() {
		return performedByText;
	}

	public String getAffectingAnotherText() {
		return affectingAnotherText;
	}

	/**
	 * Builds a tooltip for one concrete value instead of using the stored tooltip field. A null or
	 * empty value selects the "No ... information available." text. Otherwise the value is
	 * inserted, e.g. slot 2 with "42" gives the pattern "Request '{0}'" with "42".
	 */
	public String getToolTip(String optValue) {
		switch (slot)
		{	
			case 0: return ((optValue != null) && (optValue.length() != 0)) ? 
					I18n.___2("User '{0}'", new Object[]{optValue}) : 
					I18n.___2("No user information available.");
			case 1: return ((optValue != null) && (optValue.length() != 0)) ? 
					I18n.___2("Session '{0}'", new Object[]{optValue}) : 
				    I18n.___2("No session information available.");
			case 2:	return ((optValue != null) && (optValue.length() != 0)) ? 
					I18n.___2("Request '{0}'", new Object[]{optValue}) : 
					I18n.___2("No request information available.");	
			case 3: return ((optValue != null) && (optValue.length() != 0)) ? 
					I18n.___2("Application '{0}'", new Object[]{optValue}) : 
					I18n.___2("No application information available.");	
			case 5: return ((optValue != null) && (optValue.length() != 0)) ? 
					I18n.___2("Tenant '{0}'", new Object[]{optValue}) : 
						I18n.___2("No tenant information available.");	
			// Unknown slots concatenate the key and the quoted value without I18n, e.g. key
			// "region" and value "eu" give "region 'eu'"; only the no-value text goes through
			// I18n, with the key as argument.
			default:
				return ((optValue != null) && (optValue.length() != 0)) ?
						key + " '" + optValue + "'" :
						I18n.__("ThreadAnnotation|OtherAnnotation|InfoAboutAnnotation","No {0} information available.", new Object[]{key});
		}
	}
}
