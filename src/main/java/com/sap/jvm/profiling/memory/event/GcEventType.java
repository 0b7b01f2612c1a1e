/*
 * Enumerates the kinds of GC events told apart here: parallel, serial, CMS and G1 collections with
 * their skipped forms, concurrent phases, reference handling and class unloading phases. Each
 * constant holds three strings that are fixed when the enum class initializes: a plain description
 * literal, a short display text and a long display text. The two display texts are whatever the
 * I18n calls returned at that moment. Callers read the strings through the three getters, and no
 * field changes after construction.
 */
package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;

/**
 * Constant order sets ordinal() and the order of values(), so inserting a constant in the middle
 * shifts the ordinal of every later one; appending keeps existing ordinals as they are.
 */
public enum GcEventType {

    /**
     * Every constant passes its English text in the same shape: first as the description literal,
     * then to I18n._tss with TextType.XMSG and the "GC event" context for the short display, then
     * a longer sentence to I18n._ts with TextType.XTOL for the long display. These calls run once
     * per constant during enum initialization, so an exception thrown by them makes GcEventType
     * fail to initialize (ExceptionInInitializerError) rather than failing in a getter. This
     * statement also declares SKIPPED_PARALLEL_GC_SCAVENGE and PARALLEL_GC_MARK_SWEEP, because
     * several statements pack more than one constant.
     */
    PARALLEL_GC_SCAVENGE("Parallel scavenge (partial GC)", I18n._tss(TextType.XMSG, "GC event",
            "Parallel scavenge (partial GC)"), I18n
            ._ts(TextType.XTOL, "A parallel scavenge (partial GC) in a parallel GC.")), SKIPPED_PARALLEL_GC_SCAVENGE(
            "Skipped parallel scavenge (partial GC)", I18n._tss(TextType.XMSG, "GC event",
                    "Skipped parallel scavenge (partial GC)"), I18n._ts(TextType.XTOL,
                    "A skipped parallel scavenge (partial GC) in a parallel GC.")), PARALLEL_GC_MARK_SWEEP(
            "Serial mark sweep (full GC)", I18n._tss(TextType.XMSG, "GC event", "Serial mark sweep (full GC)"), I18n
                    ._ts(TextType.XTOL, "A serial mark sweep (full GC) in a parallel GC.")),

    /**
     * A SKIPPED_ constant reuses the text of the event it pairs with, prefixed by "Skipped". The
     * enum holds no field linking the two, so any mapping between them has to be made by name or
     * written out explicitly.
     */
    SKIPPED_PARALLEL_GC_MARK_SWEEP("Skipped serial mark sweep (full GC)", I18n._tss(TextType.XMSG, "GC event",
            "Skipped serial mark sweep (full GC)"), I18n._ts(TextType.XTOL,
            "A skipped serial mark sweep (full GC) in a parallel GC.")),

    /**
     * The description and short text say "Parallel compact", while the long text says "parallel
     * mark compact". The three strings of a constant are therefore not always word-for-word copies
     * of each other.
     */
    PARALLEL_GC_PARALLEL_COMPACT("Parallel compact (full GC)", I18n._tss(TextType.XMSG, "GC event",
            "Parallel compact (full GC)"), I18n._ts(TextType.XTOL,
            "A parallel mark compact (full GC) in a parallel GC.")),

    /**
     * This constant has no SKIPPED_ counterpart. It also sits between PARALLEL_GC_PARALLEL_COMPACT
     * and that constant's skipped form, so a pair is not always adjacent in ordinal order. Its
     * long text states the trigger: a partial GC leads to a full GC because promotion is expected
     * to fail at the next partial GC.
     */
    PARALLEL_GC_SMALL_FORCED_FULL_GC("Partial GC triggering full GC due to expected promotion failure at next GC", I18n
            ._tss(TextType.XMSG, "GC event",
                    "Partial GC triggering full GC due to expected promotion failure at next GC"), I18n
            ._ts(
                    TextType.XTOL,
                    "A partial GC triggered a full GC in a parallel GC, because it is expected that the promotion will fail in the next partial GC.")),

    /**
     * The long text keeps the word "mark" from its pair's long text, while the description and
     * short text do not.
     */
    SKIPPED_PARALLEL_GC_PARALLEL_COMPACT("Skipped parallel compact (full GC)", I18n._tss(TextType.XMSG, "GC event",
            "Skipped parallel compact (full GC)"), I18n._ts(TextType.XTOL,
            "A skipped parallel mark compact (full GC) in a parallel GC.")),

