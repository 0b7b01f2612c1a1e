package com.sap.jvm.profiling.snapshot.impl.tosfinder;

import com.sap.jvm.profiling.core.type.StackFrames;

public final class CombinedTopOfStackFinder implements
        TopOfStackFinder
{
    private final TopOfStackFinder[] finders;

    /**
     * Creates a new combined top-of-stack-finder that works with the given
     * finders.
     * @param finders The top-of-stack finders used to compute the TOS of a stack by
     *            computing the TOS of each finder and then taking the minimum
     *            of all.
     */

    public CombinedTopOfStackFinder(TopOfStackFinder[] finders)
    {
        this.finders = finders;
    }

    /**
     * Each pass feeds the smallest frame count back to every finder until a pass lowers nothing; a
     * result of -1 means no frame is left.
     */
    public int getTopIndex(StackFrames stack, int nrOfFrames)
    {
        int newTOS = nrOfFrames;
        int oldTOS;
        /* Repeat until no finder lowers the top of stack any further */
        do { 
            oldTOS = newTOS;
            for (int i = 0; i < finders.length; i++) {
                // The +1 turns an index into a frame count, so index 6 gives 7 frames for the next
                // pass.
                newTOS = Math.min(newTOS, finders[i].getTopIndex(stack, oldTOS) + 1);
            }
        } while (newTOS < oldTOS);
        
        return newTOS - 1;
    }
}
