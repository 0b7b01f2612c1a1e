package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;
import java.util.List;

/**
 * 
 * Value object storing the extended statistics data for a specific Gc-Event.
 * 
 *
 */
public class GcEventStatisticValue implements Value<GcEventStatisticValue> {

	//---- Constants ----
	
	private static final int VERSION = 0;
	
	
	//---- Members ----
	
	private long[] valueData;
	/**
	 * Together with valueData these are parallel arrays indexed by position in valueElements; each
	 * element uses only the array matching its type, and the others keep their default.
	 */
	private long[][] valueArrayData;
	private String[] valueStringData;
	
	private GcStatisticValue statisticData;
	
	private final List<GcEventStatisticValueElement> valueElements;
	
	
	//---- Constructors ----
	
	/**
	 * Constructor for empty GC-Statistic Data Values.
	 * 
	 * 
	 * @param valueElements
	 */
	public GcEventStatisticValue(List<GcEventStatisticValueElement> valueElements) {
		// Only the sizes are fixed here: longs start at 0, arrays and strings at null, and
		// statisticData points at the shared EMPTY value.
		this.valueElements = valueElements;
		int size = valueElements.size();
		valueData = new long[size];
		valueArrayData = new long[size][];
		valueStringData = new String[size];
		statisticData = GcStatisticValue.EMPTY;
	}

	/**
	 * 
	 * Constructor that extracts the values from the supplied GcEvent.
	 * 
	 * @param valueElements The elements which this GcEventStatisticValueRecord contains or represents
	 * @param gcStatistic The GC-Statitics of this GC-Run
	 * @param eventId The ID of the Event (i.e. the index within the statistics date
	 */
	public GcEventStatisticValue(List<GcEventStatisticValueElement> valueElements, GcStatistic gcStatistic, int eventId) {
		this(valueElements);
		
		statisticData = new GcStatisticValue(gcStatistic);
		// eventId must be a valid index into the statistic's event array.
		GcEventBase event = gcStatistic.getEvents()[eventId];

		for (int i = 0; i < valueElements.size(); i++) {
			GcEventStatisticValueElement element = valueElements.get(i);
			int type = element.getType();
			// element types: 0 boolean, 1 long, 2 string, 3 long array
			switch (type) {
			case GcEventStatisticValueElement.TYPE_BOOLEAN:
			case GcEventStatisticValueElement.TYPE_LONG:
				valueData[i] = element.getValue(event);
				break;
			case GcEventStatisticValueElement.TYPE_LONG_ARRAY:
				valueArrayData[i] = element.getArrayValue(event);
				break;
			case GcEventStatisticValueElement.TYPE_STRING:
				valueStringData[i] = element.getStringValue(event);
				break;
			default :
				assert false;
			}
		}
	}


	/**
	 * Use this constructor to prepare this object for the summarization with
	 * the method getSum()
	 * 
	 * @param valueElements
	 * @param valueData
	 * @param statisticData
	 */
	public GcEventStatisticValue(List<GcEventStatisticValueElement> valueElements, Object[] valueData, GcStatisticValue statisticData) {
		this(valueElements);
		this.statisticData = statisticData;

		assert valueData.length == valueElements.size();
		for (int i = 0; i < valueData.length; i++) {
			switch (valueElements.get(i).getType()) {
			case GcEventStatisticValueElement.TYPE_BOOLEAN:
			case GcEventStatisticValueElement.TYPE_LONG:
				// Types 0 and 1 expect a boxed Long; a null entry throws NullPointerException on
				// unboxing.
				this.valueData[i] = (Long) valueData[i];
				break;
			case GcEventStatisticValueElement.TYPE_LONG_ARRAY:
				this.valueArrayData[i] = (long[]) valueData[i];
				break;
			case GcEventStatisticValueElement.TYPE_STRING:
				this.valueStringData[i] = (String) valueData[i];
				break;
			default:
				assert false;
			}
		}
	}
	
	
	/**
	 * Reads an GcEventSstatisticValue from the data stored within the given ResourceReader
	 *  
	 * @param valueElements
	 * @param reader
	 * @throws IOException
	 */
	public GcEventStatisticValue(List<GcEventStatisticValueElement> valueElements, ResourceReader reader) throws IOException {
		this(valueElements);
		reader.readVersion(VERSION);
		
		statisticData = new GcStatisticValue(reader);
		
		int size = valueElements.size();
		
		for (int i = 0; i < size; i++) {
			GcEventStatisticValueElement element = valueElements.get(i);
			int type = element.getType();
			switch (type) {
			case GcEventStatisticValueElement.TYPE_BOOLEAN:
				// Booleans are kept as 1 or 0 in valueData.
				valueData[i] = reader.readBoolean() ? 1L:0L;
				break;
			case GcEventStatisticValueElement.TYPE_LONG:
				valueData[i] = reader.readInt64();
				break;
			case GcEventStatisticValueElement.TYPE_STRING:
				// A false flag means the string was null, and the slot stays null.
				if (reader.readBoolean()) {
					valueStringData[i] = reader.readString();
				}
				break;
			case GcEventStatisticValueElement.TYPE_LONG_ARRAY:
				int length = reader.readInt32();
				valueArrayData[i] = new long[length];
				for (int ii=0; ii<length; ii++) {
					valueArrayData[i][ii] = reader.readInt64();
				}
				break;
			default :
				assert false;
			}
		}
	}
	

	
	//---- Methods ----
	
