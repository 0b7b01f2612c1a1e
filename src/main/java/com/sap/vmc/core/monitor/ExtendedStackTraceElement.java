/*
 * An immutable value describing one stack frame: class, method, signature, source file, line,
 * program counter offset, and flags for native and compiled frames. The constructor rejects null
 * strings so that equals, hashCode and toString can use them without null checks. The numeric
 * fields and flags accept any value. Equality compares all eight fields, while the hash draws on
 * only three of them.
 */
package com.sap.vmc.core.monitor;

import java.io.Serializable;

@Deprecated
public class ExtendedStackTraceElement implements Serializable
{
	private static final long serialVersionUID = 3112894145198975646L;
	private String className;
	private String methodName;
	private String methodSignature;
	private String fileName;
	private int lineNumber;
	private int pcOffset;
	private boolean isNative;
	private boolean isCompiled;
	
	public ExtendedStackTraceElement(String className, String methodName, String methodSignature, String fileName, int lineNumber, int pcOffset, boolean isNative, boolean isCompiled) 
	{
		// Checks run in parameter order, so when several arguments are null the message names the
		// first one, for example className.
		if (className == null)
		{
			throw new NullPointerException("The parameter \"className\" is null");
		}
		if (methodName == null)
		{
			throw new NullPointerException("The parameter \"methodName\" is null");
		}
		if (methodSignature == null)
		{
			throw new NullPointerException("The parameter \"methodSignature\" is null");
		}
		if (fileName == null)
		{
			throw new NullPointerException("The parameter \"fileName\" is null");
		}

		this.className       = className;
		this.methodName      = methodName;
		this.methodSignature = methodSignature;
		this.fileName        = fileName;
		this.lineNumber      = lineNumber;
		this.pcOffset        = pcOffset;
		this.isNative        = isNative;
		this.isCompiled      = isCompiled;
	}
	
	public String getClassName()
	{
		return this.className;
	}

	public String getMethodName()
	{
		return this.methodName;
	}

	public String getMethodSignature()
	{
		return this.methodSignature;
	}

	public String getFileName()
	{
		return this.fileName;
	}

	public int getLineNumber()
	{
		return this.lineNumber;
	}

	public int getPcOffset()
	{
		return this.pcOffset;
	}

	public boolean isNative()
	{
		return this.isNative;
	}

	public boolean isCompiled()
	{
		return this.isCompiled;
	}
	
	public boolean equals(Object obj)
	{
		// The exact class match excludes subclasses. Passing null throws NullPointerException
		// instead of returning false.
		if (!(obj.getClass().equals(this.getClass())))
		{
			return false;
		}
		
		ExtendedStackTraceElement tmpStackFrame = (ExtendedStackTraceElement)obj;
		
		if (  this.getClassName().equals(tmpStackFrame.getClassName())
				&& this.getFileName().equals(tmpStackFrame.getFileName())
				&& this.getMethodName().equals(tmpStackFrame.getMethodName())
				&& this.getMethodSignature().equals(tmpStackFrame.getMethodSignature())
				&& this.getPcOffset() == tmpStackFrame.getPcOffset()
				&& this.getLineNumber() == tmpStackFrame.getLineNumber()
				&& this.isCompiled() == tmpStackFrame.isCompiled()
				&& this.isNative() == tmpStackFrame.isNative())
		{
			return true;
		}
		
		return false;
	}
	
	public int hashCode()
	{
		// Java binds ^ tighter than |, so this computes (classHash ^ lineNumber) | methodHash.
		// Using only three fields still agrees with equals, because equal frames share all three;
		// but the OR sets bits without clearing any, so hashes tend toward values with many bits
		// set.
		return this.getClassName().hashCode() ^ this.getLineNumber() | this.getMethodName().hashCode();
	}
	
	public String toString()
	{
		// Numbers and booleans are quoted like the strings, for example lineNumber="42" and
		// isNative="false".
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("ExtendedStackTraceElement [");
		buffer.append("className=\"");
		buffer.append(this.className);
		buffer.append("\", ");
		buffer.append("methodName=\"");
		buffer.append(this.methodName);
		buffer.append("\", ");
		buffer.append("methodSignature=\"");
		buffer.append(this.methodSignature);
		buffer.append("\", ");
		buffer.append("fileName=\"");
		buffer.append(this.fileName);
		buffer.append("\", ");
		buffer.append("lineNumber=\"");
		buffer.append(this.lineNumber);
		buffer.append("\", ");
		buffer.append("pcOffset=\"");
		buffer.append(this.pcOffset);
		buffer.append("\", ");
		buffer.append("isNative=\"");
		buffer.append(this.isNative);
		buffer.append("\", ");
		buffer.append("isCompiled=\"");
		buffer.append(this.isCompiled);
		buffer.append("\"");
		buffer.append("]");
		
		return buffer.toString();
	}
}
