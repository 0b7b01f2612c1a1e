package com.sap.jvm.testframework.util.collection;

/**
 * Keeps only the last elems.length strings added; each add beyond that overwrites the oldest.
 */
public class RingBuffer {
	
	private String [] elems;
	private int pos;
	/**
	 * Once true, the buffer is full and pos is also the index of the oldest element.
	 */
	private boolean wrapped;
	
	private RingBuffer() {}
	
	public RingBuffer(int size) {
		init(size);
	}
	
	public void init(int size) {
		// size must be positive, because add writes elems[pos] straight away.
		assert size > 0;
		elems = new String[size];
		pos = 0;
		wrapped = false;
	}
	
	public void clear() {
		init(elems.length);
	}

	public int size() {
		if (wrapped) {
			return elems.length;
		} else {
			return pos;
		}
	}
	
	public void add(String elem) {
		elems[pos] = elem;
		pos++;
		if (pos == elems.length) {			
			pos = 0;
			wrapped = true;
		}
	}
	
	/**
	 * Returns elements oldest first. With size 3, adding a, b, c, d leaves pos 1 and returns b, c,
	 * d.
	 */
	public String [] getElems() {
		String [] result;
		if (wrapped) {
			// content stored in two parts (end of table and beginning till pos)
			result = new String[elems.length];
			int j = 0;
			for (int i = pos; i < elems.length; i++) {
				result[j] = elems[i];
				j++;
			}
			for (int i = 0; i < pos; i++) {
				result[j] = elems[i];
				j++;
			}
		} else {
			// all elems till pos
			result = new String[pos];
			for (int i = 0; i < pos; i++) {
				result[i] = elems[i];
			}
		}
		return result;
	}
	
	public String toString() {
		String content[] = getElems();
		String s = "";
		for (int i = 0; i < content.length; i++) {
			s = s + content[i].toString();
			s = s + "\n";
		}
		return s;
	}

    // Loads a class by name, reporting a missing class as NoClassDefFoundError.
    static Class loadClass(String paramString)
    {
        try
        {
            return Class.forName(paramString);
        }
        catch (ClassNotFoundException localClassNotFoundException)
        {
            throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(localClassNotFoundException));
        }
    }

    // Rethrows the given throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable)
            throws T
    {
        throw (T) paramThrowable;
    }

}
