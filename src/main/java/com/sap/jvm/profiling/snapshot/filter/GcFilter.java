package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.memory.event.GcStatistic;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Filter for a GC call.
 * 
 */
public final class GcFilter {

  // ~ Instance fields ---------------------------------------------------------------------------------------------------------------------------

  /**sorted list of ids*/
  private ArrayList<Long> sortedIds = new ArrayList<Long>();
  
  /**flag to indicate that instances of this class can contain filters for ids*/
  private boolean filteringIds = false;
  
  /**flag to indicate that instances of this class can contain filters for promotion failures*/
  private boolean filteringPromotionFailures = false;
  
  //~ Methods ----------------------------------------------------------------------------------------------------------------------------
  
  /**
   * @return <code>true</code> if this filter is filtering ids or promotion failures
   */
  public boolean isFiltering(){
    // Matches if either criterion is active. A filter whose id list was set to empty still counts
    // as filtering and then matches nothing.
    return this.filteringIds || this.filteringPromotionFailures;
  }
  
  /**
   * @return <code>true</code> if this filter is filtering ids
   */
  public boolean isFilteringId(){
    return this.filteringIds;
  }
  
  /**
   * @return <code>true</code> if this filter is filtering promotion failures
   */
  public boolean isFilteringPromotionFailures(){
    return this.filteringPromotionFailures;
  }
  
  /**
   * @return the filter expression that must comply to the filter language
   */
  public String asString(){
    StringBuilder buffer = new StringBuilder();
    if (this.filteringPromotionFailures){
      // The trailing space separates this term from the id terms that may follow, e.g.
      // "promotionFailures=true id=3 || id=7".
      buffer.append("promotionFailures=true ");
    }
    if (this.filteringIds){
      appendGcIds(buffer);
    }    
    return buffer.toString();
  }
  
  /**
   * @return new filter with same filter expression
   */
  public GcFilter copy(){
    GcFilter result = new GcFilter();
    result.sortedIds = new ArrayList<Long>(this.sortedIds);
    result.filteringIds = this.filteringIds;
    result.filteringPromotionFailures = this.filteringPromotionFailures;
    return result;
  }
  
  /**
   * Narrows this filter with the criteria of the given filter
   * @param otherFilter
   */
  public void narrow(final GcFilter otherFilter){
    // While this filter has no id criterion, its list is empty, so copying the other's already
    // sorted ids keeps it sorted. If neither filter filters ids, nothing changes.
    if (!this.filteringIds){
      this.filteringIds = otherFilter.filteringIds;
      this.sortedIds.addAll(otherFilter.sortedIds);
    }
    else if (otherFilter.filteringIds){
      // change this sorted ids  
      ArrayList<Long> tmpIds = new ArrayList<Long>();
      // Keeps only ids present in both filters, each looked up by binary search in the other's
      // list. An empty result means no GC id can match.
      for (long id: this.sortedIds){
        if (otherFilter.contains(id)){
          tmpIds.add(id);
        }
      }
      this.sortedIds = tmpIds;
      Collections.sort(this.sortedIds);
    }
    
    // Narrowing can only add restrictions, so the promotion failure criterion is kept if either
    // filter has it.
    this.filteringPromotionFailures = this.filteringPromotionFailures || otherFilter.filteringPromotionFailures;
  }
  
  /**
   * The filterExpression is removed
   */
  public void remove(){
    this.filteringIds = false;
    this.filteringPromotionFailures = false;
    this.sortedIds = new ArrayList<Long>();
  }
  
  
  /**
   * @param gcIds ids of garbage collections this filter filters
   */
  public void filterIds(final long[] gcIds){
    this.sortedIds.clear();
    for (int i = 0; i < gcIds.length; i++){
      this.sortedIds.add(gcIds[i]);
    }
    // contains() uses binary search, so the list must stay sorted. Duplicate ids are kept.
    Collections.sort(this.sortedIds);
    
    this.filteringIds = true;
  }
  
  /**
   * Lets this filter match only GCs with a promotion failure
   */
  public void filterPromotionFailures(){
    this.filteringPromotionFailures = true;
  }
  
  
  public boolean applies(GcStatistic gcInfo){
    // The cheap id lookup runs before the scan of the GC's events.
    if (this.filteringIds && !contains(gcInfo.getGcNr())){
      return false;
    }
    
    if (this.filteringPromotionFailures){
      boolean foundPromotionFailure = false;
      for (GcEventBase event: gcInfo.getEvents()){
        if (event instanceof GcEventYoungGenPromotionFailure){
          foundPromotionFailure = true;
          break;
        }
      }
      if (!foundPromotionFailure){
        return false;
      }
      else {
        return true;
      }
    }
    
    return true;
  }  
  
  
  private boolean contains(long gcId){
    // Only correct on a sorted list. A non-negative index means the id is present.
    return (Collections.binarySearch(this.sortedIds, gcId) >= 0);
  }
  
  @Override
  public int hashCode() {
    // The distinct constants make each combination of the two flags add a different amount to the
    // list hash, matching the three fields compared in equals.
    return this.sortedIds.hashCode() + (this.filteringIds ? 3 : 5) + (this.filteringPromotionFailures ? 7 : 11);
  }
  
  
  @Override
  public boolean equals(final Object obj) {
    if (this == obj){
      return true;
    }
    else if (obj == null || !(obj instanceof GcFilter)){
      return false;
    }
    else {
      GcFilter tmpFilter = (GcFilter)obj;
      return this.sortedIds.equals(tmpFilter.sortedIds) && (this.filteringIds == tmpFilter.filteringIds) && (this.filteringPromotionFailures == tmpFilter.filteringPromotionFailures);
    }
  }
  
  
  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("Filter GC ");
    if (this.filteringPromotionFailures){
      builder.append("with promotion failures, ");
    }
    builder.append("ids (");
    builder.append(this.filteringIds ? "X): " : " ): ");
    builder.append(this.sortedIds);
    return builder.toString();
  }
  
  
  private void appendGcIds(StringBuilder buffer){
    // With an id criterion but no ids, this text is written instead of an empty id part, so the
    // expression still states that nothing matches.
    if (this.sortedIds.isEmpty()){
      buffer.append("matching no GC id");
      return;
    }
    boolean firstEntry = true;
    for (long id: this.sortedIds){
      if (!firstEntry){
        buffer.append(" || ");
      }
      buffer.append("id=").append(id);
      firstEntry = false;
    }
  }
  

}//GcFilter
