/*
 * Serializes a forest of thread groups and rebuilds it on read. write collects every group and all
 * its ancestors, with duplicates removed by id. It then emits them level by level from the roots,
 * so each parent comes before its children. read relies on that order: it resolves each parent id
 * against the groups already decoded into the shared map. Each record holds the id, the name and
 * an optional parent id, and identity rests on the id alone.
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

public final class ThreadGroupInfoImpl implements ThreadListPacket.ThreadGroupInfo{

	/**
	 * Returns the groups keyed by id. A parent id that is not yet in the map resolves to null, so
	 * the stream must list each parent before its children.
	 */
	public static Map<Long, ThreadGroupInfoImpl> read(final DataInputStream in) throws IOException {
		HashMap<Long, ThreadGroupInfoImpl> result = new HashMap<Long, ThreadGroupInfoImpl>();
		int size = in.readInt();
		for (int i=0; i<size; ++i) {
			ThreadGroupInfoImpl group = new ThreadGroupInfoImpl(in, result);
			ThreadGroupInfoImpl old = result.put(group.getId(), group);
			assert old == null; //ensures that there are no duplicates
		}
		return result;
	}
	
	public static void write(ThreadGroupInfoImpl[] groups, final DataOutputStream out) throws IOException {
		Map<Long, ThreadGroupInfoImpl> groupsById = new HashMap<Long, ThreadGroupInfoImpl>();
		Map<Long, Set<ThreadGroupInfoImpl>> children = new HashMap<Long, Set<ThreadGroupInfoImpl>>();
		Set<Long> topLevelGroups = new HashSet<Long>();
		
		for (ThreadGroupInfoImpl g: groups) {
			// Walks from each group up its parent chain and stops at the first id already
			// recorded, so shared ancestors are visited once. With A the root of B, and B the
			// parent of both C and D, the walk from C records C, B and A, while the walk from D
			// records only D.
			for (ThreadGroupInfoImpl current = g; !groupsById.containsKey(current.getId()); current = (ThreadGroupInfoImpl)current.getParent()) {
				groupsById.put(current.getId(), current);
				ThreadGroupInfoImpl parentGroup = (ThreadGroupInfoImpl) current.getParent();
				if (parentGroup == null) {
					topLevelGroups.add(current.getId());
					break; //reached a top-level group
				} else {
					Set<ThreadGroupInfoImpl> childrenOfParent = children.get(parentGroup.getId());
					if (childrenOfParent == null) {
						childrenOfParent = new HashSet<ThreadGroupInfoImpl>();
						children.put(parentGroup.getId(), childrenOfParent);
					}
					childrenOfParent.add(current);
				}
			}
		}
		
		// The count includes ancestors pulled in by the walk, not just the groups passed in.
		out.writeInt(groupsById.size());
		//we write them out by level starting with the top-level ones
		int written = 0;
		for (Long groupId: topLevelGroups) {
			ThreadGroupInfoImpl g = groupsById.get(groupId);
			g.write(out);
			written++;
			List<ThreadGroupInfoImpl> toBeWritten = new ArrayList<ThreadGroupInfoImpl>();
			Set<ThreadGroupInfoImpl> toBeAdded = children.get(g.getId());
			if (toBeAdded != null) {
				toBeWritten.addAll(toBeAdded);
			}
			// Breadth-first: each pass writes one level and gathers the next, so every child
			// follows its parent.
			while (!toBeWritten.isEmpty()) {
				ThreadGroupInfoImpl[] next = toBeWritten.toArray(new ThreadGroupInfoImpl[toBeWritten.size()]);
				toBeWritten.clear();
				for (ThreadGroupInfoImpl child: next) {
					child.write(out);
					written++;
					toBeAdded = children.get(child.getId());
					if (toBeAdded != null) {
						toBeWritten.addAll(toBeAdded);
					}
				}
			}
			
		}
		assert groupsById.size() == written; //make sure all taken into account but only once
	}
	
	private final long id;
	private final String name;
	private final ThreadListPacket.ThreadGroupInfo parent;
	
	private ThreadGroupInfoImpl(final DataInputStream in, Map<Long, ThreadGroupInfoImpl> groups) throws IOException {
		id = in.readLong();
		name = in.readUTF();
		// The parent is looked up rather than read inline, so the child shares the instance
		// already decoded.
		parent = in.readBoolean() ? groups.get(in.readLong()) : null;
	}
	
	public ThreadGroupInfoImpl(final ThreadGroupHandle group) {
		id = group.getId();
		name = group.getName();
		ThreadGroupHandle parentHandle = group.getParent();
		// Builds a fresh chain of ancestors for every handle. Equality by id lets the writer's
		// maps and sets fold these copies together.
		parent = parentHandle == null ? null : new ThreadGroupInfoImpl(parentHandle);
	}
	
	private void write(final DataOutputStream out) throws IOException {
		out.writeLong(id);
		out.writeUTF(name);
		out.writeBoolean(parent != null);
		if (parent != null) {
			out.writeLong(parent.getId());
		}
	}

	public void print(final PrintStream stream) {
		stream.println("        Thread group identifier   : " + id);
		stream.println("        Thread group name         : " + name);
		stream.println("        Parent thread group id    : " + (parent == null ? "none" : parent.getId()));
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ThreadListPacket.ThreadGroupInfo getParent() {
		return parent;
	}

	@Override
	public int hashCode() {
		// Folds the high and low halves of the id, matching equals, which compares only the id.
		return (int)(id ^ (id >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass())
			return false;
		ThreadGroupInfoImpl other = (ThreadGroupInfoImpl) obj;
		return this.id == other.id;
	}
}
