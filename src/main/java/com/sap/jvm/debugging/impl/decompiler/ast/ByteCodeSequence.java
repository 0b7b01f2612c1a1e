/*
 * Matches a fixed sequence of byte code patterns against an instruction stream. The constructor
 * turns each pattern into a lookup table indexed by opcode, and matchEnd consumes one instruction
 * per pattern, stepping by instruction lengths.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.ByteCode;

public class ByteCodeSequence {

  private final boolean[][] matcher;
 
  public ByteCodeSequence(final String... sequence) {
    matcher = new boolean[sequence.length][];
    for (int i = 0; i < matcher.length; i++) {
      final int[] codes = ByteCode.getMatchingByteCodes(sequence[i]);
      int maxCode = 0;
      for (int j = 0; j < codes.length; j++) {
        maxCode = Math.max(maxCode, codes[j]);
      }
      
      // The table ends at the largest matching code, so higher opcodes fall outside it and count
      // as no match.
      matcher[i] = new boolean[maxCode + 1];

      for (int j = 0; j < codes.length; j++) {
        matcher[i][codes[j]] = true;
      }
    }
  }
  
  /**
   * Returns the offset just past the matched run, or start when a pattern fails or the stream
   * ends; two patterns over instructions of length 1 and 3 from start 10 return 14.
   */
  public int matchEnd(final int[] byteCodes, final int[] lens, final int start) {
    int bci = start;
    
    for (int i = 0; i < matcher.length; i++) {
      if (bci >= byteCodes.length) {
        return start;
      }
      
      final boolean[] curr = matcher[i];
      final int byteCode = byteCodes[bci];
      
      if (byteCode >= curr.length || !curr[byteCode]) {
        return start;
      }
      
      bci += lens[bci];
    }
    
    return bci;
  }
}
