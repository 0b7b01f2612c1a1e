/*
 * Reads one edited line from a console that native calls switch into a raw mode, keeping an
 * in-memory buffer with a cursor index (buf.buffer, buf.cursor) in step with what the terminal
 * shows. readLine reads one key code at a time, hands it to an editing method, and flushes after
 * each key. Edits are echoed with backspaces, spaces and reprinted tails, so the terminal cursor
 * ends where buf.cursor points. When rawMode is false, readLine also prints a prompt, completes on
 * TAB through the Completor and walks History on the up and down keys. A shutdown hook restores
 * the console mode if the VM exits while it is still altered.
 */
package com.sap.jvm.tools.console;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.LinkedList;

public class ConsoleReader {
  private static final String prompt = "$ ";

  private static final char BACKSPACE = '\b';
  private static final char RESET_LINE = '\r';
  
  /**
   * Platform line separator, written by printNewline to end a line on screen.
   */
  private static final String CR = System.getProperty("line.separator");

  private static final short MOVE_TO_BEG = 1; //  CTRL-A,
  private static final short CANCEL = 3;      //  CTRL-C,
  private static final short EXIT = 4;        //  CTRL-D
  private static final short MOVE_TO_END = 5; //  CTRL-E,
  private static final short DELETE_PREV_CHAR = 8;
                                              // 8 BACKSPACE
  private static final short COMPLETE = 9;    //  TAB
  private static final short KILL_LINE = 11;  //  CTRL-K,
  private static final short NEWLINE_1 = 10;  //  NL
  private static final short NEWLINE_2 = 13;  //  CR

  private static final short CLEAR_LINE = 27; //  ESCAPE
  
  private static final short DELETE_NEXT_CHAR = 127;
                                              // 127 Delete
  private static final short PREV_CHAR = 331; //  KEY_LEFT,
  private static final short NEXT_CHAR = 333; //  KEY_RIGHT,
  final short NEXT_HISTORY = 336;             //  KEY_DOWN,
  final short PREV_HISTORY = 328;             //  KEY_UP,

  private final Writer out;
  private final CursorBuffer buf = new CursorBuffer();
  private final History history = new History();
  Completor completor;

  public ConsoleReader(Completor completor) {
    this.out = new PrintWriter(System.out);
    this.completor = completor;
    
    //Make sure that we reset the console configuration on exit of the VM
    Runtime.getRuntime().addShutdownHook(new Thread() {
      // The restore call sits in start rather than run, so it runs on the thread that starts the
      // hook during VM shutdown.
      @Override
      public synchronized void start() {
        ClusterNatives.restoreConsoleMode0();
      }
    });
  }

  /*
   * Sets the console to raw mode and reads a line.
   * Returns chars in the actual value not in ascii, we either have to map them out or
   * remember the mapping to ascii.
   * Method is blocking
   */
  public String readLine(boolean rawMode) throws IOException {
    try {
      ClusterNatives.setConsoleMode0();
      if (! rawMode) {
        out.write(prompt);
        flushConsole();
      }

      while (true) {
        // A value of -1 is treated as end of input; the finally block still restores the console
        // mode on this return.
        int c = ClusterNatives.readByteFromConsole0();
        if (c == -1) {
          //EOF
          return null;
        }
        
        switch (c) {
        case 1:
          setCursorPosition(0);
          break;
        // Ctrl-C and Ctrl-D end the read like EOF, and the buffer is cleared.
        case 3:
          // Passing true clears the buffer without adding the abandoned text to history.
          finishBuffer(true);
          return null;
        case 4:
          finishBuffer(true);
          return null;
        case 5:
          moveToEnd();
          break;
        case 8: // backspace
          backspace();
          break;
        case 9: // tab
          if (! rawMode) {
            complete();
            break;
          }
          break;
        case 10:
        case 13: // return
          printNewline();
          // In non-raw mode a non-empty line is also stored in history before it is returned.
          return finishBuffer(rawMode);
        case 11:
          killLine();
          break;
        case 27: // clear line
          // Moves the cursor to column 0 first, so killLine then erases the whole line.
          moveInternal(-buf.cursor);
          killLine();
          break;
        case 127: // delete
          deleteCurrentCharacter();
          break;
        case 328:
          if (!rawMode) {
            moveHistory(false);
          }
          break;
        case 331: // left
          moveCursor(-1);
          break;
        case 333: // right
          moveCursor(1);
          break;
        case 336:
          if (!rawMode) {
            moveHistory(true);
          }
          break;
        default:
          // The ctrl chars shoud not be printed
          if (c != 0) {
            putChar(c);
          }
          break;
        }
        flushConsole();
      }
    } finally {
      ClusterNatives.restoreConsoleMode0();
    }
  }

  public String readLine() throws IOException {
    return readLine(true);
  }

