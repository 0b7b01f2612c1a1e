package com.sap.jvm.profiling.ui.graph.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class manages all annotations of a line graph view.
 *
 */
public class LineGraphAnnotationSet {
		
	/**
	 * Kept in ascending order of annotation value; indexedBS and the range queries depend on this
	 * order.
	 */
	private List<LineGraphAnnotation> annotations = new ArrayList<LineGraphAnnotation>();

	private List<LineGraphAnnotationSetListener> listeners = new ArrayList<LineGraphAnnotationSetListener>();
	
	/**
	 * Set only by the view constructor; views reject every mutating call through checkView.
	 */
	private boolean isView;
	
	public LineGraphAnnotationSet() {
	}
	
	/**
	 * A view constructor
	 * @param annotations
	 */
	private LineGraphAnnotationSet(List<LineGraphAnnotation> annotations) {
		this.annotations = annotations;
		isView = true;
	}
	
	public boolean isEmpty() {
		return annotations.isEmpty();
	}
	
	private void checkView() {
		if (isView) {
			throw new IllegalStateException("This operation is not supported by the set views!");
		}
	}
	
	/**
	 * Adds a new annotation to the collection sorted by the annotation value.
	 */
	private void addSorted(LineGraphAnnotation a) {
		int lastIdx = annotations.size()-1;
		// Appending is the common case and skips the backward scan.
		if (annotations.isEmpty() || annotations.get(lastIdx).getValue() < a.getValue())
			//an empty list or the new value is greater than the list's max value
			annotations.add(a);
		else {
			// Equal values keep insertion order. For values 1, 3, 3, 5, a new 3 goes to index 3,
			// after the existing 3s.
			while (lastIdx >= 0 && annotations.get(lastIdx).getValue() > a.getValue()) {
				lastIdx--;
			}
			//add new value behind the last value that is not greater
			annotations.add(lastIdx + 1, a);
		}
	}
	
	/**
	 * Adds an info annotation to the graph view. If an identical annotation already exists, it is not added again.
	 * @param value
	 * @param msg
	 */
	public synchronized LineGraphAnnotation addInfoStamp(double value, String msg, Object data) {
		checkView();
		//check if this annotation was already added
		for (LineGraphAnnotation a : annotations) {
			// A duplicate matches by value, the same data object and an equal message. Severity is
			// not compared, so an existing annotation of another severity may be returned. A null
			// msg throws once any annotation exists.
			if (a.getValue() == value && a.getData() == data && msg.equals(a.getMessage())) {
				return a;
			}
		}
		//annotation was not found
		LineGraphAnnotation annotation = new LineGraphAnnotation(LineGraphAnnotation.Severity.INFO, msg, value);
		addSorted(annotation);
		// Data is set before listeners are notified, so they can read it.
		annotation.setData(data);
		// Listeners run while this set's lock is held.
		notifyAnnotationAdded(annotation);
		return annotation;
	}
	
	/**
	 * Adds a warning annotation to the graph view. If an identical annotation already exists, it is not added again.
	 * @param value
	 * @param msg
	 */
	public synchronized LineGraphAnnotation addWarningStamp(double value, String msg, Object data) {
		checkView();
		//check if this annotation was already added
		for (LineGraphAnnotation a : annotations) {
			if (a.getValue() == value && a.getData() == data && msg.equals(a.getMessage())) {
				return a;
			}
		}
		//annotation was not found
		LineGraphAnnotation annotation = new LineGraphAnnotation(LineGraphAnnotation.Severity.WARNING, msg, value);
		addSorted(annotation);
		annotation.setData(data);
		notifyAnnotationAdded(annotation);
		return annotation;
	}
	
	/**
	 * Adds an error annotation to the graph view. If an identical annotation already exists, it is not added again.
	 * @param value
	 * @param msg
	 */
	public synchronized LineGraphAnnotation addErrorStamp(double value, String msg, Object data) {
		checkView();
		//check if this annotation was already added
		for (LineGraphAnnotation a : annotations) {
			if (a.getValue() == value && a.getData() == data && msg.equals(a.getMessage())) {
				return a;
			}
		}
		//annotation was not found
		LineGraphAnnotation annotation = new LineGraphAnnotation(LineGraphAnnotation.Severity.ERROR, msg, value);
		addSorted(annotation);
		annotation.setData(data);
		notifyAnnotationAdded(annotation);
		return annotation;
	}
	
	/**
	 * Adds an info range annotation to the graph view. If an annotation with the same start value already exists,
	 * only its end value is updated.
	 * @param startValue
	 * @param endValue
	 * @param msg
	 */
	public synchronized LineGraphAnnotation addInfoRange(double startValue, double endValue, String msg, Object data) {
		checkView();
		//check if this annotation was already added
		for (LineGraphAnnotation a : annotations) {
			// Matched by start value only, whatever the severity, message or data. A matching
			// point stamp becomes a range, and its message and data stay as they were.
			if (a.getValue() == startValue) {
				a.setEndValue(endValue);
				return a;
			}
		}
		//annotation was not found
		LineGraphAnnotation annotation = new LineGraphAnnotation(LineGraphAnnotation.Severity.INFO, msg, startValue,endValue);
		addSorted(annotation);
		annotation.setData(data);
		notifyAnnotationAdded(annotation);
		return annotation;
	}
	
