package com.sap.jvm.tools.console;

import java.util.ArrayList;
import java.util.List;

/**
 * Bounded list of entered lines; the oldest are dropped beyond 500. currentIndex runs from 0 to
 * size, where size stands for the blank entry after the newest line.
 */
public class History {
  private List<String> history = new ArrayList<String>();

  private int maxSize = 500;

  private int currentIndex = 0;

  /**
   * Clear the history
   */
  public void clear() {
    history.clear();
    currentIndex = 0;
  }

  /**
   * Add the buffer to the history
   * 
   * @param buffer
   *          the buffer
   */
  public void addToHistory(String buffer) {
    // don't bother adding to the history if
    // the same as the previous
    if (history.size() != 0) {
      String last = history.get(history.size() - 1);
      if (buffer.equals(last)) {
        return;
      }
    }
    
    history.add(buffer);
    
    // only keep the max history elements
    while (history.size() > maxSize) {
      history.remove(0);
    }
    
    // Adding always resets navigation to the blank entry.
    currentIndex = history.size();
  }

  /**
   * Move to the end of the history buffer. This will be a blank entry, after
   * all of the other buffers.
   */
  public void moveToEnd() {
    currentIndex = history.size();
  }

  /**
   * Return the content of the current buffer.
   * 
   * @return a String representing the content in the buffer
   */
  public String current() {
    if (currentIndex >= history.size()) {
      return "";
    }
    return history.get(currentIndex);
  }

  public boolean previous() {
    if (currentIndex <= 0) {
      return false;
    }
    
    currentIndex--;
    
    return true;
  }

  public boolean next() {
    if (currentIndex >= history.size()) {
      return false;
    }
    
    currentIndex++;
    
    return true;
  }

  @Override
  public String toString() {
    return history.toString();
  }
}
