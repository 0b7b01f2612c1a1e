/*
 * Describes a thread group by its id, its name and its parent, and encodes a whole set of groups
 * so that every parent comes before its children. The static write gathers the given groups
 * together with all their ancestors, then writes them level by level, starting from each top-level
 * group. The static read depends on that order: each record's parent id is looked up in the map of
 * groups already read. Equality and hashing use only the id.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.types.ThreadGroupHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ThreadGroupInfoImpl implements ThreadListPacket.ThreadGroupInfo {

  /**
   * A parent id that is not yet in the map gives a null parent, which is the same as a top-level
   * group.
   */
  public static Map<Long, ThreadGroupInfoImpl> read(DataInputStream in) throws IOException {
    HashMap<Long, ThreadGroupInfoImpl> result = new HashMap<Long, ThreadGroupInfoImpl>();
    int size = in.readInt();
    for (int i = 0; i < size; i++) {
      ThreadGroupInfoImpl group = new ThreadGroupInfoImpl(in, result);
      ThreadGroupInfoImpl old = result.put(group.getId(), group);
      // Duplicate ids are caught only when assertions are enabled; otherwise the later record
      // replaces the earlier one.
      assert old == null;
    }
    return result;
  }

  public static void write(ThreadGroupInfoImpl[] groups, DataOutputStream out) throws IOException {
    Map<Long, ThreadGroupInfoImpl> groupsById = new HashMap<Long, ThreadGroupInfoImpl>();
    Map<Long, Set<ThreadGroupInfoImpl>> children = new HashMap<Long, Set<ThreadGroupInfoImpl>>();
    Set<Long> topLevelGroups = new HashSet<Long>();
    for (ThreadGroupInfoImpl g : groups) {
      ThreadGroupInfoImpl current = g;
      while (true) {
        // Climbing stops at a group that is already recorded, because its ancestors were recorded
        // with it. For example, after A under main under system, a group B under main records B,
        // adds B to main's children, and then stops at main.
        if (groupsById.containsKey(current.getId())) {
          break;
        }
        groupsById.put(current.getId(), current);
        // The cast holds for groups built by either constructor, because both store a
        // ThreadGroupInfoImpl as the parent.
        ThreadGroupInfoImpl parent = (ThreadGroupInfoImpl) current.getParent();
        if (parent == null) {
          topLevelGroups.add(current.getId());
          break;
        }
        // Children are grouped by parent id, and the set removes duplicates by id through equals.
        Set<ThreadGroupInfoImpl> childrenOfParent = children.get(parent.getId());
        if (childrenOfParent == null) {
          childrenOfParent = new HashSet<ThreadGroupInfoImpl>();
          children.put(parent.getId(), childrenOfParent);
        }
        childrenOfParent.add(current);
        current = parent;
      }
    }
    // This count includes ancestors that were not in the groups array, so it can be larger than
    // groups.length.
    out.writeInt(groupsById.size());
    int written = 0;
    for (Long groupId : topLevelGroups) {
      ThreadGroupInfoImpl g = groupsById.get(groupId);
      g.write(out);
      written++;
      List<ThreadGroupInfoImpl> toBeWritten = new ArrayList<ThreadGroupInfoImpl>();
      Set<ThreadGroupInfoImpl> toBeAdded = children.get(g.getId());
      if (toBeAdded != null) {
        toBeWritten.addAll(toBeAdded);
      }
      // Each pass writes one level of the tree and collects the children for the next level, so a
      // parent is always written before its children.
      while (!toBeWritten.isEmpty()) {
        ThreadGroupInfoImpl[] next =
          toBeWritten.toArray(new ThreadGroupInfoImpl[toBeWritten.size()]);
        toBeWritten.clear();
        for (ThreadGroupInfoImpl child : next) {
          child.write(out);
          written++;
          toBeAdded = children.get(child.getId());
          if (toBeAdded != null) {
            toBeWritten.addAll(toBeAdded);
          }
        }
      }
    }
    // Checked only with assertions enabled: the count written earlier must match the number of
    // records actually written.
    assert groupsById.size() == written;
  }

  private final long id;
  private final String name;
  private final ThreadListPacket.ThreadGroupInfo parent;

  private ThreadGroupInfoImpl(DataInputStream in, Map<Long, ThreadGroupInfoImpl> groups) throws IOException {
    this.id = in.readLong();
    this.name = in.readUTF();
    // The parent id is present only when the flag is true, and it is resolved against the groups
    // read so far.
    this.parent = in.readBoolean() ?
      groups.get(Long.valueOf(in.readLong())) : null;
  }

  public ThreadGroupInfoImpl(ThreadGroupHandle group) {
    this.id = group.getId();
    this.name = group.getName();
    ThreadGroupHandle parent = group.getParent();
    // The whole ancestor chain is built recursively, so two groups that share a parent hold
    // separate parent objects; these are equal by id, and write merges them by id.
    this.parent = parent == null ? null : new ThreadGroupInfoImpl(parent);
  }

  private void write(DataOutputStream out) throws IOException {
    out.writeLong(this.id);
    out.writeUTF(this.name);
    out.writeBoolean(this.parent != null);
    if (this.parent != null) {
      out.writeLong(this.parent.getId());
    }
  }

  @Override
  public void print(PrintStream stream) {
    stream.println("        Thread group identifier   : " + this.id);
    stream.println("        Thread group name         : " + this.name);
    stream.println("        Parent thread group id    : " + (this.parent == null ? "none" : this.parent.getId()));
  }

  @Override
  public long getId() {
    return this.id;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public ThreadListPacket.ThreadGroupInfo getParent() {
    return this.parent;
  }

  @Override
  public int hashCode() {
    // The 64-bit id is folded into an int by XORing its high and low halves, the same folding
    // Long.hashCode uses.
    return (int) (this.id ^ (this.id >>> 32));
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    ThreadGroupInfoImpl other = (ThreadGroupInfoImpl) obj;
    return this.id == other.id;
  }
}
