/*
 * Keeps an ordered list of attributes and converts it to and from a full-content byte layout: an
 * int marker, a short version, an int count, then for each attribute an int size followed by that
 * attribute's own encoding. The byte[] constructor reads this layout and hands each definition to
 * the attribute's ByteBuffer constructor. getAsByteBuffer writes the layout and then locks the
 * container, so later calls to add fail. getDynamicAttributesAsByteArray writes a shorter layout
 * with a different marker that holds only the raw bytes of dynamic attributes.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class AttributeByteBufferBasedContainerImpl {
  /**
   * Marker that must open a full-content buffer; the constructor rejects any other first int.
   */
  protected final static int magicNumberOfFullContent=new Integer(0xbbcddcba);
  protected final static int magicNumberOfDynamicContent=new Integer(0x2bcddcb1);

  protected final static short version=1;
  
  /**
   * Set by getAsByteBuffer; once true, add throws.
   */
  private boolean isfixed=false;
  private List<AttributeByteArrayBasedImpl> attributes=null;

  public AttributeByteBufferBasedContainerImpl(final byte[] content) throws MonitorBoardFormatException {
    final ByteBuffer buffer=ByteBuffer.wrap(content);

    // Check the magic number of the full content.
    buffer.position(0);
    
    final int magicNumberOfByteBuffer=buffer.getInt();
    
    if (magicNumberOfByteBuffer!=magicNumberOfFullContent) {
      final MonitorBoardFormatException ex = new MonitorBoardFormatException("Magic number "+magicNumberOfByteBuffer+" is not accepted by AttributeByteBufferBasedContainerImpl( "+magicNumberOfFullContent+")");
      BoardTracing.trace.error(ex.getMessage(), ex);
      throw ex;
    }
    
    final int versionOfByteBuffer=buffer.getShort();
    
    if (versionOfByteBuffer>version) {
      final MonitorBoardFormatException ex = new MonitorBoardFormatException("Version "+versionOfByteBuffer+" is not accepted by AttributeByteBufferBasedContainerImpl( "+version+")");
      BoardTracing.trace.error(ex.getMessage(), ex);
      throw ex;
    }
    
    final int countOfAttributes=buffer.getInt();
    
    // Each attribute needs at least its 4-byte size prefix, so the count cannot exceed
    // remaining/4. With 40 bytes left, at most 10 is accepted. This keeps a corrupt count from
    // sizing the list.
    if (countOfAttributes<0 || countOfAttributes>buffer.remaining()/4) {
      final MonitorBoardFormatException ex = new MonitorBoardFormatException("Attribute count "+countOfAttributes+" is not accepted by AttributeByteBufferBasedContainerImpl (remaining "+buffer.remaining()+")");
      BoardTracing.trace.error(ex.getMessage(), ex);
      throw ex;
    }
    
    this.attributes=new ArrayList<AttributeByteArrayBasedImpl>(countOfAttributes);
    
    for(int i=0; i<countOfAttributes; i++) {
      final int sizeOfAttributeDefinition=buffer.getInt();
      
      if (sizeOfAttributeDefinition<0 || sizeOfAttributeDefinition>buffer.remaining()) {
        final MonitorBoardFormatException ex = new MonitorBoardFormatException("Attribute size "+sizeOfAttributeDefinition+" is not accepted by AttributeByteBufferBasedContainerImpl (remaining "+buffer.remaining()+")");
        BoardTracing.trace.error(ex.getMessage(), ex);
        throw ex;
      }
      
      // Copying the definition into its own array lets the attribute reader, which starts at
      // position 0, see only this definition, while the outer buffer has already moved past it.
      final byte[] temp=new byte[sizeOfAttributeDefinition];
      buffer.get(temp);
      
      this.attributes.add(new AttributeByteArrayBasedImpl(ByteBuffer.wrap(temp)));
    }
  }
  
  public AttributeByteBufferBasedContainerImpl() {
    this.attributes=new ArrayList<AttributeByteArrayBasedImpl>(0);
  }
  
  public AttributeByteBufferBasedContainerImpl(final int initialSize) {
    this.attributes=new ArrayList<AttributeByteArrayBasedImpl>(initialSize);
  }

  public int getNumAttributes() {
    return this.attributes.size();
  }

  public ListIterator<AttributeByteArrayBasedImpl> getIterator() {
    return this.attributes.listIterator();
  }
  
  /**
   * Linear search in insertion order: with duplicate names the first one wins, and null means no
   * match.
   */
  public Attribute get(final String parameterName) {
    final ListIterator<AttributeByteArrayBasedImpl> iter=getIterator();
    while(iter.hasNext()) {
      final Attribute attr=iter.next();
      
      if (attr.getName().equals(parameterName)) {
        return attr;
      }
    }
    
    return null;
  }
  
  /**
   * Names are not checked for duplicates.
   */
  public boolean add(final AttributeByteArrayBasedImpl attr) throws MonitorBoardFormatException {
    if (isfixed) {
      throw new MonitorBoardFormatException("AttributeByteBufferBasedContainerImpl is already locked.");
    }
    
    return attributes.add(attr);
  }

  /**
   * Writes the 4-byte marker and 2-byte version (the starting 6), then the raw bytes of each
   * TYPE_DYNAMIC attribute in list order, with no names, counts or lengths. Two dynamic attributes
   * of 8 and 4 bytes give 6+8+4 = 18 bytes, and only their order separates one attribute's bytes
   * from the next. Unlike getAsByteBuffer, it does not lock the container.
   */
  public ByteBuffer getDynamicAttributesAsByteArray() {
    // Collect information which attributes are dynamic an get details.
    // to allocate the buffer.
    int size=6;

    {
      Iterator<AttributeByteArrayBasedImpl> attrs=getIterator();
      
      while(attrs.hasNext()) {
        final AttributeByteArrayBasedImpl attribute=attrs.next();
        
        if (attribute.getVariabilityType()==AttributeVariabilityType.TYPE_DYNAMIC) {
          size+=attribute.getCopyOfRawData().length;
        }
      }
    }

    final ByteBuffer buffer=ByteBuffer.allocate(size);
    buffer.position(0);
    
    // Add the data to a buffer
    {
      buffer.putInt(magicNumberOfDynamicContent);
      buffer.putShort(version);
      
      Iterator<AttributeByteArrayBasedImpl> attrs=getIterator();
      
      // Append all dynamic attributes to the buffer
      while(attrs.hasNext()) {
        final AttributeByteArrayBasedImpl attribute=attrs.next();
        
        // This filter must match the one in the sizing pass, or the bytes written would not fit
        // the allocated size.
        if (attribute.getVariabilityType()==AttributeVariabilityType.TYPE_DYNAMIC) {
          buffer.put(attribute.getCopyOfRawData());
        }
      }
    }
    
    return buffer;
  }
  
  /**
   * The starting 10 is 4 marker + 2 version + 4 count, and each attribute adds its encoded size
   * plus a 4-byte size prefix, so one 47-byte attribute gives 61.
   */
  public ByteBuffer getAsByteBuffer() {
    ListIterator<AttributeByteArrayBasedImpl> iter = getIterator();

    // Compute the size of the buffer we need
    int size = 10;
    while(iter.hasNext()) {
      size += iter.next().getByteBufferArraySize() + 4;
    }
     
    // Create the buffer
    final ByteBuffer buffer = ByteBuffer.allocate(size);
    buffer.position(0);
    
    buffer.putInt(magicNumberOfFullContent);
    buffer.putShort(version);
    buffer.putInt(this.attributes.size()); 
    
    // Add the data to a buffer
    iter = getIterator();
    while(iter.hasNext()) {
      final AttributeByteArrayBasedImpl attr = iter.next();
      buffer.putInt(attr.getByteBufferArraySize());
      // The attribute allocates its buffer at exactly its reported size, so the backing array
      // fills the space the size prefix announces.
      buffer.put(attr.getAsByteBuffer().array());
      
      size += attr.getByteBufferArraySize() + 4;
    }
    
    // after calling getAsByteBuffer no further attributes may be added.
    isfixed = true;
    
    return buffer;
  }
}
