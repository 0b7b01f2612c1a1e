/*
 * Declares cursor-style access to recorded file I/O events. next() steps the cursor and may throw
 * IOException. The getters return the open, read, write and close events, thread info for a char
 * index, a stack, and filenames either by id or for the current item. They also return open and
 * close counts, read and write operation counts, byte totals and read and write times.
 */
package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.io.event.FileCloseEvent;
import com.sap.jvm.profiling.io.event.FileOpenEvent;
import com.sap.jvm.profiling.io.event.FileReadEvent;
import com.sap.jvm.profiling.io.event.FileWriteEvent;

import java.io.IOException;

public interface IOEventIterator {

	boolean next() throws IOException;

	FileOpenEvent getFileOpenEvent();
	
	FileReadEvent getFileReadEvent();
	FileWriteEvent getFileWriteEvent();
	
	FileCloseEvent getFileCloseEvent();
	
	ThreadInfo getThreadInfo(char threadIndex);
	
    StackFrames getStack();
    
    UTF8String getFilename(long id);

	int getOpenCount();
	
	int getCloseCount();
	
	int getNrOfReadOperations();
	
	int getNrOfWriteOperations();
	
	int getNrOfReadBytes();
	
	long getReadTime();

	long getWriteTime();
	
	int getNrOfWrittenBytes();

	char getThreadIndex();
	
	UTF8String getFilename();
	
}
