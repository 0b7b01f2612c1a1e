package com.sap.jvm.profiling.memory.event;

import static com.sap.jvm.profiling.i18n.I18n._ts;
import static com.sap.jvm.profiling.i18n.I18n._tss;

import com.sap.jvm.profiling.i18n.I18n.TextType;

/**
 * This value can be used to identify the type of a <tt>GC</tt> event.
 */
public enum GcEventType {
	/** A parallel scavenge (partial <tt>GC</tt>) in a parallel <tt>GC</tt>. */
	PARALLEL_GC_SCAVENGE("Parallel scavenge (partial GC)",
			_tss(TextType.XMSG, "GC event", "Parallel scavenge (partial GC)"),
			_ts(TextType.XTOL, "A parallel scavenge (partial GC) in a parallel GC.")),

	/** A skipped parallel scavenge (partial <tt>GC</tt>) in a parallel <tt>GC</tt>. */
	SKIPPED_PARALLEL_GC_SCAVENGE("Skipped parallel scavenge (partial GC)",
			_tss(TextType.XMSG, "GC event", "Skipped parallel scavenge (partial GC)"),
			_ts(TextType.XTOL, "A skipped parallel scavenge (partial GC) in a parallel GC.")),

	/** A serial mark sweep (full <tt>GC</tt>) in a parallel <tt>GC</tt>. In this case
	 * one thread marks live objects and sweeps the heap. */
	PARALLEL_GC_MARK_SWEEP("Serial mark sweep (full GC)",
			_tss(TextType.XMSG, "GC event", "Serial mark sweep (full GC)"),
			_ts(TextType.XTOL, "A serial mark sweep (full GC) in a parallel GC.")),

	/** A skipped serial mark sweep (full <tt>GC</tt>) in a parallel <tt>GC</tt>. */
	SKIPPED_PARALLEL_GC_MARK_SWEEP("Skipped serial mark sweep (full GC)",
			_tss(TextType.XMSG, "GC event", "Skipped serial mark sweep (full GC)"),
			_ts(TextType.XTOL, "A skipped serial mark sweep (full GC) in a parallel GC.")),

	/** A parallel mark compact (full <tt>GC</tt>) in a parallel <tt>GC</tt>. In this case the
	 * mark compact is performed by multiple threads in parallel. */
	PARALLEL_GC_PARALLEL_COMPACT("Parallel compact (full GC)",
			_tss(TextType.XMSG, "GC event", "Parallel compact (full GC)"),
			_ts(TextType.XTOL, "A parallel mark compact (full GC) in a parallel GC.")),

	/** A partial <tt>GC</tt> triggered a full <tt>GC</tt> in a parallel <tt>GC</tt>, because it is
	 * expected that the promotion will fail in the next partial <tt>GC</tt>. */
	PARALLEL_GC_SMALL_FORCED_FULL_GC("Partial GC triggering full GC due to expected promotion failure at next GC",
			_tss(TextType.XMSG, "GC event", "Partial GC triggering full GC due to expected promotion failure at next GC"),
			_ts(TextType.XTOL, "A partial GC triggered a full GC in a parallel GC, because it is expected that the promotion will fail in the next partial GC.")),

	/** A skipped parallel mark compact (full <tt>GC</tt>) in a parallel <tt>GC</tt>. */
	SKIPPED_PARALLEL_GC_PARALLEL_COMPACT("Skipped parallel compact (full GC)",
			_tss(TextType.XMSG, "GC event", "Skipped parallel compact (full GC)"),
			_ts(TextType.XTOL, "A skipped parallel mark compact (full GC) in a parallel GC.")),

	/** A serial scavenge (partial <tt>GC</tt>) in a serial <tt>GC</tt>.  */
	SERIAL_NEW_GC("Serial partial GC",
			_tss(TextType.XMSG, "GC event", "Serial partial GC"),
			_ts(TextType.XTOL, "A serial scavenge (partial GC) in a serial GC.")),

	/** A skipped serial scavenge (partial <tt>GC</tt>) in a serial <tt>GC</tt>. */
	SKIPPED_SERIAL_NEW_GC("Skipped serial partial GC",
			_tss(TextType.XMSG, "GC event", "Skipped serial partial GC"),
			_ts(TextType.XTOL, "A skipped serial scavenge (partial GC) in a serial GC.")),

	/** A parallel scavenge (partial <tt>GC</tt>) in a parallel <tt>GC</tt>. */
	PARALLEL_NEW_GC("Parallel partial GC",
			_tss(TextType.XMSG, "GC event", "Parallel partial GC"),
			_ts(TextType.XTOL, "A parallel scavenge (partial GC) in a parallel GC.")),

