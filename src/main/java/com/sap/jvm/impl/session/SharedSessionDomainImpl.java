/*
 * Static operations on a shared-memory domain, whose session map holds the domain's sessions by
 * name. Each method locks the domain handle, fetches the domain from the pool as item type 2, and
 * works on its session map. Create and lookup report a duplicate or missing name as -1 rather than
 * as an exception. Destroying a session takes the domain lock and then, after releasing it, the
 * session lock.
 */
package com.sap.jvm.impl.session;

import com.sap.jvm.impl.session.raw.RawDomain;
import com.sap.jvm.impl.session.raw.RawHashMap;
import com.sap.jvm.impl.session.raw.RawSession;
import com.sap.jvm.impl.session.raw.RawString;
import com.sap.jvm.session.OutOfSharedMemoryException;
import com.sap.jvm.session.SharedDataAccessException;

public class SharedSessionDomainImpl {

    private static final RawString rawStringKlass = RawString.klass();
    private static final RawSession rawSessionKlass = RawSession.klass();
    private static final RawHashMap rawHashMapKlass = RawHashMap.klass();
    private static final RawDomain rawDomainKlass = RawDomain.klass();
    
    private SharedSessionDomainImpl() {
        throw new InternalError("don't instantiate");
    }
    
    /**
     * Returns the new session's handle, or -1 with nothing created when the name is already taken.
     */
    public static int createSession(int domainHandle, String name) 
            throws SharedDataAccessException, OutOfSharedMemoryException {
    
        SharedPoolImpl.lockHandle(domainHandle);
        try {
            // item type 2: domain
            long rawDomain = SharedPoolImpl.getItem(domainHandle, 2);
            long rawSessionMap = rawDomainKlass.getSessionMap(rawDomain);
            
            // A nonzero lookup means a session with this name already exists.
            if (rawHashMapKlass.get(rawSessionMap, name) != 0) {
                return -1;
            }
            
            long rawSession = rawSessionKlass.create(name);
            
            // inMap records whether the map insert succeeded. An out-of-memory failure in either
            // step then undoes exactly what was done before the half-built session is destroyed.
            boolean inMap = false;
            try {
                rawHashMapKlass.put(rawSessionMap, rawSession);
                inMap = true;
                SharedPoolImpl.putItem(rawSession);
            } catch(OutOfSharedMemoryException e) {
                if (inMap) {
                    rawHashMapKlass.remove(rawSessionMap, rawSession);
                }
                rawSessionKlass.destroy(rawSession);
                throw e;
            }
        
            return rawSessionKlass.getHandle(rawSession);
            
        } finally {
            SharedPoolImpl.unlockHandle(domainHandle);
        }
    }
    
    public static int getSession(int domainHandle, String name) 
            throws SharedDataAccessException {
        
        SharedPoolImpl.lockHandle(domainHandle);
        try {
            long rawDomain = SharedPoolImpl.getItem(domainHandle, 2);
            long rawSessionMap = rawDomainKlass.getSessionMap(rawDomain);
            long rawSession = rawHashMapKlass.get(rawSessionMap, name);
            
            if (rawSession == 0) {
                // -1 marks an unknown name; the map returns 0 when it has no entry.
                return -1;
            }
            
            return rawSessionKlass.getHandle(rawSession);
            
        } finally {
            SharedPoolImpl.unlockHandle(domainHandle);
        }
    }
    
    /**
     * Removes the session from the domain and marks it deleted. Any access exception while looking
     * up the domain or session ends the call silently, and a session not found in this domain's
     * map is left untouched.
     */
    public static void destroySession(int domainHandle, int sessionHandle) {
        
        long rawSessionToDelete = 0;
        
        SharedPoolImpl.lockHandle(domainHandle);
        try {
            long rawDomain = SharedPoolImpl.getItem(domainHandle, 2);
            long rawSessionMap = rawDomainKlass.getSessionMap(rawDomain);
            
            // item type 3: session
            long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
            
            if (rawHashMapKlass.remove(rawSessionMap, rawSession)) {
                // delete outside of the domain lock region 
                rawSessionToDelete = rawSession;
            }
        } catch(SharedDataAccessException e) {
            return;
        } finally {
            SharedPoolImpl.unlockHandle(domainHandle);
        }
        
        if (rawSessionToDelete != 0) {
            
            // Taken only after the domain lock is released, so this method never holds both locks
            // at once.
            SharedPoolImpl.lockHandle(sessionHandle);
            try {
                // mark the session as deleted; the actual destruction may be deferred
                rawSessionKlass.setDeleted(rawSessionToDelete, true);
                SharedSessionImpl.tryDeferredSessionDeletion(
                        rawSessionToDelete, sessionHandle);
            } finally {
                SharedPoolImpl.unlockHandle(sessionHandle);
            }
        }
    }
    
    public static int[] getSessionHandles(int domainHandle) 
            throws SharedDataAccessException {
        
        SharedPoolImpl.lockHandle(domainHandle);
        try {
            long rawDomain = SharedPoolImpl.getItem(domainHandle, 2);
            long rawSessionMap = rawDomainKlass.getSessionMap(rawDomain);
            // The handles are gathered in one call under the domain lock, so the array reflects
            // the map at that moment and may be stale once returned.
            return rawHashMapKlass.getAllHandles(rawSessionMap);
        } finally {
            SharedPoolImpl.unlockHandle(domainHandle);
        }
    }
    
    public static String getDomainName(int domainHandle) 
            throws SharedDataAccessException {
        
        SharedPoolImpl.lockHandle(domainHandle);
        try {
            long rawDomain = SharedPoolImpl.getItem(domainHandle, 2); 
            return rawStringKlass.asJavaString(rawDomainKlass.getName(rawDomain));
        } finally {
            SharedPoolImpl.unlockHandle(domainHandle);
        }
    }
}