    /**
     * This statement declares six constants: serial partial GC, parallel partial GC and tenured
     * GC, each followed by its SKIPPED_ form. PARALLEL_NEW_GC has exactly the same long text as
     * PARALLEL_GC_SCAVENGE, and SKIPPED_PARALLEL_NEW_GC the same as SKIPPED_PARALLEL_GC_SCAVENGE.
     * So getLongDescrDisplay() alone cannot tell these apart, whereas getDescription() and
     * getShortDescrDisplay() differ.
     */
    SERIAL_NEW_GC("Serial partial GC", I18n._tss(TextType.XMSG, "GC event", "Serial partial GC"), I18n._ts(
            TextType.XTOL, "A serial scavenge (partial GC) in a serial GC.")), SKIPPED_SERIAL_NEW_GC(
            "Skipped serial partial GC", I18n._tss(TextType.XMSG, "GC event", "Skipped serial partial GC"), I18n
                    ._ts(TextType.XTOL, "A skipped serial scavenge (partial GC) in a serial GC.")), PARALLEL_NEW_GC(
            "Parallel partial GC", I18n._tss(TextType.XMSG, "GC event", "Parallel partial GC"), I18n._ts(
                    TextType.XTOL, "A parallel scavenge (partial GC) in a parallel GC.")), SKIPPED_PARALLEL_NEW_GC(
            "Skipped parallel partial GC", I18n._tss(TextType.XMSG, "GC event", "Skipped parallel partial GC"), I18n
                    ._ts(TextType.XTOL, "A skipped parallel scavenge (partial GC) in a parallel GC.")), TENURED_GC(
            "Tenured generation GC", I18n._tss(TextType.XMSG, "GC event", "Tenured generation GC"),
            I18n
                    ._ts(TextType.XTOL, "A tenured GC (full GC) in a parallel or serial GC.")), SKIPPED_TENURED_GC(
            "Skipped tenured generation GC", I18n._tss(TextType.XMSG, "GC event", "Skipped tenured generation GC"), I18n
                    ._ts(TextType.XTOL, "A skipped tenured GC (full GC) in a parallel or serial GC.")),

    /**
     * From here the declaration runs through the following groups in order. First come reference
     * handling for young, all and old generations, then the CMS phases from initial marking to
     * abort, then young generation promotion failure. After that come the G1 partial and mark
     * sweep collections with their skipped forms, the G1 concurrent marking phases and root
     * scanning, partial heap reference handling, and the two class unloading phases. It ends with
     * the G1 parallel full GC and its skipped form, and G1 empty regions reclaim. The semicolon
     * after the last constant must stay before the fields, so adding a constant at the end means
     * moving it.
     */
    YOUNG_GEN_REF_HANDLING("Young generation reference handling", I18n._tss(TextType.XMSG, "GC event",
            "Young generation reference handling"), I18n
            ._ts(TextType.XTOL, "A reference processing event of a young generation.")), ALL_GEN_REF_HANDLING(
            "Reference handling during full GC (all generations)", I18n._tss(TextType.XMSG, "GC event",
                    "Reference handling during full GC (all generations)"), I18n
                    ._ts(TextType.XTOL, "A reference processing event of all generations.")), OLD_GEN_REF_HANDLING(
            "Old generation reference handling", I18n._tss(TextType.XMSG, "GC event",
                    "Old generation reference handling"), I18n
                    ._ts(TextType.XTOL, "A reference processing event of an old generation."))

