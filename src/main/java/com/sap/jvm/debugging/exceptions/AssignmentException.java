package com.sap.jvm.debugging.exceptions;

/**
 * An exception that is thrown if the type of the expression does not match that of the assignee.
 */
public final class AssignmentException extends RuntimeException {

    private final String declaredType;
    private final String expressionType;

    /**
     * @param declaredType The declaredType of an assignee.
     * @param expressionType The type of the expression.
     * @param cause The initial {@link Throwable}.
     */
    public AssignmentException(final String declaredType, final String expressionType, final Throwable cause) {
        // With super(cause) the message is the cause's toString(), or null when cause is null; the
        // two type names are reachable only through the getters.
        super(cause);
        this.declaredType = declaredType;
        this.expressionType = expressionType;
    }

    /**
     * @return The type of the expression.
     */
    public String getExpressionType() {
        return this.expressionType;
    }
    
    /**
     * @return The declared type of the assignee.
     */
    public String getDeclaredType() {
        return this.declaredType;
    }
}
