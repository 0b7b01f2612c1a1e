package com.sap.jvm.monitor.vm;

import com.sap.jvm.APIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to access and manipulate the backend thread annotations of the current thread.
 */
public class ThreadAnnotation {

	/**
	 * The interface of an annotaion representing a key value pair.
	 */
	public interface Annotation {

		/**
		 * Gets the key.
		 * 
		 * @return The ThreadAnnotationKey of this annotation.
		 */
		public ThreadAnnotationKey getKey();

		/**
		 * Gets the value.
		 * 
		 * @return The value of this annotation.
		 */
		public String getValue();

	}

	/**
	 * The default implementation of the Annotation interface.
	 */
	private static class AnnotationImpl implements Annotation {

		/**
		 * The fields are not final and are not copied. The key and value are kept exactly as
		 * given.
		 */
		ThreadAnnotationKey key;
		String value;

		public AnnotationImpl(ThreadAnnotationKey key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public ThreadAnnotationKey getKey() {
			return key;
		}

		@Override
		public String getValue() {
			return value;
		}
	}

	/**
	 * Prevents instances; every method is static.
	 */
	private ThreadAnnotation() {/* static only */
	}

	/**
	 * Gets the stack-dump annotation for the current thread denoted by this key or null if no such annotation exists.
	 * 
	 * @param key the key to a string-valued thread local.
	 * @return the current thread-local value denoted by this key in this thread.
	 * 
	 * @throws IllegalArgumentException if <code>key==null</code>
	 */
	public static String getAnnotation(ThreadAnnotationKey key) {
		if (key == null) {
			throw new IllegalArgumentException("The parameter \"key\" is null.");
		}
		// Reads from the calling thread only. The key is resolved to its slot number.
		return APIFactory.getThreadAnnotation(Thread.currentThread(), key.getSlot());
	}

	/**
	 * Gets all annotations for the current thread.
	 * 
	 * @return An array of individual annotations in the form (key,value) pairs.
	 */
	public static Annotation[] getAnnotations() {

		List<Annotation> annotationList = new ArrayList<Annotation>();
		int currentNrOfSlots = ThreadAnnotationKey.getCurrentNrOfSlots();
		Thread currentThread = java.lang.Thread.currentThread();
		// The loop uses <=, so slot currentNrOfSlots itself is also read. For example, 3 reads
		// slots 0, 1, 2 and 3.
		for (int i = 0; i <= currentNrOfSlots; i++) {
			String value = APIFactory.getThreadAnnotation(currentThread, i);
			// Slots without a value are skipped. The result can be an empty array but is never
			// null.
			if (value != null) {
				annotationList.add(new AnnotationImpl(ThreadAnnotationKey.getKey(i), value));
			}
		}
		// The array is sized to fit, so toArray fills it and returns it.
		Annotation[] retValue = new Annotation[annotationList.size()];
		return annotationList.toArray(retValue);
	}

	/**
	 * Gets the stack-dump annotation for a specific thread denoted by this key or null if no such annotation exists.
	 * 
	 * @param key the key to a string-valued thread local.
	 * @param thread the thread from which to get the annotation
	 * @return the current thread-local value denoted by this key in this thread.
	 * 
	 * @throws IllegalArgumentException if <code>key==null</code> if <code>thread==null</code>
	 */
	public static String getAnnotation(ThreadAnnotationKey key, Thread thread) {
		if (key == null) {
			throw new IllegalArgumentException("The parameter \"key\" is null.");
		}
		if (thread == null) {
			throw new IllegalArgumentException("The parameter \"thread\" is null.");
		}
		// Unlike the one-argument form, this reads the annotation of any given thread.
		return APIFactory.getThreadAnnotation(thread, key.getSlot());
	}

	/**
	 * Sets current thread-local value of the specified key to the specified value.
	 * 
	 * @param key the key to a string-valued thread local.
	 * @param value the value to be stored in the current copy of thread local.
	 * 
	 * @throws IllegalArgumentException if <code>key==null</code>
	 */
	public static void setAnnotation(ThreadAnnotationKey key, final String value) {
		if (key == null) {
			throw new IllegalArgumentException("The parameter \"key\" is null.");
		}
		// value is not checked, so null is passed on as given.
		APIFactory.setThreadAnnotation(Thread.currentThread(), key.getSlot(), value);
	}

	/**
	 * Sets current thread-local values of the specified keys to the given values.
	 * 
	 * @param bindings an array of individual annotations in the form (key,value) pairs.
	 * 
	 * @throws IllegalArgumentException if <code>bindings==null</code>
	 */
	public static void setAnnotations(Annotation[] bindings) {
		if (bindings == null) {
			throw new IllegalArgumentException("The parameter \"bindings\" is null.");
		}
		Annotation currentBinding = null;
		for (int i = 0; i < bindings.length; i++) {
			currentBinding = bindings[i];
			// Null entries and entries with a null key are skipped without an error. Entries
			// before and after them are still applied. A key that appears twice is set twice, in
			// array order.
			if (currentBinding != null && currentBinding.getKey() != null) {
				APIFactory.setThreadAnnotation(Thread.currentThread(), bindings[i].getKey().getSlot(), bindings[i].getValue());
			}
		}
	}

	/**
	 * Removes all thread annotations for the current thread.
	 */
	public static void clearAnnotations() {
		// Only the calling thread's annotations are cleared.
		APIFactory.clearThreadAnnotations(Thread.currentThread());
	}

}