	/** A skipped parallel scavenge (partial <tt>GC</tt>) in a parallel <tt>GC</tt>. */
	SKIPPED_PARALLEL_NEW_GC("Skipped parallel partial GC",
			_tss(TextType.XMSG, "GC event", "Skipped parallel partial GC"),
			_ts(TextType.XTOL, "A skipped parallel scavenge (partial GC) in a parallel GC.")),

	/** A tenured <tt>GC</tt> (full <tt>GC</tt>) in a parallel or serial <tt>GC</tt>. */
	TENURED_GC("Tenured generation GC",
			_tss(TextType.XMSG, "GC event", "Tenured generation GC"),
			_ts(TextType.XTOL, "A tenured GC (full GC) in a parallel or serial GC.")),

	/** A skipped tenured <tt>GC</tt> (full <tt>GC</tt>) in a parallel or serial <tt>GC</tt>. */
	SKIPPED_TENURED_GC("Skipped tenured generation GC",
			_tss(TextType.XMSG, "GC event", "Skipped tenured generation GC"),
			_ts(TextType.XTOL, "A skipped tenured GC (full GC) in a parallel or serial GC.")),

	/** A reference processing event of a young generation. */
	YOUNG_GEN_REF_HANDLING("Young generation reference handling",
			_tss(TextType.XMSG, "GC event", "Young generation reference handling"),
			_ts(TextType.XTOL, "A reference processing event of a young generation.")),

	/** A reference processing event of all generations, e.g. triggered by a mark sweep <tt>GC</tt>. */
	ALL_GEN_REF_HANDLING("Reference handling during full GC (all generations)",
			_tss(TextType.XMSG, "GC event", "Reference handling during full GC (all generations)"),
			_ts(TextType.XTOL, "A reference processing event of all generations.")),

	/** A reference processing event of an old generation. */
	OLD_GEN_REF_HANDLING("Old generation reference handling",
			_tss(TextType.XMSG, "GC event", "Old generation reference handling"),
			_ts(TextType.XTOL, "A reference processing event of an old generation.")),

	/** The (stop-the-world) initial marking phase of the concurrent mark sweep <tt>GC</tt>. */
	CMS_INITIAL_MARKING("CMS (stop-the-world) initial marking phase",
			_tss(TextType.XMSG, "GC event", "CMS (stop-the-world) initial marking phase"),
			_ts(TextType.XTOL, "The (stop-the-world) initial marking phase of the concurrent mark sweep GC.")),

	/** The (potentially concurrent) marking phase of the concurrent mark sweep <tt>GC</tt>. */
	CMS_MARKING("CMS (potentially concurrent) marking phase",
			_tss(TextType.XMSG, "GC event", "CMS (potentially concurrent) marking phase"),
			_ts(TextType.XTOL, "The (potentially concurrent) marking phase of the concurrent mark sweep GC.")),

	/** The concurrent precleaning phase of the concurrent mark sweep <tt>GC</tt>. */
	CMS_PRECLEANING("CMS concurrent precleaning phase",
			_tss(TextType.XMSG, "GC event", "CMS concurrent precleaning phase"),
			_ts(TextType.XTOL, "The concurrent precleaning phase of the concurrent mark sweep GC.")),

	/** The concurrent abortable precleaning phase of the concurrent mark sweep <tt>GC</tt>. */
	CMS_ABORTABLE_PRECLEANING("CMS concurrent abortable precleaning phase",
			_tss(TextType.XMSG, "GC event", "CMS concurrent abortable precleaning phase"),
			_ts(TextType.XTOL, "The concurrent abortable precleaning phase of the concurrent mark sweep GC.")),

	/** The (stop-the-world) final marking phase of the concurrent mark sweep <tt>GC</tt>. */
	CMS_FINAL_MARKING("CMS (stop-the-world) final marking phase",
			_tss(TextType.XMSG, "GC event", "CMS (stop-the-world) final marking phase"),
			_ts(TextType.XTOL, "The (stop-the-world) final marking phase of the concurrent mark sweep GC.")),

	/** The (potentially concurrent) sweeping phase of the concurrent mark sweep <tt>GC</tt>. */
	CMS_SWEEPING("CMS (potentially concurrent) sweeping phase",
			_tss(TextType.XMSG, "GC event", "CMS (potentially concurrent) sweeping phase"),
			_ts(TextType.XTOL, "The (potentially concurrent) sweeping phase of the concurrent mark sweep GC.")),

