package com.sap.jvm.debugging.breakpoints;

import com.sap.jvm.jdi.Location;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A breakpoint location specification. Consists of a method name possibly ending with an asterisk, followed
 * optionally by a line number and a code index. Both, the line number and the code index might be omitted.
 * A method name ending in an asterisk specifies all methods starting with that string. The asterisk can
 * only be used as the last character.
 *  
 */
public final class BreakpointLocation {

    /**
     * A codeIndex or lineNumber of -1 means that part is omitted and matches any value.
     */
    private final String method;
    private final long codeIndex;
    private final int lineNumber;

    /**
     * Creates a new BreakpointLocation from the given JDI location.
     */
    public BreakpointLocation(Location location) {
		// Spaces are removed so that method strings compare the same way whatever their spacing.
		method = location.method().toString().replaceAll(" ", "");
		codeIndex = location.codeIndex();
		lineNumber = location.lineNumber();
    }

    /**
     * Returns a new BreakpointLocation object instantiated by the given values.
     * @param codeIndex -1 to omit the code index in the location specification. If positive, then
     * it must exactly match the internal bci of the location. Any other negative value is 
     * treated the same way as -1.
     * @param lineNumber <code>-1</code> to omit the line number, any other negative value, as if
     * it were <code>-1</code>.
     */
    public BreakpointLocation(String method, int codeIndex, int lineNumber) {
		this.method = method.replaceAll(" ", "");
		// Every negative value becomes -1, so equals and hashCode see a single "omitted" value.
		this.codeIndex = codeIndex < 0 ? -1 : codeIndex;
		this.lineNumber = lineNumber < 0 ? -1 : lineNumber;
    }

    public BreakpointLocation(String location) {
    	final int callStarIdx = location.indexOf('*');
    	final int lastStarIdx = location.lastIndexOf('*');
    	// Rejects any '*' that is not the only character and the last one, such as "a*b" or "a**".
    	if (lastStarIdx >= 0 && (lastStarIdx != location.length()-1 || callStarIdx != lastStarIdx)) {
    		throw new IllegalArgumentException("'*' only allowed at the end: "+location);
    	}
    	String tmpMethod = location;
    	long bci = -1;
    	int line = -1;
    	int colon = location.indexOf(':');
		// A ':' at index 0 is not a separator, so the whole string becomes the method.
		if (colon > 0) {
			tmpMethod = location.substring(0, colon);
			if (colon == location.length()-1) {
				throw new IllegalArgumentException("Unexpected ':' at the end of location: "+location);
			}
			// Text not starting with '<' is a line number. parseInt throws NumberFormatException
			// for non-digits.
			if (location.charAt(colon+1) != '<') {
				String lineStr = location.substring(colon+1);
				int nextColon = location.indexOf(':', colon+1);
				if (nextColon >= 0) {
					if (nextColon == location.length()-1) {
						throw new IllegalArgumentException("Unexpected ':' at the end of location: "+location);
					}
					lineStr = location.substring(colon+1, nextColon);
					// Moves colon to the second separator so the code index check below reads
					// after it.
					colon = nextColon;

					if (location.charAt(colon+1) != '<') {
						throw new IllegalArgumentException("Unexpected ':' without code index: "+location);
					}
				}

				line = Integer.parseInt(lineStr);
			}
			// With only a line, as in "foo:12", this character is a digit and no code index is
			// read.
			if (location.charAt(colon+1) == '<') {
				if (location.charAt(location.length()-1) != '>') {
					throw new IllegalArgumentException("Incorrect format (missing closing '>'): "+location);
				}

				// This is the text between '<' and the closing '>'; for "<5>" it is "5".
				String codeString = location.substring(colon+2, location.length()-1);
				if (!"unknown".equals(codeString)) {
					bci = Long.parseLong(codeString);
				}
			}
		}

		method = tmpMethod;
		codeIndex = bci;
		lineNumber = line;
    }
    
    /**
     * The fields are read in the order write emits them (UTF, long, int), so both methods must
     * change together.
     */
    public BreakpointLocation(DataInputStream in) throws IOException {
		method = in.readUTF();
		codeIndex = in.readLong();
		lineNumber = in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {
		out.writeUTF(method);
		out.writeLong(codeIndex);
		out.writeInt(lineNumber);
    }

    public String getMethod() {
		return method;
    }

    public long getCodeIndex() {
		return codeIndex;
    }

    public int getLineNumber() {
		return lineNumber;
    }

	public boolean matches(BreakpointLocation other) {
		// A trailing '*' matches any method starting with the text before it, ignoring line and
		// code index.
		if (method.charAt(method.length()-1) == '*') {
			assert codeIndex == -1 && lineNumber == -1;
			return other.method.startsWith(method.substring(0, method.length()-1));
		}
		// Otherwise this method string must be a prefix of the other's.
		if (!other.method.startsWith(method)) {
			return false;
		}
		// Identical method strings: omitted parts (-1) match anything.
		if (other.method.length() == method.length()) {
			return (lineNumber < 0 || lineNumber == other.lineNumber)
					&& (codeIndex < 0 || codeIndex == other.codeIndex);
		}
		assert method.length() < other.method.length();
		// A name without a parameter list, such as "Foo.bar", matches every overload
		// "Foo.bar(...)".
		if (other.method.charAt(method.length()) == '(') {
			return (lineNumber < 0 || lineNumber == other.lineNumber)
					&& (codeIndex < 0 || codeIndex == other.codeIndex);
		}
		int opening = other.method.indexOf('(');
		if (opening < 0) {
			opening = other.method.length();
		}
		// A class name matches its own methods. "pkg.Foo" matches "pkg.Foo.bar(int)" but not
		// "pkg.Foo.Inner.bar()", and "pkg.Fo" matches neither.
		if (other.method.charAt(method.length()) == '.' && other.method.substring(method.length()+1, opening).indexOf('.') == -1) {
			return (lineNumber < 0 || lineNumber == other.lineNumber)
					&& (codeIndex < 0 || codeIndex == other.codeIndex);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit code index into 32 bits before combining.
		return method.hashCode() ^ (int)(codeIndex ^ (codeIndex>>32)) ^ lineNumber;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		final BreakpointLocation other = (BreakpointLocation) obj;
		return codeIndex == other.codeIndex && lineNumber == other.lineNumber && method.equals(other.method);
	}

	@Override
	public String toString() {
		// Writes the same "method:line:<bci>" form the string constructor reads, leaving omitted
		// parts out.
		final StringBuilder result = new StringBuilder(method);
		if (lineNumber >= 0) {
			result.append(':');
			result.append(lineNumber);
		}
		if (codeIndex >= 0) {
			result.append(':');
			result.append('<');
			result.append(codeIndex);
			result.append('>');
		}
		return result.toString();
	}

}
