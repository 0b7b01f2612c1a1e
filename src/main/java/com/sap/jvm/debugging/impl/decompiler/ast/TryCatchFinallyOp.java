/*
 * Prints child 0 as the try body, one catch body per exception name from child 1 on, and then a
 * finally body if flagged. Two names with finally need four children, with finally at child 3;
 * catch headers show only the dotted class name.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class TryCatchFinallyOp extends NodeOp {
	private final boolean hasFinallyBlock;
	private final String[] exceptionNames;
	
	public TryCatchFinallyOp(boolean hasFinallyBlock,String ...exceptionNames){
		this.hasFinallyBlock=hasFinallyBlock;
		this.exceptionNames=exceptionNames;
	}
	
	@Override
	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen) {
		stream.println("try {");
		stream.startBlock();
		node.getChild(0).printOn(stream,false);
		stream.endBlock();
		for(int i=0;i<exceptionNames.length;i++){
			stream.println("} catch ("+exceptionNames[i].replace('/', '.')+") {");
			stream.startBlock();
			node.getChild(i+1).printOn(stream,false);
			stream.endBlock();
		}
		if(hasFinallyBlock){
			stream.println("} finally {");
			stream.startBlock();
			node.getChild(exceptionNames.length+1).printOn(stream,false);
			stream.endBlock();
		}
		stream.println("}");
	}
	
	public boolean hasFinally(){
		return hasFinallyBlock;
	}
	
	public String[] getExceptionNames(){
		return exceptionNames;
	}
}
