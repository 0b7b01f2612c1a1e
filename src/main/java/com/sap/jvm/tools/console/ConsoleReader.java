/*
 * Reads one line from the console key by key and echoes the edits itself: after the native
 * setConsoleMode call, each value from readByteFromConsole is either an editing key handled in
 * readLine's switch or a character added through putChar. buf holds the line text and the logical
 * cursor, and every edit changes buf and then writes characters, backspaces and spaces to out so
 * the terminal cursor stays at the column of buf.cursor. In non-raw mode a prompt is shown,
 * finished lines go into history, and the arrow keys and tab use history and the Completor.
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

    private static final String CR = System.getProperty("line.separator");
    private static final short MOVE_TO_BEG = 1;	// <ctrl>+A
    private static final short CANCEL = 3;		// <ctrl>+C
    private static final short EXIT = 4;		// <ctrl>+D
    private static final short MOVE_TO_END = 5;	// <ctrl>+E
    private static final short DELETE_PREV_CHAR = 8; //'\b';
    private static final short COMPLETE = 9;	// <tab>
    private static final short KILL_LINE = 11;	// <ctrl>K
    private static final short NEWLINE_1 = 10;	// \n
    private static final short NEWLINE_2 = 13;	// \r
    private static final short CLEAR_LINE = 27;	// <esc>
    // arrows
    private static final short DELETE_NEXT_CHAR = 127;
    /**
     * These values exceed 255, so none of them equals a plain byte value.
     */
    private static final short PREV_CHAR = 331;
    private static final short NEXT_CHAR = 333;
    final short NEXT_HISTORY = 336;
    final short PREV_HISTORY = 328;

    /**
     * A PrintWriter over System.out buffers output, so nothing reaches the terminal until
     * flushConsole.
     */
    private final Writer out;

    private final CursorBuffer buf = new CursorBuffer();
    private final History history = new History();
    Completor completor;

    public ConsoleReader(Completor completor) {
    	out = new PrintWriter(System.out);
    	this.completor = completor;
        
    	// Because start is overridden without calling super, restoreConsoleMode runs directly on
    	// the thread that launches the shutdown hooks instead of on a new thread.
    	Runtime.getRuntime().addShutdownHook(new Thread()
    	{
    		// Add shutdown hook to restore mode
    		@Override
    		public synchronized void start()
    		{
    			ClusterNatives.restoreConsoleMode();
    		}
    	});
    }

    /**
     * Returns the finished line, or null on end of input, ctrl-D or ctrl-C; rawMode true
     * suppresses the prompt, history and completion, and the finally block restores the console
     * mode on every return or exception.
     */
    public String readLine(boolean rawMode) throws IOException {
    	try
    	{
    		ClusterNatives.setConsoleMode();
    		if (!rawMode)
    		{
    			out.write(prompt);
        		out.flush();
    		}
    		
    		while (true) {
    			int c = ClusterNatives.readByteFromConsole();

    			// The partial line is left in buf here, unlike the ctrl-D and ctrl-C cases below.
    			if (c == -1)
    			{
    				return null;
    			}
    			
    	    	// if it is a command, dispatch
    	    	switch(c)
    	    	{
    	    		case NEWLINE_1:
    				case NEWLINE_2:
    		    		printNewline();
    		    		return finishBuffer(rawMode);
    		    	
    	    		case EXIT:
    	    			// finishBuffer(true) empties buf without adding to history, so the next
    	    			// call starts with an empty line.
    	    			finishBuffer(true);
    		    		return null;
	
    				case CLEAR_LINE:
    					// moveInternal jumps straight to column 0 with one backspace per
    					// character, then killLine blanks and deletes everything from there.
    					moveInternal(-(buf.cursor));
    					killLine();
    		    		break;
    				case MOVE_TO_BEG:
    					setCursorPosition(0);
    		    		break;
	
    				case CANCEL:
    					finishBuffer(true);
    		    		return null;
	
    				case MOVE_TO_END:
    					moveToEnd();
    		    		break;
	
    				case DELETE_PREV_CHAR:
    					backspace();
    		    		break;

    				case PREV_CHAR: 		 // <esc> <[> D
    		    		moveCursor(-1);
    		    		break;

    				case NEXT_CHAR: 		// <esc> <[> C
    		    		moveCursor(1);
    		    		break;

    				case PREV_HISTORY:    // ^[[A
    					if (!rawMode)
    					{
    						moveHistory(false);
    					}
    					break;

    				case NEXT_HISTORY:   // ^[[B
    					if (!rawMode)
    					{
    						moveHistory(true);
    					}
    					break;

    				case COMPLETE: 				// tab
    					if (!rawMode)
    					{
    						complete();
    					}
    		    		break;

    				case KILL_LINE: 				// ctrl-k
    					killLine();
    					break;

    				case DELETE_NEXT_CHAR:
    					deleteCurrentCharacter();
    					break;

    				default:
    		    		if (c != 0)	// Ignore null characters
    		    		{
    		    			// Every other non-zero code is cast to char by putChar and written
    		    			// into buf.
    		    			putChar(c);
    		    		}
    		    		break;
    	    	}
    		
    			// Flush input before next character
    			flushConsole();
    		}
    	}
    	finally
    	{
    		ClusterNatives.restoreConsoleMode();
    	}
    }
    
    public String readLine() throws IOException
    {
    	// The default is raw mode: no prompt, no history, no completion.
    	return readLine(true);
    }
    
    /**
     * Move up or down the history tree.
     */
    private final boolean moveHistory(boolean next) throws IOException {
        // Returns false and leaves the line alone when history has no entry in that direction;
        // otherwise the entry replaces the shown line via setBuffer.
        if (next && !history.next()) {
            return false;
        } else if (!next && !history.previous()) {
            return false;
        }

        setBuffer(history.current());

        return true;
    }

    /**
     * Clears from the cursor to the end of the line on screen and in buf without moving the
     * cursor. Example: with abcdef and cursor 2, num is 4, clearAhead(4) blanks four columns, and
     * the loop deletes indices 5, 4, 3 and 2, leaving ab.
     */
    public boolean killLine() throws IOException {
        int cp = buf.cursor > 0 ? buf.cursor : 0;
        int len = buf.buffer.length();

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


    /**
     * Performs tab completion.
     */
    private final boolean complete() throws IOException {
	if (completor == null) {
	    return false;
	}

	// The Completor receives the whole buffer text, not just the part before the cursor.
	LinkedList<String> candidates = new LinkedList<String>();
	String bufstr = buf.buffer.toString();
	completor.complete(bufstr, candidates);

	String candidate = "";
	if (candidates.size() == 0) {
	    // No complete
	    return false;
	} else if (candidates.size() == 1) {
	    candidate = candidates.get(0);
	    // A single candidate equal to the current text changes nothing and returns false.
	    if (candidate.equals(buf.toString())) {
	        return false;
	    }
		setBuffer(candidate);
	    return true;
	} else if (candidates.size() > 1) {
	    // Get common starting string
	    String first = candidates.get(0);
	    // candidate grows one character at a time while every candidate shares the prefix.
	    // Example: show and shutdown give sh.
	    for (int i = 0; i < first.length(); i++) {
	        String sub = first.substring(0, i+1);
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

	// When the common prefix adds nothing to what is typed, the candidates are listed one per line
	// and the prompt and buffer are redrawn below them; setBuffer then finds the text unchanged
	// and returns.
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


    public final boolean setCursorPosition(int position) throws IOException {
        return moveCursor(position - buf.cursor) != 0;
    }

    /**
     * Replaces the line while repainting only what differs. Example: going from stop to start,
     * sameIndex is 2, the cursor goes to the end, backspace(2) removes op on screen and in buf,
     * killLine has nothing left to clear, and putString writes art.
     */
    private final void setBuffer(final String buffer) throws IOException {
        // don't bother modifying it if it is unchanged
        if (buffer.equals(buf.buffer.toString())) {
            return;
        }

        // obtain the difference between the current buffer and the new one
        int sameIndex = 0;

        for (int l1 = buffer.length(), l2 = buf.buffer.length();
                (sameIndex < l1) && (sameIndex < l2)
                && (buffer.charAt(sameIndex)
                == buf.buffer.charAt(sameIndex)); sameIndex++) {
            ;
        }

        moveCursor(buf.buffer.length() - buf.cursor);
        int diff = buf.buffer.length() - sameIndex;
        backspace(diff); // go back for the differences
        killLine();      // clear to the end of the line

        buf.buffer.setLength(sameIndex); // the new length
        putString(buffer.substring(sameIndex));
    }

    public final void redrawLine() throws IOException {
    	// The carriage return sends the terminal to column 0, so drawLine overwrites the prompt
    	// and text in place.
    	printCharacter(RESET_LINE);
    	flushConsole();
    	drawLine();
    }

    public final void drawLine() throws IOException {
    	if (prompt != null) printString(prompt);
    	printString(buf.buffer.toString());

    	// After printing the whole line the terminal sits at its end, so it steps back to
    	// buf.cursor.
    	if (buf.length() != buf.cursor)	// not at end of line
            back(buf.length() - buf.cursor);
    }

    public final void printNewline() throws IOException {
    	printString(CR);
    	flushConsole();
    }

    public final void putString(final String str) throws IOException
    {
    	// buf is updated first and the new text is echoed; drawBuffer then repaints whatever lies
    	// right of buf.cursor and steps back over it.
    	buf.write(str);
    	printString(str);
    	drawBuffer();
    }
    
    /**
     * Returns the line and leaves buf empty with cursor 0; only non-raw, non-empty lines enter
     * history, but in non-raw mode the history position is reset even for empty ones.
     */
    private final String finishBuffer(boolean rawMode)
    {
    	String str = buf.buffer.toString();
    	if (!rawMode)
    	{
    		// we only add it to the history if the buffer is not empty
    		if (str.length() > 0)
    		{
    			history.addToHistory(str);
    		}
    		history.moveToEnd();
    	}

    	buf.buffer.setLength(0);
    	buf.cursor = 0;
    	return str;
    }

    public final void printString(final String str) throws IOException
    {
    	printCharacters(str.toCharArray());
    }

    private final void putChar(final int c) throws IOException {
        buf.write((char) c);
    	printCharacter(c);
    	drawBuffer();
    }

    private final void drawBuffer(final int clear) throws IOException
    {
    	// the characters to the right of the cursor
    	char[] chars = buf.buffer.substring(buf.cursor).toCharArray();
    	printCharacters(chars);

    	clearAhead(clear);

    	back(chars.length);
    	flushConsole();
    }

    private final void drawBuffer() throws IOException {
        drawBuffer(0);
    }

    /**
     * Clear ahead the specified number of characters without moving the
     * cursor.
     *
     * @param num the number of characters to clear
     */
    private final void clearAhead(final int num) throws IOException {

		if (num == 0) {
	    	return;
		}

		// Spaces overwrite stale characters, then the same number of backspaces returns the cursor
		// to where it started.
		printCharacters(' ', num);
		flushConsole();
		back(num);
		flushConsole();
	}

    /**
     * Send <em>num</em> back characters.
     *
     * @param num the number of backspaces to send
     */
    private final void back(final int num) throws IOException {
        printCharacters(BACKSPACE, num);
        flushConsole();
    }

    private final void printCharacter(final int c) throws IOException {
        out.write(c);
    }

    private final void printCharacters(final char[] c) throws IOException {
    	out.write(c);
    }

    private final void printCharacters(final char c, final int num) throws IOException {
    	// num sizes the array, so it must not be negative; callers pass counts or Math.abs values,
    	// and zero writes nothing.
    	if (num == 1) {
    	    printCharacter(c);
    	} else {
    	    char[] chars = new char[num];
    	    java.util.Arrays.fill(chars, c);
    	    printCharacters(chars);
    	}
    }

    public final void flushConsole() throws IOException {
    	out.flush();
    }

    private final int backspace(final int num) throws IOException {
        if (buf.cursor == 0) {
            return 0;
        }

        int count = 0;
    	// moveCursor clamps and returns a negative count, so count is how many characters were
    	// really passed over; those are deleted from buf, and drawBuffer(count) blanks the freed
    	// columns at the line end.
    	count = moveCursor(-1 * num) * -1;
    	buf.buffer.delete(buf.cursor, buf.cursor + count);
    	drawBuffer(count);
    	return count;
    }

    public final boolean backspace() throws IOException {
        return backspace(1) == 1;
    }

    /**
     * Moves one step at a time so each step echoes the character passed over; returns false only
     * when the cursor is already at the end.
     */
    private final boolean moveToEnd() throws IOException {
        if (moveCursor(1) == 0) {
			return false;
		}

        while (moveCursor(1) != 0) {
        }

        return true;
    }

    private final boolean deleteCurrentCharacter() throws IOException {
        boolean success = buf.buffer.length() > 0;
        if (!success) {
            return false;
        }

        if (buf.cursor == buf.buffer.length()) {
            return false;
        }

        buf.buffer.deleteCharAt(buf.cursor);
        // One column is freed at the line end, so drawBuffer blanks exactly one.
        drawBuffer(1);
        return true;
    }

    /**
     * Move the cursor <i>where</i> characters.
     *
     * @param num     If less than 0, move abs(<i>where</i>) to the left,
     *                otherwise move <i>where</i> to the right.
     * @return        The number of spaces we moved
     */
    private final int moveCursor(final int num) throws IOException {
    	// Clamps the move to 0..length. Example: cursor 3 in a five-character buffer with num -10
    	// gives where -3, and returning -3 tells callers how far the cursor really went.
    	int where = num;

        if ((buf.cursor == 0) && (where < 0)) {
    	    return 0;
        }

        if ((buf.cursor == buf.buffer.length()) && (where > 0)) {
            return 0;
        }

        if ((buf.cursor + where) < 0) {
            where = -buf.cursor;
        } else if ((buf.cursor + where) > buf.buffer.length()) {
            where = buf.buffer.length() - buf.cursor;
        }

        moveInternal(where);
        return where;
    }

    /**
     * Move the cursor <i>where</i> characters, without checking the current
     * buffer.
     *
     * @param where the number of characters to move to the right or left.
     */
    private final void moveInternal(final int where) throws IOException {
        // buf.cursor changes before anything is drawn; moves to the left print backspaces.
        buf.cursor += where;

	char c;

	if (where < 0) {
	    c = BACKSPACE;
	} else {
	    // Reached only when where is 0 at column 0, where charAt(-1) below would fail.
	    if (buf.cursor == 0) {
		return;
	    }

		// Moving right rewrites the character just passed, so on a single step the text on screen
		// stays the same while the terminal cursor advances.
		c = buf.buffer.charAt(buf.cursor - 1);
	}

	printCharacters(c, Math.abs(where));
    }

    public boolean isHistoryCommand(String line)
    {
    	return history.isHistoryCommand(line);
    }
    
    public String getHistoryCommand(String line)
    {
    	return history.getHistoryCommand(line);
    }
    
    public String[] getHistory()
    {
    	return history.getHistory();
    }
}
