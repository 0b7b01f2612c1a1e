package com.sap.jvm.impl.monitor.remoteCluster.secure;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class SecureSocketFactoryProvider extends
    com.sap.jvm.monitor.remoteCluster.SecureSocketFactoryProvider {

  /**
   * Delegate of the service provider class SecureSocketFactoryProvider
   * from the monitor api.
   * The given delegate is able to look up and register security tokens
   * which can later be used to generate SecureServerSocketFactories
   * and SecureSocketFactories, i.e. factories for sockets signed or
   * restricted by a security token. 
   */
  public static final class SecureSocketFactoryProviderDelegateImpl implements
      SecureSocketFactoryProviderDelegate {

    /**
     * Each RmiRegistry is uniquely given by an address and the port number.
     * The map is used to store for each RmiRegistry the appropriate token.
     */
    private static Map<String, String> tokenMap = new HashMap<String, String>();
    
    public String lookupToken(int regPort, String hostname) {
      String token = null;
   
      try {
        // lookup token based on the given port and any of the tcp-ip addresses given by the name
        InetAddress[] addrs = InetAddress.getAllByName(hostname);
        for (int i = 0; i < addrs.length && token == null; ++i) {
          String ipAddress = addrs[i].getHostAddress();
          token = tokenMap.get(ipAddress + ":" + regPort);
        }
       
        // if token unknown for "external" address try localhost based on the port
        if ((token == null) && isLocalAddress(InetAddress.getByName(hostname))) {
          String ipAddress = InetAddress.getLocalHost().getHostAddress();
          token = tokenMap.get(ipAddress + ":" + regPort);
        }
      } catch(UnknownHostException e) {
        // do nothing
      }
      return token;
    }
    
    public void registerToken(String token, int regPort, String hostname) {
      // the client socket factories (XorClientSocketFactory) look the token up there
      com.sap.jvm.impl.monitor.transport.JvmmondSocketTools.registerPassword(token, hostname, regPort);
      try {
        // retrieve all known ip address based on the given hostname
        InetAddress[] addrs = InetAddress.getAllByName(hostname);
        
        // register token for any of the given address together with the given port
        for (int i = 0; i < addrs.length; ++i) {
          String ipAddress = addrs[i].getHostAddress();
          tokenMap.put(ipAddress + ":" + regPort, token);          
        }
        if (isLocalAddress(InetAddress.getByName(hostname))) {
          // register for localhost based on the port
          String ipAddress = InetAddress.getLocalHost().getHostAddress();
          tokenMap.put(ipAddress + ":" + regPort, token);
        }      
      } catch(UnknownHostException e) {
        // do nothing
      }
    }
    
    private boolean isLocalAddress(InetAddress addr) {
      try {
        // Check if the address is a valid "local" address by trying to create a ServerSocket
        new ServerSocket(0, 10, addr).close();
        return true;
      } catch (Exception e) {
        return false;
      }
    }
 
    public String getTokenFromHexString(String hexString) throws IllegalArgumentException{
      if (hexString.length() % 4 != 0) {
        throw new IllegalArgumentException("HexString must have even length.");
      }
      char[] passwordChars = new char[hexString.length()/4];
      for (int i = 0; i < passwordChars.length; ++i) {
        String hex = hexString.substring(4*i, 4*i + 4);
        passwordChars[i] = (char) Integer.parseInt(hex, 16);
      }
      return new String(passwordChars);
    }
  }
}
