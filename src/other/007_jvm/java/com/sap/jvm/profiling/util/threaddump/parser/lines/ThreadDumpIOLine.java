package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.util.regex.Matcher;

/** parse a line like [file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0  [reset file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0 ]]*/
public class ThreadDumpIOLine{
	private static final String FILEIO_ID = "FILEIO";
	private static final String NETIO_ID = "NETIO";
	private static final String FILESOPEN_ID = "FILESOPEN";
	private static final String SOCKSOPEN_ID = "SOCKSOPEN";

	/** parse the bytes read / bytes written for a single kind of IO (file/socket) */
	static class BytesTuple{
		private long valueBytes[] = new long[2];

		private static final String FIRST_NUMBER_ID = "FIRST_NUMBER";
		private static final String SECOND_NUMBER_ID = "SECOND_NUMBER";
		private static final String MEMORY_ID = "MEMORY";
		private static final Expression bytesTupleExpr =
				new Expression(
						"234/645 KB",
						new Expression.Value<Long>(FIRST_NUMBER_ID, Expression.NUMBER, Long.class), "/",
						new Expression.Value<Long>(SECOND_NUMBER_ID, Expression.NUMBER, Long.class),
						new Expression.Value<String>(MEMORY_ID, Expression.MEMORY, String.class));
		/**
		 * get the regex to parse memory tuples (byte value / byte value) at the end 
		 * */
		public static String getRegex(){
			return bytesTupleExpr.getRegex();
		}
		
		public BytesTuple(String valueParts) throws ThreadDumpFormatException{
			final Matcher m = bytesTupleExpr.match(valueParts);
			
			valueBytes[0] = (Long) bytesTupleExpr.getValue(FIRST_NUMBER_ID).getValue(m);
			valueBytes[1] = (Long) bytesTupleExpr.getValue(SECOND_NUMBER_ID).getValue(m);
			final String unit = ((String) bytesTupleExpr.getValue(MEMORY_ID).getValue(m)).toUpperCase();

			/// convert unit to multiplicative factor
			long factor = 1; //B
			if (unit.equals("B")){
			} else if (unit.equals("KB"))
				factor = 1000;
			else if (unit.equals("MB"))
				factor = 1000000;
			else if (unit.equals("GB"))
				factor = 1000000000;
			else
				throw new ThreadDumpFormatException(String.format("Cannot convert %s to a number of bytes: %s is not a known unit.", valueParts, unit));

			// Decimal factor: 234/645 KB becomes 234000 and 645000 bytes. Products beyond the long
			// range wrap without error.
			valueBytes[0] *= factor;
			valueBytes[1] *= factor;

		}

		
		/** get the two values (read / write)*/
		public long[] getValues(){
			// Returns the internal array, not a copy. Index 0 is the read value and index 1 the
			// written value.
			return valueBytes;
		}
	}

	/**
	 * Each BytesTuple regex holds four groups of its own, so the numbering is FILEIO 1, its inner
	 * groups 2 to 5, NETIO 6, inner 7 to 10, FILESOPEN 11, SOCKSOPEN 12. Separate specs like
	 * "files", "opened" are joined only by \s*, so no space between them is required.
	 */
	private static Expression ioValuesExp = 
			new Expression(
					"file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0",
					"file", Expression.WHITESPACES1, "i/o", ':', new Expression.Value<BytesTuple>(FILEIO_ID, BytesTuple.getRegex(), BytesTuple.class), ',',
					"net", Expression.WHITESPACES1, "i/o", ':', new Expression.Value<BytesTuple>(NETIO_ID, BytesTuple.getRegex(), BytesTuple.class), ',',
					"files", "opened", ':', new Expression.Value<Long>(FILESOPEN_ID, Expression.NUMBER, Long.class), ',',
					"socks", "opened", ':', new Expression.Value<Long>(SOCKSOPEN_ID, Expression.NUMBER, Long.class));


	/** 
	 * expression for parsing an IO line. The line consists of two main groups separated by/optionally containing a reset
	 * In fact, there are two groups containing the expression ioValuesExp.getRegex() for the example line:
	 *   file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0
	 */
	private static final String VALUES_ID = "VALUES";
	private static final String RESET_VALUES_ID = "RESET_VALUES";
	/** Example IO line, shown on parse errors */
	private static final String ioLineExample = "io= file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0  [reset file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0 ]";
	/**
	 * Must follow ioValuesExp, because static fields initialize in text order and
	 * ioValuesExp.getRegex() is called here. The brackets are escaped because strings are inserted
	 * as regex.
	 */
	private static Expression ioExp = 
		new Expression(
		ioLineExample,
		"io", "=", new Expression.Value<String>(VALUES_ID, ioValuesExp.getRegex(), String.class), 
		Expression.OPTIONAL_START, "\\[", "reset", new Expression.Value<String>(RESET_VALUES_ID, ioValuesExp.getRegex(), String.class), "\\]", Expression.OPTIONAL_END
		);


