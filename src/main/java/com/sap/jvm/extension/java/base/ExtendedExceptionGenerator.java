package com.sap.jvm.extension.java.base;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;

/**
 * Methods used by VM's native code to generate strings needed to construct instances
 * of extended (e.g. com.sap.jvm.extension.*) exceptions that are mirrors of exceptions
 * thrown by the native, c++ code of the VM.
 */
public class ExtendedExceptionGenerator {

	/**
	 * Reverse lookup is on only when the option reads exactly "2|true". Any other value, including
	 * null, turns it off for the life of the VM.
	 */
	private static final boolean REVERSE_LOOKUP_ENABLED = "2|true".equals((String) AccessController.doPrivileged(new PrivilegedAction<Object>() {
		public Object run() {
			return VmNativesJavaBase.getValueOfXXOption("ReverseLookupEnabled");
		}
	}));

	/**
	 * Each lookup waits at most 1000 ms. After one outlives that, lookups stay suspended for at
	 * least 120000 ms and until the hanging thread has ended.
	 */
	private static final int TIME_OUT_AFTER = 1000;
	private static final int TIME_OUT_LENGTH = 120000;
	private static long timeoutTimestamp = 0;
	private static ReverseLookupThread hangingThread = null;
	private static boolean reverseLookup = REVERSE_LOOKUP_ENABLED;
	private static Hashtable<InetAddress, String> hostNameCache = new Hashtable<InetAddress, String>();

	/**
	 * The lookup runs on its own daemon thread so a slow name resolution can be abandoned without
	 * blocking the caller or VM exit. nameOfHost stays "" until the lookup finishes.
	 */
	private static class ReverseLookupThread extends Thread {
		public InetAddress socketAddress;
		public volatile String nameOfHost = "";

		public void run() {
			final InetAddress mySA = socketAddress;
			String hostName = AccessController.doPrivileged(new PrivilegedAction<String>() {
				public String run() {
					return mySA.getHostName();
				}
			});
			nameOfHost = hostName;
		}
	}    

	/** 
	 * This method is used to create additional information on connection failures.
	 * The information is based on internal data structures and is returned as a String. 
	 *  
	 * @param socketInformation int array holding the address family, the ports and the address bytes
	 * @return String additional information on connection failures based on internal data structures
	 */
	public static String composeMessage(int[] socketInformation) {
		// Layout: [0] is the family (4 or 6), [1] the remote port, [2] the local port, [3] the
		// alternate remote port. The address bytes start at 4, 20 and 36, each in a 16-slot block;
		// IPv4 uses the first 4 slots. The array must hold at least 36 + length entries. A port of
		// -1 means unknown, and any other family gives "".
		if (socketInformation[0] != 6 && socketInformation[0] != 4)
			return "";
		boolean isSin6 = (socketInformation[0] == 6); //true for IPV6, false for IPV4
		int remotePort = socketInformation[1];
		int localPort  = socketInformation[2];
		int remotePort_alt = socketInformation[3]; //remote port from sockaddr struct  
		int length;
		if(isSin6)
			length = 16; 
		else 
			length = 4;
		byte[] remoteAddress = new byte[length]; 
		byte[] localAddress = new byte[length]; 
		byte[] remoteAddress_alt = new byte[length]; 
		for(int i = 0; i < length; i++) {
			remoteAddress[i] = (byte) socketInformation[4 + i];
			localAddress[i]  = (byte) socketInformation[20 + i];
			remoteAddress_alt[i] = (byte) socketInformation[36 + i]; //remote address from sockaddr struct
		}
		InetAddress localSA = null;
		InetAddress remoteSA = null;
		// A side whose address cannot be built is reported as "host unknown".
		if (localPort != -1) {
			try {
				localSA = InetAddress.getByAddress(localAddress);
			} 
			catch (UnknownHostException uhe) {
				localPort = -1;
			}
		}
		if (remotePort != -1) {
			try {
				remoteSA = InetAddress.getByAddress(remoteAddress);
			} 
			catch (UnknownHostException uhe) {
				remotePort = -1;
			}
		}
		// usage of alt in case remote parameter couldn't be set
		if (remotePort == -1 && remotePort_alt != -1) {
			try {
				remoteSA = InetAddress.getByAddress(remoteAddress_alt);
				remotePort = remotePort_alt;
			} 
			catch (UnknownHostException uhe) {
				remotePort = -1;
			}
		}
		return " (local " + getMessage(localPort, localSA) + ", remote " + getMessage(remotePort, remoteSA) + ")";
	}

	/** 
	 * This method is used to create additional information on connection failures.
	 * It gets called by composeMessage
	 * 
	 * @param port int port number for one part of the message
	 * @param sa InetAddress which contain the host part of the message
	 * @return String message about a port and host to which a connection should be established  
	 */
	private static String getMessage(int port, InetAddress sa) {
		if (port != -1)  {
			String hostAddress = sa.getHostAddress();
			String host = "address " + hostAddress;
			if (REVERSE_LOOKUP_ENABLED) {
				String hostName = hostNameCache.get(sa);
				if (hostName == null) {
					// reverseLookup is false here only after a timeout, which always sets
					// hangingThread first.
					if (!reverseLookup) {
						long currentTimestamp = System.currentTimeMillis();
						if ((currentTimestamp - timeoutTimestamp) >= TIME_OUT_LENGTH && !hangingThread.isAlive()) {
							reverseLookup = REVERSE_LOOKUP_ENABLED;
						}
					}
					if (reverseLookup) {
						// Serializes lookups, so at most one new lookup thread starts at a time
						// and the timeout state changes together.
						synchronized(ExtendedExceptionGenerator.class) {
							ReverseLookupThread rlThread = new ReverseLookupThread();
							rlThread.setName("Get name of IP address " + hostAddress);
							rlThread.setDaemon(true);
							rlThread.socketAddress = sa;
							rlThread.nameOfHost = "";						
							rlThread.start();
							try {
								rlThread.join(TIME_OUT_AFTER);
							} catch (InterruptedException e) {
                                 // Valid case
							}
							if (rlThread.isAlive()) {
							    timeoutTimestamp = System.currentTimeMillis();
								hangingThread = rlThread;
								reverseLookup = false;
							}
							hostName = rlThread.nameOfHost;
						}
						if (!"".equals(hostName))  {
							// Bounds the cache by clearing it entirely past 10000 entries. Empty
							// results are not cached, so a failed lookup is retried next time.
							if (hostNameCache.size() > 10000) {
								hostNameCache.clear();	
							}
							hostNameCache.put(sa, hostName);							
						}
					}	
				}
				if (!hostAddress.equals(hostName) && !"".equals(hostName)) {
					host = host + " (" + hostName +")"; 
				}
			}				
			return "port " + port + " to " + host; 
		}
		return "host unknown";
	}
}
