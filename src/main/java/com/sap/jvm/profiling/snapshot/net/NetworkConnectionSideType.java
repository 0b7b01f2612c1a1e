/*
 * Maps each connection side to a fixed int code and back: 0 is client, 1 server and 2 unconnected.
 * get rejects any other code, such as 3 or -1, with an IllegalArgumentException, so codes read
 * from data must stay in that range.
 */
package com.sap.jvm.profiling.snapshot.net;

public enum NetworkConnectionSideType {
    
    CLIENT( 0 ),
    SERVER( 1 ),
    UNCONNECTED( 2 );
    
    private final int value;
    
    private NetworkConnectionSideType( int value ) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    public static NetworkConnectionSideType get( int value ) {
        switch ( value ) {
            case 0:
                return CLIENT;
            case 1:
                return SERVER;
            case 2:
                return UNCONNECTED;
            default:
                throw new IllegalArgumentException( "Unknown value: " + value );
        }
    }
    
}
