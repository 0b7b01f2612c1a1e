/*
 * Represents one monitored VM, identified by the pid of its current board together with the
 * controller that reaches it, and sends it commands over short-lived monitoring connections. Each
 * command obtains a connection from the controller (retrying once after a pause), writes one typed
 * request packet that starts with a zero 64-bit id, and reads reply packets until it sees a
 * matching reply type, type 1076 or end of stream. Every command method here then closes the
 * connection in a finally block with a quit packet. The many dump and jitinfo methods only choose
 * an operation name and string arguments for performLegacyMonitorOperation, which reassembles a
 * chunked byte result into a text or raw result object. The board and the liveness flag are
 * volatile, so a board swap made by updateBoard on another thread is seen by later calls, and
 * passing null there marks the VM dead.
 */
package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.inspector.board.Connectability;
import com.sap.jvm.util.SignatureHelper;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.UTF8Util;
import com.sap.jvm.util.persistence.TypedPacketReader;
import com.sap.jvm.util.persistence.TypedPacketWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/** An abstraction of a single monitored VM.
 * <p/>
 * The connection details and up-to-date information about a single VM are captured.
 *
 */
public class MonitoredVm {
	
	/**
	 * True only when the system property equals exactly "true"; it turns on console printing of
	 * each reply parsed by the reading methods below.
	 */
	private static final boolean DEBUG = "true".equals(System.getProperty("com.sap.jvm.inspector.jvmmon.MonitoredVm.debug"));

	/**
	 * Current board, read for the pid in hashCode, equals, toString and debug output, and replaced
	 * by updateBoard; volatile so that a replacement made on another thread is seen by the next
	 * read.
	 */
	private volatile BoardWrapper board;
	/**
	 * Starts true and is cleared only by updateBoard(null); nothing sets it back to true.
	 */
	private volatile boolean isAlive;
	/**
	 * Supplies connections, host details, locality and version checks; the connectability value is
	 * only stored and handed back by getConnectability.
	 */
	private final MonitoringController controller;
	private final Connectability connectability;

	/* package */MonitoredVm(MonitoringController controller, BoardWrapper board, Connectability connectability){
		this.board = board;
		this.isAlive = true;
		this.controller = controller;
		this.connectability = connectability;
	}

	/** Checks whether this instance represents a running VM. If the VM was terminated, the instance will be invalid and will not be regarded as alive.
	 *
	 * @return whether the VM is still alive
	 */
	public boolean isAlive(){
		// Both conditions are needed: the VM may have vanished while the controller is still
		// connected, or the controller may have dropped while this flag is still true.
		return isAlive && this.controller.isConnected();
	}

	/** Retrieves the host name of the remote monitor (if any).
	 *
	 * @return an host name desc of this VM's monitor (use only for user interface purpose)
	 */
	public String getHost(){
		return getHost("localhost");
	}

	/**
	 * Falls back to the given name when the controller's host spec has no host; the no-argument
	 * overload passes "localhost" as that fallback.
	 */
	public String getHost(String localhost) {
		String host = this.controller.getHostSpec().getHost();
		if (host == null)
			return localhost;
		else
			return host;
	}

	/** Establishes a connection to the debug port of the monitored VM. 
	 * @param suspend determines if the vm should be suspended.
	 * @return a connection to the debugging socket.
	 */
	public SocketAdapter getDebuggingConnection(boolean suspend) throws IOException
	{
		return this.controller.getDebuggingConnection(this, suspend);
	}
	
	/** Establishes a connection to the monitoring port of the monitored VM.
	 * If the first attempt fails, a second one is made after a short delay.
	 *
	 * @return a pair of reader and writer for the monitoring port
	 */
	public MonitoringConnection getMonitoringConnection() throws IOException {
		// The controller is asked with the current board, and a null return means no connection
		// could be made rather than an exception.
		SocketAdapter result = this.controller.getMonitoringConnection(this.board);

		if (result == null) {
			// One retry after a 3000 ms pause; an interruption only cuts the pause short, and the
			// second attempt still runs.
			try { Thread.sleep(3000); } catch (InterruptedException e) { e.printStackTrace();}
			result = this.controller.getMonitoringConnection(this.board);
			if(result == null){
				throw new IOException("Could not connect");
			}
		}
		// If building the reader or writer fails, the fresh socket is closed before rethrowing, so
		// it does not outlive the failed call.
		try {
			return new MonitoringConnection(result);
		} catch (IOException e) {
			result.close();
			throw e;
		}
	}
	
	/**
	 * Bundles one socket with a packet writer on its output stream and a packet reader built from
	 * it; whoever calls getMonitoringConnection owns the bundle and must pass it to
	 * closeMonitoringConnection.
	 */
	public static class MonitoringConnection {
		
		public MonitoringConnection(SocketAdapter adapter) throws IOException{
			this.adapter = adapter;
			this.writer = new TypedPacketWriter(adapter.getOutputStream());
			this.reader = TypedPacketReader.forProfilingConnection(adapter, false);
		}
		
		public final TypedPacketReader reader;
		public final TypedPacketWriter writer;
		public final SocketAdapter adapter;
	}
	
