package com.sap.jvm.monitor.vm;

import com.sap.jvm.APIFactory;

/**
 * This class describes thread specific annotations. It contains the pre defined
 * annotation types for users, sessions and requests. All keys should be specified once and only once in this
 * class. The fields of the class provide the predefined keys in an easy to use form.
 */
public class ThreadAnnotationKey {

	/** This is the key for the user name */
	public static final String USER_KEY = "user";
	/** This is the key for the session information */
	public static final String SESSION_KEY = "session";
	/** This is the key for the request information */
	public static final String REQUEST_KEY = "request";
	/** This is the key for the application name information */
	public static final String APPLICATION_KEY = "application";
	/** This is the key for the application thread flag */
	public static final String IS_APPLICATION_THREAD_KEY = "isapplicationthread";
	/** This is the key for the tenant information. */	
	public static final String TENANT_KEY = "tenant";
	
	/** This is the user description for the user key */
	public static final String USER_KEY_DESCRIPTION = "The login name of the user";
	/** This is the session description for the session key */
	public static final String SESSION_KEY_DESCRIPTION = "The identifier describing uniquely a session.";
	/** This is the request description for the request key */
	public static final String REQUEST_KEY_DESCRIPTION = "The identifier describing uniquely a request.";
	/** This is the application description for the application key */
	public static final String APPLICATION_KEY_DESCRIPTION = "The name of the application";
	/** This is the application thread flag description for the application thread key */
	public static final String IS_APPLICATION_THREAD_KEY_DESCRIPTION = "Flag indicating whether the thread is an application thread or a system thread";
	/** This is the tenant description for the tenant key. */
	public static final String TENANT_KEY_DESCRIPTION = "The identifier describing uniquely a tenant.";

	/** The slot of the user key */
	private static final int USER_SLOT = 0;
	/** The slot of the session key */
	private static final int SESSION_SLOT = 1;
	/** The slot of the request key */
	private static final int REQUEST_SLOT = 2;
	/** The slot of the application key */
	private static final int APPLICATION_SLOT = 3;
	/** The slot of the application thread flag */
	private static final int IS_APPLICATION_SLOT = 4;
	/** The slot of the tenant key. */	
	private static final int TENANT_SLOT = 5;

	/** The amount of predefined keys */
	private static final int NUMBER_OF_PREDEFINED_KEYS = 6;

	/** The maximum amount of keys we are holding for thread annotations */
	private static final int MAX_SLOTS = APIFactory.getMaxThreadAnnotations();
	
	/** The current maximum slot which is registered by this class. */
	private static int currentSlot = TENANT_SLOT;
	
	/** Array holding all registered keys */
	private static String[] keys = new String[MAX_SLOTS];
	/** Array holding the descriptions of all registered keys */
	private static String[] descriptions = new String[MAX_SLOTS];

	/** The predefined ThreadAnnotationKey for the user name */
	public static final ThreadAnnotationKey USER = new ThreadAnnotationKey(USER_KEY, USER_KEY_DESCRIPTION, USER_SLOT);
	/** The predefined ThreadAnnotationKey for the request id */
	public static final ThreadAnnotationKey REQUEST = new ThreadAnnotationKey(REQUEST_KEY, REQUEST_KEY_DESCRIPTION, REQUEST_SLOT);
	/** The predefined ThreadAnnotationKey for the session id */
	public static final ThreadAnnotationKey SESSION = new ThreadAnnotationKey(SESSION_KEY, SESSION_KEY_DESCRIPTION, SESSION_SLOT);
	/** The predefined ThreadAnnotationKey for the application name */
	public static final ThreadAnnotationKey APPLICATION = new ThreadAnnotationKey(APPLICATION_KEY, APPLICATION_KEY_DESCRIPTION, APPLICATION_SLOT);
	/** The predefined ThreadAnnotationKey for the application thread flag */
	public static final ThreadAnnotationKey IS_APPLICATION_THREAD = new ThreadAnnotationKey(IS_APPLICATION_THREAD_KEY, IS_APPLICATION_THREAD_KEY_DESCRIPTION, IS_APPLICATION_SLOT);
	/** The predefined ThreadAnnotationKey for the tenant information. */	
	public static final ThreadAnnotationKey TENANT = new ThreadAnnotationKey(TENANT_KEY, TENANT_KEY_DESCRIPTION, TENANT_SLOT);

	/** The key for this annotation */
	private String key;
	/** The description for this annotation */
	private String description;
	/** The slot of this key */
	private int slot;

	/**
	 * Registers the key under its slot in both arrays and with APIFactory. The keys and
	 * descriptions arrays are declared above the predefined constants because static initializers
	 * run top to bottom; the constructor writes to them and would fail if they were still null.
	 * Every call overwrites the slot, including calls that only look up an existing key.
	 */
	private ThreadAnnotationKey(String key, String description, int slot) {
		this.key = key;
		this.description = description;
		this.slot = slot;
		// The slot must lie below MAX_SLOTS, or this store throws ArrayIndexOutOfBoundsException.
		keys[slot] = key;
		descriptions[slot] = description;
		APIFactory.setThreadAnnotationKey(slot, key, description);
	}

