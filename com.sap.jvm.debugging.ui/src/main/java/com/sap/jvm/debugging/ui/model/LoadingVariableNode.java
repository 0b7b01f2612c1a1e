/*
 * Stands in as a placeholder child under a variable whose children the backend has not yet sent,
 * and triggers that fetch lazily. The first getName call, made when a viewer labels the node,
 * builds an expansion packet that matches the parent's kind: watch expression, hover expression,
 * or local variable with its path validated by the thread model. It sends that packet through the
 * debug target, and later calls only return the localized label. The node's value is an empty,
 * unallocated value with no children, and the node refuses all edits.
 */
package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreeNodeImpl;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;
import com.sap.jvm.profiling.i18n.I18n;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * Variable whose name is 'Loading...' until his parent is expanded in backend
 */
public class LoadingVariableNode extends SapJvmDebugElement implements IVariable {

  private final IVariableImpl parent;
  /**
   * Set on the first getName call so the expansion request goes out at most once per node; access
   * is guarded by the synchronized getName.
   */
  private boolean expandedRequested;
  
  /**
   * Create new loading-node as child of supplied variable
   */
  public LoadingVariableNode(IVariableImpl parent) {
    super(parent.getSapJvmDebugTarget());
    this.parent = parent;
  }
  
  /**
   * Without a parent, getName still returns the label but never sends a request.
   */
  public LoadingVariableNode(AbstractSapJvmDebugTarget target) {
    super(target);
    parent = null;
  }
  
  public IVariableImpl getParent() {
    return parent;
  }
  
  @Override
  public void setValue(String expression) throws DebugException {
  }

  @Override
  public void setValue(IValue value) throws DebugException {    
  }

  @Override
  public boolean supportsValueModification() {
    return false;
  }

  @Override
  public boolean verifyValue(String expression) throws DebugException {
    return false;
  }

  @Override
  public boolean verifyValue(IValue value) throws DebugException {
    return false;
  }

  @Override
  public IValue getValue() throws DebugException {
    // A fresh empty value is built on each call; it reports no children, so the placeholder itself
    // cannot be expanded.
    return new IValue() {
      @Override
      public <T> T getAdapter(Class<T> adapter) {
        return null;
      }
      @Override
      public String getModelIdentifier() {
        return LoadingVariableNode.this.getModelIdentifier();
      }
      @Override
      public ILaunch getLaunch() {
        return LoadingVariableNode.this.getLaunch();
      }
      @Override
      public IDebugTarget getDebugTarget() {
        return LoadingVariableNode.this.getDebugTarget();
      }
      @Override
      public boolean isAllocated() throws DebugException {
        return false;
      }
      @Override
      public boolean hasVariables() throws DebugException {
        return false;
      }
      @Override
      public IVariable[] getVariables() throws DebugException {
        return new IVariable[0];
      }
      @Override
      public String getValueString() throws DebugException {
        return "";
      }
      @Override
      public String getReferenceTypeName() throws DebugException {
        return "";
      }
    };
  }

  @Override
  public synchronized String getName() throws DebugException {
    if (!expandedRequested) {
      // The flag is set before the parent check and before sending, so a node with no parent, or
      // one whose send throws, will not retry.
      expandedRequested = true;
      if (parent != null) {
        DebuggingPacket packet;
        if (parent.isExpression()) {
          packet = new ExpressionVariableExpansionPacketImpl(0L, -1, true, parent.getPath());
        } else if (parent.isHoverExpression()) {
          packet = new HoverExpressionExpansionPacketImpl(0L, -1, true, parent.getPath());
        } else {
          VariableTreeNodeImpl[] path = getThreadModel().validateExpansionPath(parent.getPath());
          packet = new LocalVariableExpansionPacketImpl(0L, -1, true, path);
        }
        getSapJvmDebugTarget().sendBackendCommand(packet);
      }
    }
    // The label is returned on every call, whether or not a request was sent.
    return I18n._s("Loading...");
  }

  @Override
  public String getReferenceTypeName() throws DebugException {
    return "";
  }

  @Override
  public boolean hasValueChanged() throws DebugException {
    return false;
  }
}
