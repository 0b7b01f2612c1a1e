package com.sap.jvm.profiling.impl.util;

/**
 * Open-addressed hash table split into chunks of CHUNK_SIZE slots, addressed as chunk * CHUNK_SIZE
 * + pos. Slot 0 of chunk 0 is never a table slot: the key being looked up sits there, and probes
 * hash and compare against it.
 */
public abstract class AbstractCollector
{
    // number of elements per chunk
    protected final static int CHUNK_SIZE = 65536;

    // maximum load factor
    private final static double MAX_LOAD = 0.75D;

    // increment of size as a fraction
    private final static double INC_AMOUNT = 0.2D;

    // number of elements already added
    private int nrHashElements;

    // upper bound for hash elements
    private int maxHashElements;

    // number of existing chunks in hash map
    private int nrOfHashChunks;

    private int usedInHashLongArray;

    private long [] hashLongArray;
    public long [] snapshotLongArray;

    protected abstract int hashCode( int chunkNr, int pos );

    protected abstract boolean isEmpty( int chunkNr, int pos );

    protected abstract boolean isSame( int chunkNr1, int pos1, int chunkNr2, int pos2 );

    protected abstract void swap( int chunkNr1, int pos1, int chunkNr2, int pos2 );

    protected abstract void resizeChunkArray( int nrOfChunks, int newSize );

    protected abstract void createSnapshotArray( int newSize );

    protected abstract void addSnapshotChunk( int pos, int maxSize );

    protected abstract void moveToSnapshot( int fromChunk, int fromPos, int toChunk, int toPos );

    protected abstract void addChunk( int pos );

    protected abstract void removeChunk( int pos );

    protected final void init()
    {
        // init resize array and create single chunk
        resizeChunkArray( 0, 1 );
        addChunk( 0 );
        this.nrOfHashChunks = 1;
        // 65536 * 0.75 = 49152 entries fit before the first resize, so an empty slot always
        // remains and the probe loop ends.
        this.maxHashElements = (int) ( CHUNK_SIZE * MAX_LOAD );
    }

    /**
     * Finds position where object should be added.
     * 
     * @return index of the array element where the object's value can be inserted.
     */
    protected final int findPosToAdd()
    {
        // first try
        final int hashCode = hashCode( 0, 0 );
        int n = this.nrOfHashChunks * CHUNK_SIZE;
        // hashCode must be non-negative, otherwise pos can be 0 or negative. Example with one
        // chunk: n = 65536, and hash 70000 gives 1 + 70000 % 65535 = 4466 in chunk 0. Positions
        // span 1..n-1 and never hit slot 0.
        int pos = 1 + ( hashCode % ( n - 1 ) );
        int chunk = pos / CHUNK_SIZE;
        // This acts as a modulo only because CHUNK_SIZE is a power of two.
        pos &= CHUNK_SIZE - 1;

        while( !isEmpty( chunk, pos ) )
        {
            // A match returns the existing slot and leaves the element count unchanged.
            if( isSame( 0, 0, chunk, pos ) )
                // exists already
                return ( pos + chunk * CHUNK_SIZE );

            // step over chunks
            pos++;
            if( pos >= CHUNK_SIZE )
            {
                pos = 0;
                chunk++;
                if( chunk >= this.nrOfHashChunks )
                {
                    // Wrapping restarts at position 1 so the key slot at chunk 0, position 0 is
                    // skipped.
                    pos = 1;
                    chunk = 0;
                }
            }
        }

        // not found: if table is full, resize and search again
        if( this.nrHashElements == this.maxHashElements )
        {
            // The resize rehashes every entry, so the probe is repeated in the new layout instead
            // of reusing pos.
            resize();
            return findPosToAdd();
        }

        // The count grows when the slot is handed out. The caller must store the key there, or the
        // next call returns the same empty slot and counts it again.
        this.nrHashElements++;
        return pos + chunk * CHUNK_SIZE;
    }

