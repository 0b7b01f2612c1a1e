package com.sap.jvm.tools.monitor.jvmmon.console;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Line editor that reads single key codes through ClusterNatives and echoes every edit itself. It
 * keeps the terminal cursor in step with buf.cursor.
 */
public class ConsoleReader
{
  /* Our prompt */
  private static final String prompt = "$ ";
  private static final char BACKSPACE = '\b';
  private static final char RESET_LINE = '\r';
  private static final String CR = System.getProperty("line.separator");
  private final static short MOVE_TO_BEG = 1;
  private final static short CANCEL = 3;
  private final static short EXIT = 4;
  private final static short MOVE_TO_END = 5;
  private final static short DELETE_PREV_CHAR = 8;

  private final static short COMPLETE = 9;

  private final static short KILL_LINE = 11;

  private final static short NEWLINE_1 = 10;
  private final static short NEWLINE_2 = 13;
  
  private final static short CLEAR_LINE = 27;
  private final static short DELETE_NEXT_CHAR = 127;
  
  private final static short PREV_CHAR = 331;
  private final static short NEXT_CHAR = 333;

  final short NEXT_HISTORY = 336;

  final short PREV_HISTORY = 328;

  private final Writer out;
  private final CursorBuffer buf = new CursorBuffer();

  private final History history = new History();
  
  Completor         completor;

  public ConsoleReader(Completor theCompletor)
  {
    out = new PrintWriter(System.out);
    completor = theCompletor;
    // Because start() is overridden, the restore runs on the thread that starts shutdown hooks and
    // no separate thread runs.
    Runtime.getRuntime().addShutdownHook(new Thread()
    {
        public synchronized void start()
        {
            ClusterNatives.restoreConsoleMode0();
        }
    });
  }

  /**
   * Read a line from the console and return the line
   * (without any trailing newlines).
   * 
   * @param rawMode
   *          true if no prompt, history or completion should be used
   * @return A line that is read from the terminal, or null if there was null
   *         input (e.g., <i>CTRL-D</i> was pressed).
   */
  public String readLine(boolean rawMode) throws IOException
  {
    int c;

    try
    {
        // The finally block restores the console mode on every exit, including null returns and
        // exceptions.
        ClusterNatives.setConsoleMode0();
        if(!rawMode)
        {
            //Ask for input
            out.write(prompt);
            out.flush();
        }

        while (true)
        {
            c = ClusterNatives.readByteFromConsole0();

            // A read of -1 ends input and returns null.
            if (c == -1) {
              return null;
            }

        switch (c)
        {
        case NEWLINE_1:
        case NEWLINE_2:
            //This return is intended. Don't change that.
            printNewline();
            return finishBuffer(rawMode);
        case MOVE_TO_BEG:
            setCursorPosition(0);
            break;
        case CANCEL: finishBuffer(true); return null;
        case EXIT: finishBuffer(true); return null;
        case MOVE_TO_END:
            moveToEnd();
            break;
        case DELETE_PREV_CHAR:
            backspace();
            break;
        case KILL_LINE:
            killLine();
            break;
        // Moves to column 0 and then deletes everything, which clears the whole line.
        case CLEAR_LINE:
            moveInternal(-(buf.cursor));
            killLine();
            break;
        case PREV_CHAR:
            moveCursor(-1);
            break;

        case NEXT_CHAR:
            moveCursor(1);
            break;
        // History and completion keys are ignored in raw mode.
        case NEXT_HISTORY:
            if(!rawMode)
            {
                moveHistory(true);
            }
            break;
        case DELETE_NEXT_CHAR:
            deleteCurrentCharacter();
         break;
        case PREV_HISTORY:
            if(!rawMode)
            {
                moveHistory(false);
            }
            break;
        case COMPLETE: // tab
            if(!rawMode)
            {
                complete();
            }
          break;
        default:
              // A code of 0 is dropped. Every other unmatched code is inserted as a character at
              // the cursor.
              if (c != 0)
              {
                putChar(c);
              }
        }

        // Flushed after every key so the echo appears at once.
        flushConsole();
        }
    }
    finally
    {
        ClusterNatives.restoreConsoleMode0();
    }
  }

  /**
   * Reads in raw mode, with no prompt, history or completion.
   */
  public String readLine() throws IOException
  {
    return readLine(true);
  }

  private final boolean moveHistory(boolean next) throws IOException
  {
    if (next && !history.next())
      return false;
    else if (!next && !history.previous())
      return false;

    setBuffer(history.current());

    return true;
  }

  /**
   * Output the specified character to the output stream without manipulating
   * the current buffer.
   */
  private final void printCharacter(int c) throws IOException
  {
        out.write(c);
  }

