/*
 * Decides whether a sample passes a running-type filter, based on the kind of frame on top of one
 * thread's stack. The constructor intersects the requested RunningType values with those of any
 * parent filter and reduces them to eleven match flags. applies() tests the top-frame kind in a
 * fixed order and returns the flag for the first kind that holds. Chaining through parent lets
 * several filter elements narrow the allowed set step by step.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.method.event.TimeBasedSamplingEvent;
import com.sap.jvm.profiling.snapshot.performance.elements.RunningType;

import java.util.ArrayList;

public class RunningTypeFilter
{
  /**
   * The effective types after intersection with the parent; a child filter reads them when it is
   * built.
   */
  private final RunningType[] types;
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
  
  public RunningTypeFilter(RunningType[] types, RunningTypeFilter parent)
  {
    if (parent == null)
    {
      this.types = types;
    }
    else
    {
      // Keeps only the types present in both lists; for example [COMPILED, NATIVE] under a parent
      // with [NATIVE, OTHER] leaves [NATIVE]. An empty intersection matches no sample.
      ArrayList<RunningType> newTypes = new ArrayList<RunningType>();
      for (RunningType type : types)
      {
        for (RunningType type2 : parent.types)
        {
          if (type == type2)
          {
            newTypes.add(type);
          }
        }
      }
      this.types = newTypes.toArray(new RunningType[newTypes.size()]);
    }
    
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

    for (RunningType type : this.types)
    {
      switch (type)
      {
      // COMPILED covers both compiled and inlined non-native frames, including tier 1.
      case COMPILED: 
        hasCompiledNonNative = true;
        hasInlinedNonNative = true;
        hasCompiledNonNativeTier1 = true;
        hasInlinedNonNativeTier1 = true;
        break;
      // INTERPRETED covers only the non-native interpreter.
      case INTERPRETED: 
        hasInterpretedNonNative = true;
        break;
      // NATIVE covers every native frame kind, interpreted, inlined and compiled, including tier
      // 1.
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
      default: 
        // do nothing
        break;
      }
    }
    
    this.matchCompiledNonNative = hasCompiledNonNative;
    this.matchInlinedNonNative = hasInlinedNonNative;
    this.matchInterpretedNonNative = hasInterpretedNonNative;
    this.matchCompiledNative = hasCompiledNative;
    this.matchInlinedNative = hasInlinedNative;
    this.matchInterpretedNative = hasInterpretedNative;
    this.matchCompiledNonNativeTier1 = hasCompiledNonNativeTier1;
    this.matchInlinedNonNativeTier1 = hasInlinedNonNativeTier1;
    this.matchCompiledNativeTier1 = hasCompiledNativeTier1;
    this.matchInlinedNativeTier1 = hasInlinedNativeTier1;
    this.matchOther = hasOther;
  }
  
  /**
   * index selects the thread slot in the event; the first kind test that holds decides, so each
   * sample maps to exactly one flag.
   */
  public boolean applies(TimeBasedSamplingEvent event, int index)
  {
    if (event.topIsCompiled(index))
    {
      return matchCompiledNonNative;
    }
    else if (event.topIsInlined(index))
    {
      return matchInlinedNonNative;
    }
    else if (event.topIsInterpreter(index))
    {
      return matchInterpretedNonNative;
    }
    else if (event.topIsNativeCompiled(index))
    {
      return matchCompiledNative;
    }
    else if (event.topIsNativeInlined(index))
    {
      return matchInlinedNative;
    }
    else if (event.topIsNativeInterpreter(index))
    {
      return matchInterpretedNative;
    }
    else if (event.topIsCompiledTier1(index))
    {
      return matchCompiledNonNativeTier1;
    }
    else if (event.topIsInlinedTier1(index))
    {
      return matchInlinedNonNativeTier1;
    }
    else if (event.topIsNativeCompiledTier1(index))
    {
      return matchCompiledNativeTier1;
    }
    else if (event.topIsNativeInlinedTier1(index))
    {
      return matchInlinedNativeTier1;
    }
    else
    {
      // Frames matching none of the ten kinds pass only if OTHER was requested.
      return matchOther;
    }
  }
}
