package com.sap.jvm.impl.monitor.board;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.board.MonitorBoardFormatException;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.nio.ByteBuffer;

/**
 * An implementation of the Board interface for obtaining the content in a 
 * direct byte buffer.
 * 
 * Implemented as an extension of BoardImPl. Install a Board with the content 
 * provided by the direct byte buffer. 
 */
public class BoardDirectBufferImpl extends BoardImpl {
	
	/**
	 * The buffer as handed in. Every update copies it again, while init and update only ever see
	 * copies.
	 */
	private final ByteBuffer content; 
	
	/**
	 * Creates an instance holding the content of the provided direct byte 
	 * buffer.
	 * 
	 * @param boardContentBuffer content of a sub-monitor board provided as a 
	 *                           direct byte buffer               
	 * @param pid                pid
	 */
	public BoardDirectBufferImpl(ByteBuffer boardContentBuffer, long pid) throws MonitorBoardFormatException {
		super(pid);
		content = boardContentBuffer;
		// init receives null when no consistent copy could be made, and the board then stays
		// unreadable.
		init(getValidCopyOfByteBuffer(boardContentBuffer, pid), pid);
	}
	

	/**
         * Create a copy of the given board content byte buffer for the given pid.
         *    
         * @param boardContentBuffer buffer with the board content
         * @param pid  pid
         * @return     a copy of byte buffer with valid content, or null if no 
         *             consistent copy could be made
         */

	protected static ByteBuffer getValidCopyOfByteBuffer(ByteBuffer boardContentBuffer, long pid) {
		/* Helper method. A direct ByteBuffer may be modified by the update method in 
		   the vm. So we have to make a copy and check it's content.

		   The copy is always a heap byte buffer.  
		*/
		
		byte[] content = new byte[boardContentBuffer.capacity()];
		// A heap buffer is copied once, without the repeated-read check.
		if (!boardContentBuffer.isDirect()) {
			boardContentBuffer.position(0);
			boardContentBuffer.get(content);
			return ByteBuffer.wrap(content);
		} else {
			// A direct buffer can change while being read. Each read is compared with the previous
			// one for up to 100 tries. The method gives up with null after that, or at once when
			// the process is gone.
			int tries = 0;
			// Read the buffer twice until both copies are equal, i.e. the content was not changed while copying.
			byte[] content1 = new byte[boardContentBuffer.capacity()];
			do {
				tries++;
				boardContentBuffer.position(0);
				boardContentBuffer.get(content1);				
				if (ByteBuffer.wrap(content1).equals(ByteBuffer.wrap(content))) {
					return ByteBuffer.wrap(content1);
				}

				if (VmNatives.isProcessAlive0((int) pid) !=1) {
					// Check if the process is still alive. If the VM is in crash / shutdown this update won't be recoverable and
					// we have to stop.
					Tracer tracer = TracerFactory.getTracer(BoardImpl.class);			
					tracer.trace("Process  " + pid+ " is no longer alive ("+BoardDirectBufferImpl.class.getName() + ")...");						
					return null;		
				}
				try {
					// Short pause between reads. An interrupt is ignored and the loop goes on.
					Thread.sleep(0,2);
				} catch (InterruptedException e) {
				}
				
				// Read the buffer again for the next comparison
				boardContentBuffer.position(0);
				boardContentBuffer.get(content);
			} while (tries < 100);
		}
		
		return null;
	}
		
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean update() {
		
		// checkProcessID may move the state to dead, which makes isAlive() false.
		checkProcessID();
		if (!isAlive()) {
			return false;
		}
		try {
			ByteBuffer buffer = getValidCopyOfByteBuffer(content, ownPid);		
			if (buffer == null) {
				//process is pretty dead / never had a valid process.
				return false;
			}
			update(buffer);
		} catch (MonitorBoardFormatException e) {
			e.printStackTrace();
		}
		// A format exception is printed, and true is still returned.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean belongsToOwnProcess() {
		return VmNatives.getOwnProcessId0() == ownPid;
	}



	private void checkProcessID() {
		int res = VmNatives.isProcessAlive0(ownPid);		
		if (res != 1) {
			processOfBoardIsGone();
		}
	}
}