  /**
   * Move up or down the history tree.
   */
  private final boolean moveHistory(final boolean next) throws IOException {
    // History refuses to step past either end; past the last entry current() yields "", which
    // empties the line.
    if (next && !history.next()) {
      return false;
    } else if (!next && !history.previous()) {
      return false;
    }

    setBuffer(history.current());

    return true;
  }

  public boolean killLine() throws IOException {
    // Erases everything from the cursor to the end while the cursor stays put; for example
    // "abcdef" with the cursor at 2 gets 4 cells blanked and characters 5, 4, 3, 2 removed,
    // leaving "ab".
    int cp = buf.cursor;
    int len = buf.buffer.length();
    
    cp = (cp > 0) ? cp : 0;
    if (cp >= len) {
      return false;
    }
    
    int num = buf.buffer.length() - cp;
    clearAhead(num);
    
    for (int i = 0; i < num; i++) {
      buf.buffer.deleteCharAt(len - i - 1);
    }
    
    return true;
  }

  private final boolean complete() throws IOException {
    if (completor == null) {
        return false;
    }
    
    LinkedList<String> candidates = new LinkedList<String>();
    String bufstr = buf.buffer.toString();
    // The completor fills candidates for the whole buffer text, not just the part before the
    // cursor.
    completor.complete(bufstr, candidates);
    
    String candidate = "";
    if (candidates.size() == 0) {
      return false;
    }
    if (candidates.size() == 1) {
      candidate = candidates.get(0);
      if (candidate.equals(buf.toString())) {
        return false;
      }
      setBuffer(candidate);
      return true;
    }
    // With several candidates the line becomes their longest common prefix; for example "list" and
    // "lisp" give "lis".
    if (candidates.size() > 1) {
      String first = candidates.get(0);
      
      // build the longest common prefix of all candidates
      for (int i = 0; i < first.length(); i++) {
        String sub = first.substring(0, i + 1);
        
        boolean isMatch = true;
        
        for (int j = 1; j < candidates.size(); j++) {
          if (!candidates.get(j).startsWith(sub)) {
            isMatch = false;
            break;
          }
        }
        if (!isMatch) {
          break;
        }
        
        candidate += first.charAt(i);
      }
    }
    
    // When the prefix adds nothing to the current line, the candidates are listed one per line and
    // the prompt and line are drawn again below them.
    if (candidate.equals(buf.toString())) {
      printNewline();
      for (int i = 0; i < candidates.size(); i++) {
          out.write(candidates.get(i) + "\n");
      }
      drawLine();
    }
    
    setBuffer(candidate);
    
    return true;
  }

  public final boolean setCursorPosition(final int position)
    throws IOException {
    // Converts the absolute position into a relative move and returns true only if the cursor
    // actually moved.
    return moveCursor(position - buf.cursor) != 0;
  }

  private final void setBuffer(final String buffer) throws IOException {
    // don't bother modifying it if it is unchanged
    if (buffer.equals(buf.buffer.toString())) {
      return;
    }
    
    // obtain the difference between the current buffer and the new one
    int sameIndex = 0;
    
    // Counts the leading characters both strings share, so only the differing tail is erased and
    // retyped.
    for (int l1 = buffer.length(), l2 = buf.buffer.length(), i = 0; (i < l1) && (i < l2)
        && (buffer.charAt(i) == buf.buffer.charAt(i)); i++) {
      sameIndex++;
    }
    
    // Moves to the end of the line so that backspace removes the differing tail; for example
    // "hello" becoming "help" keeps 3 characters, erases "lo" and types "p".
    moveCursor(buf.buffer.length() - buf.cursor);
    int diff = buf.buffer.length() - sameIndex;
    
    backspace(diff); // go back for the differences
    killLine(); // clear to the end of the line
    buf.buffer.setLength(sameIndex); // the length
    putString(buffer.substring(sameIndex)); // append the differences
  }

  public final void redrawLine() throws IOException {
    // The carriage return puts the terminal cursor back at column 0 before the prompt and buffer
    // are reprinted over the old line.
    printCharacter('\r');
    flushConsole();
    drawLine();
  }

  public final void drawLine() throws IOException {
    if (prompt != null) {
      printString(prompt);
    }
    printString(buf.buffer.toString());
    if (buf.length() != buf.cursor) {
      // The text was printed in full, so the terminal cursor is stepped back to the buffer's
      // cursor position.
      back(buf.length() - buf.cursor);
    }
  }

  public final void printNewline() throws IOException {
    printString(CR);
    flushConsole();
  }

  public final void putString(final String str) throws IOException {
    buf.write(str);
    printString(str);
    // Reprints whatever follows the cursor and steps back over it, keeping the text after the
    // insertion point visible.
    drawBuffer();
  }