	/**
	 * Adds a warning range annotation to the graph view. If an annotation with the same start value already exists,
	 * only its end value is updated.
	 * @param startValue
	 * @param endValue
	 * @param msg
	 */
	public synchronized LineGraphAnnotation addWarningRange(double startValue, double endValue, String msg, Object data) {
		checkView();
		//check if this annotation was already added
		for (LineGraphAnnotation a : annotations) {
			if (a.getValue() == startValue) {
				a.setEndValue(endValue);
				return a;
			}
		}
		//annotation was not found
		LineGraphAnnotation annotation = new LineGraphAnnotation(LineGraphAnnotation.Severity.WARNING, msg, startValue,endValue);
		addSorted(annotation);
		annotation.setData(data);
		notifyAnnotationAdded(annotation);
		return annotation;
	}
	
	/**
	 * Adds an error range annotation to the graph view. If an annotation with the same start value already exists,
	 * only its end value is updated.
	 * @param startValue
	 * @param endValue
	 * @param msg
	 */
	public synchronized LineGraphAnnotation addErrorRange(double startValue, double endValue, String msg, Object data) {
		checkView();
		//check if this annotation was already added
		for (LineGraphAnnotation a : annotations) {
			if (a.getValue() == startValue) {
				a.setEndValue(endValue);
				return a;
			}
		}
		//annotation was not found
		LineGraphAnnotation annotation = new LineGraphAnnotation(LineGraphAnnotation.Severity.ERROR, msg, startValue,endValue);
		addSorted(annotation);
		annotation.setData(data);
		notifyAnnotationAdded(annotation);
		return annotation;
	}
	
	/**
	 * Clears all annotations.
	 */
	public synchronized void clearAnnotations() {
		checkView();
		annotations.clear();
		notifyAnnotationsRemoved();
	}
	
	/**
	 * Removes an annotation from the collection. 
	 * @param annotation
	 */
	public synchronized void removeAnnotation(LineGraphAnnotation annotation) {
		checkView();
		if (annotations.remove(annotation)) {
			notifyAnnotationRemoved(annotation);
		}
	}
	
	/**
	 * Returns a copy of all stored annotations.
	 * @return
	 */
	public synchronized List<LineGraphAnnotation> getAllAnnotations() {
		// A copy, so callers may iterate while the set changes.
		return new ArrayList<LineGraphAnnotation>(annotations);
	}
	
	/**
	 * Adds a listener to receive notifications about updates in this set.
	 * @param listener
	 */
	public void addAnnotationSetListener(LineGraphAnnotationSetListener listener) {
		// A listener is registered at most once.
		if (listeners.indexOf(listener) == -1) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Removes a listener from this set. You won't receive more notifications.
	 * @param listener
	 */
	public void removeAnnotationSetListener(LineGraphAnnotationSetListener listener) {
		listeners.remove(listener);
	}

	private void notifyAnnotationAdded(LineGraphAnnotation annotation) {
		for (LineGraphAnnotationSetListener l : listeners) {
			l.annotationAdded(this,annotation);
		}
	}
	
	private void notifyAnnotationsRemoved() {
		for (LineGraphAnnotationSetListener l : listeners) {
			l.allAnnotationsRemoved(this);
		}
	}
	
	private void notifyAnnotationRemoved(LineGraphAnnotation a) {
		for (LineGraphAnnotationSetListener l : listeners) {
			l.annotationRemoved(this,a);
		}
	}
	
	/**
	 * Bounds are inclusive. For values 1, 3, 5, a start of 2 and an end of 4 both give index 1, so
	 * the result holds only the 3.
	 */
	public synchronized List<LineGraphAnnotation> getAnnotations(double start,double end) {
		if (!annotations.isEmpty()) {
			//get indices
			int startIdx = indexedBS(start, true);
			int endIdx = indexedBS(end, false);
			List<LineGraphAnnotation> list = new ArrayList<LineGraphAnnotation>(endIdx-startIdx+1);
			if (endIdx >= startIdx) {
				//fill list
				while (startIdx <= endIdx) {
					list.add(annotations.get(startIdx++));
				}
			}
			return list;
		} else {
			return Collections.emptyList();
		}
	}
	
	public synchronized LineGraphAnnotationSet getSetView(double start,double end) {
		int startIdx = indexedBS(start, true);
		int endIdx = indexedBS(end, false);
		// On an empty list indexedBS returns 0, so the empty view is subList(0, 0).
		if (annotations.isEmpty() || (endIdx-startIdx) < 0) {
			//empty view
			return new LineGraphAnnotationSet(new ArrayList<LineGraphAnnotation>(annotations.subList(startIdx, startIdx)));
		} else {
			// The view gets its own copy of the matching annotations.
			return new LineGraphAnnotationSet(new ArrayList<LineGraphAnnotation>(annotations.subList(startIdx, endIdx+1)));
		}
	}
	
	/**
	 * Computes the index of the annotation with minimal or maximal difference relative to the input axis value.
	 * If this value appears more than once, any matching index is returned.
	 * @param x
	 * @param height - <code>true</code> for the upper value, <code>false</code> for the lower one
	 * @return
	 */
	public int indexedBS(double x, boolean height) {
		// Without an exact match, height true gives the index of the first larger value and false
		// gives the last smaller one. Below all values it returns 0 for height and -1 otherwise;
		// above all values height gives one past the last index.
		int low = 0;
		int maxSize = annotations.size()-1;
		int high = maxSize;
		while(low <= high)
		{
		    // Both bounds are non-negative here, so the shift halves correctly.
		    final int mid = (low + high) >> 1;
		    final double midVal = annotations.get(mid).getValue();
		    final double cmp = midVal - x;
		    if (cmp < 0)
		        low = mid + 1;
		    else
		    if (cmp > 0)
		        high = mid - 1;
		    else
		        return mid; // key found
		}
		//the value was not found
		if (low == 0) {
			//out of range
			return height ? 0 : -1;
		} else {
			if (height) {
				return low;
			} else {
				return low-1;
			}
		}
	}
	
}