	public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);
		statisticData.write(writer);
		
		int size = valueElements.size();
		for (int i = 0; i < size; i++) {
			GcEventStatisticValueElement element = valueElements.get(i);
			int type = element.getType();
			switch (type) {
			case GcEventStatisticValueElement.TYPE_BOOLEAN:
				// Any positive value is written as true, so summed boolean values stay true after
				// a round trip.
				writer.writeBoolean(valueData[i] > 0 ? true : false);
				break;
			case GcEventStatisticValueElement.TYPE_LONG:
				writer.writeInt64(valueData[i]);
				break;
			case GcEventStatisticValueElement.TYPE_STRING:
				writer.writeBoolean(valueStringData[i] != null);
				if (valueStringData[i] != null) {
					writer.writeString(valueStringData[i]);
				}
				break;
			case GcEventStatisticValueElement.TYPE_LONG_ARRAY:
				// A null array is written as length 0 and reads back as an empty array, not null.
				int length = valueArrayData[i] == null ? 0 : valueArrayData[i].length;
				writer.writeInt32(length);
				for (int ii=0; ii<length; ii++) {
					writer.writeInt64(valueArrayData[i][ii]);
				}
				break;
			default :
				assert false;
			}
		}		
		
	}

	
	/**
	 * Extracts and returns the element's value at the element's position in the value elements
	 * from the corresponding data fields.
	 * 
	 * @param element
	 * @return The element's value as a generic Object
	 */
	public Object getElementValue(GcEventStatisticValueElement element) {
		// Linear lookup; the element must be in valueElements, and the first equal entry wins.
		int index = valueElements.indexOf(element);
		assert index != -1;
		switch (element.getType()) {
		case GcEventStatisticValueElement.TYPE_BOOLEAN:
		case GcEventStatisticValueElement.TYPE_LONG:
			return valueData[index];
		case GcEventStatisticValueElement.TYPE_STRING:
			return valueStringData[index];
		case GcEventStatisticValueElement.TYPE_LONG_ARRAY:
			return valueArrayData[index];
		default :
			assert false;
			return null;
		}
	}
	
	

	/**
	 * Returns the GCStatisticValue object of this GCEventValue object
	 * 
	 * @return The GCStatisticValue object of this GCEventValue object
	 */
	public GcStatisticValue getGcStatisticData() {
		return statisticData;
	}

	
	/**
	 * Both values must use the same element list in the same order. Only valueData entries (types
	 * 0 and 1) are added; arrays and strings of the result stay null.
	 */
	public GcEventStatisticValue getSum(GcEventStatisticValue toAdd) {
		GcEventStatisticValue result = new GcEventStatisticValue(valueElements);
		result.statisticData = statisticData.getSum(toAdd.statisticData);

		for (int i = 0; i < valueData.length; i++) {
			result.valueData[i] = valueData[i] + toAdd.valueData[i];
		}

		return result;
	}


}
