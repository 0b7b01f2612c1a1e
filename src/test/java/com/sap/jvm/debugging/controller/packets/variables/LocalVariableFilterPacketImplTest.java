/*
 * Checks the binary encoding of a local variable filter packet and of every step policy. Each is
 * written to a byte array through DataOutputStream and read back with the matching static read.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.debugging.controller.packets.StepThreadPacket.StepPolicy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The local variable filter goes from the debugger frontend to the debugging controller over the
 * packet stream; the controller reads it back and applies the return value settings.
 */
public class LocalVariableFilterPacketImplTest {

	@Test
	public void returnValueSettingsSurviveTheWire() throws IOException {
		// The six booleans alternate true and false, so a swapped or shifted flag in the encoding
		// changes at least one of the getters checked below.
		LocalVariableFilterPacketImpl sent = new LocalVariableFilterPacketImpl(true, false, true, false,
				true, false, true, false, new String[] { "java\\.lang\\..*", "get.*" });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		sent.write(new DataOutputStream(bytes));

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		LocalVariableFilterPacketImpl read = LocalVariableFilterPacketImpl.read(in);

		// read must consume exactly the bytes write produced; -1 shows that nothing was left over
		// in the stream.
		assertEquals(-1, in.read());
		assertEquals(sent, read);
		assertTrue(read.showStatics());
		assertFalse(read.showConstants());
		assertTrue(read.includeReturnValuesAsVariables());
		assertFalse(read.ignoreReturnValuesStoredInLocalVars());
		assertTrue(read.ignoreReturnValuesUsedAsParameter());
		assertFalse(read.ignoreReturnValuesUsedAsReceiver());
		assertArrayEquals(new String[] { "java\\.lang\\..*", "get.*" }, read.getRegexpsForMethodsToIgnore());
	}

	@Test
	public void everyStepPolicyIsReadBackAsWritten() throws IOException {
		// Iterating values() covers every constant, so any policy whose write and read disagree
		// fails here.
		for (StepPolicy policy : StepPolicy.values()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			policy.write(new DataOutputStream(bytes));
			assertEquals(policy, StepPolicy.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		}
	}
}
