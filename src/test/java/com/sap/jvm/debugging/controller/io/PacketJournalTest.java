/*
 * Round-trips a packet journal. A PacketFileWriter runs on its own thread and drains a queue into
 * a temporary file. PacketFileReader.main then prints that file to standard output, which the test
 * captures and matches. The writer has to be stopped and joined before the file is read.
 */
package com.sap.jvm.debugging.controller.io;

import static org.junit.Assert.assertTrue;

import com.sap.jvm.debugging.controller.packets.ConnectPacketImpl;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.ExitVmPacketImpl;
import com.sap.jvm.debugging.controller.packets.StepThreadPacket;
import com.sap.jvm.debugging.controller.packets.StepThreadPacketImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The debugging controller journals its packets with PacketFileWriter; displaydebugging
 * (PacketFileReader's main) prints them back.
 */
public class PacketJournalTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 20000)
	public void journalReadsBackWithDisplaydebugging() throws Exception {
		String file = folder.newFile("journal.read.gz").getPath();
		BlockingQueue<DebuggingPacket> journal = new LinkedBlockingQueue<DebuggingPacket>();
		PacketFileWriter writer = new PacketFileWriter(file, journal);
		Thread writerThread = new Thread(writer, "JournalWriter");
		writerThread.start();
		journal.add(new ConnectPacketImpl("127.0.0.1", 8000));
		journal.add(new StepThreadPacketImpl(1, StepThreadPacket.StepPolicy.STEP_OVER));
		journal.add(new ExitVmPacketImpl(3));
		// The writer consumes the queue asynchronously, so polling its written count is the only
		// signal that all three packets have left the queue. The test timeout bounds this loop if
		// they never do.
		while (writer.getNrOfWrittenPackets() < 3) {
			Thread.sleep(10);
		}
		// Stopping and then joining ensures the writer's run has returned before the file is
		// handed to the reader.
		writer.stop();
		writerThread.join();

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The reader's main prints to System.out, so the stream is swapped here. The finally
		// restores it even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			PacketFileReader.main(new String[] { file });
		} finally {
			System.setOut(stdout);
		}
		String text = printed.toString();
		// (?s) lets .* span line breaks. The pattern requires the three tags in write order, the
		// connect port and the exit code, each line ending in a newline.
		assertTrue(text, text.matches("(?s).* - CONNECT_TAG\n.*: 8000\n.* - STEP_THREAD_TAG\n.* - EXIT_VM_TAG\n.*exit code : 3\n"));
	}
}
