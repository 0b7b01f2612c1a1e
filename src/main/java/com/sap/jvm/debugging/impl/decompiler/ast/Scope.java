/*
 * Immutable pair of start and end bytecode indices.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class Scope {
	public final int startBci;
	public final int endBci;
	
	public Scope(int startBci,int endBci){
		this.startBci=startBci;
		this.endBci=endBci;
	}
}
