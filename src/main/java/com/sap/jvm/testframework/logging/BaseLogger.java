package com.sap.jvm.testframework.logging;

import com.sap.jvm.util.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logger base class.
 * <p>
 * This class provides several convenience for logger classes which should
 * log to a file for example. By logging data, a common message feature
 * is used.
 * </p>
 * 
 * 
 */
public abstract class BaseLogger implements Logger {

	/**
	 * Next logger in the chain, or null. Subclasses forward each message to it in their own
	 * log(int, String); this class never does.
	 */
	protected Logger parent;
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#setParent(com.sap.jvm.testframework.logging.Logger)
	 */
	public void setParent(Logger logger) {
		// The chain must not loop back to this logger, otherwise forwarding recurses without end.
		parent = logger;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#log(int, java.lang.Object)
	 */
	public void log(int state, Object object) {
		// A null object is logged as the text "null". The ok, error and crash overloads for Object
		// call toString directly and need a non-null argument.
		log( state, (object!=null) ? object.toString() : "null" );
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#log(int, com.sap.jvm.testframework.logging.Loggable)
	 */
	public void log(int state, Loggable loggable) {
		// The loggable decides how it is written and may call back into this logger several times,
		// for example once per line.
		loggable.log( state, this );
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#ok(java.lang.String)
	 */
	public void ok( String message ) {
		log( STATE_OK, message );
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#ok(java.lang.Object)
	 */	
	public void ok( Object object ) {
		ok( object.toString() );
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#ok(com.sap.jvm.testframework.logging.Loggable)
	 */
	public void ok( Loggable loggable ) {
		loggable.log( STATE_OK, this );
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#error(java.lang.String)
	 */
	public void error( String message ) {
		log( STATE_ERROR, message );
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#error(java.lang.Object)
	 */	
	public void error( Object object ) {
		error( object.toString() );
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#error(java.lang.Exception)
	 */		
	public void error( Exception exception ) {
		// The whole stack trace, with its causes, becomes one multi-line ERROR message.
		StringWriter sw = new StringWriter();
		exception.printStackTrace(new PrintWriter(sw));
		this.error(sw.toString());
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#error(com.sap.jvm.testframework.logging.Loggable)
	 */
	public void error( Loggable loggable ) {
		loggable.log( STATE_ERROR, this );
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#crash(java.lang.String)
	 */
	public void crash( String message ) {
		log( STATE_CRASH, message );
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#crash(java.lang.Object)
	 */	
	public void crash( Object object ) {
		crash( object.toString() );
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.testframework.logging.Logger#crash(com.sap.jvm.testframework.logging.Loggable)
	 */
	public void crash( Loggable loggable ) {
		loggable.log( STATE_CRASH, this );
	}
	
	
	/**
	 * Makes a log line out of the given state and message.
	 * 
	 * @param state		the log state (OK, ERROR, CRASH, INFO)
	 * @param message	the log message
	 * @return			the log line consisting of date, state and message.
	 */
	protected String makeLine( int state, String message ) {
		// The result is the date, one space, an 8-character state tag, then the message, e.g.
		// "<date> [ERROR] disk full". The fixed tag width keeps messages aligned.
		StringBuffer result = new StringBuffer();		
		result.append( Utility.formatDate( System.currentTimeMillis() ) );
		result.append(" ");
		result.append( stateToString( state ) );
		result.append( message );
		return result.toString();
	}
	protected String stateToString( int state ) {
		String result;
		switch( state ) {
			case STATE_OK:    result="[OK]    "; break;
			case STATE_ERROR: result="[ERROR] "; break;
			case STATE_CRASH: result="[CRASH] "; break;
			case STATE_INFO:  result="[info]  "; break;
			// Unknown state values get a placeholder tag instead of failing.
			default:          result="[?????] "; break;
		}
		return result;
	}
}
