package com.sap.jvm.profiling.ui.graph.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An annotation set is the collection of all annotations 
 * of a line graph data set.
 * Attention: Annotations are defined by floating point values and their ordering
 * is purely based on the x-value.
 */
public class LineGraphAnnotationSet {
	/**
	 * Kept sorted ascending by x-value, which indexOf and indexedBS depend on; equal x-values sit
	 * next to each other.
	 */
	private List<LineGraphAnnotation> annotations;
	private List<LineGraphAnnotationSetListener> listeners;
	/**
	 * True only for sets made by the private constructor; checkView makes them reject every
	 * mutating call.
	 */
	private boolean isView;
	
	/**
	 * Initializes the set.
	 */
	public LineGraphAnnotationSet() {
		this.annotations = new ArrayList<LineGraphAnnotation>();
		this.listeners = new ArrayList<LineGraphAnnotationSetListener>();
	}

	/**
	 * The given list is used as this view's store.
	 */
	private LineGraphAnnotationSet(List<LineGraphAnnotation> annotations) {
		this.annotations = annotations;
		this.listeners = new ArrayList<LineGraphAnnotationSetListener>();
		this.isView = true;
	}
	
	public boolean isEmpty() {
		return this.annotations.isEmpty();
	}
	
	public int getSize() {
		return this.annotations.size();
	}
	
	private void checkView() {
		if(this.isView) {
			throw new IllegalStateException("This operation is not supported by the set views!");
		}
	}
	
	/**
	 * A value strictly greater than the last is appended; otherwise the annotation is inserted
	 * before the first one with an equal or greater value. Example: adding 3 to [1,3,3] inserts at
	 * index 1.
	 */
	private void addSorted(LineGraphAnnotation a) {
		int lastIdx = annotations.size()-1;
		if(annotations.isEmpty() || annotations.get(lastIdx).getValue() < a.getValue()) {
			annotations.add(a);
		} else {
			int idx = indexOf(a.getValue(),annotations);
			if(idx == -1) {
				idx = lastIdx;
			}
			annotations.add(idx,a);
		}
	}
	
	
	/**
	 * Adds an info stamp at <code>value</code>.
	 * @param value The x-value.
	 * @param msg The message.
 	 * @param data User-data bound to the annotation.
	 * @return Returns the created line graph stamp.
	 */
	public synchronized LineGraphAnnotation addInfoStamp(double value, String msg, Object data) {
		return addStampImpl(LineGraphAnnotation.Severity.INFO,value,msg,data);
	}
	
	/**
	 * Adds a warning stamp at <code>value</code>.
	 * @param value The x-value.
	 * @param msg The message.
 	 * @param data User-data bound to the annotation.
	 * @return Returns the created line graph stamp.
	 */
	public synchronized LineGraphAnnotation addWarningStamp(double value, String msg, Object data) {
		return addStampImpl(LineGraphAnnotation.Severity.WARNING,value,msg,data);
	}
	
	/**
	 * Adds an error stamp at <code>value</code>.
	 * @param value The x-value.
	 * @param msg The message.
 	 * @param data User-data bound to the annotation.
	 * @return Returns the created line graph stamp.
	 */
	public synchronized LineGraphAnnotation addErrorStamp(double value, String msg, Object data) {
		return addStampImpl(LineGraphAnnotation.Severity.ERROR,value,msg,data);
	}
	
	/**
	 * A stamp with exactly the same x, the same data reference and an equal message is returned
	 * instead of being added again; severity is not compared.
	 */
	private LineGraphAnnotation addStampImpl(final LineGraphAnnotation.Severity severity, double value, final String msg, final Object data) {
		this.checkView();

		int lastIdx = this.annotations.size()-1;
		
		if(lastIdx >= 0 && this.annotations.get(lastIdx).getValue() >= value) {
			int idx = indexOf(value,this.annotations);
			
			if(idx != -1) {
				for(int i = idx; i < this.annotations.size(); i++) {
					LineGraphAnnotation a = this.annotations.get(i);
					// Equal x-values are contiguous, so the scan stops at the first different
					// value.
					if(a.getValue() == value) {
						if(a.getData() == data && msg.equals(a.getMessage())) {
						/* Found! */
							return a;
						}
					} else {
						break;
					}
				}
			}
		}
		
		LineGraphAnnotation annotation = new LineGraphAnnotation(severity,msg,value);
		this.addSorted(annotation);
		annotation.setData(data);
		// Listeners are notified after the data is attached, so they see it.
		this.notifyAnnotationAdded(annotation);
		return annotation;
	}
	
