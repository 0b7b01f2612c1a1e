package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface StepThreadPacket extends DebuggingPacket {

	public long getThreadId();

	/**
	 * Each constant has an explicit byte code, 0x00 to 0x04. Reordering the constants leaves the
	 * wire format unchanged, but read and write must always agree.
	 */
	public enum StepPolicy {
		STEP_MIN_INTO, STEP_INTO, STEP_OVER, STEP_OUT, STEP_MIN_OVER;

		public static StepPolicy read(DataInputStream in) throws IOException {
			byte policy = in.readByte();
			switch (policy) {
			case 0x00:
				return STEP_MIN_INTO;
			case 0x01:
				return STEP_INTO;
			case 0x02:
				return STEP_OVER;
			case 0x03:
				return STEP_OUT;
			case 0x04:
				return STEP_MIN_OVER;
			// An unknown byte throws the unchecked IllegalStateException, not IOException, so
			// callers catching only IOException will not stop it.
			default:
				throw new IllegalStateException("Unknown step policy: "
						+ policy);
			}
		}

		/**
		 * The default branch is unreachable for the five constants. A new constant added without a
		 * case here makes write throw.
		 */
		public void write(DataOutputStream out) throws IOException {
			byte policy;
			switch (this) {
			case STEP_MIN_INTO:
				policy = 0x00;
				break;
			case STEP_INTO:
				policy = 0x01;
				break;
			case STEP_OVER:
				policy = 0x02;
				break;
			case STEP_OUT:
				policy = 0x03;
				break;
			case STEP_MIN_OVER:
				policy = 0x04;
				break;
			default:
				throw new IllegalStateException("Unknown step policy: " + this);
			}
			out.writeByte(policy);
		}
	}

	public StepPolicy getPolicy();
}
