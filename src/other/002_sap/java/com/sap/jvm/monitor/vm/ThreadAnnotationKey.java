package com.sap.jvm.monitor.vm;

import com.sap.jvm.impl.monitor.vm.JavaLangThreadAccess;
import com.sap.jvm.impl.monitor.vm.ThreadAnnotationAccess;

/**
 * Represents a key for a thread annotation. 
 */
public class ThreadAnnotationKey {

    /**
     * Predefined thread annotation: The login name of the user.
     */
    public static final String USER_KEY                     = "user";

    /**
     * Predefined thread annotation:
     * The identifier describing uniquely a session.
     */
    public static final String SESSION_KEY                  = "session";
    
    /**
     * Predefined thread annotation:
     * The identifier describing uniquely a request.
     */
    public static final String REQUEST_KEY                  = "request";

    /**
     * Predefined thread annotation:
     * The name of the application whose thread is annotated.
     */
    public static final String APPLICATION_KEY              = "application";
    
    
    /**
     * Description for the predefined thread annotation: The login name of the user.
     */
    public static final String USER_KEY_DESCRIPTION         = "The login name of the user";

    /**
     * Description for the predefined thread annotation:
     * The identifier describing uniquely a session.
     */
    public static final String SESSION_KEY_DESCRIPTION      = "The identifier describing uniquely a session.";
    
    /**
     * Description for the predefined thread annotation:
     * The identifier describing uniquely a request.
     */
    public static final String REQUEST_KEY_DESCRIPTION      = "The identifier describing uniquely a request.";

    /**
     * Description for the predefined thread annotation:
     * The name of the application whose thread is annotated.
     */
    public static final String APPLICATION_KEY_DESCRIPTION  = "The name of the application";
    
    
    /**
     * Key for annotation #USER_KEY.
     */
    public static final ThreadAnnotationKey USER;
    
    /**
     * Key for annotation #SESSION_KEY.
     */
    public static final ThreadAnnotationKey SESSION;
    
    /**
     * Key for annotation #REQUEST_KEY.
     */
    public static final ThreadAnnotationKey REQUEST;
    
    /**
     * Key for annotation #APPLICATION_KEY.
     */
    public static final ThreadAnnotationKey APPLICATION;
    
    /**
     * Slots 0 to 3 are reserved for the four predefined keys. Keys registered at runtime always
     * get slots from NUMBER_OF_PREDEFINED_KEYS upward.
     */
    private static final int USER_SLOT                      = 0;
    private static final int SESSION_SLOT                   = 1;
    private static final int REQUEST_SLOT                   = 2;
    private static final int APPLICATION_SLOT               = 3;
    
    private static final int NUMBER_OF_PREDEFINED_KEYS      = 4;
    
    private static final int MAX_SLOTS;
    /**
     * Starts at 3, the highest slot the predefined keys occupy, so the first runtime key receives
     * slot 4. This holds the highest assigned slot index, not a count of slots.
     */
    private static       int currentSlot              = NUMBER_OF_PREDEFINED_KEYS - 1;      // there is always [NUMBER_OF_PREDEFINED_KEYS] keys
    
    /**
     * Both tables are indexed by slot and sized MAX_SLOTS. An entry is filled only once its slot
     * has been handed out, so slots above currentSlot hold null.
     */
    private static String[] keys                            = null;
    private static String[] descriptions                    = null;

    private static JavaLangThreadAccess threadAccess = null;

    private String          key;
    private String          description;
    private int             slot;

    
    /*
     * Static object initialization
     */
    static {
        // The assert is active only when assertions are enabled. Without it, a null access object
        // fails on the next line, and the class then cannot be initialized at all.
        threadAccess = ThreadAnnotationAccess.getJavaLangThreadAccess();        
        assert (threadAccess != null);

        // The VM decides how many slots exist. It must allow at least 4, or constructing the
        // predefined keys below fails with ArrayIndexOutOfBoundsException. For example, MAX_SLOTS
        // 16 leaves slots 4 to 15, which is 12 runtime keys.
        MAX_SLOTS = threadAccess.getMaxAnnotations();
        keys = new String[MAX_SLOTS];
        descriptions = new String[MAX_SLOTS];
        
        // The predefined keys need the slot tables above, so they are created last.
        USER        = new ThreadAnnotationKey(USER_KEY, USER_KEY_DESCRIPTION, USER_SLOT);
        // The creation order among the four does not matter, because each key passes its own fixed
        // slot.
        REQUEST     = new ThreadAnnotationKey(REQUEST_KEY, REQUEST_KEY_DESCRIPTION, REQUEST_SLOT);
        SESSION     = new ThreadAnnotationKey(SESSION_KEY, SESSION_KEY_DESCRIPTION, SESSION_SLOT);
        APPLICATION = new ThreadAnnotationKey(APPLICATION_KEY, APPLICATION_KEY_DESCRIPTION, APPLICATION_SLOT);
    }

        
    /**
     * Constructs an ThreadAnnotationKey object.
     *      
     * @param key The string used for ThreadAnnotationKey identification
     * @param description Human-readable description string for this ThreadAnnotationKey
     * @param slot The integer, determining the position, where the value annotation information of this ThreadAnnotationKey will be stored
     */
    private ThreadAnnotationKey(String key, String description, int slot) {
        // Every construction writes the key and description into the slot tables and registers
        // them with the VM. This includes lookups of a key that already exists, which re-register
        // the same slot with the same values.
        this.key          = key;
        this.description  = description;
        this.slot         = slot;

        keys[slot] = key;
        descriptions[slot] = description;

        // Registration happens under the class lock when reached from get, but without that lock
        // when reached from getKey.
        threadAccess.setAnnotationKey(slot, key, description);
    }
    
