package com.sap.jvm.session;

import java.io.IOException;

//
// Implementation behind the SharedSessionStore API, looked up as a service provider
//

public
interface
SharedSessionStoreImplInterface
{

    /**
     * Create a new session domain
     * @param name
     * @return handle (int)
     * @throws OutOfSharedMemoryException 
     */
    public 
    int 
            createDomain(String name)
            throws OutOfSharedMemoryException;

    /**
     * Return a domain by name
     * @param name
     * @return handle (int)
     */
    public
    int
            getDomain(String name);

    /**
     * Return a name by domain handle
     * @param handle
     * @return name
     * @throws SharedDataAccessException
     */
    public
    String
            getDomainName(int handle)
            throws SharedDataAccessException;

    /**
     * Returns an array of domain handles.
     * @return handle[]
     */
    public
    int[]
            getDomainHandles();

    /**
     * Destroys a domain by its handle.
     * @param handle
     */
    public
    void
            destroyDomain(int handle);

    /**
     * Creates a session object for an existing domain.
     * @param domainHandle
     * @param name
     * @return session handle (int)
     * @throws SharedDataAccessException 
     * @throws OutOfSharedMemoryException
     */
    public
    int
            createSession(int domainHandle, String name)
            throws SharedDataAccessException, OutOfSharedMemoryException;

    /**
     * Returns a session object by domainHandle and name.
     * @param domainHandle
     * @param name
     * @return session handle (int)
     * @throws SharedDataAccessException 
     */
    public
    int
            getSession(int domainHandle, String name)
            throws SharedDataAccessException;

    /**
     * Returns session name by session handle.
     * @param sessionHandle
     * @return session name
     * @throws SharedDataAccessException 
     */
    public
    String
            getSessionName(int sessionHandle)
            throws SharedDataAccessException;

    /**
     * Returns a list of session handles of a domain.
     * @param domainHandle
     * @return session handle[]
     * @throws SharedDataAccessException 
     */
    public
    int[]
            getSessionHandles(int domainHandle)
            throws SharedDataAccessException;

    /**
     * Destroys a session.
     * @param domainhandle
     * @param sessionHandle
     */
    public
    void
            destroySession(int domainhandle, int sessionHandle);

    /**
     * Returns creation time of a session.
     * @param sessionHandle
     * @return creation time
     * @throws SharedDataAccessException 
     */
    public
    long
            getSessionCreationTime(int sessionHandle)
            throws SharedDataAccessException;

    /**
     * Sets creation time of a session specified by its handle.
     * @param sessionHandle
     * @param creationTime
     * @throws SharedDataAccessException 
     */
    public
    void
            setSessionCreationTime(int sessionHandle, long creationTime)
            throws SharedDataAccessException;

    /**
     * Returns timeout period of a session specified by its handle.
     * @param sessionHandle
     * @return timeout period
     * @throws SharedDataAccessException 
     */
    public
    long
            getSessionTimeoutPeriod(int sessionHandle)
            throws SharedDataAccessException;

    /**
     * Sets timeout period of a session specified by its handle.
     * @param sessionHandle
     * @param timeoutPeriod
     * @throws SharedDataAccessException 
     */
    public
    void
            setSessionTimeoutPeriod(int sessionHandle, long timeoutPeriod)
            throws SharedDataAccessException;

    /**
     * Returns expiration time of a session specified by its handle.
     * @param sessionHandle
     * @return expiration time
     * @throws SharedDataAccessException 
     */
    public
    long
            getSessionExpirationTime(int sessionHandle)
            throws SharedDataAccessException;

    /**
     * Sets expiration time of a session specified by its handle.
     * @param sessionHandle
     * @param expirationTime
     * @throws SharedDataAccessException 
     */
    public
    void
            setSessionExpirationTime(int sessionHandle, long expirationTime)
            throws SharedDataAccessException;

    /**
     * Returns total size of a session specified by its handle.
     * @param sessionHandle
     * @return total session size
     * @throws SharedDataAccessException 
     */
    public
    long
            getSessionTotalSize(int sessionHandle)
            throws SharedDataAccessException;

    /**
     * Creates a chunk of a session specified by its handle.
     * @param sessionHandle
     * @param name
     * @return chunk id
     * @throws SharedDataAccessException 
     * @throws OutOfSharedMemoryException 
     */
    public
    int
            createChunk(int sessionHandle, String name)
            throws SharedDataAccessException, OutOfSharedMemoryException;

    /**
     * Returns chunk id of a chunk specified by session handle and name.
     * @param sessionHandle
     * @param name
     * @return chunk id (int)
     * @throws SharedDataAccessException 
     */
    public
    int
            getChunk(int sessionHandle, String name)
            throws SharedDataAccessException;

    /**
     * Returns name of a chunk specified by session handle and chunk id.
     * @param sessionHandle
     * @param chunkId
     * @return name of chunk
     * @throws SharedDataAccessException 
     */
    public
    String
            getChunkName(int sessionHandle, int chunkId)
            throws SharedDataAccessException;

    /**
     * Returns chunk ids of all chunks of a specified session.
     * @param sessionHandle
     * @return chunk id[]
     * @throws SharedDataAccessException 
     */
    public
    int[]
            getChunkIds(int sessionHandle)
            throws SharedDataAccessException;

    /**
     * Destroys a session chunk.
     * @param sessionHandle
     * @param chunkId
     */
    public
    void
            destroyChunk(int sessionHandle, int chunkId);

    /**
     * Returns size of a session chunk.
     * @param sessionHandle
     * @param chunkId
     * @return chunk size
     * @throws SharedDataAccessException 
     */
    public
    long
            getChunkSize(int sessionHandle, int chunkId)
            throws SharedDataAccessException;

    /**
     * Sets chunk content.
     * @param sessionHandle
     * @param chunkId
     * @param content
     * @param serializationCallback
     * @param chunkAccessor
     * @throws SharedDataAccessException 
     * @throws OutOfSharedMemoryException 
     * @throws IOException 
     */
    public
    void
            setChunkContent(int sessionHandle, int chunkId, Object content, SerializationCallback serializationCallback, SharedSessionChunk chunkAccessor)
            throws SharedDataAccessException, OutOfSharedMemoryException, IOException;

    /**
     * Returns content of a session chunk.
     * @param sessionHandle
     * @param chunkId
     * @param deserializationCallback
     * @param chunkAccessor
     * @return chunk content
     * @throws SharedDataAccessException 
     * @throws IOException 
     * @throws ClassNotFoundException 
     */
    public
    Object
            getChunkContent(int sessionHandle, int chunkId, DeserializationCallback deserializationCallback, SharedSessionChunk chunkAccessor)
            throws SharedDataAccessException, IOException, ClassNotFoundException;

}
