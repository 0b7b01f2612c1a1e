package com.sap.jvm.profiling.snapshot.framecombiner;

import com.sap.jvm.profiling.core.type.StackFrames;

/**
 * A matcher for a single combined entity.
 * <p>
 * A matcher is used to find significant frames of a stack inside a subsection given by a pair of frames (<i>bottom</i>, <i>top</i>) with
 * <i>bottom</i> &lt;= <i>top</i>, i.e. the frames {frame[i] | bottom &lt;= i &lt; top}.
 * </p>
 * <p>
 * Unless the entity of the matcher is a <i>other</i> entity, it is the matchers responsibility to regard only relevant parts of the stack. If
 * interleaved frames are not allowed, searching has to be stopped as soon as a frame belonging only to another entity appears.
 * </p>
 *
 */
public interface CombinedEntityMatcher {
  
  /**
   * Finds the lowest frame of the subsection [<i>b</i>, <i>t</i>) that is significant for this matcher, searching from <i>b</i> upwards.
   * @param stack
   *          The stack in which the search should be done.
   * @param interleavedFramesAllowed
   *          Whether frames belonging only to other entities may be skipped. 
   * @param b
   *          The subsection's lowest inclusive frame.
   * @param t
   *          The subsection's highest exclusive frame.
   * @return The index of the found frame, or -1 if no such frame was found.
   */
  public int getBottomMostBottom(StackFrames stack, boolean interleavedFramesAllowed, int b, int t);
  
  /**
   * Finds the highest frame of the subsection [<i>b</i>, <i>t</i>) that is significant for this matcher, searching from <i>t</i> - 1 downwards.
   * @param stack
   *          The stack to search in
   * @param interleavedFramesAllowed
   *          See getBottomMostBottom
   * @param b
   *          See getBottomMostBottom
   * @param t
   *          See getBottomMostBottom
   * @return See getBottomMostBottom
   * @see #getBottomMostBottom(StackFrames, boolean, int, int)
   */
  public int getTopMostBottom(StackFrames stack, boolean interleavedFramesAllowed, int b, int t);
  
  /**
   * Returns the exclusive top of the subsection that starts at <i>bottom</i>.
   * @param stack
   *          The stack to search in
   * @param bottom
   *          The frame the subsection starts at.
   * @param t
   *          The top-most frame, that is allowed for return.
   * @return The exclusive top of the subsection, at most <i>t</i>.
   */
  public int getTopForBottom(StackFrames stack, int bottom, int t);
}