    , CMS_INITIAL_MARKING("CMS (stop-the-world) initial marking phase", I18n._tss(TextType.XMSG, "GC event",
            "CMS (stop-the-world) initial marking phase"), I18n
            ._ts(TextType.XTOL, "The (stop-the-world) initial marking phase of the concurrent mark sweep GC.")), CMS_MARKING(
            "CMS (potentially concurrent) marking phase", I18n._tss(TextType.XMSG, "GC event",
                    "CMS (potentially concurrent) marking phase"), I18n
                    ._ts(TextType.XTOL, "The (potentially concurrent) marking phase of the concurrent mark sweep GC.")), CMS_PRECLEANING(
            "CMS concurrent precleaning phase", I18n._tss(TextType.XMSG, "GC event",
                    "CMS concurrent precleaning phase"), I18n
                    ._ts(TextType.XTOL, "The concurrent precleaning phase of the concurrent mark sweep GC.")), CMS_ABORTABLE_PRECLEANING(
            "CMS concurrent abortable precleaning phase", I18n._tss(TextType.XMSG, "GC event",
                    "CMS concurrent abortable precleaning phase"), I18n
                    ._ts(TextType.XTOL, "The concurrent abortable precleaning phase of the concurrent mark sweep GC.")), CMS_FINAL_MARKING(
            "CMS (stop-the-world) final marking phase", I18n._tss(TextType.XMSG, "GC event",
                    "CMS (stop-the-world) final marking phase"), I18n
                    ._ts(TextType.XTOL, "The (stop-the-world) final marking phase of the concurrent mark sweep GC.")), CMS_SWEEPING(
            "CMS (potentially concurrent) sweeping phase", I18n._tss(TextType.XMSG, "GC event",
                    "CMS (potentially concurrent) sweeping phase"), I18n
                    ._ts(TextType.XTOL, "The (potentially concurrent) sweeping phase of the concurrent mark sweep GC.")), CMS_ABORTED(
            "CMS unable to complete concurrently, stopping the world", I18n._tss(TextType.XMSG, "GC event",
                    "CMS unable to complete concurrently, stopping the world"), I18n
                    ._ts(
                            TextType.XTOL,
                            "The concurrent mark sweep GC was unable to complete concurrently and has to stop the world."))

    , YOUNG_GEN_PROMOTION_FAILURE("Promotion failure during partial GC", I18n._tss(TextType.XMSG, "GC event",
            "Promotion failure during partial GC"), I18n
            ._ts(
                    TextType.XTOL,
                    "A promotion failure occurred during a partial GC, i.e. copying from one generation to the other failed due to missing space."))

    , G1_INCREMENTAL_GC("Partial garbage first GC", I18n._tss(TextType.XMSG, "GC event",
            "Partial garbage first GC"), I18n._ts(TextType.XTOL,
            "A parallel scavenge (partial GC) in a garbage first GC.")), SKIPPED_G1_INCREMENTAL_GC(
            "Skipped partial garbage first GC", I18n._tss(TextType.XMSG, "GC event",
                    "Skipped partial garbage first GC"), I18n._ts(TextType.XTOL,
                    "A skipped parallel scavenge (partial GC) in a garbage first GC.")), G1_MARK_SWEEP_GC(
            "Garbage first mark sweep (full GC)", I18n._tss(TextType.XMSG, "GC event", "Garbage first mark sweep (full GC)"),
                    I18n._ts(TextType.XTOL, "A serial mark sweep (full GC) in a garbage first GC.")), SKIPPED_G1_MARK_SWEEP_GC(
            "Skipped garbage first mark sweep (full GC)", I18n._tss(TextType.XMSG, "GC event",
                    "Skipped garbage first mark sweep (full GC)"), I18n._ts(TextType.XTOL,
                    "A skipped serial mark sweep (full GC) in a garbage first GC."))

    , G1_INITIAL_MARKING("G1 (stop-the-world) initial marking phase", I18n._tss(TextType.XMSG, "GC event",
            "G1 (stop-the-world) initial marking phase"), I18n
            ._ts(TextType.XTOL,
                    "The (stop-the-world) initial marking phase of the garbage first concurrent marking GC.")), G1_MARKING(
            "G1 concurrent marking phase", I18n._tss(TextType.XMSG, "GC event", "G1 concurrent marking phase"), I18n
                    ._ts(TextType.XTOL, "The concurrent marking phase of the garbage first concurrent marking GC.")), G1_FINAL_MARKING(
            "G1 (stop-the-world) final marking phase", I18n._tss(TextType.XMSG, "GC event",
                    "G1 (stop-the-world) final marking phase"), I18n
                    ._ts(TextType.XTOL,
                            "The (stop-the-world) final marking phase of the garbage first concurrent marking GC.")), G1_COUNTING(
            "G1 concurrent counting phase", I18n._tss(TextType.XMSG, "GC event", "G1 concurrent counting phase"), I18n
                    ._ts(TextType.XTOL, "The concurrent counting phase of the garbage first concurrent marking GC.")), G1_CLEANUP(
            "G1 (stop-the-world) cleanup phase", I18n._tss(TextType.XMSG, "GC event", "G1 (stop-the-world) cleanup phase"),
                    I18n._ts(TextType.XTOL, "The (stop-the-world) cleanup phase of the garbage first concurrent marking GC.")), G1_CONCURRENT_CLEANUP(
            "G1 concurrent cleanup phase", I18n._tss(TextType.XMSG, "GC event", "G1 concurrent cleanup phase"), I18n
                    ._ts(TextType.XTOL, "The concurrent cleanup phase of the garbage first concurrent marking GC.")), G1_BITMAP_CLEARING(
            "G1 concurrent bitmap clearing phase", I18n._tss(TextType.XMSG, "GC event",
                    "G1 concurrent bitmap clearing phase"), I18n
                    ._ts(TextType.XTOL,
                            "The concurrent bitmap clearing phase of the garbage first concurrent marking GC.")), G1_MARKING_ABORTED(
            "G1 unable to complete concurrently", I18n._tss(TextType.XMSG, "GC event", "G1 unable to complete concurrently"),
            I18n
                    ._ts(TextType.XTOL,
                            "The garbage first concurrent marking GC was unable to complete concurrently."))

