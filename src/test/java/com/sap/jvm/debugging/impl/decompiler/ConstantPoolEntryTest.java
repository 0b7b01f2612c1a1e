/*
 * Writes six constant pool entries in class-file tag format and reads them back with
 * ConstantPoolEntry. It then resolves the references between the entries and checks an
 * InvokeDynamic entry and a MethodType entry.
 */
package com.sap.jvm.debugging.impl.decompiler;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The disassembler reads a class's constant pool; classes with lambdas hold InvokeDynamic,
 * MethodHandle and MethodType entries.
 */
public class ConstantPoolEntryTest {

	@Test
	public void invokeDynamicEntryResolvesToNameSignatureAndBootstrapIndex() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(ConstantPoolEntry.CONSTANT_Utf8);
		out.writeUTF("run");
		out.writeByte(ConstantPoolEntry.CONSTANT_Utf8);
		out.writeUTF("()Ljava/lang/Runnable;");
		// Entry 3 refers to index 1 for its name and index 2 for its descriptor.
		out.writeByte(ConstantPoolEntry.CONSTANT_NameAndType);
		out.writeShort(1);
		out.writeShort(2);
		// Entry 4 holds bootstrap method index 7 and then the NameAndType at index 3.
		out.writeByte(ConstantPoolEntry.CONSTANT_InvokeDynamic);
		out.writeShort(7);
		out.writeShort(3);
		out.writeByte(ConstantPoolEntry.CONSTANT_MethodType);
		out.writeShort(2);
		out.writeByte(ConstantPoolEntry.CONSTANT_MethodHandle);
		out.writeByte(6);
		out.writeShort(4);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// Slot 0 stays empty because constant pool indexes start at 1; the six entries fill slots
		// 1 to 6.
		ConstantPoolEntry[] pool = new ConstantPoolEntry[7];
		for (int i = 1; i < pool.length; i++) {
			pool[i] = new ConstantPoolEntry(in);
		}
		// resolve looks entries up in the whole array, so it runs as a second pass once every slot
		// is filled.
		for (int i = 1; i < pool.length; i++) {
			pool[i].resolve(pool);
		}

		assertEquals("run", pool[4].getMethodNameOfInvokeDynamic());
		assertEquals("()Ljava/lang/Runnable;", pool[4].getMethodSigOfInvokeDynamic());
		assertEquals(7, pool[4].getBoostrapMethodIndexOfInvokeDynamic());
		// The MethodType entry resolves through index 2 to the descriptor string.
		assertEquals("()Ljava/lang/Runnable;", pool[5].getString());
	}
}