    /**
     * Creates a ThreadAnnotationKey object for a given slot.
     * (Used by VM interface only).
     * 
     * @param slot The integer, determining the position, where the value annotation information of this ThreadAnnotationKey will be stored
     */
    static ThreadAnnotationKey getKey(int slot) {
        //fast explicit path for predefined keys
        if(slot == USER_SLOT) return USER;
        // Predefined slots return the shared singletons. Any other slot yields a fresh instance
        // that equals earlier ones by key string. The slot is not range-checked and must already
        // hold a key; otherwise the new instance carries a null key.
        if(slot == SESSION_SLOT) return SESSION;
        if(slot == REQUEST_SLOT) return REQUEST;
        if(slot == APPLICATION_SLOT) return APPLICATION;

        return new ThreadAnnotationKey(keys[slot], descriptions[slot], slot);
    }


    /**
     * Get key for given key string assuming that the key has already been registered.
     * <br><br>Call this operation without description only after successful creation with description.
     *       
     * @param key The string used for ThreadAnnotationKey identification
     * 
     * @exception java.lang.IllegalArgumentException
     *                is thrown, if the parameter "key" is null
     */
    public static ThreadAnnotationKey get(String key) {
        // If the key is not registered yet, this creates it with a null description.
        return get(key, null);
    }

    /**     
     * Get key for a given key string. May be called with description or null.
     * Creates a new key if key string does not yet exist.
     * 
     * @param key The string used for ThreadAnnotationKey identification
     * @param description Human-readable description string for this ThreadAnnotationKey
     * 
     * @return New instance of {@link ThreadAnnotationKey} or <code>null</code>,
     * if there are no more annotation keys left.
     * 
     * @exception java.lang.IllegalArgumentException
     *                is thrown, if the parameter "key" is null
     */
    public static synchronized ThreadAnnotationKey get(String key, String description) {

        // check: "key" not null
        if (key == null) throw new IllegalArgumentException("The parameter \"key\" is null.");

        // keys predefined by JVM
        if(key.equals(USER_KEY))        return USER;           // [USER_SLOT] == 0
        // Predefined key strings always resolve to the singletons, and any description passed in
        // is ignored.
        if(key.equals(SESSION_KEY))     return SESSION;        // [SESSION_SLOT] == 1
        if(key.equals(REQUEST_KEY))     return REQUEST;        // [REQUEST_SLOT] == 2 
        if(key.equals(APPLICATION_KEY)) return APPLICATION;    // [APPLICATION_SLOT] == 3

        // all other keys have ThreadAnnotationKey slots >= NUMBER_OF_PREDEFINED_KEYS
        for(int i = NUMBER_OF_PREDEFINED_KEYS; i <= currentSlot; i++) {
            // Linear scan over the runtime slots, 4 through currentSlot. All of them are filled,
            // so keys[i] is never null here. A key string found here keeps its stored description,
            // and the description argument is ignored. A duplicate key string therefore never
            // takes a second slot.
            if (keys[i].equals(key)) {
                // Several instances of ThreadAnnotationKey have to be equal,
                // if keys are equal. Slot assignment is therefore by key and not by instance.
                return new ThreadAnnotationKey(key, descriptions[i], i);
            }
        }
                
        //new key processed - initialize it as normal
        int slot = getNextFreeSlot();

        // Happens once every slot is in use. For example, with MAX_SLOTS 16 and currentSlot 15 the
        // call returns -1, and this method returns null instead of throwing.
        if (slot == -1) {
            return null; // no more slots left
        }

        return new ThreadAnnotationKey(key, description, slot);
    }

    /**
     * Returns the String used to identify the corresponding Thread annotation value
     *
     * @return Thread annotation key String object
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the human-readable description String for the corresponding Thread annotation value.
     *
     * @return Thread annotation key description String object
     */
    public String getDescription() {
        return description;
    }

    /**
     * (INTERNAL)
     * Gets the slot in ThreadAnnotationsTable, where the value annotation information
     * for this ThreadAnnotationKey can be found.
     * 
     * @return the internal numeric identifier for this key
     */
    int getSlot() {
        return slot;
    }

    /**
     * Overrides Object.equals()
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     * @return true/false if given obj's key string matches this key
     */
    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the key string; slot and description are not compared.
        if(obj == null || !(obj instanceof ThreadAnnotationKey)) return false;
        ThreadAnnotationKey tmp = (ThreadAnnotationKey) obj;

        // Several instances of ThreadAnnotationKey have to be equal,
        // if keys are equal. Slot assignment is therefore by key and not by instance.
        return (tmp.getKey().equals(key));
    }


    /**
     * Override of Object.hashCode() 
     *
     * @see java.lang.Object#hashCode()
     * @return the hash code value for this object
     */
    @Override
    public int hashCode() {
        // Matches equals: instances with the same key string hash alike, whatever their slot or
        // description.
        return key.hashCode();
    }

    /**
     * Returns the highest currently assigned slot.
     * 
     * @return the highest currently assigned slot
     */
    static synchronized int getCurrentNrOfSlots() {
        // This is the highest assigned slot index, not a count. With no runtime keys it returns 3,
        // while 4 slots are in use.
        return currentSlot;
    }

    /**
     * Assigns the next free slot.
     * @return the number of the newly assigned slot, or -1 if no slot is left
     */
    private static synchronized int getNextFreeSlot() {        
        // Full when currentSlot equals MAX_SLOTS - 1. Because the increment happens under the
        // class lock, two callers can never receive the same slot.
        if(currentSlot >= (MAX_SLOTS -1)) {
            return -1;
        }

        currentSlot++;
        return currentSlot;
    }
}
