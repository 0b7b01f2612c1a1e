/*
 * Holds a snapshot of the variable tree for one thread and stack frame. It is built either from a
 * live tree model or from a data stream, and written back out in the same field order. The model
 * constructor joins the selected variables into one newline-separated string and copies every root
 * node, with its loaded children, into immutable VariableNodeImpl trees. The stream constructor
 * and write must agree on the layout: thread id (long), frame index (int), selection text (UTF),
 * root count (int), then each node depth-first. A node whose child count is negative on the wire
 * has children that are not known yet; it keeps an empty array and reports a field count of -1.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.variables.VariableTreePacket;
import com.sap.jvm.debugging.presentation.AbstractVariableTreeModel;
import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Packet that represents a {@link AbstractVariableTreeModel}
 */
public abstract class AbstractVariableTreePacket implements VariableTreePacket {
  /**
   * The thread handle is used only to render the selected variables as text; the thread id itself
   * comes from the model, not from the handle.
   */
  public AbstractVariableTreePacket(AbstractVariableTreeModel variables,
			                              ThreadHandle thread) {
    threadId = variables.getThreadId();
    frameIndex = variables.getFrameIndex();
    Variable [] selection = variables.getSelection();
    StringBuilder buffer = new StringBuilder();
    Map<String, String> detailFormatters = variables.getDetailFormatters();
    for (Variable var : selection) {
      // A separator goes only between entries, so three selected variables a, b and c give
      // "a\nb\nc", and an empty selection gives "".
      if (buffer.length() > 0) {
        buffer.append('\n');
      }
      buffer.append(var.toStringEquivalent(thread, detailFormatters));
    }
    stringOfSelection = buffer.toString();
    int size = variables.getRootCount();
    // A model with no roots shares the static empty array instead of allocating a new one.
    locals = size == 0 ? NO_CHILDREN : new VariableNodeImpl[size];
    for (int i=0; i<size; i++) {
      AbstractVariableTreeModel.TreeNode node = variables.getRoot(i);
      // Each root is copied recursively through the node constructor, so later changes to the
      // model do not affect the packet.
      locals[i] = new VariableNodeImpl(node);
    }
  }

  /**
   * Reads the fields in exactly the order write emits them; a negative root count is rejected,
   * because here it cannot mean "not loaded yet" as it does for a node.
   */
  protected AbstractVariableTreePacket(DataInputStream in) throws IOException {
    threadId = in.readLong();
    frameIndex = in.readInt();
    stringOfSelection = in.readUTF();
    int size = in.readInt();
    if (size < 0) {
      throw new IOException("Invalid variable count: "+size);
    }
    locals = size == 0 ? NO_CHILDREN : readNodes(in, size);
  }

  /**
   * Used for both the root level and each node's children, so it recurses together with the node
   * stream constructor. The starting capacity is capped at 16, so a large count does not
   * preallocate a big list; the list grows only as nodes are actually read, and a stream that ends
   * early makes a read throw EOFException.
   */
  private static VariableNodeImpl[] readNodes(DataInputStream in, int count) throws IOException {
    List<VariableNodeImpl> nodes = new ArrayList<VariableNodeImpl>(Math.min(count, 16));
    for (int i=0; i<count; i++) {
      nodes.add(new VariableNodeImpl(in));
    }
    return nodes.toArray(new VariableNodeImpl[nodes.size()]);
  }
  
  @Override
  public void write(DataOutputStream out) throws IOException {
    out.writeLong(threadId);
    out.writeInt(frameIndex);
    out.writeUTF(stringOfSelection);
    // Writes only the root count; each root then writes its own subtree, which the stream
    // constructor reads back through readNodes.
    out.writeInt(locals.length);
    for (int i=0; i<locals.length; i++) {
      locals[i].write(out);
    }
  }

  @Override
  public void print(PrintStream stream) {
    // Prints the packet tag and header fields, then each root tree indented by eight spaces, with
    // every deeper level indented four more.
    stream.println(getType());
    stream.println("    Thread identifier             : "+threadId);
    stream.println("    Stack frame index             : "+frameIndex);
    stream.println("    String of selection           : "+stringOfSelection);
    for (int i=0; i<locals.length; i++) {
      locals[i].print(stream, "        ");
    }
  }

  @Override
  public long getThreadId() {
    return threadId;
  }

  @Override
  public int getFrameIndex() {
    return frameIndex;
  }

  @Override
  public int getVariableCount() {
    return locals.length;
  }

  /**
   * The index is not checked here; a value outside 0..getVariableCount()-1 throws
   * ArrayIndexOutOfBoundsException.
   */
  @Override
  public VariableNode getVariable(int index) {
    return locals[index];
  }

  @Override
  public String getStringOfSelection() {
    return stringOfSelection;
  }