	/*
	 * Returns the index of the first annotation whose value is not smaller
	 * than the given value, or -1 if there is none.
	 */
	private int indexOf(double value, List<LineGraphAnnotation> list) {
		// Recursive binary search over subList views. Example: for [1,3,3,5], value 3 gives 1 and
		// value 6 gives -1.
		if(list.isEmpty()) {
			return -1;
		} else if(list.size() == 1) {
		/* End of recursion .. check the single element */
			if(list.get(0).getValue() >= value) {
				return 0;
			} else {
				return -1;
			}
		}
		
		int middle = list.size()/2;
		double valMiddle = list.get(middle).getValue();
		
		if(valMiddle < value) {
			int tmp = indexOf(value, list.subList(middle+1,list.size()));
			// Adds the offset of the right half to turn the sublist index into an index of the
			// full list.
			return tmp == -1 ? -1 : middle+1+tmp;
		} else {
			int tmp = indexOf(value, list.subList(0,middle));
			// When no element of the left half qualifies, middle itself is the first value not
			// smaller than the given one.
			return tmp == -1 ? middle : tmp;
		}
	}
		
	/**
	 * Adds an info range stamp at <code>startValue</code>.
	 * @param startValue The start x-value.
	 * @param endValue The end x-value.
	 * @param msg The message.
 	 * @param data User-data bound to the annotation.
	 * @return Returns the created line graph stamp.
	 */
	public synchronized LineGraphAnnotation addInfoRange(double startValue, double endValue, final String msg, final Object data) {
		return addRangeImpl(LineGraphAnnotation.Severity.INFO,startValue,endValue,msg,data);
	}
	
	/**
	 * Adds a warning range stamp at <code>startValue</code>.
	 * @param startValue The start x-value.
	 * @param endValue The end x-value.
	 * @param msg The message.
 	 * @param data User-data bound to the annotation.
	 * @return Returns the created line graph stamp.
	 */
	public synchronized LineGraphAnnotation addWarningRange(double startValue, double endValue, final String msg, final Object data) {
		return addRangeImpl(LineGraphAnnotation.Severity.WARNING,startValue,endValue,msg,data);
	}
	
	/**
	 * Adds an error range stamp at <code>startValue</code>.
	 * @param startValue The start x-value.
	 * @param endValue The end x-value.
	 * @param msg The message.
 	 * @param data User-data bound to the annotation.
	 * @return Returns the created line graph stamp.
	 */
	public synchronized LineGraphAnnotation addErrorRange(double startValue, double endValue, String msg, Object data) {
		return addRangeImpl(LineGraphAnnotation.Severity.ERROR,startValue,endValue,msg,data);
	}
	
	private LineGraphAnnotation addRangeImpl(LineGraphAnnotation.Severity severity, double startValue, double endValue, final String msg, final Object data) {
		this.checkView();
		
		int lastIdx = this.annotations.size()-1;
		
		if(lastIdx >= 0 && this.annotations.get(lastIdx).getValue() >= startValue) {
			int idx = indexOf(startValue,this.annotations);

			if(idx != -1) {
				for(int i = idx; i < this.annotations.size(); i++) {
					LineGraphAnnotation a = this.annotations.get(i);
					if(a.getValue() == startValue) {
						if(a.getData() == data && msg.equals(a.getMessage())) {
							// A matching entry has its end updated in place. It becomes a range
							// even if it was a single stamp, and no listener is notified in this
							// case.
							a.setEndValue(endValue);
						/* Found! */
							return a;
						}
					} else {
						break;
					}
				}
			}
		}
		
		LineGraphAnnotation annotation = new LineGraphAnnotation(severity,msg,startValue,endValue);
		this.addSorted(annotation);
		annotation.setData(data);
		this.notifyAnnotationAdded(annotation);
		return annotation;
	}
	
	/**
	 * Clears all annotations in this data set.
	 */
	public synchronized void clearAnnotations() {
		// Views cannot be cleared. Listeners get a single allAnnotationsRemoved call, not one call
		// per annotation.
		this.checkView();
		this.annotations.clear();
		this.notifyAnnotationsRemoved();
	}
	
	/**
	 * Removes the given annotation from this set.
	 * @param annotation the annotation.
	 */
	public synchronized void removeAnnotation(LineGraphAnnotation annotation) {
		this.checkView();
		// Listeners are notified only when something was actually removed.
		if(this.annotations.remove(annotation)) {
			this.notifyAnnotationRemoved(annotation);
		}
	}
	
