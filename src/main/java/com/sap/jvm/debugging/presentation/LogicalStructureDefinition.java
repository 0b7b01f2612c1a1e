/*
 * Immutable definition of a class's logical view: a class name, whether it also applies to
 * subtypes, and an ordered list of named expressions. It is written to and read from data streams
 * as the class name, the subtype flag, a count, and then each name and expression in turn. It can
 * also print itself as text. Equality and hashing are value-based and depend on expression order.
 */
package com.sap.jvm.debugging.presentation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public final class LogicalStructureDefinition {

    /**
     * A name and expression pair with value equality, so Arrays.equals and Arrays.hashCode on the
     * array compare contents; both parts must be non-null.
     */
    private static final class NamedExpression {
        private final String name;
        private final String expression;

        private NamedExpression(String name, String expression) {
            if (name == null || expression == null) throw new NullPointerException();
            this.name = name;
            this.expression = expression;
        }

        public int hashCode() {
            return name.hashCode() ^ expression.hashCode();
        }

        public boolean equals(Object obj) {
            if (obj == null || getClass() != obj.getClass()) return false;
            NamedExpression other = (NamedExpression) obj;
            return name.equals(other.name) && expression.equals(other.expression);
        }
    }

    private final String className;
    private final boolean appliesToSubtypes;
    private final NamedExpression[] expressions;

    /**
     * Reads exactly the fields that write emits, in the same order.
     */
    public static LogicalStructureDefinition read(DataInputStream in) throws IOException {
        return new LogicalStructureDefinition(in);
    }

    private LogicalStructureDefinition(DataInputStream in) throws IOException {
        className = in.readUTF();
        appliesToSubtypes = in.readBoolean();
        // Unlike the public constructor, this accepts a count of 0; a negative count throws
        // NegativeArraySizeException.
        int size = in.readInt();
        expressions = new NamedExpression[size];
        for (int i = 0; i < size; i++) {
            String name = in.readUTF();
            String expr = in.readUTF();
            expressions[i] = new NamedExpression(name, expr);
        }
    }

    /**
     * names and expressions are paired by position and must have the same non-zero length, and a
     * null entry throws NullPointerException. With assertions enabled, a length mismatch throws
     * AssertionError before the IllegalArgumentException check runs.
     */
    public LogicalStructureDefinition(String className, boolean appliesToSubtypes, String[] names, String[] expressions) {
    	assert(names.length == expressions.length);
        if ( names.length != expressions.length ) throw new IllegalArgumentException("Arrays 'names' ("+names.length+") and 'exressions' ("+expressions.length+") must be equal size");
    	if ( names.length == 0) throw new IllegalArgumentException("Expression length must be greater than 0");
    	this.className = className;
        this.appliesToSubtypes = appliesToSubtypes;
        this.expressions = new NamedExpression[names.length];
        for (int i = 0; i < expressions.length; i++) {
        	this.expressions[i] = new NamedExpression(names[i],expressions[i]);
        }
    }

    /**
     * For example, class "A", flag true and one pair ("n", "e") write UTF "A", one true byte, int
     * 1, then UTF "n" and UTF "e". writeUTF throws UTFDataFormatException for a string whose
     * encoding exceeds 65535 bytes.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeUTF(className);
        out.writeBoolean(appliesToSubtypes);
        out.writeInt(expressions.length);
        for (int i = 0; i < expressions.length; i++) {
        	out.writeUTF(expressions[i].name);
        	out.writeUTF(expressions[i].expression);
        }
    }

    public void print(PrintStream stream) {
        stream.println("    Class name                    : " + className);
        stream.println("    Applies to sub types          : " + (appliesToSubtypes ? "yes" : "no"));
        for (int i = 0; i< expressions.length; i++) {
        	stream.println("    Expression name               : " + expressions[i].name);
        	stream.println("    Expression                    : " + expressions[i].expression);
        }
    }

    public String getClassName() {
        return className;
    }

    public boolean appliesToSubtypes() {
        return appliesToSubtypes;
    }

    public int getNumberOfExpressions() {
		return expressions.length;
	}
    
    /**
     * index must lie in 0 to getNumberOfExpressions() - 1, else ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public String getExpressionName(int index) {
		return expressions[index].name;
	}
    
    public String getExpression(int index) {
		return expressions[index].expression;
	}

	public int hashCode() {
        // The flag contributes 0 for true and 1 for false. Every part hashed here is also compared
        // in equals, so equal definitions get equal hashes.
        return className.hashCode() ^ (appliesToSubtypes ? 0 : 1) ^ Arrays.hashCode(expressions);
    }

    public boolean equals(Object obj) {
        if ( obj == null || getClass() != obj.getClass()) return false;
        LogicalStructureDefinition other = (LogicalStructureDefinition)obj;
        return className.equals(other.className) && appliesToSubtypes == other.appliesToSubtypes && Arrays.equals(expressions, other.expressions);
    }
}