	/** The concurrent mark sweep <tt>GC</tt> was unable to complete concurrently and has to stop the world. */
	CMS_ABORTED("CMS unable to complete concurrently, stopping the world",
			_tss(TextType.XMSG, "GC event", "CMS unable to complete concurrently, stopping the world"),
			_ts(TextType.XTOL, "The concurrent mark sweep GC was unable to complete concurrently and has to stop the world.")),

	/** A promotion failure occurred during a partial <tt>GC</tt>, i.e. copying from one generation to the other failed due to missing space. */
	YOUNG_GEN_PROMOTION_FAILURE("Promotion failure during partial GC",
			_tss(TextType.XMSG, "GC event", "Promotion failure during partial GC"),
			_ts(TextType.XTOL, "A promotion failure occurred during a partial GC, i.e. copying from one generation to the other failed due to missing space.")),

	/** A parallel scavenge (partial <tt>GC</tt>) in a garbage first <tt>GC</tt>. */
	G1_INCREMENTAL_GC("Partial garbage first GC",
			_tss(TextType.XMSG, "GC event", "Partial garbage first GC"),
			_ts(TextType.XTOL, "A parallel scavenge (partial GC) in a garbage first GC.")),

	/** A skipped parallel scavenge (partial <tt>GC</tt>) in a garbage first <tt>GC</tt>. */
	SKIPPED_G1_INCREMENTAL_GC("Skipped partial garbage first GC",
			_tss(TextType.XMSG, "GC event", "Skipped partial garbage first GC"),
			_ts(TextType.XTOL, "A skipped parallel scavenge (partial GC) in a garbage first GC.")),

	/** A serial mark sweep (full <tt>GC</tt>) in a garbage first <tt>GC</tt>. In this case
	 * one thread marks live objects and sweeps the heap. */
	G1_MARK_SWEEP_GC("Garbage first mark sweep (full GC)",
			_tss(TextType.XMSG, "GC event", "Garbage first mark sweep (full GC)"),
			_ts(TextType.XTOL, "A serial mark sweep (full GC) in a garbage first GC.")),

	/** A skipped serial mark sweep (full <tt>GC</tt>) in a garbage first <tt>GC</tt>. */
	SKIPPED_G1_MARK_SWEEP_GC("Skipped garbage first mark sweep (full GC)",
			_tss(TextType.XMSG, "GC event", "Skipped garbage first mark sweep (full GC)"),
			_ts(TextType.XTOL, "A skipped serial mark sweep (full GC) in a garbage first GC.")),

	/** The (stop-the-world) initial marking phase of the garbage first concurrent marking <tt>GC</tt>. */
	G1_INITIAL_MARKING("G1 (stop-the-world) initial marking phase",
			_tss(TextType.XMSG, "GC event", "G1 (stop-the-world) initial marking phase"),
			_ts(TextType.XTOL, "The (stop-the-world) initial marking phase of the garbage first concurrent marking GC.")),

	/** The concurrent marking phase of the garbage first concurrent marking <tt>GC</tt>. */
	G1_MARKING("G1 concurrent marking phase",
			_tss(TextType.XMSG, "GC event", "G1 concurrent marking phase"),
			_ts(TextType.XTOL, "The concurrent marking phase of the garbage first concurrent marking GC.")),

	/** The (stop-the-world) final marking phase of the garbage first concurrent marking <tt>GC</tt>. */
	G1_FINAL_MARKING("G1 (stop-the-world) final marking phase",
			_tss(TextType.XMSG, "GC event", "G1 (stop-the-world) final marking phase"),
			_ts(TextType.XTOL, "The (stop-the-world) final marking phase of the garbage first concurrent marking GC.")),

	/** The concurrent counting phase of the garbage first concurrent marking <tt>GC</tt>. */
	G1_COUNTING("G1 concurrent counting phase",
			_tss(TextType.XMSG, "GC event", "G1 concurrent counting phase"),
			_ts(TextType.XTOL, "The concurrent counting phase of the garbage first concurrent marking GC.")),

	/** The (stop-the-world) cleanup phase of the garbage first concurrent marking <tt>GC</tt>. */
	G1_CLEANUP("G1 (stop-the-world) cleanup phase",
			_tss(TextType.XMSG, "GC event", "G1 (stop-the-world) cleanup phase"),
			_ts(TextType.XTOL, "The (stop-the-world) cleanup phase of the garbage first concurrent marking GC.")),

