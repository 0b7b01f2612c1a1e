/*
 * Chains an array of enumerations into one, yielding all elements of the first, then the next, and
 * so on. A shared cursor, index, marks the current source; hasMoreElements and nextElement both
 * call next, which moves the cursor past null or exhausted entries, so nextElement reads from the
 * source next just found non-empty.
 */
package sun.misc;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class CompoundEnumeration<E> implements Enumeration<E> {
    private Enumeration<E>[] enums;
    private int index = 0;

    public CompoundEnumeration(Enumeration<E>[] enums) {
        this.enums = enums;
    }

    /**
     * The cursor only moves forward, and index_saved is reset after each skip, so the stderr
     * messages print only if index changes between saving and checking.
     */
    private boolean next() {
        if (index > enums.length) 
             System.err.println("CompoundEnumeration::next()(init):    index out of range "+index+" > "+enums.length);
        int index_saved = index;
        while (index < enums.length) {
            if (enums[index] != null && enums[index].hasMoreElements()) {
                if ( (index != index_saved) )
                      System.err.println("CompoundEnumeration::next()(true):    index changed unexpectedly "+index_saved+" -> "+index);
                return true;
            } 
            if ( (index != index_saved) )
                  System.err.println("CompoundEnumeration::next()(iterate): index changed unexpectedly "+index_saved+" -> "+index);
            index++;
            index_saved = index;
        }
        if ( (index != index_saved) )
            System.err.println("CompoundEnumeration::next()(false):   index changed unexpectedly "+index_saved+" -> "+index);
        return false;
    }

    public boolean hasMoreElements() {
        return next();
    }

    public E nextElement() {
        if (!next()) {
            throw new NoSuchElementException();
        }
        return enums[index].nextElement();
    }
}
