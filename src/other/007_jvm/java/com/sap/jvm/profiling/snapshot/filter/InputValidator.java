/*
 * Base for validators of typed filter text. process stores the text, clears the advanced flag and
 * calls the subclass's validate, which records its outcome through setErrMsg (invalid), setValidIn
 * (valid) or setInComplete (valid but unfinished). process itself resets no error state, so
 * validate has to call one of these each run or the previous result stays visible. InputPart
 * records one recognized piece of the text with its position and tracks whether its content
 * changed.
 */
package com.sap.jvm.profiling.snapshot.filter;

import java.util.regex.Pattern;

abstract public class InputValidator {

	/**
	 * An identifier: a letter, underscore or $, then word characters or $, so "a$1" matches and
	 * "1a" does not.
	 */
	protected static final String P_NAME = "([a-zA-Z_$][\\w$]*)";
	/**
	 * Dot-separated identifiers with optional trailing bracket pairs, e.g. "java.lang.String[][]".
	 */
	protected static final String P_CLASS = "(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)";

	/**
	 * Anchored so the whole input must match, not just a substring.
	 */
	protected static final Pattern CLASS = Pattern.compile("^" + InputValidator.P_CLASS + "$");
	protected static final Pattern NAME = Pattern.compile("^" + InputValidator.P_NAME + "$");

	public enum ContentType {
		METHOD_CLASS, METHOD_NAME, PARAM_CLASS, RETURN_CLASS, FIELD_NAME, CLASS_DEF, STATIC_METOD, NAME_DEF, NONE
	}

	public static class InputPart {
		public InputPart() {
			this.type = ContentType.NONE;
		}

		public InputPart(ContentType type) {
			this.type = type;
		}

		public InputPart(String content, int start, int length) {
			this.type = ContentType.NONE;
			this.content = content;
			this.start = start;
			this.length = length;
		}

		private String content = "";
		private String oldContent = "";
		private int start;
		private int length;
		private boolean changed;
		private ContentType type;

		public ContentType getContentType() {
			return this.type;
		}

		public String getContent() {
			return this.content;
		}

		public String getOldContent() {
			return this.oldContent;
		}

		public int getStart() {
			return this.start;
		}

		public int getLength() {
			return this.length;
		}

		public boolean hasChanged() {
			return this.changed;
		}

		/**
		 * changed is set only when the text differs, and oldContent moves only then: "a" then "b"
		 * gives changed=true, old "a"; "b" again gives changed=false, old still "a".
		 */
		public void update(String newContent, int newStart) {
			if (!this.content.equals(newContent)) {
				this.changed = true;
				this.oldContent = this.content;
				this.content = newContent;
			} else {
				this.changed = false;
			}

			this.start = newStart;
			this.length = newContent.length();
		}

		public void update(String newContent, int newStart, int newLength) {
			if (!this.content.equals(newContent)) {
				this.changed = true;
				this.oldContent = this.content;
				this.content = newContent;
			} else {
				this.changed = false;
			}

			this.start = newStart;
			this.length = newLength;
		}

		public void update(String newContent, int newStart, int newLength, ContentType newType) {
			this.type = newType;
			this.update(newContent, newStart, newLength);
		}

		/**
		 * Content is first set to the part's old text so the following comparison reproduces the
		 * part's own change flag and oldContent.
		 */
		public void update(InputPart part, ContentType newType) {
			this.type = newType;
			this.content = part.oldContent;
			this.update(part.content, part.start, part.length);
		}

		/**
		 * No change tracking here, and position and length become -1.
		 */
		public void update(String newContent, ContentType newType) {
			this.content = newContent;
			this.type = newType;
			this.start = -1;
			this.length = -1;
		}

		/**
		 * Clears text and position but keeps the content type.
		 */
		public void reset() {
			this.content = "";
			this.oldContent = "";
			this.start = -1;
			this.length = 0;
			this.changed = false;
		}

		@Override
		public String toString() {
			return this.content;
		}
	}

	private String errMsg = "";
	private int errStart = -1;
	private int errLength = -1;
	private boolean isValidIn = true;
	private boolean isInComplete;
	private boolean advancedState;
	private String input = "";

	public final String getInput() {
		return this.input;
	}

	public final boolean reachedAdvancedSate() {
		return this.advancedState;
	}

	public final boolean isValidInput() {
		return this.isValidIn;
	}

	public final boolean isInputComplete() {
		return this.isInComplete;
	}

	public final String getErrorMessage() {
		return this.errMsg;
	}

	public final int getErrStart() {
		return this.errStart;
	}

	public final int getErrLength() {
		return this.errLength;
	}

	public final void process(String in) {
		this.input = in;
		this.advancedState = false;
		this.validate(this.input);
	}

	protected final void setAdvancedState() {
		this.advancedState = true;
	}

	/**
	 * Marks the input invalid and not incomplete; start and length are -1 when no location is
	 * known.
	 */
	protected final void setErrMsg(String errMsg, int start, int length) {
		this.errMsg = errMsg;
		this.errStart = start;
		this.errLength = length;
		this.isValidIn = false;
		this.isInComplete = false;
	}

	protected final void setErrMsg(String errMsg) {
		this.setErrMsg(errMsg, -1, -1);
	}

	protected final void resetErrState() {
		this.errMsg = "";
		this.errLength = -1;
		this.errStart = -1;
	}

	protected final void setValidIn() {
		this.isValidIn = true;
		this.isInComplete = false;
		this.resetErrState();
	}

	/**
	 * Incomplete input still counts as valid.
	 */
	protected final void setInComplete() {
		this.isInComplete = true;
		this.isValidIn = true;
		this.resetErrState();
	}

	protected abstract void validate(String input);

	public abstract InputValidatorIdentifier getIdentifier();

	public abstract InputPart[] getRecognizedParts();
}
