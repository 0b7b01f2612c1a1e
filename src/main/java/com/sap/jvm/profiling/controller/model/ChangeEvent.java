/*
 * Carries an action identifier and an optional payload for change listeners; the one-argument
 * constructor leaves the payload null.
 */
package com.sap.jvm.profiling.controller.model;

public final class ChangeEvent {
  
  public static final String BASIC_STATISTICS_UPDATED = "BasicStatisticsUpdated";
  
	private String actionId;
	
	private Object data;
	
	public ChangeEvent(String actionId) {
		this(actionId, null);
	}
	
	public ChangeEvent(String actionId, Object data) {
		this.actionId = actionId;
		this.data = data;
	}
	
	public String getActionId() {
		return this.actionId;
	}
	
	public Object getActionData() {
		return this.data;
	}
}
