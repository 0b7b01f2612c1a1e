/*
 * Decides whether a sampled thread's top frame kind is accepted, given a set of RunningType
 * values. The constructor optionally intersects the requested types with a parent filter's types.
 * It then expands broad types such as COMPILED and NATIVE into the specific frame kinds they cover
 * and keeps one boolean per kind. applies asks the event about the thread's top frame in a fixed
 * order and returns the flag of the first kind that matches, falling back to the OTHER flag.
 * Nested filters are combined by building a new, narrower instance on top of the previous one.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.method.event.TimeBasedSamplingEvent;
import com.sap.jvm.profiling.snapshot.tbs.elements.RunningType;

import java.util.ArrayList;

/**
 * Filters the events by their current running types. 
 */
public class RunningTypeFilter {
    /**
     * The effective type set after intersection, kept so that a later filter can use this one as
     * its parent; without a parent it is the caller's array itself.
     */
    private final RunningType[] types;
    /**
     * One flag per top-frame kind that applies can detect; matchOther covers threads for which
     * none of the event checks is true.
     */
    private final boolean matchCompiledNonNative;
    private final boolean matchInlinedNonNative;
    private final boolean matchInterpretedNonNative;
    private final boolean matchCompiledNative;
    private final boolean matchInlinedNative;
    private final boolean matchInterpretedNative;
    private final boolean matchCompiledNonNativeTier1;   
    private final boolean matchInlinedNonNativeTier1;    
    private final boolean matchCompiledNativeTier1;      
    private final boolean matchInlinedNativeTier1;     
    private final boolean matchOther;
    
    /**
     * Create the filter based on the running types and a parent filter to facilitate merge based on set intersection.
     * @param types the types to match.
     * @param parent another filter that should be merged with the new one.
     */
    public RunningTypeFilter(RunningType[] types, RunningTypeFilter parent) {
        if (parent == null) {
            this.types = types;
        } else {
            // merge these filters
            ArrayList<RunningType> newTypes = new ArrayList<>();
            // Nested-loop set intersection, e.g. types {COMPILED, INTERPRETED} with parent
            // {COMPILED, NATIVE} gives {COMPILED}. A value listed twice on either side is added
            // more than once, which is harmless because it only sets the same flag again. An empty
            // intersection sets no flag, so applies rejects every thread.
            for (RunningType type: types) {
                for (RunningType type2: parent.types) {
                    // Identity comparison works here because RunningType values are enum
                    // constants.
                    if (type == type2) {
                        newTypes.add(type);
                    }
                }
            }
            this.types = newTypes.toArray(new RunningType[newTypes.size()]);
        }
        // Locals are needed because the final fields may be assigned only once, while the loop
        // below may set a flag several times.
        boolean hasCompiledNonNative = false;
        boolean hasInlinedNonNative = false;
        boolean hasInterpretedNonNative = false;
        boolean hasCompiledNative = false;
        boolean hasInlinedNative = false;
        boolean hasInterpretedNative = false;
        boolean hasCompiledNonNativeTier1 = false;
        boolean hasInlinedNonNativeTier1 = false;
        boolean hasCompiledNativeTier1 = false;
        boolean hasInlinedNativeTier1 = false;
        boolean hasOther = false;
        // Flags start false and are only ever set, so the result is the union of all listed types
        // and their order does not matter.
        for (RunningType type: this.types) {
            switch (type) {
                // COMPILED covers compiled and inlined non-native frames in both tiers, but not
                // interpreted ones.
                case COMPILED:
                    hasCompiledNonNative = true;
                    hasInlinedNonNative = true;
                    hasCompiledNonNativeTier1 = true;
                    hasInlinedNonNativeTier1 = true;
                    break;
                case INTERPRETED:
                    hasInterpretedNonNative = true;
                    break;
                // NATIVE covers all five native kinds, including interpreted native frames.
                case NATIVE:
                    hasCompiledNative = true;
                    hasInterpretedNative = true;
                    hasInlinedNative = true;
                    hasCompiledNativeTier1 = true;
                    hasInlinedNativeTier1 = true;
                    break;
                case COMPILED_NON_NATIVE:
                    hasCompiledNonNative = true;
                    break;
                case INLINED_NON_NATIVE:
                    hasInlinedNonNative = true;
                    break;
                case INTERPRETED_NON_NATIVE:
                    hasInterpretedNonNative = true;
                    break;
                case COMPILED_NATIVE:
                    hasCompiledNative = true;
                    break;
                case INLINED_NATIVE:
                    hasInlinedNative = true;
                    break;
                case INTERPRETED_NATIVE:
                    hasInterpretedNative = true;
                    break;
                case COMPILED_NON_NATIVE_TIER1:
                    hasCompiledNonNativeTier1 = true;
                    break; 
                case INLINED_NON_NATIVE_TIER1:
                    hasInlinedNonNativeTier1 = true;
                    break;  
                case COMPILED_NATIVE_TIER1:
                    hasCompiledNativeTier1 = true;
                    break;  
                case INLINED_NATIVE_TIER1:
                    hasInlinedNativeTier1 = true;
                    break;  
                case OTHER:
                    hasOther = true;
                    break;
                // Any other constant sets no flag and so widens nothing.
                default:
                    break;
            }
        }
        matchCompiledNonNative = hasCompiledNonNative;
        matchInlinedNonNative = hasInlinedNonNative;
        matchInterpretedNonNative = hasInterpretedNonNative;
        matchCompiledNative = hasCompiledNative;
        matchInlinedNative = hasInlinedNative;
        matchInterpretedNative = hasInterpretedNative;
        matchCompiledNonNativeTier1 = hasCompiledNonNativeTier1;
        matchInlinedNonNativeTier1 = hasInlinedNonNativeTier1;
        matchCompiledNativeTier1 = hasCompiledNativeTier1;
        matchInlinedNativeTier1 = hasInlinedNativeTier1;
        matchOther = hasOther;
    }
    
    /**
     * Checks whether the filter has to filtered.
     * @param event The performance event.
     * @param index The index of the thread to be checked.
     * @return true if it complies with the filter.
     */
    public boolean applies(TimeBasedSamplingEvent event, int index) {
        // The first true check decides, so if the event reports several kinds for one thread, the
        // earlier one wins; tier-1 kinds are only reached when none of the six plain kinds
        // matched.
        if (event.topIsCompiled(index)) {
            return matchCompiledNonNative;
        }
        if (event.topIsInlined(index)) {
            return matchInlinedNonNative;
        }        
        if (event.topIsInterpreter(index)) {
            return matchInterpretedNonNative;
        }
        if (event.topIsNativeCompiled(index)) {
            return matchCompiledNative;
        }
        if (event.topIsNativeInlined(index)) {
            return matchInlinedNative;
        }
        if (event.topIsNativeInterpreter(index)) {
            return matchInterpretedNative;
        }   
        
        if (event.topIsCompiledTier1(index)) {
            return matchCompiledNonNativeTier1;
        }
        if (event.topIsInlinedTier1(index)) {
            return matchInlinedNonNativeTier1;
        }
                
        if (event.topIsNativeCompiledTier1(index)) {
            return matchCompiledNativeTier1;
        }       
        if (event.topIsNativeInlinedTier1(index)) {
            return matchInlinedNativeTier1;
        }            
        // Reached when no specific kind is reported; accepted only if OTHER was among the types.
        return matchOther;
        
    }

}
