/*
 * Prints what the JVM reports about the host's network interfaces: one interface chosen by name or
 * by address, or else every interface from getNetworkInterfaces followed by every sub-interface.
 * Each printed interface goes through printNetworkInterface, which also adds its name, index,
 * addresses and host names to the four static sets. With -full, main then looks interfaces up
 * again by each collected index, name, address and host name, so those passes only see values
 * gathered by the earlier listing. Optional accessors are called by reflection, and any exception
 * just drops that output line.
 */
package com.sap.jvm.tools;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;

public class NetworkInterfaceInfo {

	/**
	 * These four sets are filled only by printNetworkInterface and read back only by the -full
	 * passes in main; as HashSets they keep each value once, in no set order.
	 */
	private static HashSet<String>			hostNames	= new HashSet<String>();
	private static HashSet<String>			addresses	= new HashSet<String>();
	private static HashSet<String>			ifNames		= new HashSet<String>();
	private static HashSet<Integer>			indices		= new HashSet<Integer>();
	
	public static void main(String[] args) throws Exception
	{
		// Set only by -full; without it main returns after the two listing passes.
		boolean full = false;
		
		if (args.length > 0)
		{
			if ("-full".equals(args[0])) full = true;
			else if ("-name".equals(args[0]))
			{
				if (args.length > 1)
				{
					// getByName yields null when no interface has that name, and
					// printNetworkInterface reports that as not found.
					NetworkInterface nif = NetworkInterface.getByName(args[1]);
					printNetworkInterface(nif);
					return;
				}
				else
				{
					System.out.println("Missing interface name");
					System.exit(1);
				}
			}
			else if ("-addr".equals(args[0]))
			{
				if (args.length > 1)
				{
					// getByInetAddress yields null when no local interface carries the resolved
					// address.
					InetAddress ia = InetAddress.getByName(args[1]);
					NetworkInterface nif = NetworkInterface.getByInetAddress(ia);
					printNetworkInterface(nif);
					return;
				}
				else
				{
					System.out.println("Missing interface name");
					System.exit(1);
				}
			}
			else
			{
				// Any other first argument prints usage and exits with status 1.
				System.out.println("NetworkInterfaceInfo [-full|-name <name>|-addr <addr>]");
				System.out.println();
				System.out.println("-full: Do a full scan");
				System.out.println("-name: Display an interface by name");
				System.out.println("-addr: Display an interface by address");
				System.exit(1);
			}
		}
		
		System.out.println("*** Displaying the network interfaces as returned by getNetworkInterfaces() ***");
		Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
		// Used only to number the printed interfaces; it is reset to 0 for the sub-interface pass.
		int nr = 0;
		
		while (nifs.hasMoreElements())
		{
			nr++;
			NetworkInterface nif = nifs.nextElement();
			System.out.println("Network interface nr. " + nr + ":");
			printNetworkInterface(nif);
		}
		
		System.out.println("*** Displaying the network interfaces as returned by getSubInterfaces() ***");
		nr = 0;
		// The loop above used the enumeration up, so the interfaces are listed again, each asked
		// for its own sub-interfaces.
		nifs = NetworkInterface.getNetworkInterfaces();
		while (nifs.hasMoreElements())
		{
			NetworkInterface parent = nifs.nextElement();
			Enumeration<NetworkInterface> subs = null;
			try
			{
				// If the reflective lookup or call throws, subs stays null and this parent adds no
				// lines.
				Method m = NetworkInterface.class.getMethod("getSubInterfaces");
				if (m != null) subs = (Enumeration<NetworkInterface>)m.invoke(parent);
			}
			catch (Exception ex)
			{
				// empty
			}
			
			while (subs != null && subs.hasMoreElements())
			{
				nr++;
				NetworkInterface nif = subs.nextElement();
				System.out.println("Network interface nr. " + nr + ":");
				printNetworkInterface(nif);
			}
		}
		
		if (!full) return;
		System.out.println("*** Displaying the network interfaces for all seen indices ***");
		// Each index here was recorded by printNetworkInterface during the two listing passes.
		for (int ni: indices)
		{
			NetworkInterface nif = null;
			try
			{
				// getByIndex takes a primitive int, hence Integer.TYPE; a failure leaves nif null,
				// which prints as not found.
				Method m =  NetworkInterface.class.getMethod("getByIndex", new Class[] {Integer.TYPE});
				if (m != null) nif = (NetworkInterface)m.invoke(null, ni);
			}
			catch (Exception ex)
			{
				// empty
			}
			System.out.println("Network interface for index " + ni + ":");
			printNetworkInterface(nif);
		}
		
		System.out.println("*** Displaying the network interfaces for all seen interface names ***");
		for (String in: ifNames)
		{
			NetworkInterface nif = NetworkInterface.getByName(in);
			System.out.println("Network interface for name " + in + ":");
			printNetworkInterface(nif);
		}
		
		System.out.println("*** Displaying the network interfaces for all seen addresses ***");
		for (String ian: addresses)
		{
			// The stored strings come from getHostAddress, so this parses literal addresses rather
			// than resolving names.
			InetAddress ia = InetAddress.getByName(ian);
			NetworkInterface nif = NetworkInterface.getByInetAddress(ia);
			System.out.println("Network interface for address " + ia + ":");
			printNetworkInterface(nif);
		}
		
		System.out.println("*** Displaying the network interfaces for all seen host names ***");
		for (String hn: hostNames)
		{
			System.out.println("Displaying interfaces for host " + hn);
			// getAllByName returns every address the name resolves to, and each is mapped back to
			// the local interface holding it, or to null.
			for (InetAddress ia: InetAddress.getAllByName(hn))
			{
				NetworkInterface nif = NetworkInterface.getByInetAddress(ia);
				System.out.println("Network interface for address " + ia + ":");
				printNetworkInterface(nif);
			}
		}
	}
	
