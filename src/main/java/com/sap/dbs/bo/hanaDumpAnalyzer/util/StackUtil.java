/*
 * Static helpers that filter, search, merge, trim and print the StackTraceInfo call stacks used by
 * the analyzer. A stack is an array of frame strings. indexOf finds the first frame containing a
 * keyword, and getPreviousFrameOf, containCallStack, countMatchedCallStacks and the caller map and
 * list all build on it. mergeOccurrences joins frames with STACK_SEPARATOR into a key to collapse
 * identical stacks. printStacks merges, sorts by occurrences1 descending and writes to the trace
 * when the global trace level allows. Stacks carrying an occurrences2 of zero or more get an error
 * trace in mergeOccurrences and selectTopFrames but are still processed.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.util;

import com.sap.dbs.bo.hanaDumpAnalyzer.Util;
import com.sap.rca.FlameGraphLibrary.StackTraceInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StackUtil {
  /**
   * Text that standardizingKernelMethod puts in place of OS_SINGLE_HANDLER_ALIAS; both constants
   * are read only there.
   */
  private final static String OS_SINGLE_HANDLER = "(signal handler called)";
  private final static String OS_SINGLE_HANDLER_ALIAS = "libpthread.so.0[T]";
  
  /**
   * Joins frames into one string, both for the merge key in mergeOccurrences and for each printed
   * line; reverseStack splits on the same character.
   */
  public static final String STACK_SEPARATOR = ";";

  /**
   * Copies every frame into a new mutable list in the same order. Null or empty input instead
   * returns the shared CollectionUtil.EMPTY_UNMODIFIABLE_LIST, so callers must not add to that
   * result.
   */
  public static List<String> removeArtificialFrames(List<String> frames) {
    if (frames == null || frames.isEmpty()) {
      return CollectionUtil.EMPTY_UNMODIFIABLE_LIST;
    }

    List<String> result = new ArrayList<>(frames.size());
    for (String frame : frames) {
      result.add(frame);
    }
    return result;
  }

  /**
   * Compares with the operands swapped, so larger occurrences1 counts come first: counts 3 and 5
   * sort as 5, 3.
   */
  public static final Comparator<StackTraceInfo> STACK_OCCURENCES1_DESC_COMPACTOR = new Comparator<StackTraceInfo>() {
    @Override
    public int compare(StackTraceInfo e1, StackTraceInfo e2) {
      Long occurrences1 = e1.getOccurrences1();
      Long occurrences2 = e2.getOccurrences1();
      return occurrences2.compareTo(occurrences1);
    }
  };

  public static boolean isNullOrEmptyStack(StackTraceInfo sti) {
    if (sti == null) {
      return true;
    }

    String originalFrames[] = sti.getFrames();
    if (originalFrames == null || originalFrames.length == 0) {
      return true;
    }

    return false;
  }

  /**
   * Builds a new list of the stacks that pass isNullOrEmptyStack, keeping their order; a null list
   * yields an empty list rather than null.
   */
  public static ArrayList<StackTraceInfo> removeEmptySti(ArrayList<StackTraceInfo> stiList) {
    ArrayList<StackTraceInfo> result = new ArrayList<>();
    if (stiList != null) {
      for (StackTraceInfo sti : stiList) {
        if (!isNullOrEmptyStack(sti)) {
          result.add(sti);
        }
      }
    }
    return result;
  }

  public static void printStacks(List<StackTraceInfo> stacks, int traceLevel) {
    printStacks(stacks, false, traceLevel);
  }

  /**
   * Does nothing unless Util.getTraceLevel() is at least traceLevel. Stacks are merged first so
   * identical stacks print once with their combined count, then sorted because mergeOccurrences
   * returns HashMap order. Each line pads the count to three characters, so 7 prints as '  7', and
   * reverse flips frame order for display only.
   */
  public static void printStacks(List<StackTraceInfo> stacks, boolean reverse, int traceLevel) {
    if (Util.getTraceLevel() >= traceLevel) {
      List<StackTraceInfo> mergedAndSortedStacks = mergeOccurrences(stacks); // merge and sort
      mergedAndSortedStacks.sort(STACK_OCCURENCES1_DESC_COMPACTOR);
      String[] frames;
      for (StackTraceInfo sti : mergedAndSortedStacks) {
        frames = (reverse) ? CollectionUtil.reverseArray(sti.getFrames()) : sti.getFrames();
        String label = "Occurrences1: " + StringUtil.leftPad(sti.getOccurrences1() + "", 3, " ") + "  -  ";
        Util.trc0(label + String.join(StackUtil.STACK_SEPARATOR, frames));
      }
      Util.trc0("-----------------------------");
    }
  }

  public static int countMatchedCallStacks(ArrayList<StackTraceInfo> stiList, String keyword) {
    if (stiList == null) {
      return 0;
    }

    int result = 0;
    for (StackTraceInfo sti : stiList) {
      if (containCallStack(sti, keyword)) {
        result++;
      }
    }

    return result;
  }

  /**
   * Returns the frame one index below the first match: frames [a, b, c] with keyword 'c' match at
   * 2 and return 'b'. No match (-1) and a match at index 0 both give an empty string.
   */
  public static String getPreviousFrameOf(StackTraceInfo sti, String keyword) {
    int index = indexOf(sti, keyword);
    if (index <= 0) {
      return "";
    } else {
      return sti.getFrames()[index - 1];
    }
  }

  public static boolean containCallStack(StackTraceInfo sti, String keyword) {
    if (indexOf(sti, keyword) >= 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Linear scan returning the index of the first frame that contains keyword as a substring,
   * skipping null frames. A null stack, null frames or a null or empty keyword return -1 without
   * scanning.
   */
  public static int indexOf(StackTraceInfo sti, String keyword) {
    if (sti == null || sti.getFrames() == null) {
      return -1;
    }

    if (keyword == null || keyword.isEmpty()) {
      return -1;
    }

    String[] frames = sti.getFrames();
    for (int i = 0; i < frames.length; i++) {
      if (frames[i] == null) {
        continue;
      }
      if (frames[i].contains(keyword)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Counts, per distinct preceding frame, how many stacks have that frame just before the keyword
   * match. Stacks where getPreviousFrameOf gives an empty string (no match, or a match at index 0)
   * add nothing.
   */
  public static Map<String, Long> getCallerMap(ArrayList<StackTraceInfo> stiList, String keyword) {
    Map<String, Long> result = new HashMap<>();
    if (stiList == null || keyword == null || keyword.isEmpty()) {
      return result;
    }

    String caller;
    for (StackTraceInfo sti : stiList) {
      caller = getPreviousFrameOf(sti, keyword);
      if (caller == null || caller.isEmpty()) {
        continue;
      }
      CollectionUtil.increaseMapCount(result, caller);
    }

    return result;
  }

  /**
   * Turns the caller counts into a list through CollectionUtil.mapToDescList and keeps the unique
   * values of its column 0.
   */
  public static List<String> getCallerList(ArrayList<StackTraceInfo> stiList, String keyword) {
    Map<String, Long> callerMap = getCallerMap(stiList, keyword);
    return CollectionUtil.selectColumnUniqueValues(CollectionUtil.mapToDescList(callerMap), 0);
  }

  /**
   * Groups stacks whose frames join to the same separator string. It emits one new StackTraceInfo
   * per group, with a cloned frame array and the occurrences1 total accumulated through
   * CollectionUtil.increaseMapCount. The result is in HashMap order, and stiList must not be null
   * since it is iterated directly.
   */
  public static ArrayList<StackTraceInfo> mergeOccurrences(List<StackTraceInfo> stiList) {
    Map<String, StackTraceInfo> maptoSti = new HashMap<>();
    Map<String, Long> maptoOccurrence = new HashMap<>();

    String key;
    for (StackTraceInfo sti : stiList) {
      if (sti.getOccurrences2() >= 0) {
        Util.trcErr("StackUtil.mergeOccurrences() - The diff mode is not supported! The sti should not have occurrences2.");
      }
      key = String.join(StackUtil.STACK_SEPARATOR, sti.getFrames());
      maptoSti.put(key, sti);
      CollectionUtil.increaseMapCount(maptoOccurrence, key, sti.getOccurrences1());
    }

    ArrayList<StackTraceInfo> result = new ArrayList<>();
    for (Map.Entry<String, StackTraceInfo> entry : maptoSti.entrySet()) {
      result.add(new StackTraceInfo(entry.getValue().getFrames().clone(), maptoOccurrence.get(entry.getKey())));
    }

    return result;
  }

  /**
   * Applies the single-stack trim to each element, keeping order; a null list gives an error trace
   * and an empty list.
   */
  public static List<StackTraceInfo> selectTopFrames(List<StackTraceInfo> stiList, int n) {
    ArrayList<StackTraceInfo> result = new ArrayList<>();
    if (stiList != null) {
      for (StackTraceInfo sti : stiList) {
        result.add(selectTopFrames(sti, n));
      }
    } else {
      Util.trcErr("StackUtil.selectTopFrames() - The input is not valid. Please check the input. The stiList should not be null.");
    }
    return result;
  }

  // keeps the last n frames of the stack
  private static StackTraceInfo selectTopFrames(StackTraceInfo sti, int n) {
    String[] frames;
    // A null stack returns an empty stack with occurrence 1, null frames keep the count with no
    // frames, and a stack of n frames or fewer comes back with a cloned array.
    if (sti == null) {
      Util.trcErr("StackUtil.selectTopFrames() - The input is not valid. Please check the input. The sti should not be null.");
      return new StackTraceInfo(new String[0], 1);
    }

    frames = sti.getFrames();

    if (frames == null) {
      Util.trcErr(
          "StackUtil.selectTopFrames() - The input is not valid. Please check the input. The sti.getFrames() should not be null.");
      return new StackTraceInfo(new String[0], sti.getOccurrences1());
    }

    if (sti.getOccurrences2() >= 0) {
      Util.trcErr("StackUtil.selectTopFrames() - The diff mode is not supported! The sti should not have occurrences2.");
    }

    if (frames.length <= n) {
      return new StackTraceInfo(frames.clone(), sti.getOccurrences1());
    }

    // Example: five frames with n = 2 give offset 3, so frames[3] and frames[4] are copied.
    String[] newFrames = new String[n];
    for (int i = 0; i < newFrames.length; i++) {
      int offset = frames.length - n;
      newFrames[i] = frames[(i + offset)];
    }

    return new StackTraceInfo(newFrames, sti.getOccurrences1());
  }

  /**
   * Reverses the separator-delimited frames in a string: 'a;b;c' becomes 'c;b;a'. Null gives an
   * empty string, and a string without a separator is returned unchanged. String.split drops
   * trailing empty pieces, so 'a;b;' comes back as 'b;a'.
   */
  public static String reverseStack(String stack) {
    if (stack == null)
      return "";

    String[] strArr = stack.split(StackUtil.STACK_SEPARATOR);
    if (strArr.length == 1)
      return stack;

    StringBuffer strBuf = new StringBuffer(stack.length());
    for (int i = strArr.length - 1; i >= 0; i--) {
      strBuf.append(strArr[i]);
      if (i != 0)
        strBuf.append(";");
    }
    return strBuf.toString();
  }

  @Deprecated
  private static int getStartWithIndexFromTopToMain(List<String> frames, String prefix) {
    if (frames == null || frames.isEmpty())
      return -1;

    // Walks from the last index toward 0, so the match with the highest index is returned.
    for (int i = frames.size() - 1; i >= 0; i--) {
      if (frames.get(i).startsWith(prefix))
        return i;
    }

    return -1;
  }

  /**
   * Maps OS_SINGLE_HANDLER_ALIAS to OS_SINGLE_HANDLER and passes other names through; null or
   * empty names become an empty string.
   */
  @Deprecated
  private static String standardizingKernelMethod(String methodName) {
    if (methodName != null && !methodName.isEmpty()) {
      if (methodName.equals(OS_SINGLE_HANDLER_ALIAS))
        return OS_SINGLE_HANDLER;
      else
        return methodName;
    } else
      return "";
  }
}
