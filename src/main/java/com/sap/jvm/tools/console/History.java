package com.sap.jvm.tools.console;

import java.util.ArrayList;
import java.util.List;

/** 
 * Implementation of a command line history.
 */
public class History {
  private List<String> history;
  private int maxSize;
  private int currentIndex;

  public History() {
    this.history = new ArrayList<String>();
    // Once the list grows beyond this many entries, the oldest ones are dropped; see addToHistory.
    this.maxSize = 500;
    this.currentIndex = 0;
  }

  /** Clears history list. */
  public void clear() { 
    this.history.clear();
    this.currentIndex = 0;
  }

  /** Adds new command at the end of the history, unless it repeats the last one. */
  public void addToHistory(String buffer) {
    // Only an immediate repeat is skipped, and in that case the cursor is left where it was.
    if (this.history.size() == 0 || !(buffer.equals(this.history.get(this.history.size() - 1)))) {
      this.history.add(buffer);
    }
    else {
      return;
    }
    while (this.history.size() > this.maxSize) {
      this.history.remove(0);
    }
    // Adding an entry always moves the cursor one past the end, where current() returns an empty
    // string.
    this.currentIndex = this.history.size();
  }

  /** Moves cursor position behind the last command in history. */
  public void moveToEnd() {
    this.currentIndex = this.history.size();
  }

  /** Returns the command at the current cursor position. */
  public String current() {
    if (this.currentIndex >= this.history.size()) {
      return "";
    }
    return this.history.get(this.currentIndex);
  }

  /** Decreases cursor position; returns false if it is already at the start. */
  public boolean previous() {
    if (this.currentIndex <= 0) {
      return false;
    }
    this.currentIndex--;
    return true;
  }

  /** Increases cursor position; returns false if it is already at the end. */
  public boolean next() {
    // Stops at size(), so from the last entry next() succeeds once more and lands past the end.
    if (this.currentIndex >= this.history.size()) {
      return false;
    }
    this.currentIndex++;
    return true;
  }

  /**
   * Checks if the given command must be executed as
   * a history command. A history command must start 
   * with a '!'.
   */
  public boolean isHistoryCommand(String line) {
    return line.startsWith("!");
  }

  /**
   * Performs the history command, iff the given 
   * command is a history command. 
   * @return Returns the new command or null.
   */
  public String getHistoryCommand(String line) {
    if (!isHistoryCommand(line)) {
      return null;
    }
    // Handle '!!' or '!'.
    if ("!!".equals(line) || "!".equals(line)) {
      // The last entry is taken to be this '!!' line itself. The previous command at size() - 2
      // replaces it, and with fewer than two entries null is returned.
      if (this.history.size() > 1) {
        String historyLine = this.history.get(this.history.size() - 2);
        this.history.set(this.history.size() - 1, historyLine);
        return historyLine;
      }
    }
    // Handle '!<pattern>'.
    else if (line.startsWith("!") && line.length() > 1) {
      String pattern = line.substring(1);
      // Handle line number.
      int historyPos = -1;
      try {
        historyPos = Integer.parseInt(pattern);
      } catch (NumberFormatException e) {}
      // Positions are zero-based, and the last entry is excluded because it holds this command. A
      // number out of range, or a negative one like "!-1", falls through to the prefix search.
      if (historyPos >= 0 && historyPos < (this.history.size() - 1)) {
        String historyLine = this.history.get(historyPos);
        this.history.set(this.history.size() - 1, historyLine);
        return historyLine;
      }
      // Search backwards for last pattern occurrence.
      for (int i = this.history.size() - 2; i >= 0; i--) {
        String historyLine = this.history.get(i);
        if (historyLine.startsWith(pattern)) {
          this.history.set(this.history.size() - 1, historyLine);
          return historyLine;
        }
      }
    }
    return null;
  }

  /** Returns the current command history as an array. */
  public String[] getHistory() {
    return this.history.toArray(new String[this.history.size()]);
  }

  @Override
  public String toString() {
    return this.history.toString();
  }
}
