/*
 * Keeps up to 500 entered lines, oldest first, together with a browsing index. previous() and
 * next() move the index one step, and current() reads the entry it points to. An index equal to
 * the list size means past the newest entry, where current() returns an empty string.
 */
package com.sap.jvm.tools.monitor.jvmmon.console;

import java.util.ArrayList;
import java.util.List;

public class History
{
    private List<String> history = new ArrayList<String>();
    private int          maxSize = 500;
    private int          currentIndex = 0;

    public void clear()
    {
        this.history.clear();
        this.currentIndex = 0;
    }

    /**
     * Skips only consecutive duplicates. When the list exceeds 500 entries the oldest are dropped,
     * and the index is set past the end so that previous() returns the newest line first.
     */
    public void addToHistory(String buffer)
    {
        //Do not add the same twice
        if(history.size() != 0 && buffer.equals(history.get(history.size()-1)))
        {
            return;
        }
        this.history.add(buffer);
        while(this.history.size() > this.maxSize)
        {
            this.history.remove(0);
        }
        this.currentIndex = this.history.size();
    }

    public void moveToEnd()
    {
        this.currentIndex = this.history.size();
    }

   public String current()
    {
        if (this.currentIndex >= this.history.size())
        {
           return "";
        }
        return this.history.get(this.currentIndex);
    }

    public boolean previous()
    {
        if(this.currentIndex <= 0)
        {
            return false;
        }
        this.currentIndex--;
        return true;
    }

    /**
     * Can step to the size itself, so after the newest entry current() yields "".
     */
    public boolean next()
    {
        if(this.currentIndex >= this.history.size())
        {
            return false;
        }
        this.currentIndex++;
        return true;
    }

    public String toString()
    {
        return this.history.toString();
    }

}
