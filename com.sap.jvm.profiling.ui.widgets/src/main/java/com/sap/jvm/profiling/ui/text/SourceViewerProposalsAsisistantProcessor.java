package com.sap.jvm.profiling.ui.text;

/**
 * A processor to provide and accept proposals.
 */
public interface SourceViewerProposalsAsisistantProcessor {

    /**
     * Called on the UI thread with the caret offset once changes settle.
     */
    public void provideProposals(int offset, StyledTextProposalsController controller);

    /**
     * Document changes made here do not trigger a new request.
     */
    public void acceptProposal(String proposal, Object params);
    
}