  private final void printCharacters(char[] c) throws IOException
  {
        out.write(c);
  }

  private final void printCharacters(char c, int num) throws IOException
  {
    if (num == 1)
    {
      printCharacter(c);
    }
    else
    {
      char[] chars = new char[num];
      Arrays.fill(chars, c);
      printCharacters(chars);
    }
  }

  public final void flushConsole() throws IOException
  {
        out.flush();
  }

  /**
   * Empty lines are not stored, but the history position is reset to the end either way, so the
   * next PREV_HISTORY starts from the newest entry. buf is cleared for the next read.
   */
  private final String finishBuffer(boolean rawMode)
  {
    String str = buf.buffer.toString();

    if (!rawMode)
    {
      // store the buffer in the history
        if(str.length() > 0)
        {
            history.addToHistory(str);
        }
      // Move the history to the last entry
      history.moveToEnd();
    }

    // Clear the line
    buf.buffer.setLength(0);
    buf.cursor = 0;

    return str;
  }

  public final void printString(String str) throws IOException
  {
    printCharacters(str.toCharArray());
  }

  public final void putString(String str) throws IOException
  {
    buf.write(str);
    printString(str);
    drawBuffer();
  }

  private final void putChar(int c) throws IOException
  {
    buf.write((char) c);
    printCharacter(c);
    drawBuffer();
  }

  /**
   * Reprints the text from the cursor to the end and blanks clear extra cells left over by a
   * deletion. It then backs up so the terminal cursor returns to buf.cursor.
   */
  private final void drawBuffer(int clear) throws IOException
  {
    char[] chars = buf.buffer.substring(buf.cursor).toCharArray();
    printCharacters(chars);

    clearAhead(clear);

    // Move the cursor back
    back(chars.length);
    flushConsole();
  }

  private final void drawBuffer() throws IOException
  {
    drawBuffer(0);
  }

  private final void clearAhead(int num) throws IOException
  {
    if (num == 0)
    {
      return;
    }

      printCharacters(' ', num);
      flushConsole();
      back(num);
      flushConsole();
  }

  private final void back(int num) throws IOException
  {
      printCharacters(BACKSPACE, num);
      flushConsole();
  }


  /**
   * Removes up to num characters before the cursor and returns how many were removed, which is
   * fewer near the start. Example: "abcd" with cursor 2 and num 1 deletes "b", then prints "cd",
   * one blank and three backspaces.
   */
  private final int backspace(int num) throws IOException
  {
    if (buf.cursor == 0)
    {
      return 0;
    }

    int count = 0;

    count = moveCursor(-1 * num) * -1;
    buf.buffer.delete(buf.cursor, buf.cursor + count);
    drawBuffer(count);

    return count;
  }

  public final boolean backspace() throws IOException
  {
    return backspace(1) == 1;
  }

  /**
   * Steps one character at a time. Returns false when the cursor is already at the end.
   */
  private final boolean moveToEnd() throws IOException
  {
    if (moveCursor(1) == 0)
    {
      return false;
    }

    while (moveCursor(1) != 0)
    {

    }
    return true;
  }

  private final boolean deleteCurrentCharacter() throws IOException
  {
    boolean success = buf.buffer.length() > 0;
    if (!success)
    {
        return false;
    }

    // At the end of the line there is nothing under the cursor to delete.
    if (buf.cursor == buf.buffer.length())
    {
        return false;
    }

    buf.buffer.deleteCharAt(buf.cursor);
    drawBuffer(1);
    return true;
  }

  /**
   * Clamps the move to the range 0..length and returns the signed distance actually moved.
   * Example: cursor 2 with num -5 moves -2.
   */
  private final int moveCursor(int num) throws IOException
  {
    int where = num;

    if ((buf.cursor == 0) && (where < 0))
    {
      return 0;
    }

    if ((buf.cursor == buf.buffer.length()) && (where > 0))
    {
      return 0;
    }

    if ((buf.cursor + where) < 0)
    {
      where = -buf.cursor;
    }
    else if ((buf.cursor + where) > buf.buffer.length())
    {
      where = buf.buffer.length() - buf.cursor;
    }

    moveInternal(where);

    return where;
  }

  /**
   * Move the cursor <i>where</i> characters, without checking the current buffer.
   */
  private final void moveInternal(int where) throws IOException
  {
    // buf.cursor is updated before drawing. A move to the right re-echoes the character passed
    // over instead of sending a cursor code.
    buf.cursor += where;

    char c;

    if (where < 0)
    {
      c = BACKSPACE;
    }
    else
    {
      if (buf.cursor == 0)
      {
        return;
      }

      c = buf.buffer.charAt(buf.cursor - 1);
    }

      printCharacters(c, Math.abs(where));
  }