    , G1_ROOT_SCANNING("G1 concurrent root scanning phase", I18n._tss(TextType.XMSG, "GC event",
            "G1 concurrent root scanning phase"), I18n
            ._ts(TextType.XTOL,
                    "The concurrent root scanning phase of the garbage first concurrent marking GC."))

    , PARTIAL_REF_HANDLING("Partial heap reference handling", I18n._tss(TextType.XMSG, "GC event",
            "Partial heap reference handling"), I18n
            ._ts(TextType.XTOL,
                    "A reference processing event of a part of a heap that is not contained to one generation."))

    , CLASSUNLOADING_PHASE1("Classunloading phase 1 (unload from SystemDictionary)", I18n._tss(TextType.XMSG, "GC event",
            "Classunloading phase 1 (unload from SystemDictionary)"), I18n
            ._ts(TextType.XTOL,
                    "The classunloading phase 1 unloads the classes of unreachable classloaders from the system dictionary"))

    , CLASSUNLOADING_PHASE2("Classunloading phase 2 (purge meta space)", I18n._tss(TextType.XMSG, "GC event",
            "Classunloading phase 2 (purge meta space)"), I18n
            ._ts(TextType.XTOL,
                    "The classunloading phase 2 reclaimes the memory in meta space and class space used by classes loaded by unreachable classloaders"))

    , G1_PARALLEL_FULL_GC("Garbage first parallel full GC", I18n._tss(TextType.XMSG, "GC event",
            "Garbage first parallel full GC"), I18n._ts(TextType.XTOL,
            "A parallel compact full GC in a garbage first GC."))

    , SKIPPED_G1_PARALLEL_FULL_GC("Skipped garbage first parallel full GC", I18n._tss(TextType.XMSG, "GC event",
            "Skipped garbage first parallel full GC"), I18n._ts(TextType.XTOL,
            "A skipped parallel compact full GC in a garbage first GC."))

    , G1_EMPTY_REGIONS_RECLAIM("G1 (stop-the-world) empty regions reclaim", I18n._tss(TextType.XMSG, "GC event",
                    "G1 (stop-the-world) empty regions reclaim"), I18n
                    ._ts(TextType.XTOL,
                            "The (stop-the-world) reclamation of empty regions of the garbage first concurrent marking GC."));

    /**
     * Holds the literal passed first to the constructor, never passed through I18n, so its text
     * does not depend on what I18n returns.
     */
    private final String description;

    /**
     * Holds the I18n._tss result computed at initialization, which getShortDescrDisplay() hands
     * back unchanged.
     */
    private final String displayShort;

    /**
     * Holds the I18n._ts result computed at initialization, which getLongDescrDisplay() hands back
     * unchanged.
     */
    private final String displayLong;

    /**
     * Enum constructors are implicitly private and run once per constant, in declaration order,
     * while the class initializes. The three arguments are stored as given, with no null check.
     */
    private GcEventType(String description, String displayShort, String displayLong) {
        this.description = description;
        this.displayShort = displayShort;
        this.displayLong = displayLong;
    }

    /**
     * Returns the plain literal. This differs from toString(), which is not overridden here and so
     * yields the constant name, such as G1_CLEANUP.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return Short String description of the event type
     */
    public String getShortDescrDisplay() {
        // Returns the stored value without calling I18n again, so the text reflects what I18n
        // returned when the enum initialized, not any later I18n state.
        return displayShort;
    }

    /**
     * @return Detailed String description of the event type
     */
    public String getLongDescrDisplay() {
        // Like getShortDescrDisplay(), this returns the value captured at initialization and does
        // not call I18n again.
        return displayLong;
    }
}