	/**
	 * parse a IO line. Returns NULL if line cannot be parsed
	 * */
	public static ThreadDumpIOLine parse(String line){
		// Only format errors give null. Other runtime exceptions pass through.
		try {
			ThreadDumpIOLine ioLine = new ThreadDumpIOLine(line);
			return ioLine;
		} catch (ThreadDumpFormatException e) {
			return null;
		}
	}

	/**
	 * Uses the full pattern, not the relaxed one, so all value formats must match.
	 */
	public static boolean recognizes(String line){
		return (ioExp.find(line) != null);
	}

	/**
	 * Two passes: ioExp only cuts out the text of each block as a String, and ioValuesExp then
	 * parses each block into its numbers.
	 */
	public ThreadDumpIOLine(String ioLine) throws ThreadDumpFormatException{
		Matcher m = ioExp.match(ioLine);
		final String valueLine = (String) ioExp.getValue(VALUES_ID).getValue(m);
		// Null when the line has no reset block.
		final String resetValueLine = (String) ioExp.getValue(RESET_VALUES_ID).getValue(m);

		m = ioValuesExp.match(valueLine);
		numFilesOpen = (Long) ioValuesExp.getValue(FILESOPEN_ID).getValue(m);
		numSocketsOpen = (Long) ioValuesExp.getValue(SOCKSOPEN_ID).getValue(m);
		// Replaces the initial arrays with the arrays owned by each BytesTuple.
		fileBytes = ((BytesTuple)ioValuesExp.getValue(FILEIO_ID).getValue(m)).getValues();
		socketBytes = ((BytesTuple)ioValuesExp.getValue(NETIO_ID).getValue(m)).getValues();

		// Without a reset block, the reset fields keep their initial zeros, which toString prints.
		if (resetValueLine != null){
			m = ioValuesExp.match(resetValueLine);
			numFilesOpenReset = (Long) ioValuesExp.getValue(FILESOPEN_ID).getValue(m);
			numSocketsOpenReset = (Long) ioValuesExp.getValue(SOCKSOPEN_ID).getValue(m);
			fileBytesReset = ((BytesTuple)ioValuesExp.getValue(FILEIO_ID).getValue(m)).getValues();
			socketBytesReset = ((BytesTuple)ioValuesExp.getValue(NETIO_ID).getValue(m)).getValues();
		}
	}

	@Override
	public String toString() {
		return String.format("File r/w/o [reset]: %d/%d/%d [%d/%d/%d]\nSocket /r/w/o [reset]: %d/%d/%d [%d/%d/%d]", 
				fileBytes[0], fileBytes[1],  numFilesOpen,
				fileBytesReset[0], fileBytesReset[1], numFilesOpenReset,
				socketBytes[0], socketBytes[1], numSocketsOpen,
				socketBytesReset[0], socketBytesReset[1], numSocketsOpenReset
				);
	}



	/** Returns the bytes read, written
	 * @return the values
	 */
	public long [] getFileBytes() {
		return fileBytes;
	}

	/**
	 * Returns the bytes read, written
	 * @return the values
	 */
	public long [] getSocketBytes() {
		return socketBytes;
	}

	/**
	 * Returns the bytes read, written since the last reset (i.e. since the last print of the thread state).
	 * @return zeros if there was no reset
	 */
	public long [] getFileBytesReset() {
		return fileBytesReset;
	}

	/**
	 * Returns the bytes read, written since the last reset (i.e. since the last print of the thread state).
	 * @return zeros if there was no reset
	 */
	public long [] getSocketBytesReset() {
		return socketBytesReset;
	}
	
	/**
	 * @return the number of files that have been opened by this task
	 */
	public long getNumFilesOpen() {
		return numFilesOpen;
	}
	
	/**
	 * @return the number of files that have been opened by this task since the last reset
	 */
	public long getNumFilesOpenReset() {
		return numFilesOpenReset;
	}

	/**
	 * @return the number of sockets opened by this task
	 */
	public long getNumSocketsOpen() {
		return numSocketsOpen;
	}

	/**
	 * @return the number of sockets opened by this task since the last reset
	 */
	public long getNumSocketsOpenReset() {
		return numSocketsOpenReset;
	}

	/** File read, write */
	private long fileBytes[] = new long[2];
	/** File read, write since last reset */
	private long fileBytesReset[] = new long[2];
	
	/** network traffic */
	private long socketBytes[] = new long[2];
	/** network traffic since last reset */
	private long socketBytesReset[] = new long[2];

	/** number of files opened */
	private long numFilesOpen;
	/** number of files opened since last reset */
	private long numFilesOpenReset;

	/** number of sockets opened */
	private long numSocketsOpen;
	/** number of sockets opened since last reset */
	private long numSocketsOpenReset;
}
