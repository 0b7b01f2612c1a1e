package com.sap.jvm.profiling.jit.event;

/**
 * The states of a compiled nmethod.
 *
 */
public enum NMethodState {

    /**
     * Declaration order fixes ordinal values; LAST_ENTRY must stay last.
     */
    IN_USE,         // executable nmethod
    NOT_ENTRANT,    // marked for deoptimization
    ZOMBIE,         // no activations on stack and not used anymore, can be unloaded
    UNLOADED,       // There should be no activations, should not be called,
                    // will be removed from method to compiled map.

    NOT_USED,       // The nmethod is *not* installed in the the _code field of the
                    // methodOop. It will never become the main nmethod.
    UNKNOWN,        // A state was added to nmethod, but this wasn't considered
                    // in the serialization.
    LAST_ENTRY;     // Dummy entry to allow splitting by last entry.

    @Override
    public String toString() {
        // Maps each state to a lower-case name; UNKNOWN keeps its upper-case form.
        String res;
        switch (this) {
            case IN_USE:
                res = "in_use";
                break;
            case NOT_ENTRANT:
                res = "not_entrant";
                break;
            case ZOMBIE:
                res = "zombie";
                break;
            case UNLOADED:
                res = "unloaded";
                break;
            case NOT_USED:
                res = "not_used";
                break;
            case UNKNOWN:
                res = "UNKNOWN";
                break;
            // Only LAST_ENTRY reaches here; with assertions on it fails, otherwise it prints as
            // "UNKNOWN".
            default:
                assert false;
                res = "UNKNOWN";
                break;
        }
        return res;
    }
}