  /**
   * Move the cursor position to the specified absolute index.
   */
  public final boolean setCursorPosition(int position) throws IOException
  {
    return moveCursor(position - buf.cursor) != 0;
  }

  /**
   * Return to the start of the line and redraw it.
   */
  public final void redrawLine() throws IOException
  {
    printCharacter(RESET_LINE);
    flushConsole();
    drawLine();
  }

  public final void drawLine() throws IOException
  {
    if (prompt != null)
    {
        printString(prompt);
    }
    
    printString(buf.buffer.toString());

    // After printing the whole line, backs the terminal cursor up to buf.cursor.
    if (buf.length() != buf.cursor) // not at end of line
    {
      back(buf.length() - buf.cursor);
    }
  }

  public final void printNewline() throws IOException
  {
    printString(CR);
    flushConsole();
  }

  /**
   * Replace the buffer's contents with the specified {@link String}.
   */
  private final void setBuffer(String buffer) throws IOException
  {
    // don't bother modifying it if it is unchanged
    if (buffer.equals(buf.buffer.toString()))
    {
      return;
    }

    // obtain the difference between the current buffer and the new one
    int sameIndex = 0;
    for (int i = 0, l1 = buffer.length(), l2 = buf.buffer.length(); (i < l1)
        && (i < l2); i++)
    {
      if (buffer.charAt(i) == buf.buffer.charAt(i))
      {
        sameIndex++;
      }
      else
      {
        break;
      }
    }

    moveCursor(buf.buffer.length() - buf.cursor);
    int diff = buf.buffer.length() - sameIndex;

    backspace(diff); // go back for the differences
    killLine(); // clear to the end of the line
    buf.buffer.setLength(sameIndex); // the new length
    putString(buffer.substring(sameIndex)); // append the differences
  }

  /**
   * Returns false when there is no completor, no candidate, or when the only candidate equals the
   * current text.
   */
  private final boolean complete() throws IOException
  {
   // no completor
     if (completor == null)
     {
          return false;
     }

        // linked list for included elements
        @SuppressWarnings("unchecked")
        LinkedList<String> candidates = new LinkedList();
        // complete
         String bufstr = buf.buffer.toString();

	completor.complete(bufstr, candidates);

        //Determine common prefix
        String candidate = "";

        // no candidates? don't complete and return
        if (candidates.size() == 0)
        {
          return false;
        }

        // one match? complete immediately
        if (candidates.size() == 1)
        {
         candidate = candidates.get(0);
         //complete only if new
         if(candidate.equals(buf.toString()) )
         {
        	 return false;
         }
        	 
          setBuffer(candidate);
          return true;
        }

        //Determine best value to autocomplete if more than one match
        if(candidates.size() > 1)
        {
          //Get first
          String first = candidates.get(0);
          //Loop on first's chars
          for( int i = 0; i < first.length(); i++ )
          {
            //Substring from 0 to current
            String sub = first.substring(0, i+1);
            //Does candidates value have this char sub?
            boolean isMatch = true;
            //Loop on all other values from 1 to end // 0 was first
            for( int j = 1; j < candidates.size(); j++ )
            {
                if(!candidates.get(j).startsWith(sub))
                {
                   isMatch = false;
                   break;
                }
             }
             //We did not find a value who has this value as substring
             if(!isMatch)
             {
                  //Break it here, use previous value
                  break;
             }
             //Append: all candidates share this prefix
             candidate += ""+first.charAt(i);

         }
      }
   

        //If no or more than one value was possible, print all values available
         if (candidate.equals(buf.toString()))
         {
             printNewline();
             for(int i = 0; i < candidates.size(); i++)
             {
                 printString(candidates.get(i)+"\n");
             }
             drawLine();
         }
        setBuffer(candidate);
        return true;
  }

  /**
   * Deletes from the cursor to the end and blanks those cells on screen, leaving the cursor in
   * place. Returns false when nothing follows the cursor.
   */
  public final boolean killLine() throws IOException
  {
    int cp = buf.cursor > 0 ? buf.cursor : 0;
    int len = buf.buffer.length();

    if (cp >= len)
    {
      return false;
    }

    int num = buf.buffer.length() - cp;
    clearAhead(num);

    // Deleting from the back keeps the indices of the remaining characters valid.
    for (int i = 0; i < num; i++)
    {
      buf.buffer.deleteCharAt(len - i - 1);
    }

    return true;
  }
}