    /**
     * Compact into snapshot array.
     * 
     * @return number elements in the hash map (same as getSize)
     */
    public final int createSnapshot( final int numberOfEntriesPerChunk, final boolean deleteHash )
    {
        // Ceiling division, so numberOfEntriesPerChunk must be positive. Example: 10 elements at 4
        // per chunk give 3 chunks, the last holding 2; 8 elements give 2 chunks, the last holding
        // 4. With no elements no snapshot array is created.
        final int nrOfNeededChunks = ( this.nrHashElements + numberOfEntriesPerChunk - 1 ) / numberOfEntriesPerChunk;
        final int remainingChunkSize = this.nrHashElements - ( nrOfNeededChunks - 1 ) * numberOfEntriesPerChunk;

        int maxChunkSize = numberOfEntriesPerChunk;
        int currentChunk = 0, currentPos = 0;

        // a single chunk holds just the remaining elements
        if( nrOfNeededChunks == 1 )
            maxChunkSize = remainingChunkSize;

        if( nrOfNeededChunks > 0 )
        {
            createSnapshotArray( nrOfNeededChunks );
            addSnapshotChunk( 0, maxChunkSize );
        }

        // fill snapshot
        int pos = 1;
        int chunk = 0;
        for( ; chunk < this.nrOfHashChunks; chunk++ )
        {
            // retrieve next element from my chunk beginning with position pos
            for( ; pos < CHUNK_SIZE; pos++ )
            {
                if( !isEmpty( chunk, pos ) )
                {
                    moveToSnapshot( chunk, pos, currentChunk, currentPos );
                    currentPos++;

                    // snapshot chunk full -> go to next chunk
                    if( currentPos >= maxChunkSize )
                    {
                        currentPos = 0;
                        currentChunk++;
                        // From the last chunk on, capacity is the remainder, and no chunk beyond
                        // nrOfNeededChunks is added.
                        if( currentChunk >= nrOfNeededChunks - 1 )
                            maxChunkSize = remainingChunkSize;
                        if( currentChunk < nrOfNeededChunks )
                            addSnapshotChunk( currentChunk, maxChunkSize );
                    }
                }
            }

            // next chunk
            if( deleteHash )
                removeChunk( chunk );
            // Only chunk 0 starts at 1, skipping the key slot; later chunks start at 0.
            pos = 0;
        }

        // copy the long overflow array
        this.snapshotLongArray = new long [this.usedInHashLongArray];
        if( this.usedInHashLongArray > 0 )
        {
            // Moved entries may still hold -(index + 1) references into the long array, so it is
            // copied whole from index 0 to keep those indices valid.
            System.arraycopy( this.hashLongArray, 0, this.snapshotLongArray, 0, this.usedInHashLongArray );
        }
        if( deleteHash )
            this.hashLongArray = null;
        return this.nrHashElements;
    }

    /**
     * Delete snapshot array.
     */
    public final void deleteSnapshot()
    {
        createSnapshotArray( 0 );
    }