	private static void printNetworkInterface(NetworkInterface nif)
	{
		// Null comes from a failed lookup in main, and nothing is recorded for it.
		if (nif == null)
		{
			System.out.println("NetworkInterface not found");
			return;
		}
		
		ifNames.add(nif.getName());
		System.out.println(nif.getDisplayName() + " (" + nif.getName() + ")");
		Enumeration<InetAddress> ias = nif.getInetAddresses();
		
		try
		{
			// Each optional property below is looked up by name in its own try block, so a missing
			// method or a failing call drops only its own line.
			Method m = nif.getClass().getMethod("getHardwareAddress");
			// getHardwareAddress may return null, which Arrays.toString prints as null; otherwise
			// the bytes print as signed decimals.
			if (m != null) System.out.println("MAC: " + Arrays.toString((byte[])m.invoke(nif)));
		}
		catch (Exception ex)
		{
			// empty
		}
		
		try
		{
			Method m = nif.getClass().getMethod("getMTU");
			if (m != null) System.out.println("MTU: " + m.invoke(nif));
		}
		catch (Exception ex)
		{
			// empty
		}
		
		try
		{
			Method m = nif.getClass().getMethod("getIndex");
			if (m != null)
			{
				// The index is recorded for the -full pass before it is printed.
				int ii = (Integer)m.invoke(nif);
				indices.add(ii);
				System.out.println("Index: " + ii);
			}
		}
		catch (Exception ex)
		{
			// empty
		}
		
		try
		{
			Method m = nif.getClass().getMethod("isLoopback");
			if (m != null) System.out.println("loopback: " + m.invoke(nif));
		}
		catch (Exception ex)
		{
			// empty
		}
		
		try
		{
			Method m = nif.getClass().getMethod("isPointToPoint");
			if (m != null) System.out.println("point2point: " + m.invoke(nif));
		}
		catch (Exception ex)
		{
			// empty
		}
		
		try
		{
			Method m = nif.getClass().getMethod("isUp");
			if (m != null) System.out.println("up: " + m.invoke(nif));
		}
		catch (Exception ex)
		{
			// empty
		}
		
		try
		{
			Method m = nif.getClass().getMethod("supportsMulticast");
			if (m != null) System.out.println("multicast supported: " + m.invoke(nif));
		}
		catch (Exception ex)
		{
			// empty
		}
		
		try
		{
			Method m = nif.getClass().getMethod("isVirtual");
			if (m != null) System.out.println("virtual: " + m.invoke(nif));
		}
		catch (Exception ex)
		{
			// empty
		}
		
		int i = 0;
		InetAddress ia;
		while (ias.hasMoreElements())
		{
			i++;
			ia = ias.nextElement();
			// getHostName may trigger a reverse lookup; both it and the literal address are kept
			// for the -full passes.
			hostNames.add(ia.getHostName());
			addresses.add(ia.getHostAddress());
		
			System.out.println("    Inetaddress nr. " + i + ":");
			System.out.println("    host adddress: " + ia.getHostAddress());
			System.out.println("    host name: " + ia.getHostName());
			System.out.println("    canonical host name: " + ia.getCanonicalHostName());
			System.out.println("    is any local address: " + ia.isAnyLocalAddress());
			System.out.println("    is link local address: " + ia.isLinkLocalAddress());
			System.out.println("    is loopback address: " + ia.isLoopbackAddress());
			System.out.println("    is MC: " + ia.isMulticastAddress());
			System.out.println("    is MC global: " + ia.isMCGlobal());
			System.out.println("    is MC link local: " + ia.isMCLinkLocal());
			System.out.println("    is MC node local: " + ia.isMCNodeLocal());
			System.out.println("    is MC org local: " + ia.isMCOrgLocal());
			System.out.println("    is MC site local: " + ia.isMCSiteLocal());
			System.out.println("    is site local: " + ia.isSiteLocalAddress());
		}
	}
	
}
