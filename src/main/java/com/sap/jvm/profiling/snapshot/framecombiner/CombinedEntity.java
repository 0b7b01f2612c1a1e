package com.sap.jvm.profiling.snapshot.framecombiner;

/**
 * Implementations are matched against stack subsections through the matcher that createMatcher
 * returns.
 */
public interface CombinedEntity {
  /**
   * @return A matcher for this combined entity.
   */
  CombinedEntityMatcher createMatcher();
  
  /**
   * A <i>other</i> entity matches everything, that was not matched by any other regular entities.
   * 
   * @return <code>true</code>, if and only if this entity is a other entity.
   */
  boolean isOther();
}
