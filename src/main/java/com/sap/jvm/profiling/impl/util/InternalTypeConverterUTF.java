package com.sap.jvm.profiling.impl.util;

/**
 * This class provides the methods for converting the type strings of the internal VM
 * to the type strings which are expected by java.lang.Class.getName(), respectively.
 */
public final class InternalTypeConverterUTF
{

	private final byte [] src;
	private int           pos;

	public InternalTypeConverterUTF( final byte[] src )
	{
		// Keeps the given array, not a copy; pos indexes into it.
		this.src = src;
		this.pos = 0;
	}

	public boolean isValid()
	{
		return this.pos < this.src.length;
	}

	public byte get()
	{
		return this.src [this.pos];
	}

	public void skip( final int nrOfBytes )
	{
		// Not bounds-checked; skipping past the end only makes isValid return false.
		this.pos += nrOfBytes;
	}

	/**
	 * Reads a type from the source UTF Type notation. The result is the verbose type name.
	 * E.g. source 'Ljava/lang/String;' gives 'java.lang.String'.
	 *
	 * @return the verbose type name as bytes
	 */
	public byte[] getType()
	{
		// Two passes: the first sizes the result and leaves pos just after this type, so the next
		// call reads the following type; the second fills the result starting from startPos.
		int externalLength = 0;
		int arrayDim = 0;

		boolean finished = false;
		int startPos = this.pos;
		// loop through the type definition, while counting the number of new bytes and skip the original type definition
		// (so we know how much bytes we need)
		while( !finished )
		{
			finished = true;
			switch( this.src [this.pos++] )
			{
			case 'B': // byte
			{
				externalLength += 4; // "byte"
				break;
			}
			case 'C': // char
			{
				externalLength += 4; // "char"
				break;
			}
			case 'D': // double
			{
				externalLength += 6; // "double"
				break;
			}
			case 'F': // float
			{
				externalLength += 5; // "float"
				break;
			}
			case 'I': // int
			{
				externalLength += 3; // "int"
				break;
			}
			case 'J': // long
			{
				externalLength += 4; // "long"
				break;
			}
			case 'L': // L<class name>;
			{
				// skip class name
				while( this.src [this.pos++] != ';' )
				{
					// Counts class-name bytes without the trailing ';'. A name missing its ';'
					// runs past the end of src and throws ArrayIndexOutOfBoundsException.
					externalLength++;
				}
				break;
			}
			case 'S': // short
			{
				externalLength += 5; // "short"
				break;
			}
			case 'V': // void
			{
				externalLength += 4; // "void"
				break;
			}
			case 'Z': // boolean
			{
				externalLength += 7; // "boolean"
				break;
			}
			case '[': // array
			{
				arrayDim++;
				finished = false; // continue parsing
				break;
			}
			default:
			{
				assert false; // invalid type identifier
				break;
			}
			}
		}

		// resize the external type, for the array parts "[]"
		final byte [] result = new byte [externalLength + 2 * arrayDim];

		// now fill the result
		int typePos = startPos;
		// Names are written from index 0 because all brackets follow the element type. Example:
		// "[[I" gives 3 + 2 * 2 = 7 bytes, "int[][]"; "Ljava/lang/String;" gives 16 bytes.
		finished = false;
		while( !finished )
		{
			finished = true;
			switch( this.src [typePos++] )
			{
			case 'B': // byte
			{
				result [0] = 'b';
				result [1] = 'y';
				result [2] = 't';
				result [3] = 'e';
				break;
			}
			case 'C': // char
			{
				result [0] = 'c';
				result [1] = 'h';
				result [2] = 'a';
				result [3] = 'r';
				break;
			}
			case 'D': // double
			{
				result [0] = 'd';
				result [1] = 'o';
				result [2] = 'u';
				result [3] = 'b';
				result [4] = 'l';
				result [5] = 'e';
				break;
			}
			case 'F': // float
			{
				result [0] = 'f';
				result [1] = 'l';
				result [2] = 'o';
				result [3] = 'a';
				result [4] = 't';
				break;
			}
			case 'I': // int
			{
				result [0] = 'i';
				result [1] = 'n';
				result [2] = 't';
				break;
			}
			case 'J': // long
			{
				result [0] = 'l';
				result [1] = 'o';
				result [2] = 'n';
				result [3] = 'g';
				break;
			}
			case 'L': // L<class name>;
			{
				// typePos is at the first name byte here. Exactly externalLength bytes are copied,
				// with '/' turned into '.' and every other byte, including multi-byte UTF-8
				// sequences, kept unchanged.
				for( int i = 0; i < externalLength; i++ )
				{
					if( this.src [typePos + i] == '/' )
					{
						result [i] = '.';
					}
					else
					{
						result [i] = this.src [typePos + i];
					}
				}
				typePos++;
				break;
			}
			case 'S': // short
			{
				result [0] = 's';
				result [1] = 'h';
				result [2] = 'o';
				result [3] = 'r';
				result [4] = 't';
				break;
			}
			case 'V': // void
			{
				result [0] = 'v';
				result [1] = 'o';
				result [2] = 'i';
				result [3] = 'd';
				break;
			}
			case 'Z': // boolean
			{
				result [0] = 'b';
				result [1] = 'o';
				result [2] = 'o';
				result [3] = 'l';
				result [4] = 'e';
				result [5] = 'a';
				result [6] = 'n';
				break;
			}
			case '[': // array
			{
				finished = false; // continue parsing
				break;
			}
			default:
			{
				assert false; // invalid type identifier
				break;
			}
			}
		}

		// fill array dims
		for( int i = 0; i < arrayDim; i++ )
		{
			result [externalLength + 2 * i + 0] = '[';
			result [externalLength + 2 * i + 1] = ']';
		}

		return result;
	}
}
