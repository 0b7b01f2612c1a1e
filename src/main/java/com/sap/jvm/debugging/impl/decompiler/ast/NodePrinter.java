/*
 * Writes source text through an annotated stream with indentation that is emitted lazily, on the
 * first print of each line. Block methods shift the indent by four spaces, and helpers drop the
 * qualifier for the method's own class or for the receiver of an instance method.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.debugging.impl.decompiler.MethodInfo;

public class NodePrinter {
	private final AnnotatedPrintStream stream;
	private final MethodInfo method;
	private int indent;
	private boolean isAtLineStart;

	public NodePrinter(AnnotatedPrintStream stream,MethodInfo method){
		this.stream=stream;
		this.method=method;
		this.isAtLineStart=true;
	}
	
	public MethodInfo getMethod() {
		return method;
	}
	
	/**
	 * Writes the current indent once per line, then clears the flag so later prints on that line
	 * add no spaces.
	 */
	private void indentIfNeeded(){
		if(isAtLineStart){
			isAtLineStart=false;
			for(int i=0;i<indent;i++)
				stream.print(' ');
		}
	}

	public void print(String msg){
		indentIfNeeded();
		stream.print(msg);
	}
	
	public void print(Object msg){
		print(msg==null?"null":msg.toString());
	}
	
	public void println(String msg){
		indentIfNeeded();
		stream.println(msg);
		isAtLineStart=true;
	}
	
	public void println(Object msg){
		println(msg==null?"null":msg.toString());
	}
	
	/**
	 * Ends the line only when something was printed on it, so repeated calls add no blank lines.
	 */
	public void ensureLineStart(){
		if(!isAtLineStart)
			println("");
	}
	
	/**
	 * Internal slashes become dots, so java/lang/String prints as java.lang.String.
	 */
	public void printClassName(String className) {
		print(className.replace('/', '.'));
	}

	/**
	 * The qualifier and its dot are skipped when the type names the method's own class.
	 */
	public void printClassNameOrOmit(Type className){
		if(className.toString().equals(method.getClassName()))
			return;
		printClassName(className.toString());
		print(".");
	}
	
	/**
	 * In an instance method a read or write of slot 0, which the JVM uses for the receiver, prints
	 * nothing, not even the dot; any other node is printed followed by a dot.
	 */
	public void printAndOmitThis(Node node, boolean mayNeedParen){
		if(!method.isStatic()){
			int slot=-1;
			NodeOp op=node.getOp();
			if(op instanceof LocalVarValueOp){
				slot=((LocalVarValueOp)op).getSlot();
			}else if(op instanceof LocalVarAssignOp){
				slot=((LocalVarAssignOp)op).getSlot();
			}
			if(slot==0)
				return;
		}
		node.printOn(this,mayNeedParen);
		print(".");
	}

	public void changeIndent(int delta){
		indent+=delta;
	}

	public void startBlock() {
		changeIndent(4);
	}
	
	public void endBlock() {
		changeIndent(-4);
	}
	
	/**
	 * Ends the method's last line and the block opened for the method.
	 */
	public void finishMethod() {
		ensureLineStart();
		endBlock();
	}
	
	public void setAnnotation(int annotation){
		stream.setAnnotation(annotation);
	}
}
