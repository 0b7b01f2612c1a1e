package com.sap.jvm.profiling.ui.filter;

import com.sap.jvm.profiling.ui.text.ContentProposalsController;

/**
 * 
 * Interface for FilterCompletionProvider
 *
 */
public interface FilterCompletionProvider {

  /**
   * Find proposals to complete the type pattern for this filter completion provider.
   * 
   * @param typePattern entered so far
   * @param proposalsAssist to which the proposals have to be added
   */
  void findPatternProposals(String typePattern, ContentProposalsController proposalsAssist);
  
  /**
   * Find proposals to complete a parameter keyword.
   * 
   * @param keyword of the parameter
   * @param parameter parameter entered so far
   * @param proposalsAssist to which the proposals have to be added
   */
  void findParameterProposals(String keyword, String parameter, ContentProposalsController proposalsAssist);
  
  /**
   * Says whether we can enable automatic content proposal or not.
   * 
   * @return whether auto completion can be enabled or not
   */
  public boolean enableAutoCompletion();
}