  private final String finishBuffer(boolean rawmode) {
    String str = buf.buffer.toString();
    
    // we only add it to the history if the buffer is not empty
    
    if (! rawmode) {
      if (str.length() > 0) {
        history.addToHistory(str);
      }
      
      // Resets history navigation so that the next up key starts from the newest entry.
      history.moveToEnd();
    }
    
    // Empties the buffer so the next readLine starts from a blank line.
    buf.buffer.setLength(0);
    buf.cursor = 0;
    
    return str;
  }

  public final void printString(final String str) throws IOException {
    printCharacters(str.toCharArray());
  }

  private final void putChar(final int c) throws IOException {
    buf.write((char) c);
    printCharacter(c);
    drawBuffer();
  }

  private final void drawBuffer(final int clear) throws IOException {
    // Redraws the text after the cursor, blanks `clear` extra cells left behind by a deletion,
    // then steps back; for example deleting "b" from "abc" at cursor 1 prints "c", blanks one cell
    // and backs up 1.
    char[] chars = buf.buffer.substring(buf.cursor).toCharArray();
    
    printCharacters(chars);
    clearAhead(clear);
    
    back(chars.length);
    
    flushConsole();
  }

  private final void drawBuffer() throws IOException {
    drawBuffer(0);
  }

  private final void clearAhead(final int num) throws IOException {
    // Prints num spaces and then num backspaces, so the terminal cursor ends where it started.
    if (num == 0) {
      return;
    }
    
    printCharacters(' ', num);
    flushConsole();
    back(num);
    flushConsole();
  }

  // Back off <num> characters
  private final void back(final int num) throws IOException {
    printCharacters('\b', num);
    flushConsole();
  }

  private final void printCharacter(final int c) throws IOException {
    out.write(c);
  }

  private final void printCharacters(final char[] c) throws IOException {
    out.write(c);
  }

  private final void printCharacters(final char c, final int num) throws IOException {
    if (num == 1) {
      printCharacter(c);
    } else {
      char[] chars = new char[num];
      Arrays.fill(chars, c);
      printCharacters(chars);
    }
  }

  public final void flushConsole() throws IOException {
    out.flush();
  }

  private final int backspace(final int num) throws IOException {
    // At column 0 there is nothing to the left to delete.
    if (buf.cursor == 0) {
      return 0;
    }
    
    int count = 0;

    // moveCursor clamps the move and returns a negative distance, so count is how many characters
    // really lie left of the old cursor; for example cursor 1 with num 3 gives count 1.
    count = moveCursor(-1 * num) * -1;
    // After the move, the deleted range starts at the new cursor and ends at the old one.
    buf.buffer.delete(buf.cursor, buf.cursor + count);
    drawBuffer(count);
    
    return count;
  }

  public final boolean backspace() throws IOException {
    return backspace(1) == 1;
  }

  private final boolean moveToEnd() throws IOException {
    // Returns false when the cursor is already at the end; otherwise the loop steps right one
    // character at a time until moveCursor reports no movement.
    if (moveCursor(1) == 0) {
        return false;
    }
    
    while (moveCursor(1) != 0) {
        ;
    }
    
    return true;
  }

  private final boolean deleteCurrentCharacter() throws IOException {
    boolean success = buf.buffer.length() > 0;
    
    if (!success) {
        return false;
    }
    
    // With the cursor past the last character there is nothing under it to delete.
    if (buf.cursor == buf.buffer.length()) {
        return false;
    }
    
    buf.buffer.deleteCharAt(buf.cursor);
    drawBuffer(1);
    
    return true;
  }

  /**
   * Clamps the move to the range from -cursor to length-cursor and returns the distance actually
   * moved; for example cursor 2, length 5 and num 10 move by 3.
   */
  private final int moveCursor(final int num) throws IOException {
    int where = num;
    
    if ((buf.cursor == 0) && (where < 0)) {
        return 0;
    }
    
    if ((buf.cursor == buf.buffer.length()) && (where > 0)) {
        return 0;
    }
    
    if (buf.cursor + where < 0) {
      where = -buf.cursor;
    } else if (buf.cursor + where > buf.buffer.length()) {
        where = buf.buffer.length() - buf.cursor;
    }
    
    moveInternal(where);
    
    return where;
  }

  /**
   * Move the cursor <i>where</i> characters, without checking the current
   * buffer.
   * 
   * @param where
   *            the number of characters to move to the right or left.
   */
  private final void moveInternal(final int where) throws IOException {
    // The index is updated first, so when moving right the character at cursor-1 is the one just
    // passed and reprinting it steps the terminal cursor forward over it.
    buf.cursor += where;
    
    char c;
    
    if (where < 0) {
      c = '\b';
    } else {
      if (buf.cursor == 0) {
        return;
      }
      
      c = buf.buffer.charAt(buf.cursor - 1);
    }
    
    printCharacters(c, Math.abs(where));
  }

}
