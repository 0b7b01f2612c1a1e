package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.util.diag.DiagBufReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Immutable snapshot of four VM time counters. Both constructors read them in the same order: cpu,
 * system, user, then processing time.
 */
public final class VmTimeInfoImpl implements VmTimeInfo, Serializable {

  /**
   * The serial version uid.
   */
  private static final long serialVersionUID = -8934897434863856971L;

  /**
   * Cpu time of this VM.
   */
  private final long cpuTime;

  /**
   * System time of this VM.
   */
  private final long systemTime;

  /**
   * User time of this VM.
   */
  private final long userTime;

  /**
   * Processing time of this VM.
   */
  private final long processingTime;

  /**
   * Constructor VmTimeInfoImpl from a { @link DiagBufReader }
   * from a VMAPI reply buffer.
   * @param r Reply buffer.
   * @throws IOException if the DiagBuffer cannot be read.
   */
  VmTimeInfoImpl(DiagBufReader r) throws IOException {
    r.readNodeStart("VmTimeInfo");
    // The version is read but not checked, so every version is parsed with the same layout of four
    // longs.
    r.readInt();  //read version
    this.cpuTime = r.readLong();
    this.systemTime = r.readLong();
    this.userTime = r.readLong();
    this.processingTime = r.readLong();
    r.readNodeEnd("VmTimeInfo");
  }

  /**
   * Constructor VmTimeInfoImpl from a { @link DataInputStream }.
   * @param in The input stream containing the VmTimeInfo.
   * @throws IOException if the DataInputStream cannot be read.
   */
  public VmTimeInfoImpl(DataInputStream in) throws IOException {
    // This form has no node markers and no version. The four longs follow each other directly, so
    // the read order is the whole layout.
    this.cpuTime = in.readLong();
    this.systemTime = in.readLong();
    this.userTime = in.readLong();
    this.processingTime = in.readLong();
  }

  /**
   * {@inheritDoc}
   */
  public long getCpuTime() {
    return cpuTime;
  }

  /**
   * {@inheritDoc}
   */
  public long getSystemTime() {
    return systemTime;
  }

  /**
   * {@inheritDoc}
   */
  public long getUserTime() {
    return userTime;
  }

  /**
   * {@inheritDoc}
   */
  public long getProcessingTime() {
    return processingTime;
  }
}
