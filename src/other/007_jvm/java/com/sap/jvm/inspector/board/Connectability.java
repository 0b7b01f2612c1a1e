package com.sap.jvm.inspector.board;

/**
 * Possible connectivity types.
 */
public enum Connectability {

    /**
     * It it not known if the command can be used by the agent or not
     */
    TYPE_UNKNOWN((short) 0),

    /**
     * It is known that this command cannot be used over any connection
     * the command should not be used
     */
    TYPE_NO((short) 1),

    /**
     * It is known that the commands can be send by the control area only
     */
    TYPE_YES_VIA_CONTROL_AREA((short) 3),
    /**
     * It is known that the commands can be send casually to the peer
     * over the domain socket.
     */
    TYPE_YES_VIA_DOMAIN_SOCKET((short) 4),
    
    /**
     * It is known that the commands can be send via either the control area or the domain socket
     */
    TYPE_YES_VIA_CONTROL_AREA_OR_DOMAIN_SOCKET((short) 5);
    
    /**
     * Wire id of the constant; the ids skip 2, so it is not the ordinal and must not be used as an
     * index into values().
     */
    private final short id;

    Connectability(short id) {
        this.id = id;
    }
    

    public short getId() {
        return id;
    }

    /**
     * TYPE_UNKNOWN and TYPE_NO both count as not connectable; only the three YES types pass.
     */
    public boolean isConnectable() {
        return this == TYPE_YES_VIA_CONTROL_AREA 
            || this == TYPE_YES_VIA_DOMAIN_SOCKET
            || this == TYPE_YES_VIA_CONTROL_AREA_OR_DOMAIN_SOCKET;
    }

    public static Connectability getid(short id) {
        // Position of the constant whose wire id matches; -1 if none does.
        int index = -1;

        Connectability[] values = Connectability.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].id == id) {
                index = i;
            }
        }

        // The bound keeps index inside the array of constants.
        if (index >= 0 && index < values.length) {
            return values[index];
        }

        return Connectability.TYPE_UNKNOWN;
    }
}