	/**
	 * Returns all annotations.
	 * Note: Changes are <b>not</b> included in the underlying store.
	 * @return Returns all annotations.
	 */
	public synchronized List<LineGraphAnnotation> getAllAnnotations() {
		// A copy, so callers can neither change the set through it nor see later additions.
		return new ArrayList<LineGraphAnnotation>(this.annotations);
	}
	
	/**
	 * Adds a new listener to the annotation set.
	 * @param listener the listener.
	 */
	public void addAnnotationSetListener(LineGraphAnnotationSetListener listener) {
		// A listener is registered at most once.
		if(this.listeners.indexOf(listener) == -1) {
			this.listeners.add(listener);
		}
	}
	
	/**
	 * Removes a listener from the annotation set.
	 * @param listener the listener.
	 */
	public void removeAnnotationSetListener(LineGraphAnnotationSetListener listener) {
		this.listeners.remove(listener);
	}
	
	private void notifyAnnotationAdded(LineGraphAnnotation annotation) {
		// Listeners run on the calling thread, in registration order, while the synchronized add,
		// remove and clear methods hold this set's monitor.
		for(LineGraphAnnotationSetListener l : this.listeners) {
			l.annotationAdded(this, annotation);
		}
	}
	
	private void notifyAnnotationsRemoved() {
		for(LineGraphAnnotationSetListener l : this.listeners) {
			l.allAnnotationsRemoved(this);
		}
	}
	
	private void notifyAnnotationRemoved(LineGraphAnnotation a) {
		for(LineGraphAnnotationSetListener l : this.listeners) {
			l.annotationRemoved(this, a);
		}
	}
	

	/*
	 * Returns all annotations between <code>start</code> and <code>end</code>.
	 */
	public synchronized List<LineGraphAnnotation> getAnnotations(double start, double end) {
		if(this.annotations.isEmpty()) {
			return Collections.emptyList();
		}
		
		// startIdx rounds up to the next annotation and endIdx rounds down. Example: annotations
		// at 1 and 5 with range [2,4] give startIdx 1 and endIdx 0, so the result is empty.
		int startIdx = indexedBS(start,true);
		int endIdx = indexedBS(end,false);
		
		List<LineGraphAnnotation> list = new ArrayList<LineGraphAnnotation>(endIdx-startIdx+1);
		
		if(endIdx < startIdx) {
			/* Empty list*/
		} else {
			while(startIdx <= endIdx) {
				list.add(this.annotations.get(startIdx++));
			}
		}
		
		return list;
	}
	
	
	/**
	 * Returns a set view of all values between <code>start</code> and
	 * <code>end</code>.
	 * The set is read-only and must be re-fetched if new values are added.
	 * @param start The start x-value.
	 * @param end The end x-value.
	 * @return Returns a set view of all values.
	 */
	public synchronized LineGraphAnnotationSet getSetView(double start, double end) {	
		int startIdx = indexedBS(start,true);
		int endIdx = indexedBS(end,false);

		if(this.annotations.isEmpty() || (endIdx-startIdx) < 0) {
			// Both results are backed by a copy, so later changes to this set don't affect them.
			return new LineGraphAnnotationSet(new ArrayList<LineGraphAnnotation>());
		}	
		return new LineGraphAnnotationSet(new ArrayList<LineGraphAnnotation>(this.annotations.subList(startIdx,endIdx+1)));
	}
	
	/*
	 * Index-based search returning the index of the value or, if it is not
	 * present, the index of the next greater one (height == true) or of the
	 * next smaller one (height == false).
	 * 
	 * Example: Annotations at x=1, x=5 and 1.6<=start<=4.8 -> the start search
	 * returns the annotation at x=5.
	 */
	public int indexedBS(double x, boolean height) {
		// On an empty list high starts at -1, the loop is skipped and the low == 0 case applies.
		int low = 0;
		int maxSize = this.annotations.size()-1;
		int high = maxSize;

        while (low <= high) {
            int mid = (low + high) >> 1;
            double midVal = this.annotations.get(mid).getValue();
            // Equality is exact on doubles; only an identical x-value counts as found.
            double cmp = midVal-x;
            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid; // key found
        }
        
        // When x lies below the first annotation, the height search returns 0 and the other -1.
        if(low == 0) {
        	return height ? 0 : -1;
        } else if(height) { 
	        // When x lies beyond the last annotation, the result is one past the last index.
	        return low;
        } else {
        	// Index of the greatest value below x. Example: for [1,5] and x = 3 this gives 0,
        	// while the height search gives 1.
        	return low-1;
        }
	}
}