	/**
	 * Returns the ThreadAnnotationKey for the given slot.
	 * 
	 * @param slot slot
	 * @return key 
	 */
	static ThreadAnnotationKey getKey(int slot) {
		if ( slot == USER_SLOT ) {
			return USER;
		} else if ( slot == SESSION_SLOT ) {
			return SESSION;
		} else if ( slot == REQUEST_SLOT ) {
			return REQUEST;
		} else if ( slot == APPLICATION_SLOT ) {
			return APPLICATION;
		} else if ( slot == IS_APPLICATION_SLOT ) {
			return IS_APPLICATION_THREAD;
		} else if ( slot == TENANT_SLOT ) {
			return TENANT;
		}
		// User defined slots have no cached instance. A new one is built from the stored key and
		// description, and the constructor writes the same values back.
		return new ThreadAnnotationKey(keys[slot], descriptions[slot], slot);
	}

	/**
	 * Returns a ThreadAnnotationKey with the given key. A key that is not yet registered
	 * is assigned to the next free slot.
	 * 
	 * @param key the name of the key.
	 * @return the ThreadAnnotationKey with that key or null the maximum amount of user defined keys is reached. See {@link #MAX_SLOTS}.
	 */
	public static ThreadAnnotationKey get(String key) {
		return get(key, null);
	}

	/**
	 * Returns a ThreadAnnotationKey with the given key and this description. A key that is not yet registered
	 * is assigned to the next free slot.
	 * 
	 * @param key the name of the key
	 * @param description the description of the key. If the key is already registered the description is neglected.
	 * @return the ThreadAnnotationKey with that key or null the maximum amount of user defined keys is reached. See {@link #MAX_SLOTS}.
	 */
	public synchronized static ThreadAnnotationKey get(String key, String description) {
		// Rejected first because the equals calls below would otherwise throw a
		// NullPointerException with no message.
		if ( key == null ) {
			throw new IllegalArgumentException("The parameter \"key\" is null.");
		}
		if ( key.equals(USER_KEY) ) {
			return USER;
		} else if ( key.equals(SESSION_KEY) ) {
			return SESSION;
		} else if ( key.equals(REQUEST_KEY) ) {
			return REQUEST;
		} else if ( key.equals(APPLICATION_KEY) ) {
			return APPLICATION;
		} else if ( key.equals(IS_APPLICATION_THREAD_KEY) ) {
			return IS_APPLICATION_THREAD;
		} else if ( key.equals(TENANT_KEY) ) {
			return TENANT;
		}
		// Only user defined slots are scanned, from NUMBER_OF_PREDEFINED_KEYS up to and including
		// currentSlot. While no user key exists, currentSlot is 5, so the loop does not run.
		for ( int i = NUMBER_OF_PREDEFINED_KEYS; i <= currentSlot; ++i ) {
			if ( keys[i].equals(key) ) {
				// A key that is already registered keeps its stored description, and the
				// description argument is ignored.
				return new ThreadAnnotationKey(key, descriptions[i], i);
			}
		}
		// Reached only for a new key. It claims the next slot for good, and no slot is ever
		// released.
		int slot = getNextFreeSlot();
		if ( slot == -1 ) {
			// All slots are taken. The caller gets null, not an exception.
			return null;
		}
		return new ThreadAnnotationKey(key, description, slot);
	}
	
	/**
	 * Returns the key of this thread annotation key.
	 * 
	 * @return key
	 */
	public String getKey() {
		return key;
	}
	
	/**
	 * Returns the description of this thread annotation key.
	 * 
	 * @return description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the slot of this key.
	 * 
	 * @return slot
	 */
	int getSlot() {
		return slot;
	}

	/**
	 * Equality uses the key name only, because get and getKey hand out new instances for the same
	 * key. hashCode follows the same rule.
	 */
	@Override
	public boolean equals(Object obj) {
		if ( obj == null || !(obj instanceof ThreadAnnotationKey) ) {
			return false;
		}
		ThreadAnnotationKey tmp = (ThreadAnnotationKey) obj;
		return tmp.getKey().equals(key);
	}
	
	@Override
	public int hashCode() {
		return key.hashCode();
	}
	
	/**
	 * Returns the current number of set slots. 
	 * 
	 * @return currentSlot
	 */
	synchronized static int getCurrentNrOfSlots() {
		// This is the highest slot index in use, not a count. With only the six predefined keys it
		// returns 5.
		return currentSlot;
	}

	/**
	 * Returns the next free slot. If the slots are all occupied, -1 is returned.
	 * 
	 * @return the slot number or -1 if no slot is free.
	 */
	private static synchronized int getNextFreeSlot() {
		// With MAX_SLOTS of 8, slots 6 and 7 can be handed out. Once currentSlot is 7, the method
		// returns -1. Nested calls from get are allowed because both use the class lock, which is
		// reentrant.
		if ( currentSlot >= MAX_SLOTS - 1 ) {
			return -1;
		}
		return ++currentSlot;
	}
}
