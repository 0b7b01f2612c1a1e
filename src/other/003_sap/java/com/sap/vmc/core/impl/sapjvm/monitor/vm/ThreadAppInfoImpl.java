/*
 * Reads a thread's application context from a DiagBufReader as key/value annotation pairs plus a
 * short tag. The user, session, request and application values are picked out of the pairs, and
 * any missing one becomes an empty string, so the getters never return null. Client and component
 * name are always empty. equals, hashCode and toString all use the same seven getter values, which
 * keeps equality and hashing consistent.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.monitor.vm.ThreadAnnotationKey;
import com.sap.vmc.core.monitor.vm.ThreadAppInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

@Deprecated
public class ThreadAppInfoImpl implements ThreadAppInfo {

  private final String client;

  private final String user;

  private final String sessionId;

  private final String requestId;

  private final String appName;

  private final String compName;

  private final short tag;

  ThreadAppInfoImpl(DiagBufReader reader) throws IOException {
    int nrOfElements;

    reader.readNodeStart("ThreadAppInfo");

    // The node count covers keys and values separately, so 6 elements mean 3 pairs. An odd count
    // only trips the assert when assertions are enabled; otherwise the integer division drops the
    // remainder.
    nrOfElements = reader.readNodeStart("ThreadAppInfo.Annotations");
    assert nrOfElements % 2 == 0;
    int nrOfPairs = nrOfElements / 2;

    String key = null;
    String value = null;
    ThreadAnnotationKey annotationKey = null;

    String tmpUser = null;
    String tmpRequestId = null;
    String tmpSessionId = null;
    String tmpAppName = null;

    for (int i = 0; i < nrOfPairs; i++) {
      key = reader.readString();
      value = reader.readString();

      // Keys that match none of the four handled annotation keys are read and ignored. If a key
      // repeats, the later value wins.
      annotationKey = ThreadAnnotationKey.get(key);
      if (annotationKey == ThreadAnnotationKey.USER) {
        tmpUser = value;
      } else if (annotationKey == ThreadAnnotationKey.SESSION) {
        tmpSessionId = value;
      } else if (annotationKey == ThreadAnnotationKey.REQUEST) {
        tmpRequestId = value;
      } else if (annotationKey == ThreadAnnotationKey.APPLICATION) {
        tmpAppName = value;
      }
    }

    this.user = tmpUser == null ? "" : tmpUser;
    this.sessionId = tmpSessionId == null ? "" : tmpSessionId;
    this.requestId = tmpRequestId == null ? "" : tmpRequestId;
    this.appName = tmpAppName == null ? "" : tmpAppName;
    reader.readNodeEnd("ThreadAppInfo.Annotations");

    // The tag is read after the annotations node ends but inside the outer node, so it must stay
    // between the two readNodeEnd calls.
    tag = reader.readShort();
    reader.readNodeEnd("ThreadAppInfo");

    this.client = "";
    this.compName = "";
  }

  /**
   * {@inheritDoc}
   */
  public String getClient() {
    return client;
  }

  /**
   * {@inheritDoc}
   */
  public String getUser() {
    return user;
  }

  /**
   * {@inheritDoc}
   */
  public String getSessionId() {
    return sessionId;
  }

  /**
   * {@inheritDoc}
   */
  public String getRequestId() {
    return requestId;
  }

  /**
   * {@inheritDoc}
   */
  public String getApplicationName() {
    return appName;
  }

  /**
   * {@inheritDoc}
   */
  public String getComponentName() {
    return compName;
  }

  /**
   * {@inheritDoc}
   */
  public short getThreadTag() {
    return tag;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Combines the six string hashes and the tag, widened to int, with XOR. The string getters are
    // never null, so no null checks are needed.
    return this.getClient().hashCode() ^ this.getUser().hashCode() ^ this.getSessionId().hashCode()
        ^ this.getRequestId().hashCode() ^ this.getApplicationName().hashCode()
        ^ this.getComponentName().hashCode() ^ this.getThreadTag();
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    // Requires the exact same runtime class, so a different ThreadAppInfo implementation with
    // identical values is not equal.
    if (obj == null || !obj.getClass().equals(this.getClass())) { return false; }
    ThreadAppInfo tmp = (ThreadAppInfo) obj;
    if (tmp.getClient().equals(this.getClient()) && tmp.getUser().equals(this.getUser())
        && tmp.getSessionId().equals(this.getSessionId())
        && tmp.getRequestId().equals(this.getRequestId())
        && tmp.getApplicationName().equals(this.getApplicationName())
        && tmp.getComponentName().equals(this.getComponentName())
        && tmp.getThreadTag() == this.getThreadTag()) { return true; }
    return false;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();

    buffer.append(ThreadAppInfoImpl.class.getSimpleName());
    buffer.append(" [");
    buffer.append("application name=\"");
    buffer.append(this.getApplicationName());
    buffer.append("\", client=\"");
    buffer.append(this.getClient());
    buffer.append("\", componentName=\"");
    buffer.append(this.getComponentName());
    buffer.append("\", request identifier=\"");
    buffer.append(this.getRequestId());
    buffer.append("\", session identifier=\"");
    buffer.append(this.getSessionId());
    buffer.append("\", user=\"");
    buffer.append(this.getUser());
    // The thread tag is printed under the label "allocation identifier".
    buffer.append("\", allocation identifier=\"");
    buffer.append(this.getThreadTag());
    buffer.append("\"]");

    return buffer.toString();
  }

}
