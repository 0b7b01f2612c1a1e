package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.presentation.VariableTreeNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link VariableTreeNode} object.
 */
public class VariableTreeNodeImpl implements VariableTreeNode {

	private final int index;
	private final String name;
	private final long id;
	private final boolean synthetic;

	/**
	 * Constructor for read.
	 * 
	 * @param in
	 *            The stream to read the node from
	 * @throws IOException
	 *             If reading for the {@link DataInputStream} fails
	 */
	public VariableTreeNodeImpl(final DataInputStream in) throws IOException {
		// The fields are read as int, UTF, long, boolean, exactly mirroring write; the two methods
		// must change together.
		this.index = in.readInt();
		this.name = in.readUTF();
		this.id = in.readLong();
		this.synthetic = in.readBoolean();
	}

	/**
	 * Constructor for send.
	 * 
	 * @param index
	 *            The index of this node
	 * @param name
	 *            The name of this node
	 * @param id
	 *            The id of this node
	 * @param synthtetic
	 *            Whether a node represents a synthetic variable
	 */
	public VariableTreeNodeImpl(final int index, final String name, final long id, final boolean synthtetic) {
		// A null name is handled by hashCode and equals, but write would throw
		// NullPointerException for it. The read constructor always gives a non-null name.
		this.index = index;
		this.name = name;
		this.id = id;
		this.synthetic = synthtetic;
	}

	/**
	 * Writes the content for this node to the {@link DataOutputStream}.
	 * 
	 * @param out
	 *            The stream to write the node to
	 * @throws IOException
	 *             If writing to the {@link DataOutputStream} fails
	 */
	public void write(final DataOutputStream out) throws IOException {
		out.writeInt(this.index);
		out.writeUTF(this.name);
		out.writeLong(this.id);
		out.writeBoolean(this.synthetic);
	}

	/**
	 * Prints the content of this node to a stream for debugging
	 * 
	 * @param stream
	 *            The stream to print to
	 * @param indent
	 *            The prefix printed before the node
	 */
	public void print(final PrintStream stream, final String indent) {
		// Synthetic nodes get an "s " prefix inside the parentheses. For example, index 2, name x,
		// id 7, synthetic prints "2. x (s id=7)".
		stream.format("%s%d. %s (%sid=%d)", indent, this.index, this.name, this.synthetic ? "s " : "", this.id);
		stream.println();
	}

	public int getIndex() {
		return this.index;
	}

	public String getName() {
		return this.name;
	}

	public long getObjectId() {
		return this.id;
	}

	public boolean isSynthetic() {
		return this.synthetic;
	}

	@Override
	public int hashCode() {
		final int prime = 37;
		int result = 1;
		// The unsigned shift folds the long into an int, and 1231 and 1237 are the values
		// Boolean.hashCode uses. Every field compared in equals contributes to the hash.
		result = prime * result + (int) (this.id ^ (this.id >>> 32));
		result = prime * result + this.index;
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		result = prime * result + (this.synthetic ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (this.getClass() != obj.getClass())) {
			return false;
		}
		final VariableTreeNodeImpl other = (VariableTreeNodeImpl) obj;
		// The name is compared null-safely, matching hashCode's use of 0 for a null name.
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		if ((this.id != other.id) || (this.index != other.index) || (this.synthetic != other.synthetic)) {
			return false;
		}
		return true;
	}
}
