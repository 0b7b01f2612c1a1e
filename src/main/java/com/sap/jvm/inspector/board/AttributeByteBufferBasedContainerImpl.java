package com.sap.jvm.inspector.board;

import com.sap.jvm.tracing.Trace;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class implements a container to access the set of specific/dynamic attribute.
 * A specific definition or its values can be acquired through the List iterator.
 * 
 */
public class AttributeByteBufferBasedContainerImpl {

	/** Static constants to define structure(s) of MonitorBoard byte[] */
	protected final static int magicNumberOfFullContent = Integer.valueOf(0xBBCDDCBA);
	/**
	 * Marks the output of getDynamicAttributesAsByteArray, as opposed to the full content written
	 * by getAsByteBuffer.
	 */
	protected final static int magicNumberOfDynamicContent = Integer.valueOf(0x2BCDDCB1);
	protected final static short version = 1;

	/**
	 * This flag is set if the attribute buffer is "retrieved" to avoid adding more values to this attribute. 
	 */
	private boolean isfixed = false;
	
	/**
	 * List of attributes
	 */
	private List<AttributeByteArrayBasedImpl> attributes = null;
	
	/**
	 * Creates an empty attribute container.
	 */
	public AttributeByteBufferBasedContainerImpl() {
		// Zero capacity; the list grows as attributes are added.
		attributes = new ArrayList<AttributeByteArrayBasedImpl>(0);
	}

	/**
	 * Creates an plain attribute container with a target capacity
	 * @param initialSize
	 */
	public AttributeByteBufferBasedContainerImpl(int initialSize) {
		attributes = new ArrayList<AttributeByteArrayBasedImpl>(initialSize);
	}
	
	/**
	 * Creates instance based on content of byte array.
	 * 
	 * @param content
	 *            Contains all parameters and their values and is used to set up all individual attributes (within
	 *            constructor)
	 * @throws MonitorBoardFormatException
	 *             if content does not fulfill required buffer structure
	 */
	public AttributeByteBufferBasedContainerImpl(byte[] content) throws MonitorBoardFormatException {
		
		// Wrap content in a buffer
		ByteBuffer buffer = ByteBuffer.wrap(content);
		// Layout read below: magic (int), version (short), count (int), then per attribute its
		// size (int) followed by that many bytes.
		buffer.position(0);

		final int magicNumberOfByteBuffer = buffer.getInt();
		// The magic is checked first, so content of another kind fails before any count or size is
		// trusted.
		if( magicNumberOfByteBuffer != magicNumberOfFullContent) {
			final MonitorBoardFormatException ex = new MonitorBoardFormatException("Magic number " + magicNumberOfByteBuffer + 
					" is not accepted by AttributeByteBufferBasedContainerImpl( " + magicNumberOfFullContent + ")");
			Trace.get(AttributeImpl.class).error(ex, ex.getMessage());
			throw ex;
		}
		
		// Get version
		final int versionOfByteBuffer = buffer.getShort();
		// Only newer versions are rejected; older ones are read with the current layout.
		if (versionOfByteBuffer > version) {
			final MonitorBoardFormatException ex = new MonitorBoardFormatException("Version " + versionOfByteBuffer + " is not accepted by AttributeByteBufferBasedContainerImpl( "
					+ version + ")");
			Trace.get(AttributeImpl.class).error(ex, ex.getMessage());
			throw ex;
		}
				
		final int countOfAttributes = buffer.getInt();
		// Each attribute needs at least its 4-byte size field, so a count above remaining / 4
		// cannot be satisfied and is rejected before allocating the list.
		if (countOfAttributes < 0 || countOfAttributes > buffer.remaining() / 4) {
			throw new MonitorBoardFormatException("Invalid number of attributes " + countOfAttributes);
		}
		attributes = new ArrayList<AttributeByteArrayBasedImpl>(countOfAttributes);
		for (int i = 0; i < countOfAttributes; i++) {

			// Read size
			int sizeOfAttributeDefinition = buffer.getInt();
			if (sizeOfAttributeDefinition < 0 || sizeOfAttributeDefinition > buffer.remaining()) {
				throw new MonitorBoardFormatException("Invalid attribute definition size " + sizeOfAttributeDefinition);
			}
			
			// Read attribute definition
			byte[] temp = new byte[sizeOfAttributeDefinition];
			buffer.get(temp);

			// Each attribute gets its own buffer, so its rewind to position 0 and its length
			// checks stay within its own bytes.
			attributes.add(new AttributeByteArrayBasedImpl(ByteBuffer.wrap(temp)));
		}
	}
	
