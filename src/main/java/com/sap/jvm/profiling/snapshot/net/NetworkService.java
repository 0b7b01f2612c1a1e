/*
 * Immutable key identifying a network service by name, port, connection side and transport, usable
 * in hash-based maps through its value-based equals and hashCode. ServiceStatistic uses it as the
 * key for NetworkOperationsAndLatencies values.
 */
package com.sap.jvm.profiling.snapshot.net;

public final class NetworkService
{
    private final String serviceName;
    /**
     * Held as a char, so the port is an unsigned 16-bit value from 0 to 65535.
     */
    private final char port;
    private final NetworkConnectionSideType side;
    private final boolean isStream;
    
    public NetworkService(String serviceName, char port, NetworkConnectionSideType side, boolean isStream)
    {
        this.serviceName = serviceName;
        this.port = port;
        this.side = side;
        this.isStream = isStream;
    }
    
    public String getServiceName()
    {
        return serviceName;
    }
    
    public char getPort()
    {
        return port;
    }
    
    public NetworkConnectionSideType getSideType()
    {
        return side;
    }
    
    public boolean isStream()
    {
        return isStream;
    }
    
    public boolean isDatagram()
    {
        return !isStream();
    }
    
    @Override
    public String toString()
    {
        // A side other than SERVER or CLIENT, null included, prints as unconnected, and a false
        // stream flag prints as UDP.
        return "service name=" + serviceName + ":" + port + " [" + (side == NetworkConnectionSideType.SERVER ? "server" : (side == NetworkConnectionSideType.CLIENT ? "client" : "unconnected")) + (isStream ? ", TCP" : ", UDP")+ "]";
    }
    
    @Override
    public int hashCode()
    {
        int prime = 37;
        int result = 1;
        // A null name contributes 0, which agrees with equals treating two null names as equal.
        result = prime * result + (this.serviceName == null ? 0 : this.serviceName.hashCode());
        result = prime * result + this.port;
        // Hashing reads side.getValue(), so it needs a non-null side, whereas equals compares
        // sides by reference.
        result = prime * result + this.side.getValue();
        result = prime * result + (this.isStream ? 1 : 0);
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj == null || !(obj instanceof NetworkService))
        {
            return false;
        }
        else
        {
            NetworkService other = (NetworkService) obj;
            if (this.serviceName == null)
            {
                if (other.serviceName != null)
                {
                    return false;
                }
            }
            else if (!this.serviceName.equals(other.serviceName))
            {
                return false;
            }
            return this.port == other.port && this.side == other.side && this.isStream == other.isStream;
        }
    }
}