  @Override
  public int hashCode() {
    // The long id is folded to an int by XOR-ing its high and low 32 bits, and all parts are
    // combined with XOR.
    return Arrays.hashCode(locals) ^ (int)(threadId>>32 ^ threadId) ^ frameIndex ^ stringOfSelection.hashCode();
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || getClass() != obj.getClass()) {
      return false;
    } else {
      AbstractVariableTreePacket other = (AbstractVariableTreePacket) obj;
      return threadId == other.threadId &&
             frameIndex == other.frameIndex &&
             Arrays.equals(locals, other.locals) &&
             stringOfSelection.equals(other.stringOfSelection);
    }
  }

  private final long threadId;
  private final int frameIndex;
  /**
   * Root nodes of the tree; never null, and the shared empty array when there are none.
   */
  private final VariableNodeImpl[] locals;
  private final String stringOfSelection;
  
  /**
   * Shared zero-length array, used both for no roots and for nodes whose children are not loaded.
   */
  private static final VariableNodeImpl[] NO_CHILDREN = new VariableNodeImpl[0];
  
  /**
   * One immutable node of the copied tree; its children are either fully copied or marked unknown
   * with an empty array.
   */
  private static class VariableNodeImpl implements VariableNode {
    private VariableNodeImpl(DataInputStream in) throws IOException {
      name = in.readUTF();
      declaredTypeName = in.readUTF();
      concreteTypeName = in.readUTF();
      value = in.readUTF();
      objectId = in.readLong();
      expanded = in.readBoolean();
      selected = in.readBoolean();
      synthetic = in.readBoolean();
      isStatic = in.readBoolean();
      isFinal = in.readBoolean();
      isDirectlySettable = in.readBoolean();
      // Visibility is read by its own reader and written back by visibility.write in the same
      // position.
      visibility = VisibilityType.read(in);
      int childCount = in.readInt();
      // a negative child count means the children are not known yet
      mayHaveChildren = childCount < 0;
      // When the count is unknown, no child records follow in the stream. A count of 0 goes
      // through readNodes and yields a new empty array, not NO_CHILDREN.
      children = mayHaveChildren ? NO_CHILDREN : readNodes(in, childCount);
    }

    private VariableNodeImpl(AbstractVariableTreeModel.TreeNode node) {
      name = node.getValue().getName();
      declaredTypeName = node.getValue().getDeclaredTypeName();
      concreteTypeName = node.getValue().getConcreteTypeName();
      value = node.getValue().getValue();
      objectId = node.getValue().getObjectId();
      expanded = node.isExpanded();
      selected = node.isSelected();
      synthetic = node.getValue().isSynthetic();
      isStatic = node.getValue().isStatic();
      isFinal = node.getValue().isFinal();
      isDirectlySettable = node.getValue().isDirectlySettable();
      visibility = node.getValue().getVisibility();
      mayHaveChildren = node.mayHaveChildren();
      // The model's children are copied only when it reports them as known; otherwise the node
      // keeps the shared empty array.
      children = mayHaveChildren ? NO_CHILDREN : new VariableNodeImpl[node.getChildCount()];
      if (!mayHaveChildren) {
        for (int i=0, childCount=node.getChildCount(); i<childCount; i++) {
          children[i] = new VariableNodeImpl(node.getChild(i));
        }
      }
    }

    @Override
    public int getFieldCount() {
      // -1 tells callers that the children have not been fetched, which is different from 0, a
      // node known to have no fields.
      assert !mayHaveChildren || children.length == 0;
      return mayHaveChildren ? -1 : children.length;
    }

    @Override
    public VariableNode getField(int index) {
      // When the children are unknown the array is empty, so any index throws
      // ArrayIndexOutOfBoundsException.
      return children[index];
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public String getDeclaredTypeName() {
      return declaredTypeName;
    }

    @Override
    public String getConcreteTypeName() {
      return concreteTypeName;
    }

    @Override
    public String getValue() {
      return value;
    }
    
    @Override
    public long getObjectId() {
      return objectId;
    }
    
    @Override
    public boolean isExpanded() {
      return expanded;
    }

    @Override
    public boolean isSelected() {
      return selected;
    }

    @Override
    public boolean isSynthetic() {
      return synthetic;
    }

    @Override
    public boolean isStatic() {
      return isStatic;
    }

    @Override
    public boolean isFinal() {
      return isFinal;
    }

    public boolean isDirectlySettable() {
      return isDirectlySettable;
    }

    @Override
    public VisibilityType getVisibility() {
      return visibility;
    }

    public void write(DataOutputStream out) throws IOException {
      out.writeUTF(name);
      out.writeUTF(declaredTypeName);
      out.writeUTF(concreteTypeName);
      out.writeUTF(value);
      out.writeLong(objectId);
      out.writeBoolean(expanded);
      out.writeBoolean(selected);
      out.writeBoolean(synthetic);
      out.writeBoolean(isStatic);
      out.writeBoolean(isFinal);
      out.writeBoolean(isDirectlySettable);
      visibility.write(out);
      // -1 is written for unknown children; the loop below then writes nothing because the array
      // is empty, which matches how the stream constructor reads it.
      out.writeInt(mayHaveChildren ? -1 : children.length);
      for (int i=0; i<children.length; i++) {
        children[i].write(out);
      }
    }

    public void print(PrintStream stream, String ident) {
      // Flag columns are E for expanded, S for selected, s for static, f for final and d for
      // directly settable. Then comes the name padded to 20 characters, a second s for synthetic,
      // the object id, the child count or "?" when unknown, the value, the visibility and the
      // declared and actual type names.
      stream.format("%s%s%s%s%s%s %-20s (%s id=%d,%3s children): %s (%s declared=%s actual=%s)", 
                    ident, 
                    expanded ? "E" : " ",
                    selected ? "S" : " ",
                    isStatic ? "s" : " ",
                    isFinal ? "f" : " ",
                    isDirectlySettable ? "d" : " ",
                    name, 
                    synthetic ? "s" : " ",
                    objectId,
                    mayHaveChildren ? "?" : children.length, 
                    value, 
                    visibility, 
                    declaredTypeName, 
                    concreteTypeName);
      stream.println();
      for (int i=0; i<children.length; i++) {
        // Each deeper level is indented four more spaces than its parent.
        children[i].print(stream, ident+"    ");
      }
    }

    @Override
    public int hashCode() {
      // Each boolean toggles its own power-of-two bit (1 through 64), so different flag
      // combinations change different bits of the hash.
      return Arrays.hashCode(children) ^ (mayHaveChildren ? 1 : 0) ^ name.hashCode() ^ declaredTypeName.hashCode() ^ concreteTypeName.hashCode() ^ value.hashCode() ^
             (int)(objectId>>32 ^ objectId) ^ (expanded ? 2 : 0) ^ (selected ? 4 : 0) ^ (synthetic ? 8 : 0) ^ (isStatic ? 16 : 0) ^ (isFinal ? 32 : 0) ^
             (isDirectlySettable ? 64 : 0) ^ visibility.hashCode();
    }

    @Override
    public boolean equalsIgnoreSelection(VariableNode other) {
      // Ignores the selected flag at every level of the tree, because the flag is passed down the
      // recursion in equals(Object, boolean).
      return equals(other, false);
    }

    @Override
    public boolean equals(Object obj) {
      return equals(obj, true);
    }

    /**
     * Compares the strings first, allowing null, then selection if requested, then the children
     * pairwise with the same flag, and last the remaining scalar fields. Visibility is compared by
     * identity.
     */
    public boolean equals(Object obj, boolean includeSelection) {
      if (this == obj) {
        return true;
      } else if (obj == null || getClass() != obj.getClass()) {
        return false;
      } else {
        VariableNodeImpl other = (VariableNodeImpl) obj;
        if (name == null) {
          if (other.name != null)
            return false;
        } else if (!name.equals(other.name))
          return false;
        if (declaredTypeName == null) {
          if (other.declaredTypeName != null)
            return false;
        } else if (!declaredTypeName.equals(other.declaredTypeName))
          return false;
        if (concreteTypeName == null) {
          if (other.concreteTypeName != null)
            return false;
        } else if (!concreteTypeName.equals(other.concreteTypeName))
          return false;
        if (value == null) {
          if (other.value != null)
            return false;
        } else if (!value.equals(other.value))
          return false;
        if (includeSelection && selected != other.selected) {
          return false;
        }
        // Trees with different child counts are unequal before any child is compared; an
        // unknown-children node has length 0 here and is told apart by mayHaveChildren below.
        if (children.length != other.children.length) {
          return false;
        } else {
          for (int i=0; i<children.length; i++) {
            if (!children[i].equals(other.children[i], includeSelection)) {
              return false;
            }
          }
        }
        return mayHaveChildren == other.mayHaveChildren &&
        			 objectId == other.objectId &&
        			 expanded == other.expanded &&
        			 synthetic == other.synthetic &&
        			 isStatic == other.isStatic &&
        			 isFinal == other.isFinal &&
        			 isDirectlySettable == other.isDirectlySettable &&
        			 visibility == other.visibility;
      }
    }

    private final String name;
    private final String declaredTypeName;
    private final String concreteTypeName;
    private final String value;
    private final long objectId;
    private final VariableNodeImpl[] children;
    /**
     * True means the children are not known yet; children is then always the empty array.
     */
    private final boolean mayHaveChildren;
    private final boolean expanded;
    private final boolean selected;
    private final boolean synthetic;
    private final boolean isStatic;
    private final boolean isFinal;
    private final boolean isDirectlySettable;
    private final VisibilityType visibility;
  }
}
