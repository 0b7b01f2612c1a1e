package com.sap.jvm.debugging.controller.packets;

public interface DisassembledClassPacket extends DebuggingPacket {

	String getClassName();

	long getClassObjectId();

	String[] getDisassembly();

	int getLineOfDisassemblyBci(String method, int byteCodeIndex);

	MethodByteCodeIndex getDisassemblyMethodByteCodeIndexOfLine(int line);

	String[] getDecompiledCode();

	int getLineOfDecompiledCode(String method, int byteCodeIndex);

	MethodByteCodeIndex getDecompiledCodeMethodByteCodeIndexOfLine(int line);

	interface MethodByteCodeIndex {

		String getMethod();

		int getByteCodeIndex();
	}

}
