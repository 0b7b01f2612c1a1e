/*
 * Turns an "io=" line of a thread dump into byte counts and open-file and open-socket counts, both
 * for the current section and for the optional "[reset ...]" section. ioExp matches the whole line
 * and captures each section as raw text. Each section is matched again with ioValuesExp, whose
 * Values build a BytesTuple through its String constructor. BytesTuple then applies bytesTupleExpr
 * to split "first/second UNIT" and scale both numbers to bytes. The Expression objects are static
 * and shared by every instance; parse turns format errors into a null result.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.util.regex.Matcher;

public class ThreadDumpIOLine {

	private static final String FILEIO_ID	= "FILEIO";
	private static final String NETIO_ID	= "NETIO";
	private static final String FILESOPEN_ID = "FILESOPEN";
	private static final String SOCKSSOPEN_ID = "SOCKSOPEN";

	static class BytesTuple
	{
		private long[] valueBytes;

		private static final String FIRST_NUMBER_ID = "FIRST_NUMBER";
		private static final String SECOND_NUMBER_ID = "SECOND_NUMBER";
		private static final String MEMORY_ID = "MEMORY";

		public final static Expression bytesTupleExpr =
				new Expression("234/645 KB",
					new Expression.Value<Long>(FIRST_NUMBER_ID, Expression.NUMBER, Long.class),
					'/',
					new Expression.Value<Long>(SECOND_NUMBER_ID, Expression.NUMBER, Long.class),
					new Expression.Value<String>(MEMORY_ID, Expression.MEMORYUNIT, String.class));

		/*
		 * Assuming that all quantities are given in one unit, this constructor calculates
		 * the memory values measured in bytes.
		 *
		 */
		public BytesTuple(String valueParts) throws ThreadDumpFormatException
		{
			// Index 0 holds the number before the slash and index 1 the number after it.
			valueBytes = new long[2];
			// This is a memory expression. Determine units by looking at unit value
			Matcher m = bytesTupleExpr.match(valueParts);
			valueBytes[0] = ((Long) bytesTupleExpr.getValue(FIRST_NUMBER_ID).getValue(m)).longValue();
			valueBytes[1] = ((Long) bytesTupleExpr.getValue(SECOND_NUMBER_ID).getValue(m)).longValue();


			String unit = ((String) bytesTupleExpr.getValue(MEMORY_ID).getValue(m)).toUpperCase();
			// Units are decimal, so "234/645 KB" gives factor 1000 and the values {234000,
			// 645000}.
			long factor = 1;
			if (!unit.equals("B"))
			{
				if (unit.equals("KB"))
				{
					factor = 1000;
				} else if (unit.equals("MB")) {
					factor = 1000000;
				} else if (unit.equals("GB")) {
					factor = 1000000000;
				} else {
					throw new ThreadDumpFormatException(String.format("Cannot convert %s to a number of bytes: %s is not a known unit.", valueParts, unit));
				}
			}

			// Scaling happens in long arithmetic after parsing, so both numbers must be whole;
			// NUMBER does not accept a decimal point.
			valueBytes[0] *= factor;
			valueBytes[1] *= factor;
		}

		public long[] getValues()
		{
			return valueBytes;
		}
	}

	/**
	 * Each token may be surrounded by zero or more whitespace characters, so "files" followed by
	 * "opened" matches "files opened" as well as "filesopened".
	 */
	private static Expression ioValuesExp = new Expression(
			"file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0",
			"file",
			Expression.WHITESPACES1,
			"i/o",
			':',
			new Expression.Value<BytesTuple>(FILEIO_ID, BytesTuple.bytesTupleExpr, BytesTuple.class),
			',',
			"net",
			Expression.WHITESPACES1,
			"i/o",
			':',
			new Expression.Value<BytesTuple>(NETIO_ID, BytesTuple.bytesTupleExpr, BytesTuple.class),
			',',
			"files",
			"opened",
			':',
			new Expression.Value<Long>(FILESOPEN_ID, Expression.NUMBER, Long.class),
			',',
			"socks",
			"opened",
			':',
			new Expression.Value<Long>(SOCKSSOPEN_ID, Expression.NUMBER, Long.class)
			);

	private static final String VALUES_ID = "VALUES";
	private static final String RESET_VALUES_ID = "RESET_VALUES";

	/**
	 * io= file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0  [reset file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0 ]
	 */
	private static final String ioLineExample = "io= file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0  [reset file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0 ]";
	/**
	 * The sections are captured as plain Strings rather than parsed in place. Building ioExp
	 * registers ioValuesExp's ids in ioExp twice, and the reset occurrence overwrites the first.
	 * Reading those ids from ioExp would therefore return only the reset numbers, which is why the
	 * constructor re-matches each section with ioValuesExp.
	 */
	private static Expression ioExp = new Expression(
			ioLineExample,
			"io",
			'=',
			new Expression.Value<String>(VALUES_ID, ioValuesExp, String.class),
			// The reset part is optional.
			new Expression.Optional(
					'[',
					"reset",
					new Expression.Value<String>(RESET_VALUES_ID, ioValuesExp, String.class),
					']'
			)
			);

	// Data obtained from the io= line
	private long[] fileBytes = new long[2];
	/**
	 * These arrays keep their zeros when the line has no reset section.
	 */
	private long[] fileBytesReset = new long[2];
	private long[] socketBytes = new long[2];
	private long[] socketBytesReset = new long[2];
	/**
	 * The open counts stay 0 when the line has no reset section, since the constructor assigns
	 * them only when a reset part is present.
	 */
	private long numFilesOpen;
	private long numFilesOpenReset;
	private long numSocketsOpen;
	private long numSocketsOpenReset;

	/**
	 * Only ThreadDumpFormatException is mapped to null; any other runtime exception still
	 * propagates to the caller.
	 */
	public static ThreadDumpIOLine parse(String line)
	{
		try {
			return new ThreadDumpIOLine(line);
		} catch (ThreadDumpFormatException e) {
			return null;
		}
	}

	/*
	 * "io" is a very general name. We shouldn't just rely on that name,
	 * but also check for the other io-values
	 */
	public static boolean recognizes(String line)
	{
		return (ioExp.find(line) != null);
	}

	public ThreadDumpIOLine(String ioLine) throws ThreadDumpFormatException
	{
		// When the line does not match, match throws ThreadDumpFormatException carrying
		// ioLineExample.
		Matcher m = ioExp.match(ioLine);
		String valueLine = (String) ioExp.getValue(VALUES_ID).getValue(m);
		// This is null when the reset part is absent, because its Value was created inside an
		// Optional scope.
		String resetValueLine = (String) ioExp.getValue(RESET_VALUES_ID).getValue(m);
		// The same Matcher variable is reused, so any later value lookups read from this section's
		// match.
		m = ioValuesExp.match(valueLine);

		numFilesOpen = (Long) ioValuesExp.getValue(FILESOPEN_ID).getValue(m);
		numSocketsOpen = (Long) ioValuesExp.getValue(SOCKSSOPEN_ID).getValue(m);
		fileBytes = ((BytesTuple) ioValuesExp.getValue(FILEIO_ID).getValue(m)).getValues();
		socketBytes = ((BytesTuple) ioValuesExp.getValue(NETIO_ID).getValue(m)).getValues();

		// Read in the reset values, if given.
		if (resetValueLine != null)
		{
			// The reset section goes through the same expression, and the returned BytesTuple
			// arrays replace the initial zero arrays.
			m = ioValuesExp.match(resetValueLine);

			numFilesOpenReset = (Long) ioValuesExp.getValue(FILESOPEN_ID).getValue(m);
			numSocketsOpenReset = (Long) ioValuesExp.getValue(SOCKSSOPEN_ID).getValue(m);
			fileBytesReset = ((BytesTuple) ioValuesExp.getValue(FILEIO_ID).getValue(m)).getValues();
			socketBytesReset = ((BytesTuple) ioValuesExp.getValue(NETIO_ID).getValue(m)).getValues();
		}
	}

	@Override
	public String toString()
	{
		return String.format(
				"File r/w/o [reset]: %d/%d/%d [%d/%d/%d]\n"
				+ "Socket /r/w/o [reset]: %d/%d/%d [%d/%d/%d]",
				fileBytes[0],
				fileBytes[1],
				numFilesOpen,
				fileBytesReset[0],
				fileBytesReset[1],
				numFilesOpenReset,
				socketBytes[0],
				socketBytes[1],
				numSocketsOpen,
				socketBytesReset[0],
				socketBytesReset[1],
				numSocketsOpenReset);
	}

	public long[] getFileBytes() {
		return fileBytes;
	}

	public long[] getSocketBytes() {
		return socketBytes;
	}

	public long[] getFileBytesReset() {
		return fileBytesReset;
	}

	public long[] getSocketBytesReset() {
		return socketBytesReset;
	}

	public long getNumFilesOpen() {
		return numFilesOpen;
	}

	public long getNumFilesOpenReset() {
		return numFilesOpenReset;
	}

	public long getNumSocketsOpen() {
		return numSocketsOpen;
	}

	public long getNumSocketsOpenReset() {
		return numSocketsOpenReset;
	}

}
