/*
 * Advances a shared stream past five modified-UTF-8 strings without keeping them, so that
 * VmSnapshotImpl can read the debug data that follows.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

@Deprecated
public class VmStartInfoImpl implements Serializable {

  private static final long serialVersionUID = 93589873392628373L;

  VmStartInfoImpl (DataInputStream stream) throws IOException {
    // the start info entries are read and discarded
	stream.readUTF();
	stream.readUTF();
	stream.readUTF();
	stream.readUTF();
	stream.readUTF();
  }

}
