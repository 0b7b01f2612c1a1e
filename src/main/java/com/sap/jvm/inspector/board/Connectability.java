package com.sap.jvm.inspector.board;

/**
 * Connectability states as stored in the board, each keyed by a short id. No constant uses id 2,
 * so getid((short)2) yields TYPE_UNKNOWN.
 */
public enum Connectability {
    /** Indicates that the connectability type is unknown. 
     *  The type of connectibility can not be determined 
     *  from the performace monitor board.
     */
    TYPE_UNKNOWN ((short)0),
    
    /**Indicates that the vm instance does not allow any connection.
     */
    TYPE_NO ((short)1),
    
    /**Indicates that the vm instance can be connected via the control 
     * area provided there is enough privileges
     */
    TYPE_YES_VIA_CONTROL_AREA ((short)3),
    /**Indicates that the vm instance can be connected via the triggerfile mechanism
     *  provided there is enough privileges
     */
    TYPE_YES_VIA_DOMAIN_SOCKET ((short)4),

    /**Indicates that the vm instance can be connected via the control 
     * area or using the triggerfile mechanism provided there is enough privileges
     */
    TYPE_YES_VIA_CONTROL_AREA_OR_DOMAIN_SOCKET ((short)5),
    
    
    /**Indicates that the vm instance has to be restarted with 
     *  privilege JVMTI attach before connecting.
     */
    TYPE_NO_NOTELEVATED ((short)6);
    
    
    
    /**id in the board
     */
    private final short id;
    
    /**private constructor
     * 
     * @param id short id of the connectability type
     */
    private Connectability(final short id) {
        this.id = id;
    }
    /**getter for private attribute id
     * 
     * @return id of the connectability type
     */
    public short getId() {return this.id;}
    /**indicates that a connection to the vm associate with the board is possible
     * @return <code>true</code> current connectability type indicates that a connection 
     *                           is possible
     *         <code>false</code> current connectability type indicates that a connection 
     *                           is not possible   
     */
    public boolean isConnectable() {
        // Only the three TYPE_YES_* states count as connectable. TYPE_UNKNOWN, TYPE_NO and
        // TYPE_NO_NOTELEVATED do not.
        return this == TYPE_YES_VIA_CONTROL_AREA || 
               this == TYPE_YES_VIA_DOMAIN_SOCKET ||
               this == TYPE_YES_VIA_CONTROL_AREA_OR_DOMAIN_SOCKET;
    }
    
    /**getid method.
     * 
     * @param id id to be decoded
     * @return connectability:the enum for the given id or <code>TYPE_UNKNOWN</code> if
     *                        for the id no valid enum can be found.
     */
    public static Connectability getid(short id) {
        // This is a linear search over the constants. Any id not listed, including negative ones,
        // maps to TYPE_UNKNOWN rather than throwing.
        for(Connectability value : values()) {
            if(value.getId() == id)
                return value;
        }
        return TYPE_UNKNOWN;
    }
}
