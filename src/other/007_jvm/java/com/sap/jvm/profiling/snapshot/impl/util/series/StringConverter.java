/*
 * Serializes the event texts as a version byte followed by DataOutputStream's modified UTF-8 form,
 * with null stored as an empty array. Reading reverses this and rejects unknown versions.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.resource.VersionMismatchException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StringConverter implements DataConverter {
    	
    	final static private byte VERSION = 0;
    	
		public Object convert(byte[] data) {
			if (data.length == 0)
				return null;
			
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
     	   	DataInputStream dis = new DataInputStream(bis);
     	   	try {
			    int version = dis.readByte();
			    // readByte is signed, so any version outside 0..VERSION raises
			    // VersionMismatchException.
			    if (version < 0 || version > VERSION)
			    	throw new VersionMismatchException(version, 0, VERSION);
			    final String result = dis.readUTF();
     	   		
     	   		return result;
     	   		
     	   	}catch( IOException e) {
     	   		throw new RuntimeException( e );
     	   	}

		}
	
	    public byte[] convert(Object obj) {
			if (obj == null)
				return new byte[0];
			
			final String s = (String) obj;
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
     	   	DataOutputStream dos = new DataOutputStream(bos);
     	   	try {
			    // Version
			    dos.writeByte(VERSION);
			    // writeUTF fails with UTFDataFormatException when the encoded string exceeds
			    // 65,535 bytes; that failure is rethrown unchecked.
			    dos.writeUTF(s);
     	   	}catch( IOException e) {
     	   		throw new RuntimeException( e );
     	   	}
		    
		    
     	   	try {
				dos.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

     	   	return bos.toByteArray();
		}
	
	 }