	/**
	 * Sends packet type 0 with a zero id, then drains replies until type 1023 or end of stream so
	 * the peer can finish its side. Every IOException in this handshake is ignored, because the
	 * connection is being dropped either way.
	 */
	public void closeMonitoringConnection(MonitoringConnection connection){
		try{
			TypedPacketWriter writer = connection.writer;
			// send quit message
			writer.startPacket(0);
			writer.writeInt64(0);
			writer.finishAndFlushPacket();
			
			TypedPacketReader reader = connection.reader;
			// Packet contents are discarded; only the type is checked, and a stream that ends
			// early also stops the loop.
			while(reader.nextPacket()){
				if(reader.getType() == 1023){
					break;
				}
			}
		}
		catch (IOException e){
			// that's okay
		}
		finally {
			// The nested finally blocks make sure the reader and the socket are still closed when
			// closing an earlier part throws.
			try{
				connection.writer.close();
			}
			catch(IOException e){
				// that's ok
			}
			finally{
				try{
					connection.reader.close();
				}
				finally{
					try{
						// close underlying socket
						connection.adapter.close();
					}
					catch(IOException e){
						// that's ok
					}
				}
			}
		}
	}

	/** Dumps out all stack traces as they were at the time of calling, globally.
	 *
	 * @param dumpOnly <code>true</code>: write to file, <code>false</code>: return to caller
	 * @param detailed if <code>true</code>, the stack traces will contain locking information and depending on VM version might contain more data
	 * @return a result object containing a reference to the stack trace dumped out or the stack trace itself
	 * @throws IOException in case of communication problems
	 */
	public MonitoringController.LegacyMonitorOperationResult dumpStackTrace(boolean dumpOnly, boolean detailed) throws IOException {
		// Sends an empty string as the info argument, so the remote side always receives two
		// arguments.
		return dumpStackTrace(dumpOnly, detailed, "");
	}
	
    public MonitoringController.LegacyMonitorOperationResult dumpStackTrace(boolean dumpOnly, boolean detailed, String info) throws IOException {
        // detailed picks "-l", otherwise "-s" is sent; info is passed through unchanged as the
        // second argument.
        return this.performLegacyMonitorOperation("threaddump", dumpOnly, new String[]{detailed ? "-l" : "-s", info});
    }

	public MonitoringController.LegacyMonitorOperationResult dumpSignalInfo(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("prtsighdl", dumpOnly);
	}
	
	public MonitoringController.LegacyMonitorOperationResult dumpSystemProperties(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("properties", dumpOnly);
	}
	
	public MonitoringController.LegacyMonitorOperationResult dumpClassLoaderDataGraph(boolean dumpOnly, boolean includeLoaders, boolean includeClasses) throws IOException {
		// includeClasses wins: with it set, "classes" is sent whatever includeLoaders is; only
		// includeLoaders gives "loaders"; neither gives an empty string, which is still sent as
		// one argument.
		return this.performLegacyMonitorOperation("clsdatagraph", dumpOnly, new String[]{
			includeClasses ? "classes" : (includeLoaders ? "loaders" : ""),
		});
	}	
	
	public MonitoringController.LegacyMonitorOperationResult dumpSystemInfo(boolean dumpOnly, boolean detailed) throws IOException {
		// Always exactly one argument, "full" or "brief".
		return this.performLegacyMonitorOperation("systeminfo", dumpOnly, new String[]{
			detailed ? "full" : "brief",
		});
	}	

	public MonitoringController.LegacyMonitorOperationResult dumpMemoryHistory(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("memhist", dumpOnly);
	}

	public MonitoringController.LegacyMonitorOperationResult dumpJitSummary(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("jitinfo", dumpOnly);
	}

	public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheAnalysis(boolean dumpOnly, int topCount) throws IOException {
		// topCount is sent as decimal text, for example 20 becomes "20"; no range check is made
		// here.
		return this.performLegacyMonitorOperation("jitinfo", dumpOnly,
			new String[] { "CodeCache", "analyze", Integer.toString(topCount) });
	}

	/**
	 * The CodeCache methods share the "jitinfo" operation and differ only in the second argument
	 * and whether a count follows.
	 */
	public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheFreeSpace(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("jitinfo", dumpOnly,
			new String[] { "CodeCache", "FreeSpace" });
	}

	public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheMethodCount(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("jitinfo", dumpOnly,
			new String[] { "CodeCache", "MethodCount" });
	}

	public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheMethodSpace(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("jitinfo", dumpOnly,
			new String[] { "CodeCache", "MethodSpace" });
	}

	public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheMethodAge(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("jitinfo", dumpOnly,
			new String[] { "CodeCache", "MethodAge" });
	}

	public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheMethodName(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("jitinfo", dumpOnly,
			new String[] { "CodeCache", "MethodNames" });
	}

	public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheStatistics(boolean dumpOnly, int topCount) throws IOException {
		return this.performLegacyMonitorOperation("jitinfo", dumpOnly,
			new String[] { "CodeCache", "all", Integer.toString(topCount) });
	}

