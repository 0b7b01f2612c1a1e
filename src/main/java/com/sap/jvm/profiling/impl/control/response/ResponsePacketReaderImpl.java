/*
 * Reads profiling packets from an in-memory stream of nested response bytes, as
 * ProfilingTraceInfoResponseImpl does for each group. The stream is wrapped in a
 * ContinuedPacketReader and a ResourceReaderImpl bound to the given session. The event, heartbeat
 * and alerts writers are cleared, and the version is taken from the session.
 */
package com.sap.jvm.profiling.impl.control.response;

import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.impl.reader.AbstractProfilingReaderImpl;
import com.sap.jvm.profiling.impl.reader.ResourceReaderImpl;
import com.sap.jvm.profiling.impl.session.AbstractProfilingSessionImpl;
import com.sap.jvm.util.persistence.ContinuedPacketReader;

import java.io.IOException;
import java.io.InputStream;

final class ResponsePacketReaderImpl extends AbstractProfilingReaderImpl
{

	public ResponsePacketReaderImpl(InputStream is, AbstractProfilingSessionImpl session) throws IOException {
		super(session, new ResourceReaderImpl(session,null,new ContinuedPacketReader(is, true)), null);
		eventWriter = null;
		heartBeatWriter = null;
		alertsWriter = null;
	}

	@Override
	public ProfilingVersion getVersion() {
		return session.getVersion();
	}
}
