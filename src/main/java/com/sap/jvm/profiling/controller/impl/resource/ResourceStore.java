/*
 * Describes a byte range of a file on disk and can copy it into another file, expose it as a
 * ResourceDataProvider, or report its length. An end offset of -1 means the range runs to the end
 * of the file, resolved when the range is used.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ResourceStore {
	
	private String filename;
	
	private long startOffset;
	
	private long endOffset;

	public ResourceStore(String filename) {
		// Defaults to a range from offset 10 to the end of the file.
		this(filename, 10, -1);
	}

	public ResourceStore(String filename, long startOffset, long endOffset) {
		this.filename = filename;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}
	
	public void copyContent(RandomAccessFile file, ProgressReporter reporter) throws IOException{
		this.copyContent(file, false, reporter);
	}
	
	public void copyContent(RandomAccessFile file, boolean adaptEndOffset, ProgressReporter reporter) throws IOException {
		RandomAccessFile srcFile = new RandomAccessFile(this.filename, "r");
		srcFile.seek(this.startOffset);
		long nrBytesToWrite;
		// The resolved end is stored in the field, so later calls keep today's file length unless
		// adaptEndOffset forces a refresh.
		if(this.endOffset == -1 || adaptEndOffset){
			this.endOffset = srcFile.length();
		}
		nrBytesToWrite = this.endOffset - this.startOffset;
		byte[] buffer = new byte[1024 * 1024];
		int nrReadBytes = 0;
		int toWrite = 0;
		try{
			while (nrBytesToWrite > 0 && (nrReadBytes = srcFile.read(buffer)) != -1) {
				// Only the last buffer is clipped: 1,048,590 bytes to copy give one full
				// 1,048,576-byte write, then a 14-byte write.
				toWrite = ((nrBytesToWrite - nrReadBytes) < 0) ? (int)nrBytesToWrite : nrReadBytes;
				nrBytesToWrite -= toWrite;
				file.write(buffer, 0, toWrite);
				if(reporter != null){
					// Progress grows by the bytes written; a false answer ends the copy quietly,
					// without an exception.
					if(!(reporter.report(reporter.getActualWork()+toWrite))){
						  break;
					}
				}
			} 
		}finally{
			srcFile.close();
		}
		
	}

	public ResourceDataProvider asDataProvider() throws IOException {
		return new ResourceDataProvider(this.filename, this.startOffset, this.endOffset);
	}

	public long getPayloadLength() {
		// With an open end the length is recomputed from the file size on each call and not
		// stored; an I/O error is traced and yields 0.
		if (this.endOffset >= 0) {
			return this.endOffset - this.startOffset;
		} else {
			try {
				RandomAccessFile file = new RandomAccessFile(this.filename, "r");
				long retValue = file.length() - this.startOffset;
				file.close();
				return retValue;
			} catch (IOException ex) {
				Trace.error("Error during accessing resource file.", ex);
				return 0;
			}
		}
	}

	public String getFilename() {
		return this.filename;
	}

}