    private final void resize()
    {
        // increase size by 10 percent, at least one chunk
        final int chunksToAdd = Math.max( 1, (int) ( 0.1D * this.nrOfHashChunks ) );
        // Example: 1 chunk grows to 2, and 25 chunks grow to 27.
        resizeChunkArray( this.nrOfHashChunks, this.nrOfHashChunks + chunksToAdd );
        for( int i = 0; i < chunksToAdd; i++ )
        {
            addChunk( this.nrOfHashChunks + i );
        }
        this.nrOfHashChunks += chunksToAdd;
        // 75% of all slots, e.g. 2 chunks allow 98304 entries.
        this.maxHashElements = (int) ( MAX_LOAD * this.nrOfHashChunks * CHUNK_SIZE );

        // bit set marking entries already placed at their new position
        final char [] movedEntries = new char [( this.nrOfHashChunks * CHUNK_SIZE + 15 ) / 16];

        final int n = this.nrOfHashChunks * CHUNK_SIZE;
        int pos = 1;
        int chunk = 0;

        // the last chunk is not scanned
        final int chunksToCopy = this.nrOfHashChunks - 1;

        // retrieve next element individually for each chunk beginning with position pos
        for( ; chunk < chunksToCopy; chunk++ )
        {
            // The last chunk is always newly added, and entries reach it only through a move that
            // marks them, so nothing there needs rehashing.
            while( pos < CHUNK_SIZE )
            {
                // already moved?
                if( isSet( chunk * CHUNK_SIZE + pos, movedEntries ) )
                {
                    pos++;
                    continue;
                }

                if( !isEmpty( chunk, pos ) )
                {
                    int newPos = hashCode( chunk, pos );
                    // Same formula as findPosToAdd, so later lookups find each entry. Here
                    // newChunk holds the slot within chunk newIndex.
                    int newChunk = 1 + ( newPos % ( n - 1 ) );
                    int newIndex = newChunk / CHUNK_SIZE;
                    newChunk &= CHUNK_SIZE - 1;

                    // find its new position, skipping occupied slots that were already moved
                    while( isSet( newIndex * CHUNK_SIZE + newChunk, movedEntries ) && !isEmpty( newIndex, newChunk ) )
                    {
                        newChunk++;
                        if( newChunk >= CHUNK_SIZE )
                        {
                            newChunk = 0;
                            newIndex++;
                            if( newIndex >= this.nrOfHashChunks )
                            {
                                newChunk = 1;
                                newIndex = 0;
                            }
                        }
                    }

                    // move the entry; a displaced entry swapped in here is handled next
                    swap( chunk, pos, newIndex, newChunk );
                    // An entry whose target is its own slot swaps with itself; the mark set next
                    // makes the following pass step over it.
                    if( isEmpty( chunk, pos ) ) // nothing swapped back in
                        pos++;
                    set( newIndex * CHUNK_SIZE + newChunk, movedEntries );
                }
                else
                    pos++;
            }
            pos = 0;
        }
    }

    protected final void add( final long delta, final int[] thisArray, final int line )
    {
        // In-place values are non-negative ints. A negative value -(i + 1) points to long slot i,
        // e.g. -1 is slot 0 and -6 is slot 5. Once moved, an entry stays in the long array.
        final int oldValue = thisArray [line];
        if( oldValue < 0 )
        {
            this.hashLongArray [-oldValue - 1] += delta;
        }
        else
        {
            final long value = oldValue + delta;
            // True when the sum exceeds Integer.MAX_VALUE or is negative. Example: 2,147,483,000 +
            // 1000 = 2,147,484,000 moves to the long array.
            if( ( value >>> 31 ) != 0 )
            {
                // overflow into long array
                final int arrayLine = getLongArraySlot();
                thisArray [line] = -arrayLine - 1;
                this.hashLongArray [arrayLine] = value;
            }
            else
            // value still fits in integer
            {
                assert (int) value >= 0;
                thisArray [line] = (int) value;
            }
        }
    }

    /**
     * Returns a free slot in the long array.
     * 
     * @return index of the free slot
     */
    private final int getLongArraySlot()
    {
        // Grows in steps of 64 slots (64, 128, 192, ...); slots are never released.
        if( this.hashLongArray == null )
            this.hashLongArray = new long [64];
        if( this.usedInHashLongArray >= this.hashLongArray.length )
        {
            final long [] newTabInts = new long [this.usedInHashLongArray + 64];
            System.arraycopy( this.hashLongArray, 0, newTabInts, 0, this.usedInHashLongArray );
            this.hashLongArray = newTabInts;
        }
        return this.usedInHashLongArray++;
    }

    private static final boolean isSet( final int pos, final char [] array )
    {
        // One bit per slot, 16 per char: pos 37 is bit 5 of char 2.
        return ( array [pos >> 4] & ( 1 << ( pos & 15 ) ) ) != 0;
    }

    private static final void set( final int pos, final char [] array )
    {
        array [pos >> 4] |= ( 1 << ( pos & 15 ) );
    }

    public int getSize()
    {
        return this.nrHashElements;
    }
}
