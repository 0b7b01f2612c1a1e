package sun.misc;

/**
 * Allows callers to wait for pending references to be processed.
 */
public interface JavaLangRefAccess {
    /**
     * Blocks the caller while pending references are processed. Interruption during the wait ends
     * it with InterruptedException.
     */
    boolean waitForReferenceProcessing() throws InterruptedException;
}