	public void discardCodeCacheStatistics() throws IOException {
		// The result object is dropped, so an unsupported or failed discard is not reported to the
		// caller.
		this.performLegacyMonitorOperation("jitinfo", false,
			new String[]{ "CodeCache", "discard" });
	}

    /**Dumps out a heapdump at the time of calling, globally.
     *
     */
    public void dumpHeap(boolean forceGC) throws IOException {
    	// An empty file name is sent when none is given.
    	dumpHeap(forceGC, "");
    }

    /**
     * Same request shape as the other single-command methods below: packet type, zero id, the
     * command's fields, then a wait for its reply type (here 1080) or type 1076. The connection is
     * closed in finally even if writing throws.
     */
    public void dumpHeap(boolean forceGC, String custom_filename) throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try{
            TypedPacketWriter writer = connection.writer;
            writer.startPacket(80);
            writer.writeInt64(0);
            // A null file name is mapped to the empty string, the same value the one-argument
            // overload sends.
            writer.writeString(custom_filename != null ? custom_filename : "");
            writer.writeBoolean(forceGC);
            writer.finishAndFlushPacket();
            // The reply's content is not read. Its arrival or the end of stream ends the wait, and
            // read errors are swallowed inside waitForEndOrTag.
            waitForEndOrTag(connection.reader, 1080);
        }
        finally{
            closeMonitoringConnection(connection);
        }
    }

	/**
	 * Request type 26 carries the aggressive flag as one boolean after the id and waits for reply
	 * type 1024.
	 */
	public void forceGc(boolean aggressive) throws IOException {
		MonitoringConnection connection = getMonitoringConnection();
		try{
			TypedPacketWriter writer = connection.writer;
			writer.startPacket(26);
			writer.writeInt64(0);
			writer.writeBoolean(aggressive);
			writer.finishAndFlushPacket();
			waitForEndOrTag(connection.reader, 1024);
		}
		finally{
			closeMonitoringConnection(connection);
		}
	}

	public MonitoringController.LegacyMonitorOperationResult dumpClassStatistic(boolean dumpOnly, boolean details) throws IOException {
		// details becomes "true" or the empty string, so the argument count stays one either way.
		return this.performLegacyMonitorOperation("classstatistic", dumpOnly, new String[]{details?"true":""});
	}

	public MonitoringController.LegacyMonitorOperationResult dumpCodeBlobs(boolean dumpOnly, String regexp, boolean details) throws IOException {
		// A null or empty regexp is replaced by "*"; for example dumpCodeBlobs(false, "", true)
		// sends ["*", "true"].
		return this.performLegacyMonitorOperation("codeblobs", dumpOnly, new String[]{regexp==null||regexp.length()==0?"*":regexp, details?"true":""});
	}

	public MonitoringController.LegacyMonitorOperationResult dumpHsInfo(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("errorinfo", dumpOnly);
	}

	public MonitoringController.LegacyMonitorOperationResult dumpDllInfo(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("dllinfo", dumpOnly);
	}

	public MonitoringController.LegacyMonitorOperationResult dumpSymbols(boolean dumpOnly, int limit) throws IOException {
		// A zero or negative limit is replaced by Integer.MAX_VALUE-1: limit 0 sends "2147483646",
		// while limit 50 sends "50".
		return this.performLegacyMonitorOperation("symbolinfo", dumpOnly, new String[]{Integer.toString(limit<=0?Integer.MAX_VALUE-1: limit)});
	}

	public MonitoringController.LegacyMonitorOperationResult dumpGcHistory(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("gchistory", dumpOnly);
	}

	public MonitoringController.LegacyMonitorOperationResult dumpEventLog(boolean dumpOnly, int limit) throws IOException {
		// Same limit mapping as dumpSymbols, sent as the single argument of "flightrecorder".
		return this.performLegacyMonitorOperation("flightrecorder", dumpOnly, new String[]{Integer.toString(limit<=0?Integer.MAX_VALUE-1: limit)});
	}

	public MonitoringController.LegacyMonitorOperationResult deoptimizeMethod(String methodSpec) throws IOException {
		// methodSpec is sent unchanged, and dumpOnly is fixed to false so the result comes back to
		// the caller.
		return this.performLegacyMonitorOperation("deoptimize", false, new String[]{methodSpec});
	}

	public MonitoringController.LegacyMonitorOperationResult deoptimizeAllMethods() throws IOException {
		return this.performLegacyMonitorOperation("deoptimizeall", false);
	}

	public MonitoringController.LegacyMonitorOperationResult forceOsrCompile(String methodSpec, int bci) throws IOException {
		// Index -1 (no '(') and index 0 (nothing before it) are both rejected. Otherwise the part
		// before '(' is kept and only the part from '(' onward goes through
		// SignatureHelper.toInternalSignature.
		int signatureStart = methodSpec.indexOf('(');
		if(signatureStart <= 0){
			throw new IOException("No signature found in method specification '" + methodSpec + "'");
		}
		
		String signature = methodSpec.substring(0, signatureStart) + SignatureHelper.toInternalSignature(methodSpec.substring(signatureStart));
		// bci is sent as decimal text in the second argument, after the converted signature.
		return this.performLegacyMonitorOperation("forceosrcompile", false, new String[]{signature, "" + bci});
	}

	public MonitoringController.LegacyMonitorOperationResult forceCompile(String methodSpec, boolean wait, boolean isInternalMethodSpec) throws IOException {
		// Unless the method specification is already in internal form,
		// its signature part is converted to the internal form.
		String signature = methodSpec;
		// With isInternalMethodSpec set, the spec is sent as given and the '(' check is skipped.
		if(!isInternalMethodSpec){
			int signatureStart = methodSpec.indexOf('(');
			if(signatureStart <= 0){
				throw new IOException("No signature found in method specification '" + methodSpec + "'");
			}
			signature = methodSpec.substring(0, signatureStart) + SignatureHelper.toInternalSignature(methodSpec.substring(signatureStart));
		}
		
		// Waiting is encoded as "!" in the second argument; without waiting, an empty string is
		// sent.
		return this.performLegacyMonitorOperation("forcecompile", false, new String[]{signature, wait?"!":""});
	}

	public MonitoringController.LegacyMonitorOperationResult dumpArenaStatistic(boolean dumpOnly, boolean full) throws IOException {
		return this.performLegacyMonitorOperation("arenastat", dumpOnly, new String[]{full ? "full" : "brief"});
	}

	public MonitoringController.LegacyMonitorOperationResult dumpMallocStatistic(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("mallocstat", dumpOnly);
	}

	public MonitoringController.LegacyMonitorOperationResult dumpCompressedClassSpaceDetails(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("ccs_internals", dumpOnly);
	}

	public MonitoringController.LegacyMonitorOperationResult dumpMallocStatisticInternals(boolean dumpOnly) throws IOException {
		return this.performLegacyMonitorOperation("mallocstat_int", dumpOnly);
	}

	public boolean startMallocStatistic() throws IOException {
		// These three methods return only whether the VM supported the operation; any error
		// message in the result is dropped.
		return this.performLegacyMonitorOperation("mallocstatstart", false).operationSupported;
	}

	public boolean stopMallocStatistic() throws IOException {
		return this.performLegacyMonitorOperation("mallocstatstop", false).operationSupported;
	}

	public boolean resetMallocStatistic() throws IOException {
		return this.performLegacyMonitorOperation("mallocstatreset", false).operationSupported;
	}
	
	public void stopCommandLineProfiling() throws IOException {
		// Request type 75 with only the zero id; waits for reply type 1073.
		MonitoringConnection connection = getMonitoringConnection();
		try{
			TypedPacketWriter writer = connection.writer;
			writer.startPacket(75);
			writer.writeInt64(0);
			writer.finishAndFlushPacket();
			waitForEndOrTag(connection.reader, 1073);
		}
		finally{
			closeMonitoringConnection(connection);
		}
	}
	
	/**
	 * Request type 82 with only the zero id; waits for reply type 1081.
	 */
	public void setCoreSizeLimitToMax() throws IOException {
		MonitoringConnection connection = getMonitoringConnection();
		try{
			TypedPacketWriter writer = connection.writer;
			writer.startPacket(82);
			writer.writeInt64(0);
			writer.finishAndFlushPacket();
			waitForEndOrTag(connection.reader, 1081);
		}
		finally{
			closeMonitoringConnection(connection);
		}
	}

	/**
	 * Returns the pairs from the first reply of type 1077. If type 1076 or end of stream comes
	 * first, the map is empty. A repeated key overwrites the earlier value, and a failure message
	 * from the VM is only printed in debug mode, not returned.
	 */
	public HashMap<String, String> getVirtualizationInfo() throws IOException{
		MonitoringConnection connection = getMonitoringConnection();
		try{
			TypedPacketWriter writer = connection.writer;
			TypedPacketReader reader = connection.reader;

			writer.startPacket(81);
			writer.writeInt64(0);
			writer.finishAndFlushPacket();
			HashMap<String, String> result = new HashMap<String, String>();

			while(reader.nextPacket()){
				if(reader.getType() == 1076)
					break;
				if(reader.getType() == 1077){
					// The id and timestamp are read only to keep the reader in step and for debug
					// output.
					long commandId = reader.readInt64();
					long timeStamp = reader.readInt64();
					boolean wasSuccess = reader.readBoolean();
					String errorMessage = null;
					if(!wasSuccess){
						errorMessage = reader.readString();
					}
					
					// Entries here are count-prefixed, unlike the trace flag lists, which end with
					// a false boolean; a count of 0 yields an empty map.
					int nrOfEntries = reader.readInt32();
					for(int i = 0; i < nrOfEntries; i++){
						String key = reader.readString();
						String value = reader.readString();
						result.put(key, value);
					}
					
					if(DEBUG){
						System.out.println("Got PROFILING_RESPONSE_GET_VIRTUALIZATION_INFO_TAG");
						System.out.println("Pid             : " + this.board.getPid());
						System.out.println("Id              : " + commandId);
						System.out.println("Timestamp       : " + new Date(timeStamp));
						if(errorMessage != null){
							System.out.println("Error message   : " + errorMessage);
						}
						for (String key: result.keySet())
						{
							System.out.println(key + " : " + result.get(key));
						}
					}
					// there will be no more packets
					break;
				}
			}
			return result;
		}
		finally{
			closeMonitoringConnection(connection);
		}
		
	}	

	/**
	 * Uses the private overload with wantRawResult true and dumpOnly false, so the bytes come back
	 * unconverted instead of decoded as UTF-8.
	 */
	public byte[] retrieveGcHistory() throws IOException {
		return this.performLegacyMonitorOperation("gchistoryfile", true, false, new String[]{}).rawResult;
	}
	
	/**
	 * Immutable description of one trace flag as read from a reply; toString yields just the name.
	 */
	public static class TraceFlagSpec {
		public final int id;
		public final String name;
		public final String description;
		public final boolean enabled;
		
		public TraceFlagSpec(int id, String name, String description, boolean enabled) {
			this.id = id;
			this.name = name;
			this.description = description;
			this.enabled = enabled;
		}
		
		@Override
		public String toString() {
			return this.name;
		}
	}
	
	/**
	 * Reads the list from the first reply of type 1074. Each entry is preceded by a true boolean
	 * and holds id, enabled, name and description in that order; a false boolean ends the list.
	 */
	public TraceFlagSpec[] getTraceFlags() throws IOException {
		MonitoringConnection connection = getMonitoringConnection();
		try{
			TypedPacketWriter writer = connection.writer;
			TypedPacketReader reader = connection.reader;

			writer.startPacket(76);
			writer.writeInt64(0);
			writer.finishAndFlushPacket();
			ArrayList<TraceFlagSpec> result = new ArrayList<TraceFlagSpec>();

			while(reader.nextPacket()){
				if(reader.getType() == 1076)
					break;
				if(reader.getType() == 1074){
					long commandId = reader.readInt64();
					long timeStamp = reader.readInt64();
					boolean wasSuccess = reader.readBoolean();
					String errorMessage = null;
					if(!wasSuccess){
						errorMessage = reader.readString();
					}
					
					while(reader.readBoolean()){
						int id = reader.readInt32();
						boolean enabled = reader.readBoolean();
						String name = reader.readString();
						String description = reader.readString();
						result.add(new TraceFlagSpec(id, name, description, enabled));
					}
					
					if(DEBUG){
						System.out.println("Got PROFILING_RESPONSE_GET_TRACE_FLAGS_RESULT_TAG");
						System.out.println("Pid             : " + this.board.getPid());
						System.out.println("Id              : " + commandId);
						System.out.println("Timestamp       : " + new Date(timeStamp));
						if(errorMessage != null){
							System.out.println("Error message   : " + errorMessage);
						}
						for (TraceFlagSpec flag : result)
						{
							System.out.println(flag.name + " (id=" + flag.id + ", desc=" + flag.description + ") : " + (flag.enabled ? "enabled" : "disabled"));
						}
					}
					
					// there will be no more packets
					break;
				}
			}
			
			// The array is empty when the VM sent no entries or when type 1076 or end of stream
			// came before a type 1074 reply.
			return result.toArray(new TraceFlagSpec[result.size()]);
		}
		finally{
			closeMonitoringConnection(connection);
		}
	}
	
	/**
	 * Sends the given ids with request type 77 and returns the flag list from a type 1075 reply,
	 * parsed the same way as in getTraceFlags; the ids are not checked or deduplicated here.
	 */
	public TraceFlagSpec[] setTraceFlags(int[] flagIdsToAdd) throws IOException {
		MonitoringConnection connection = getMonitoringConnection();
		try{
			TypedPacketWriter writer = connection.writer;
			TypedPacketReader reader = connection.reader;

			writer.startPacket(77);
			writer.writeInt64(0);
			// Write out the list with values to add
			for (int val : flagIdsToAdd){
				// Each id is preceded by true, so {3, 7} is written as true,3,true,7 followed by
				// the closing false; an empty array writes only the false.
				writer.writeBoolean(true);
				writer.writeInt32(val);
			}
			// 'False' terminates the list
			writer.writeBoolean(false);
			writer.finishAndFlushPacket();
			ArrayList<TraceFlagSpec> result = new ArrayList<TraceFlagSpec>();

			while(reader.nextPacket()){
				if(reader.getType() == 1076)
					break;
				if(reader.getType() == 1075){
					long commandId = reader.readInt64();
					long timeStamp = reader.readInt64();
					boolean wasSuccess = reader.readBoolean();
					String errorMessage = null;
					if(!wasSuccess){
						errorMessage = reader.readString();
					}
					
					while(reader.readBoolean()){
						int id = reader.readInt32();
						boolean enabled = reader.readBoolean();
						String name = reader.readString();
						String description = reader.readString();
						result.add(new TraceFlagSpec(id, name, description, enabled));
					}
		
					if(DEBUG){
						System.out.println("Got PROFILING_RESPONSE_SET_TRACE_FLAGS_RESULT_TAG");
						System.out.println("Pid             : " + this.board.getPid());
						System.out.println("Id              : " + commandId);
						System.out.println("Timestamp       : " + new Date(timeStamp));
						if(errorMessage != null){
							System.out.println("Error message   : " + errorMessage);
						}
						for (TraceFlagSpec flag : result)
						{
							System.out.println(flag.name + " (id=" + flag.id + ", desc=" + flag.description + ") : " + (flag.enabled ? "enabled" : "disabled"));
						}
					}
					
					// there will be no more packets
					break;
				}
			}
			
			return result.toArray(new TraceFlagSpec[result.size()]);
		}
		finally{
			closeMonitoringConnection(connection);
		}
	}
	
	/**
	 * exitVm compares against these constants with ==, so only their identity, not their order,
	 * affects what is sent.
	 */
	public static enum ExitType { FORCED_OS, OS, JAVA, JAVA_HALT }

	/**
	 * exitCode goes out as an int32 before the two flags. End of stream also ends the wait and
	 * read errors are ignored, so the call returns normally if the connection drops after the
	 * request was sent.
	 */
	public void exitVm(int exitCode, ExitType exitType) throws IOException {
		MonitoringConnection connection = getMonitoringConnection();
		try{
			TypedPacketWriter writer = connection.writer;
			writer.startPacket(78);
			writer.writeInt64(0);
			writer.writeInt32(exitCode);
			// The exit type is encoded as two flags, in this order: JAVA sends false,false. OS
			// sends true,false. FORCED_OS sends true,true and JAVA_HALT false,true.
			writer.writeBoolean(exitType == ExitType.FORCED_OS || exitType == ExitType.OS);
			writer.writeBoolean(exitType == ExitType.FORCED_OS || exitType == ExitType.JAVA_HALT);
			writer.finishAndFlushPacket();
			waitForEndOrTag(connection.reader, 1078);
		}
		finally{
			closeMonitoringConnection(connection);
		}
	}

	/**
	 * Request type 79 with only the zero id; waits for reply type 1079 under the same lenient wait
	 * as exitVm.
	 */
	public void crashVm() throws IOException {
		MonitoringConnection connection = getMonitoringConnection();
		try{
			TypedPacketWriter writer = connection.writer;
			writer.startPacket(79);
			writer.writeInt64(0);
			writer.finishAndFlushPacket();
			waitForEndOrTag(connection.reader, 1079);
		}
		finally{
			closeMonitoringConnection(connection);
		}
	}
	
	/**
	 * The flags are sent as one string, without being split or checked here; waits for reply type
	 * 1072.
	 */
	public void changeCommandLineFlags(String newCommandFlags) throws IOException {
		MonitoringConnection connection = getMonitoringConnection();
		try{
			TypedPacketWriter writer = connection.writer;
			writer.startPacket(74);
			writer.writeInt64(0);
			writer.writeString(newCommandFlags);
			writer.finishAndFlushPacket();
			waitForEndOrTag(connection.reader, 1072);
		}
		finally{
			closeMonitoringConnection(connection);
		}
	}
	
	/**
	 * min and max are sent in that order, with no check that min is at most max.
	 */
	public void setDefaultDebuggingPortRange(int min, int max) throws IOException{
		MonitoringConnection connection = getMonitoringConnection();
		try{
			TypedPacketWriter writer = connection.writer;
			writer.startPacket(83);
			writer.writeInt64(0);
			writer.writeInt32(min);
			writer.writeInt32(max);
			writer.finishAndFlushPacket();
			waitForEndOrTag(connection.reader, 1082);
		}
		finally{
			closeMonitoringConnection(connection);
		}		
	}
	
	public void openDebugPort(boolean startSuspended, boolean onLoopback) throws IOException{
		MonitoringConnection connection = getMonitoringConnection();
		try{
			TypedPacketWriter writer = connection.writer;
			writer.startPacket(84);
			writer.writeInt64(0);
			// On the wire onLoopback comes before startSuspended, the reverse of the parameter
			// order.
			writer.writeBoolean(onLoopback);
			writer.writeBoolean(startSuspended);
			writer.finishAndFlushPacket();
			waitForEndOrTag(connection.reader, 1083);
		}
		finally{
			closeMonitoringConnection(connection);
		}
	}
	
	/**
	 * Request type 85 with only the zero id; waits for reply type 1084.
	 */
	public void closeDebugPort() throws IOException{
		MonitoringConnection connection = getMonitoringConnection();
		try{
			TypedPacketWriter writer = connection.writer;
			writer.startPacket(85);
			writer.writeInt64(0);
			writer.finishAndFlushPacket();
			waitForEndOrTag(connection.reader, 1084);
		}
		finally{
			closeMonitoringConnection(connection);
		}		
	}

	/** Provides information about the type of connectability this VM might have.
	 *
	 * @return information about possible connectTo mechanisms on this VM
	 */
	public Connectability getConnectability(){
		return this.connectability;
	}

	/** Retrieves the underlying controller for this instance.
	 *
	 * @return the controller
	 */
	public MonitoringController getController(){
		return this.controller;
	}

	/** Checks on the locality of this instance.
	 *
	 * @return <code>true</code> if and only if the instance pertains to a local VM
	 */
	public boolean isLocal(){
		return this.controller.isLocal();
	}
	
	/** Checks whether this VM is monitored by an old jvmmon daemon.
	 * 
	 * @return <code>true</code> if the remote jvmmon deamon is old 
	 */
	public boolean isOldJvmmond()
	{
		// A local VM never counts as using an old daemon, whatever the controller reports.
		return !this.isLocal() && this.controller.isOldJvmmon();
	}

	/** Checks whether this VM is an old, JVM style VM.
	 *
	 * @return <code>true</code> if the VM is an old style VM
	 */
	public boolean isOldStyle(){
		return this.controller.isOldStyle(this.board);
	}

	/**
	 * A null board marks the VM dead but keeps the last board, so getBoard, hashCode, equals and
	 * toString keep working. The assertion, checked only when assertions are enabled, requires a
	 * replacement to keep the pid, which keeps hashCode and equals stable.
	 */
	void updateBoard(BoardWrapper newBoard){
		assert newBoard == null || newBoard.getPid() == this.board.getPid();
		if(newBoard == null){
			this.isAlive = false;
		}
		else{
			this.board = newBoard;
		}
	}

	public BoardWrapper getBoard(){
		return this.board;
	}

	@Override
	public int hashCode(){
		// Combines the same two parts that equals compares, so equal instances hash alike.
		return this.controller.hashCode() ^ this.board.getPid();
	}

	@Override
	public boolean equals(Object obj){
		// Instances with the same pid but different controllers are never equal.
		if(obj instanceof MonitoredVm){
			MonitoredVm other = (MonitoredVm) obj;
			return this.board.getPid() == other.board.getPid() && this.controller.equals(other.controller);
		}
		return false;
	}
	
	public String toString()
	{
		String tagAndPid;
		// An empty VM tag gives only "pid 42"; otherwise the tag is quoted before the pid, as in
		// "'app' (pid 42)".
		if (this.board.getVmTag().length()>0)
			tagAndPid = "'"+this.board.getVmTag() + "' (pid " + this.board.getPid() + ")";
		else
			tagAndPid = "pid " + this.board.getPid();
		if (this.controller.isLocal())
			return "<local monitoring info for " + tagAndPid + ">";
		else
		{
			// The remote form adds "old style, " and/or "old jvmmon, " before the tag and pid,
			// then host, port and connection state.
			String add = "";
			if (this.controller.isOldStyle(this.getBoard()))
				add = "old style, ";
			if (this.controller.isOldJvmmon())
				add += "old jvmmon, ";
			return "<remote monitoring info, " + add + tagAndPid + ", host: " + this.controller.getHostSpec().getHost() + ", port: " + this.controller.getHostSpec().getPort() + ", connected: " + this.controller.isConnected() + ">";
		}
	}

	
	/**
	 * Performs a legacy jvmmon-style monitoring operation by means of the monitoring network protocol.
	 * @param operation operation name
	 * @param dumpOnly if <code>true</code> forces the operation to write its output to a file, otherwise 
	 *        the result is returned to the caller.
	 * @param operationArguments The arguments as an array
	 * @return The result of the operation.
	 */
	public MonitoringController.LegacyMonitorOperationResult performLegacyMonitorOperation(String operation,
			boolean dumpOnly, String... operationArguments)
			throws IOException {
		// Public callers always get a UTF-8 decoded text result; raw bytes are available only
		// through the private overload.
		return performLegacyMonitorOperation(operation, false, dumpOnly, operationArguments);
	}

	/**
	 * Sends request type 73 and turns the first reply of type 1071 into a result object. If type
	 * 1076 or end of stream comes first, the result carries "No response" as its error and empty
	 * text.
	 */
	private MonitoringController.LegacyMonitorOperationResult performLegacyMonitorOperation(String operation,
			boolean wantRawResult, boolean dumpOnly, String... operationArguments)
			throws IOException {
		
		// first get the i/o interface for the call
		MonitoringConnection connection = getMonitoringConnection();
		
		// prepare returned error result
		String opStr = operation + " " + Arrays.toString(operationArguments);
		
		// opStr is built before the try so that every result is labelled the same way; for example
		// "jitinfo" with CodeCache and FreeSpace gives "jitinfo [CodeCache, FreeSpace]".
		try{
			TypedPacketWriter writer = connection.writer;
			TypedPacketReader reader = connection.reader;
			
			writer.startPacket(73);
			// write id
			writer.writeInt64(0);

			// write flag if results are only to be dumped into a file and not to be communicated
			writer.writeBoolean(dumpOnly);
			
			// write operation name
			writer.writeString(operation);

			// write argument array length
			writer.writeInt32(operationArguments.length);
			
			// write out arguments
			for(int i=0; i<operationArguments.length; i++){
				writer.writeString(operationArguments[i]);
			}

			writer.finishAndFlushPacket();
			
			// Replies of other types are skipped without reading their contents.
			while(reader.nextPacket() && reader.getType() != 1076){
				if(reader.getType() == 1071){
					long id = reader.readInt64();
					long timeStamp = reader.readInt64();
		
					boolean wasSuccess = reader.readBoolean();
					String errorMessage = null;
					if(!wasSuccess){
						errorMessage = reader.readString();
					}
		
					// Printed only in debug mode; the returned result reports the caller's
					// dumpOnly instead.
					boolean wasOnlyDumphidOut = reader.readBoolean();
					
					String resultOperation = reader.readString();
					// The array length is read only for debug output; the count that follows sizes
					// the arguments array.
					int resultArgumentArrayLength = reader.readInt32();
					int resultArgumentCount = reader.readInt32();
					
					String[] resultArguments = new String[resultArgumentCount];
					for(int i = 0; i < resultArgumentCount; i++){
						resultArguments[i] = reader.readString();
					}
					
					ArrayList<byte[]> packets = new ArrayList<byte[]>();
					int resultLength = 0;
					// The result arrives as chunks, each preceded by true and a 16-bit unsigned
					// length, so one chunk holds at most 65535 bytes; false ends the chunk list.
					while(reader.readBoolean()){
						byte[] resultPacket = new byte[reader.readUint16()];
						resultLength += resultPacket.length;
						reader.readBytes(resultPacket);
						packets.add(resultPacket);
					}

					// Chunks are joined in arrival order; for example chunks of 3 and 5 bytes give
					// an 8-byte result, with the second chunk copied at offset 3.
					byte[] result = new byte[resultLength];
					{
						int offset = 0;
						for(byte[] resultPacket : packets){
							System.arraycopy(resultPacket, 0, result, offset, resultPacket.length);
							offset += resultPacket.length;
						}
					}
					
					boolean wasSupported = true;
					// The supported flag is optional at the end of the packet; when it is absent
					// the operation counts as supported.
					if(reader.hasNext()){
						wasSupported = reader.readBoolean();
					}
					
					if(DEBUG){
						System.out.println("Got PROFILING_RESPONSE_GET_LEGACY_MONITORING_OPERATION_RESULT_TAG");
						System.out.println("Pid             : " + this.board.getPid());
						System.out.println("Id              : " + id);
						System.out.println("Timestamp       : " + new Date(timeStamp));
						if(errorMessage != null){
							System.out.println("Error message   : " + errorMessage);
						}
						System.out.println("Was dump only   : " + wasOnlyDumphidOut);
						System.out.println("Was supported   : " + wasSupported);
						System.out.println("Operation name  : " + resultOperation);
						System.out.println("Nr of arguments : " + resultArgumentArrayLength);
						for(String resultArgument : resultArguments){
							System.out.println("Argument        : " + resultArgument);
						}
						System.out.println("Result          :");
						System.out.println("<----- START -----");
						if(wantRawResult){
							System.out.println("Raw bytes of length " + result.length + ":");
							// Since we do not know what's in result, let's
							// show a hex dump...
							int bound = Math.min(128, result.length);
							// Shows at most the first 128 bytes as two lowercase hex digits each.
							// Byte -1 masks to 255, giving "0ff", whose last two characters "ff"
							// are printed; byte 10 gives "0a".
							for(int i = 0; i < bound; i++){
								String hex = "0" + Integer.toHexString(result[i] & 0xFF);
								System.out.print(hex.substring(hex.length()-2));
								// True after bytes 16, 32 and so on, ending the line after every
								// sixteenth byte.
								if((i & 0x000F) == 0x000F){
									System.out.println();
								}
								else {
									System.out.print(' ');
								}
							}
							if(bound < result.length){
								System.out.println("...");
							}
						}
						else{
							System.out.println(UTF8Util.asString(result));
						}
						System.out.println("----- END ----->");
						
					}
					// An unsupported operation returns no error message and none of the data read
					// from this reply.
					if(!wasSupported){
						return new MonitoringController.LegacyMonitorOperationResult(opStr, null, wasSupported);
					}
					// The error message is null when the VM reported success, so callers see an
					// error only for a failed operation.
					if(wantRawResult){
						return new MonitoringController.LegacyMonitorOperationResult(opStr, errorMessage, result, dumpOnly);
					}
					else{
						return new MonitoringController.LegacyMonitorOperationResult(opStr, errorMessage, UTF8Util.asString(result), dumpOnly);
					}
				}
			}
			// Here, we just confirm the operation without a result
			return new MonitoringController.LegacyMonitorOperationResult(opStr, "No response", "", dumpOnly);
		}
		finally{
			// Runs on the early returns inside the loop as well as on exceptions, so the
			// connection never outlives the call.
			closeMonitoringConnection(connection);
		}
	}

	/**
	 * Reads until the given type, type 1076 or end of stream, discarding packet contents. An
	 * IOException is swallowed here, so read failures never reach the command methods; only write
	 * failures do.
	 */
	private void waitForEndOrTag(TypedPacketReader reader, int tag) {
        try {
			while(reader.nextPacket()){
			    if(reader.getType() == 1076)
			        break;
			    if(reader.getType() == tag)
			        break;
			}
		} catch (IOException e) {
			// we do not care.
		}
    }
}
