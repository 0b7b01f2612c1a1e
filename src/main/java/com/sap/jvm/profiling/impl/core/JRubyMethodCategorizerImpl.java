/*
 * Classifies profiled methods as compiled or interpreted JRuby code. Compiled status is decided
 * per method index by heuristics on the declaring class's source filename and the method name, and
 * is answered through the inherited boolean-by-index cache. Interpreted status is read directly
 * from the method's class. The marker strings are interned once through the session's string
 * manager, so each check compares against shared UTF8String instances.
 */
package com.sap.jvm.profiling.impl.core;

import com.sap.jvm.profiling.core.JRubyMethodCategorizer;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.session.AbstractProfilingSessionImpl;
import com.sap.jvm.profiling.util.AbstractBooleanByIndexCache;

public class JRubyMethodCategorizerImpl
	extends AbstractBooleanByIndexCache 
	implements JRubyMethodCategorizer
{
	private final AbstractProfilingSessionImpl session;
	
	private final UTF8String __FILE__STRING;
	private final UTF8String DS_RUBY_DS_STRING;
	private final UTF8String DOT_RB_STRING;
	private final UTF8String RUBY_JIT_STRING;
	private final UTF8String DASH_E_STRING;
	private final UTF8String ABSTRACT_SCRIPT_STRING;
	
	public JRubyMethodCategorizerImpl( AbstractProfilingSessionImpl session )
	{
		this.session = session;
		
		this.__FILE__STRING = session.getStringManager().intern( "__file__" );
		this.DS_RUBY_DS_STRING = session.getStringManager().intern( "$RUBY$" );
		this.DOT_RB_STRING = session.getStringManager().intern( ".rb" );
		this.RUBY_JIT_STRING = session.getStringManager().intern( "rubyjit" );
		this.DASH_E_STRING = session.getStringManager().intern( "-e" );
		this.ABSTRACT_SCRIPT_STRING = session.getStringManager().intern( "AbstractScript.java" );
	}
	
	/**
	 * Goes through the inherited index-keyed lookup rather than calling getBooleanImpl directly,
	 * so the heuristics below are keyed by the method's index.
	 */
	public boolean isCompiledJRuby( MethodObject method )
	{
		return this.getBoolean( method.getIndex() );
	}
	
	public boolean isInterpretedJRuby( MethodObject method )
	{
		return method.getMethodClass().isSyntheticJRubyClass();
	}

	@Override
	protected boolean getBooleanImpl( int index )
	{
		MethodObject method = this.session.getMethodObjectManager().getMethodObject( index );
		
		NonArrayClassObject clazz = method.getMethodClass();
		UTF8String filename = clazz.getFilenameUTF();
		
		if( filename == null )
		{
			// we can't say anything
			return false;
		}
		
		if( clazz.getFilenameUTF().endsWith( this.DOT_RB_STRING ) )
		{
			// xyz.rb
			return true;
		}	
		
		UTF8String methodName = method.getNameUTF();

		if( methodName.startsWith( this.RUBY_JIT_STRING ) )
		{
			// rubyjit$xxxx
			return true;
		}	
		else if( methodName.equals( this.__FILE__STRING ) )
		{
			// __file__ methods count unless they come from AbstractScript.java
			return !filename.endsWith( this.ABSTRACT_SCRIPT_STRING );
		}
		else if( filename.equals( this.DASH_E_STRING ) )
		{
			// script given on the command line with -e
			return true;
		}
		
		if( methodName.contains( this.DS_RUBY_DS_STRING ) )
		{
			// method names containing $RUBY$
			return true;
		}
		
		return false;
	}
}
