package com.sap.jvm.profiling.controller.action;

/**
 * Generic interface for actions. An action represents a single command or different command that will be executed in successive order.
 */
public interface Action {

}