	/**
	 * Returns the number of attributes
	 * 
	 * @return number of attributes
	 */
	public int getNumAttributes() {
		return attributes.size();
	}

	/**
	 * Provides an iterator over list of attributes
	 * 
	 * @return Iterator<>
	 */
	public ListIterator<AttributeByteArrayBasedImpl> getIterator() {
		return attributes.listIterator();
	}
	

	/**
	 * The method returns the first attribute matching the attribute's name. Retrieving another attribute with the same
	 * (case-sensitive) name requires to access them through the Iterator<> which is provided by getIterator() method.
	 * 
	 * @param parameterName
	 *            (case-sensitive)
	 * @return matching attribute or null 
	 */
	public Attribute get(String parameterName) {
		// Linear scan that returns the first match in insertion order; null when nothing matches,
		// including for a null name.
		ListIterator<AttributeByteArrayBasedImpl> iter = getIterator();
		while (iter .hasNext()) {
			Attribute attr = iter.next();
			if (attr.getName().equals(parameterName)) {
				return attr;
			}
		}
		return null;
	}
	
	/**
	 * Adds an attribute to an attribute container until it's finally built. 
	 * @param attr attribute to add
	 * @return true if the attribute was added
	 * @throws MonitorBoardFormatException if the container is already locked
	 */
	public boolean add(AttributeByteArrayBasedImpl attr) throws MonitorBoardFormatException {
		// Set by getAsByteBuffer; from then on every add throws.
		if (isfixed) {
		    throw new MonitorBoardFormatException("AttributeByteBufferBasedContainerImpl is already locked.");
		}
		return attributes.add(attr);
	}

	/**
	 * Provides all dynamic attributes in a byte array
	 * @return ByteBbuffer, containing all dynamic attributes
	 */
	public ByteBuffer getDynamicAttributesAsByteArray() {
		
		// Calculate size of arrayToReturn
		int	size = 6;  // versionOfByteBuffer (short) and magicNumberOfDynamicContent (int)
		Iterator<AttributeByteArrayBasedImpl> attrs = getIterator();
		while (attrs.hasNext()) {
			Attribute attribute = attrs.next();
			if( attribute.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC ) {
				size += attribute.getCopyOfRawData().length; 
			}
		}
		
		ByteBuffer buffer = ByteBuffer.allocate(size);
		// Position at begin and first entries
		buffer.position(0);
		// Only raw values follow, with no names or lengths; entries can be told apart only by the
		// order and sizes of the dynamic attributes in this container.
		buffer.putInt(magicNumberOfDynamicContent);
		buffer.putShort(version);

		// Fill with dynamic attribute entries
		attrs = getIterator();
		while (attrs.hasNext()) {
			Attribute attribute = attrs.next();
			// Must use the same filter as the sizing loop, otherwise the puts overflow or
			// underfill the buffer.
			if( attribute.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC ) {
				buffer.put(attribute.getCopyOfRawData());
			}
		}
		// Returned with the position at the end; the container stays unlocked.
		return buffer;

	}
	
	/**
	 * Returns the container object as a byte buffer and locks the container.
	 * @return Buffer holding the container
	 */
	public ByteBuffer getAsByteBuffer() {
		// Iterate over all attributes and add them
		ListIterator<AttributeByteArrayBasedImpl> iter = getIterator();
		// Example: two attributes of 48 bytes each give 10 + 2 * (4 + 48) = 114.
		int size = 10;  // magicNumberOfFullContent (int), versionOfByteBuffer (short) and numOfAttributes (int) 
		while (iter.hasNext()) {
			// Add length information
			size += 4;
			// Add attribute length information
			size += iter.next().getByteBufferArraySize();
		} 

		ByteBuffer buffer = ByteBuffer.allocate(size);
		buffer.position(0);
		
		// Write magicNumberOfFullContent
		buffer.putInt(magicNumberOfFullContent);

		// Write version
		buffer.putShort(version);

		// Write number of attributes
		buffer.putInt(attributes.size());

		// Write attributes
		iter = getIterator();
		// Each entry is written as its size followed by its bytes, the layout the byte[]
		// constructor reads back.
		while (iter.hasNext()) {			
			AttributeByteArrayBasedImpl attr = iter.next();
			
			// Write attribute length
			buffer.putInt(attr.getByteBufferArraySize());
			// Write attribute
			buffer.put(attr.getAsByteBuffer().array());
			
			// Adjust size
			size += attr.getByteBufferArraySize() + 4;
		}
		
		// Locks the container only after the buffer is complete; later calls still return a fresh
		// buffer.
		isfixed = true;
		return buffer;
	}
}
