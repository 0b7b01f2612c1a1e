package com.sap.jvm.impl.monitor.board;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.board.Board;

import java.nio.ByteBuffer;

/**
 * A class to gain access to the list of visible Monitor Boards. 
 * 
 * Serves as a helper internal class for obtaining a list of monitor boards for 
 * local java processes. 
 *
 */
public class BoardProviderInternalImpl implements BoardProviderInternal {
	

	static {
		// Check for correct constructor.
		Class<BoardDirectBufferImpl> boardClass = BoardDirectBufferImpl.class;
		// The (ByteBuffer, long) constructor lookup runs before registration, so a missing
		// constructor skips initLocalMonitorBoards0. Errors are only printed.
		try {
			boardClass.getConstructor(ByteBuffer.class, long.class);
			VmNatives.initLocalMonitorBoards0(boardClass);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Board[] get() {
		// The natives return Object[]. Each element is cast to Board, and a non-Board element
		// throws ClassCastException.
		Object[] tmp =  VmNatives.getListOfVisibleMonitorBoards0();
		Board[] newBoards = new Board[tmp.length]; 
		for (int i = 0; i < tmp.length; i++) {
			newBoards[i] = (Board) tmp[i];
		}
		return newBoards;
	}


}