	/** The concurrent cleanup phase of the garbage first concurrent marking <tt>GC</tt>. */
	G1_CONCURRENT_CLEANUP("G1 concurrent cleanup phase",
			_tss(TextType.XMSG, "GC event", "G1 concurrent cleanup phase"),
			_ts(TextType.XTOL, "The concurrent cleanup phase of the garbage first concurrent marking GC.")),

	/** The concurrent bitmap clearing phase of the garbage first concurrent marking <tt>GC</tt>. */
	G1_BITMAP_CLEARING("G1 concurrent bitmap clearing phase",
			_tss(TextType.XMSG, "GC event", "G1 concurrent bitmap clearing phase"),
			_ts(TextType.XTOL, "The concurrent bitmap clearing phase of the garbage first concurrent marking GC.")),

	/** The garbage first concurrent marking <tt>GC</tt> was unable to complete concurrently. */
	G1_MARKING_ABORTED("G1 unable to complete concurrently",
			_tss(TextType.XMSG, "GC event", "G1 unable to complete concurrently"),
			_ts(TextType.XTOL, "The garbage first concurrent marking GC was unable to complete concurrently.")),

	/** The concurrent root scanning phase of the garbage first concurrent marking <tt>GC</tt>. */
	G1_ROOT_SCANNING("G1 concurrent root scanning phase",
			_tss(TextType.XMSG, "GC event", "G1 concurrent root scanning phase"),
			_ts(TextType.XTOL, "The concurrent root scanning phase of the garbage first concurrent marking GC.")),

	/** A reference processing event of a part of a heap that is not contained to one generation. */
	PARTIAL_REF_HANDLING("Partial heap reference handling",
			_tss(TextType.XMSG, "GC event", "Partial heap reference handling"),
			_ts(TextType.XTOL, "A reference processing event of a part of a heap that is not contained to one generation.")),

	/** The classunloading phase 1 unloads the classes of unreachable classloaders from the system dictionary. */
	CLASSUNLOADING_PHASE1("Classunloading phase 1 (unload from SystemDictionary)",
			_tss(TextType.XMSG, "GC event", "Classunloading phase 1 (unload from SystemDictionary)"),
			_ts(TextType.XTOL, "The classunloading phase 1 unloads the classes of unreachable classloaders from the system dictionary")),

	/** The classunloading phase 2 reclaims the memory in meta space and class space used by classes loaded by unreachable classloaders. */
	CLASSUNLOADING_PHASE2("Classunloading phase 2 (purge meta space)",
			_tss(TextType.XMSG, "GC event", "Classunloading phase 2 (purge meta space)"),
			_ts(TextType.XTOL, "The classunloading phase 2 reclaimes the memory in meta space and class space used by classes loaded by unreachable classloaders"));

	/**
	 * All three strings are fixed for each constant when the enum class initializes and never
	 * change afterwards. Every constant passes the same English phrase as its description and as
	 * the text given to _tss, so for a given constant these two differ only by what the I18n
	 * helper returns for that phrase.
	 */
	private final String description, displayShort, displayLong;

	/**
	 * The first argument is stored as the raw literal. The second comes from _tss as an XMSG text
	 * under the context "GC event", which every constant shares. The third comes from _ts as an
	 * XTOL text. A new constant should follow the same three-argument pattern with the same
	 * context string, so its short text is grouped with the others.
	 */
	private GcEventType(String description, String displayShort, String displayLong) {
		this.description = description;
		this.displayShort = displayShort;
		this.displayLong = displayLong;
	}

	/**
	 * English description of this event type, containing no parameters. Please note that this description may
	 * be translated.
	 */
	public String getDescription() {
		// Returns the literal first constructor argument itself, not a value produced by the I18n
		// helpers. It is therefore identical for every run, whatever the display strings resolve
		// to. Example: TENURED_GC always yields "Tenured generation GC".
		return description;
	}

	/**
	 * Method to get the displayable short description parameter of a GC event type
	 * @return String
	 */
	public String getShortDescrDisplay() {
		// This is the _tss result captured once during enum initialization. The field is final, so
		// repeated calls return the same reference and never consult I18n again.
		return displayShort;
	}

	/**
	 * Method to get the displayable long description parameter of a GC event type
	 * @return String
	 */
	public String getLongDescrDisplay() {
		// This is the XTOL text, usually a fuller sentence than the short one. Long texts are not
		// unique across constants. PARALLEL_GC_SCAVENGE and PARALLEL_NEW_GC both carry "A parallel
		// scavenge (partial GC) in a parallel GC.", and their skipped variants also share one
		// text. Only the constant tells such events apart.
		return displayLong;
	}
}
