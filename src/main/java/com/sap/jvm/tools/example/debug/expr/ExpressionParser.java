/*
 * Turns the expression text into a linked list of tokens, then a recursive-descent parser walks
 * that list and evaluates each part as soon as it is parsed, working on the debuggee through JDI
 * mirrors rather than building a tree. Each grammar method returns an Operand. An Operand is
 * either a finished value or a handle (local, field, array element, type, name prefix) that reads
 * only when asked and may be assigned. The shared skip flag lets untaken branches be parsed
 * without running anything, so every step checks it before touching the VM. Calls pick an overload
 * in selectMethod, adapt primitive arguments in convertArguments, then invoke.
 */
package com.sap.jvm.tools.example.debug.expr;

import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.ArrayReference;
import com.sap.jvm.jdi.ArrayType;
import com.sap.jvm.jdi.BooleanValue;
import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.ClassType;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.IncompatibleThreadStateException;
import com.sap.jvm.jdi.InterfaceType;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.InvocationException;
import com.sap.jvm.jdi.LocalVariable;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.PrimitiveValue;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.StackFrame;
import com.sap.jvm.jdi.StringReference;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.jdi.VirtualMachine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Parses a Java expression and evaluates it in a stack frame of the debuggee while parsing.
 * Supported: literals, this, null, local variables, fields, static fields of named classes,
 * Type.class, array elements and length, method calls, new with a constructor, primitive and
 * reference casts, the unary, binary and conditional operators, and simple assignment. Names
 * the frame does not declare are asked from {@link GetFrame#getVisibleSyntheticVariableByName}.
 */
public class ExpressionParser {

    /**
     * Supplies the frame to evaluate in. It is asked again after each method call, because a
     * call resumes the thread and so invalidates the frames taken before it.
     */
    public interface GetFrame {
        /**
         * The parser calls this before each frame access, often several times in one expression,
         * instead of holding on to a frame.
         */
        StackFrame get() throws IncompatibleThreadStateException;

        /** Value of a name the frame itself does not declare, or null. */
        default Value getVisibleSyntheticVariableByName(StackFrame frame, String name) {
            // Returning null lets resolveName go on to fields of this or the class, then to loaded
            // types.
            return null;
        }
    }

    /**
     * The tokenizer takes the first entry that is a prefix of the remaining text, so each longer
     * operator must come before its own prefixes: >>> before >> before >, <= before <, and ==
     * before =.
     */
    private static final List<String> OPERATORS = Arrays.asList(">>>", "||", "&&", "==", "!=", "<=", ">=", "<<", ">>",
        "+", "-", "*", "/", "%", "!", "~", "<", ">", "&", "|", "^", "?", ":", "(", ")", "[", "]", ".", ",", "=");
    /**
     * Parallel to PRIMITIVE_SIGNATURES: the index of a keyword gives its descriptor letter, so
     * long at index 5 maps to J.
     */
    private static final List<String> PRIMITIVES = Arrays.asList("boolean", "byte", "char", "short", "int", "long",
        "float", "double");
    private static final String PRIMITIVE_SIGNATURES = "ZBCSIJFD";

    private final VirtualMachine vm;
    private final GetFrame frameGetter;
    /**
     * Current lookahead token; next() moves it along the linked list, whose last element is always
     * the EOF token.
     */
    private Token token;
    /** While set, the parser only checks the syntax (untaken branch of &&, || and ?:). */
    private boolean skip;

    /**
     * Only evaluate creates parsers, and each one serves a single expression, since token and skip
     * hold parsing state.
     */
    private ExpressionParser(Token first, VirtualMachine vm, GetFrame frameGetter) {
        this.token = first;
        this.vm = vm;
        this.frameGetter = frameGetter;
    }

    /**
     * Evaluates the expression in the frame given by frameGetter.
     *
     * @return the value, null for the null reference
     */
    public static Value evaluate(String expr, VirtualMachine vm, GetFrame frameGetter) throws ParseException,
        InvocationException, InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException {
        // The whole string must form one expression, so a trailing token such as the ) in a+b) is
        // reported instead of ignored.
        try {
            ExpressionParser parser = new ExpressionParser(tokenize(expr), vm, frameGetter);
            Operand result = parser.expression();
            if (parser.token.kind != Token.EOF) {
                throw parser.error("Unexpected '" + parser.token.image + "'");
            }
            // For a lone variable, field or array element the read happens only here. A bare type
            // or unknown name throws here, so java.lang.String on its own gives the 'is a type,
            // not a value' error.
            return result.value();
        } catch (ParseException | InvocationException | InvalidTypeException | ClassNotLoadedException
            | IncompatibleThreadStateException | RuntimeException e) {
            // Expected errors and unchecked exceptions pass through unchanged; only other checked
            // exceptions, which the operands declare through throws Exception, are wrapped.
            throw e;
        } catch (Exception e) {
            // no other checked exception comes from the mirrors used
            throw new ParseException(e.toString());
        }
    }

    // ---- tokens

    static Token tokenize(String s) throws ParseException {
        // Appends each token after last and returns the head once the EOF token has been linked;
        // whitespace between tokens is dropped.
        Token first = null;
        Token last = null;
        int i = 0;
        while (true) {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            Token t;
            if (i >= s.length()) {
                // Columns are one-based, so the end marker points one past the last character.
                t = new Token(Token.EOF, "<end of expression>", i + 1);
            } else {
                int start = i;
                char c = s.charAt(i);
                int kind;
                if (Character.isJavaIdentifierStart(c)) {
                    while (i < s.length() && Character.isJavaIdentifierPart(s.charAt(i))) {
                        i++;
                    }
                    kind = Token.IDENTIFIER;
                } else if (Character.isDigit(c) || (c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
                    kind = Token.INTEGER_LITERAL;
                    // Hex literals take only hex digits, with no fraction or exponent; 0x1F
                    // becomes one INTEGER_LITERAL, and an L may still follow below.
                    if (c == '0' && i + 1 < s.length() && (s.charAt(i + 1) == 'x' || s.charAt(i + 1) == 'X')) {
                        i += 2;
                        while (i < s.length() && Character.digit(s.charAt(i), 16) >= 0) {
                            i++;
                        }
                    } else {
                        while (i < s.length() && Character.isDigit(s.charAt(i))) {
                            i++;
                        }
                        // A fraction, an exponent or a type suffix each turns the token into a
                        // floating literal; 1.5e-3f passes through all three steps and stays one
                        // token.
                        if (i < s.length() && s.charAt(i) == '.') {
                            kind = Token.FLOATING_POINT_LITERAL;
                            i++;
                            while (i < s.length() && Character.isDigit(s.charAt(i))) {
                                i++;
                            }
                        }
                        if (i < s.length() && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                            kind = Token.FLOATING_POINT_LITERAL;
                            i++;
                            if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
                                i++;
                            }
                            while (i < s.length() && Character.isDigit(s.charAt(i))) {
                                i++;
                            }
                        }
                        // A suffix is enough on its own, so 2d and 3f are floating literals
                        // without point or exponent.
                        if (i < s.length() && "fFdD".indexOf(s.charAt(i)) >= 0) {
                            kind = Token.FLOATING_POINT_LITERAL;
                            i++;
                        }
                    }
                    // The long suffix applies only to integers; in 1.0L the L starts a separate
                    // identifier token, which the parser then rejects as unexpected.
                    if (kind == Token.INTEGER_LITERAL && i < s.length() && (s.charAt(i) == 'l' || s.charAt(i) == 'L')) {
                        i++;
                    }
                } else if (c == '"' || c == '\'') {
                    // The scan skips the character after each backslash so an escaped quote does
                    // not close the literal. Escapes are decoded later by unescape, and a missing
                    // closing quote is an error.
                    kind = c == '"' ? Token.STRING_LITERAL : Token.CHARACTER_LITERAL;
                    i++;
                    while (i < s.length() && s.charAt(i) != c) {
                        i += s.charAt(i) == '\\' ? 2 : 1;
                    }
                    if (i >= s.length()) {
                        throw new ParseException("Unterminated literal at column " + (start + 1));
                    }
                    i++;
                } else {
                    // If no operator matches, i stays at start, which is how an unknown character
                    // such as # is detected.
                    kind = Token.OPERATOR;
                    for (String op : OPERATORS) {
                        if (s.startsWith(op, i)) {
                            i += op.length();
                            break;
                        }
                    }
                    if (i == start) {
                        throw new ParseException("Unexpected character '" + c + "' at column " + (start + 1));
                    }
                }
                // The image keeps quotes and suffixes; the literal parsers strip them later.
                t = new Token(kind, s.substring(start, i), start + 1);
            }
            if (last == null) {
                first = t;
            } else {
                last.next = t;
            }
            last = t;
            if (t.kind == Token.EOF) {
                return first;
            }
        }
    }

    /**
     * Only operator and identifier tokens match, so a literal never counts as an operator, and
     * words like new are matched as identifier tokens.
     */
    private boolean at(String image) {
        return (token.kind == Token.OPERATOR || token.kind == Token.IDENTIFIER) && token.image.equals(image);
    }

    private static boolean isOp(Token t, String image) {
        return t.kind == Token.OPERATOR && t.image.equals(image);
    }

    private String next() {
        String image = token.image;
        token = token.next;
        return image;
    }

    private void expect(String image) throws ParseException {
        if (!at(image)) {
            throw error("'" + image + "' expected instead of '" + token.image + "'");
        }
        next();
    }

    private String identifier() throws ParseException {
        if (token.kind != Token.IDENTIFIER) {
            throw error("Name expected instead of '" + token.image + "'");
        }
        return next();
    }

    /**
     * The column is that of the token the parser stopped at, not the start of the construct.
     */
    private ParseException error(String message) {
        return new ParseException(message + " at column " + token.beginColumn);
    }

    // ---- grammar, evaluated while parsing

    private Operand expression() throws Exception {
        // Assignment is right-associative. In a = b = 1 the inner assignment runs first and
        // returns a plain Operand holding 1, which is then stored into a. The left side must be a
        // Local, FieldOperand or ArrayElement; any other operand throws in setValue.
        Operand left = conditional();
        if (at("=")) {
            next();
            Operand right = expression();
            // In skip mode nothing is read or written; the assignment was only checked for syntax.
            if (skip) {
                return Operand.SKIPPED;
            }
            Value value = right.value();
            left.setValue(value);
            return new Operand(value);
        }
        return left;
    }

    private Operand conditional() throws Exception {
        Operand condition = logical("||");
        if (!at("?")) {
            return condition;
        }
        next();
        // Both branches are always parsed; skip is raised for the branch not chosen and restored
        // afterwards. With x = 5, x > 0 ? 1 : 2 evaluates 1 and only parses 2. Inside an already
        // skipped part, outer stays true, so neither branch runs.
        boolean outer = skip;
        boolean choice = !skip && booleanOf(condition.value());
        skip = outer || !choice;
        Operand first = expression();
        expect(":");
        skip = outer || choice;
        Operand second = conditional();
        skip = outer;
        // Returns SKIPPED when the whole conditional lies in a skipped part; otherwise it returns
        // the chosen branch's operand as is.
        return skip ? Operand.SKIPPED : choice ? first : second;
    }

    /** Parses || (or &amp;&amp;), leaving the right side unevaluated where the left decides. */
    private Operand logical(String op) throws Exception {
        // || sits below &&, which sits below the binary levels, so a || b && c groups as a || (b
        // && c).
        Operand left = op.equals("||") ? logical("&&") : binary(0);
        while (at(op)) {
            next();
            boolean outer = skip;
            // decided is true when the left side alone fixes the result: true for ||, false for
            // &&. For a != null && a.length > 0 with a null, the left is false, the right side is
            // only parsed, and the result is false.
            boolean decided = !skip && booleanOf(left.value()) == op.equals("||");
            skip = outer || decided;
            Operand right = op.equals("||") ? logical("&&") : binary(0);
            skip = outer;
            if (!skip) {
                // When decided, the result is true for || and false for &&; otherwise it is the
                // boolean of the right side.
                left = new Operand(vm.mirrorOf(decided ? op.equals("||") : booleanOf(right.value())));
            }
        }
        return left;
    }

    /**
     * Binary operators from lowest to highest precedence. binary(level) reads a left-associative
     * chain at one level, taking its operands from the next level. For 1 + 2 * 3 the + level gets
     * 1, then 2 * 3 = 6 from the level above, giving 7.
     */
    private static final String[][] LEVELS = {{"|"}, {"^"}, {"&"}, {"==", "!="}, {"<", ">", "<=", ">="},
        {"<<", ">>", ">>>"}, {"+", "-"}, {"*", "/", "%"}};

    private Operand binary(int level) throws Exception {
        if (level == LEVELS.length) {
            return unary();
        }
        Operand left = binary(level + 1);
        while (token.kind == Token.OPERATOR && Arrays.asList(LEVELS[level]).contains(token.image)) {
            String op = next();
            Operand right = binary(level + 1);
            if (!skip) {
                // Operands are read only outside skip mode, and the result is a plain value, so a
                // chain is never assignable.
                left = new Operand(binaryOp(op, left.value(), right.value()));
            }
        }
        return left;
    }

    private Operand unary() throws Exception {
        // Prefix operators recurse, so - -x and !!b work; in skip mode the operand is parsed but
        // no arithmetic runs.
        if (at("-") || at("+") || at("!") || at("~")) {
            String op = next();
            Operand operand = unary();
            return skip ? Operand.SKIPPED : new Operand(unaryOp(op, operand.value()));
        }
        // Three-token lookahead: only ( followed by a primitive keyword and ) is a primitive cast.
        // token.next.next exists because the identifier before it is never the EOF token.
        if (at("(") && token.next.kind == Token.IDENTIFIER && PRIMITIVES.contains(token.next.image)
            && isOp(token.next.next, ")")) {
            next();
            // Consumes the (, the keyword (mapped to its descriptor letter) and the ), in that
            // order.
            char target = PRIMITIVE_SIGNATURES.charAt(PRIMITIVES.indexOf(next()));
            next();
            Operand operand = unary();
            if (skip) {
                return Operand.SKIPPED;
            }
            Value value = operand.value();
            // Booleans convert only to boolean and numbers only to numbers; null and object
            // references never cast to a primitive.
            if (!(value instanceof PrimitiveValue) || (target == 'Z') != (value instanceof BooleanValue)) {
                throw new ParseException("Cannot cast " + typeName(value) + " to " + PRIMITIVES.get(PRIMITIVE_SIGNATURES.indexOf(target)));
            }
            return new Operand(convert((PrimitiveValue) value, target));
        }
        // This test must follow the primitive cast, because isReferenceCast would also accept (
        // int ) followed by an operand.
        if (at("(") && isReferenceCast()) {
            // the debuggee's objects carry their own type: a reference cast changes nothing
            while (!at(")")) {
                next();
            }
            next();
            return unary();
        }
        return postfix(primary());
    }

    /** ( Name {. Name} {[]} ) followed by something that starts an operand. */
    private boolean isReferenceCast() {
        // Pure lookahead that consumes nothing. The token after ) must start an operand, so (a) +
        // b and (a) - b stay parenthesized expressions while (String) x is a cast.
        Token t = token.next;
        if (t.kind != Token.IDENTIFIER) {
            return false;
        }
        t = t.next;
        while (isOp(t, ".") && t.next.kind == Token.IDENTIFIER) {
            t = t.next.next;
        }
        while (isOp(t, "[") && isOp(t.next, "]")) {
            t = t.next.next;
        }
        if (!isOp(t, ")")) {
            return false;
        }
        t = t.next;
        return t.kind == Token.IDENTIFIER || t.kind == Token.INTEGER_LITERAL || t.kind == Token.FLOATING_POINT_LITERAL
            || t.kind == Token.CHARACTER_LITERAL || t.kind == Token.STRING_LITERAL || isOp(t, "(") || isOp(t, "!")
            || isOp(t, "~");
    }

    private Operand primary() throws Exception {
        // Literals are consumed and checked even in skip mode; only building the mirror is
        // skipped.
        Token t = token;
        switch (t.kind) {
            case Token.INTEGER_LITERAL:
                next();
                return skip ? Operand.SKIPPED : new Operand(integerLiteral(t.image));
            case Token.FLOATING_POINT_LITERAL:
                next();
                return skip ? Operand.SKIPPED : new Operand(floatingLiteral(t.image));
            case Token.CHARACTER_LITERAL: {
                next();
                // The quotes are stripped and escapes decoded; the result must be exactly one
                // character, so '' and 'ab' are errors.
                String text = unescape(t.image.substring(1, t.image.length() - 1));
                if (text.length() != 1) {
                    throw new ParseException("Invalid character literal " + t.image);
                }
                return skip ? Operand.SKIPPED : new Operand(vm.mirrorOf(text.charAt(0)));
            }
            case Token.STRING_LITERAL:
                next();
                return skip ? Operand.SKIPPED : new Operand(vm.mirrorOf(unescape(t.image.substring(1, t.image.length() - 1))));
            case Token.IDENTIFIER:
                break;
            default:
                // Apart from literals and names, only an opening parenthesis can start a primary.
                if (at("(")) {
                    next();
                    Operand inner = expression();
                    expect(")");
                    // a parenthesized variable is no longer assignable
                    return skip ? Operand.SKIPPED : new Operand(inner.value());
                }
                throw error("Unexpected '" + t.image + "'");
        }
        String name = next();
        switch (name) {
            case "true":
            case "false":
                return skip ? Operand.SKIPPED : new Operand(vm.mirrorOf(name.equals("true")));
            case "null":
                // null needs no access to the VM, so it is returned unchanged even while skipping.
                return new Operand((Value) null);
            case "this": {
                if (skip) {
                    return Operand.SKIPPED;
                }
                // thisObject is null in a static frame, which is reported rather than turned into
                // a null reference.
                ObjectReference self = frame().thisObject();
                if (self == null) {
                    throw new ParseException("'this' is not available in a static method");
                }
                return new Operand(self);
            }
            // new arrives as an identifier token, since the tokenizer knows no keywords.
            case "new":
                return newInstance();
            default:
                break;
        }
        // An unqualified call goes to this when the frame has one, with the overload chosen on the
        // runtime type of this. Otherwise it goes to a static method of the class whose code the
        // frame is running.
        if (at("(")) {
            List<Value> args = arguments();
            if (skip) {
                return Operand.SKIPPED;
            }
            StackFrame frame = frame();
            ObjectReference self = frame.thisObject();
            if (self != null) {
                return new Operand(invoke(self, self.referenceType(), name, args));
            }
            // With no object, invoke restricts the choice to static methods.
            return new Operand(invoke(null, frame.location().declaringType(), name, args));
        }
        // Names are resolved only outside skip mode, since resolution needs the frame.
        return skip ? Operand.SKIPPED : resolveName(name);
    }

    private Operand newInstance() throws Exception {
        // The class name is gathered from dotted identifiers, and the arguments are evaluated
        // before the class is looked up.
        StringBuilder className = new StringBuilder(identifier());
        while (at(".")) {
            next();
            className.append('.').append(identifier());
        }
        List<Value> args = arguments();
        if (skip) {
            return Operand.SKIPPED;
        }
        ReferenceType type = findType(className.toString());
        // An unqualified name that is not found is tried as a nested class of the current class,
        // then in its package, then in java.lang. In a frame of p.Outer, new Inner() tries
        // p.Outer$Inner, p.Inner and java.lang.Inner and keeps the first one found.
        if (type == null && className.indexOf(".") < 0) {
            String currentName = frame().location().declaringType().name();
            int dot = currentName.lastIndexOf('.');
            for (String candidate : new String[] {currentName + "$" + className,
                dot < 0 ? className.toString() : currentName.substring(0, dot + 1) + className, "java.lang." + className}) {
                if (type == null) {
                    type = findType(candidate);
                }
            }
        }
        // Interfaces and array types also fail here, since only a ClassType can create an
        // instance.
        if (!(type instanceof ClassType)) {
            throw new ParseException("Class " + className + " is not loaded");
        }
        // Constructors carry the VM name <init>, and selectMethod lets them through even though
        // they are not static.
        Method constructor = selectMethod(type, "<init>", args, false);
        return new Operand(((ClassType) type).newInstance(frame().thread(), constructor, convertArguments(constructor, args), 0));
    }

    /**
     * Handles any chain of .name, .name(args) and [index] after a primary; what .name means
     * depends on the Operand subclass. For java.util.Collections.EMPTY_LIST the chain goes from
     * NameOperand java to java.util, then to a TypeOperand once the class is found loaded, then to
     * its static field.
     */
    private Operand postfix(Operand operand) throws Exception {
        while (true) {
            if (at(".")) {
                next();
                String name = identifier();
                if (at("(")) {
                    List<Value> args = arguments();
                    if (!skip) {
                        operand = new Operand(operand.invoke(this, name, args));
                    }
                } else if (!skip) {
                    operand = operand.member(this, name);
                }
            } else if (at("[")) {
                next();
                // The index is a full expression, parsed even while skipping so that the closing ]
                // is found.
                Operand index = expression();
                expect("]");
                if (!skip) {
                    Value array = operand.value();
                    if (!(array instanceof ArrayReference)) {
                        throw new ParseException(typeName(array) + " is no array");
                    }
                    // The index must be integral and is narrowed to int; ArrayElement checks it
                    // against the array length at once.
                    operand = new ArrayElement((ArrayReference) array, (int) integralOf(index.value()));
                }
            } else {
                return operand;
            }
        }
    }

    /**
     * Arguments are evaluated left to right, and an empty list is allowed.
     */
    private List<Value> arguments() throws Exception {
        expect("(");
        List<Value> args = new ArrayList<Value>();
        if (!at(")")) {
            args.add(argument());
            while (at(",")) {
                next();
                args.add(argument());
            }
        }
        expect(")");
        return args;
    }

    private Value argument() throws Exception {
        Operand arg = expression();
        // Skipped arguments become null placeholders; every caller discards the list in skip mode.
        return skip ? null : arg.value();
    }

    // ---- names

    private StackFrame frame() throws IncompatibleThreadStateException {
        return frameGetter.get();
    }

    /** A local variable, a synthetic variable, a field of this or the class, a class, or a package part. */
    private Operand resolveName(String name) throws Exception {
        // Lookup follows Java's scoping. Locals shadow synthetic variables, which shadow fields,
        // which shadow type names. A name matching nothing becomes a NameOperand, so it can begin
        // a package name.
        StackFrame frame = frame();
        if (visibleVariable(frame, name) != null) {
            // Returns a handle rather than the value, so the variable is read or assigned later
            // against a fresh frame.
            return new Local(name);
        }
        Value synthetic = frameGetter.getVisibleSyntheticVariableByName(frame, name);
        if (synthetic != null) {
            return new Operand(synthetic);
        }
        ObjectReference self = frame.thisObject();
        // In an instance frame, fields are looked up on the runtime type of this, which may be a
        // subclass of the type declaring the running method.
        ReferenceType current = self != null ? self.referenceType() : frame.location().declaringType();
        Field field = current.fieldByName(name);
        if (field != null) {
            // A static field found through this is still accessed as static, with no object.
            return new FieldOperand(field.isStatic() ? null : self, current, field);
        }
        String currentName = frame.location().declaringType().name();
        int dot = currentName.lastIndexOf('.');
        // Candidates in order: a nested class of the current class, the same package (the bare
        // name in the default package), the name as written, and java.lang. For List in a frame of
        // p.Outer that is p.Outer$List, p.List, List and java.lang.List.
        for (String candidate : new String[] {currentName + "$" + name,
            dot < 0 ? name : currentName.substring(0, dot + 1) + name, name, "java.lang." + name}) {
            ReferenceType type = findType(candidate);
            if (type != null) {
                return new TypeOperand(type);
            }
        }
        return new NameOperand(name);
    }

    private static LocalVariable visibleVariable(StackFrame frame, String name) {
        // A class without a local variable table yields null, so the name falls through to
        // synthetic variables and fields instead of failing.
        try {
            return frame.visibleVariableByName(name);
        } catch (AbsentInformationException e) {
            // compiled without local variable table
            return null;
        }
    }

    private ReferenceType findType(String name) {
        List<ReferenceType> types = vm.classesByName(name);
        // Several loaded types can share a name under different class loaders; the first one
        // listed is taken.
        return types.isEmpty() ? null : types.get(0);
    }

    // ---- calls

    private Value invoke(ObjectReference object, ReferenceType type, String name, List<Value> args) throws Exception {
        // Only static methods are allowed when there is no receiver. A static method reached
        // through an object is still invoked on its type.
        Method method = selectMethod(type, name, args, object == null);
        List<Value> converted = convertArguments(method, args);
        // For a static method the receiver, if any, is not used; the call goes through the class
        // or interface that type denotes.
        if (method.isStatic()) {
            if (type instanceof ClassType) {
                return ((ClassType) type).invokeMethod(frame().thread(), method, converted, 0);
            }
            if (type instanceof InterfaceType) {
                return ((InterfaceType) type).invokeMethod(frame().thread(), method, converted, 0);
            }
            throw new ParseException("Cannot call static method " + name + " of " + type.name());
        }
        if (object == null) {
            throw new ParseException("Method " + name + " of " + type.name() + " is not static");
        }
        return object.invokeMethod(frame().thread(), method, converted, 0);
    }

    /** The method of that name whose parameters take the arguments, preferring exact types. */
    private static Method selectMethod(ReferenceType type, String name, List<Value> args, boolean staticOnly)
        throws ParseException {
        // Every method of that name with the right parameter count is scored. Each argument adds 1
        // for an exact type and 0 for a widening or reference match, and any impossible argument
        // rejects the method. The highest score wins, and ties keep the earlier one in allMethods
        // order. For f(5), f(int) scores 1 and f(long) scores 0, so f(int) is chosen. Varargs are
        // not expanded.
        Method best = null;
        int bestScore = -1;
        for (Method method : type.allMethods()) {
            // Constructors are exempt from the static-only filter.
            if (!method.name().equals(name) || (staticOnly && !method.isStatic() && !name.equals("<init>"))) {
                continue;
            }
            List<String> params = parameterSignatures(method.signature());
            if (params.size() != args.size()) {
                continue;
            }
            int score = 0;
            // The loop stops at the first mismatch with score -1, which can never beat bestScore,
            // since that starts at -1 and must be exceeded.
            for (int i = 0; i < params.size() && score >= 0; i++) {
                int match = match(params.get(i), args.get(i));
                score = match < 0 ? -1 : score + match;
            }
            if (score > bestScore) {
                best = method;
                bestScore = score;
            }
        }
        if (best == null) {
            throw new ParseException("No method " + type.name() + "." + name + " takes " + args.size() + " argument(s)"
                + (staticOnly ? " in a static context" : ""));
        }
        return best;
    }

    /** -1: the value cannot be passed; 1: exact type; 0: by widening or as a reference. */
    private static int match(String signature, Value value) {
        char target = signature.charAt(0);
        boolean primitive = PRIMITIVE_SIGNATURES.indexOf(target) >= 0;
        // A null argument fits any reference parameter with score 0 and no primitive one.
        if (value == null) {
            return primitive ? -1 : 0;
        }
        String actual = value.type().signature();
        if (actual.equals(signature)) {
            return 1;
        }
        // A reference parameter accepts objects of an assignable type. A boxed Integer never
        // matches int, since nothing is unboxed.
        if (!primitive) {
            return value instanceof ObjectReference && assignable(((ObjectReference) value).referenceType(), signature)
                ? 0 : -1;
        }
        // A primitive parameter accepts only primitives that widen to it; booleans never widen.
        return value instanceof PrimitiveValue && widens(actual.charAt(0), target) ? 0 : -1;
    }

    /** Whether a value of that type can be passed where the signature is declared. */
    private static boolean assignable(ReferenceType type, String signature) {
        // Everything is assignable to Object, and every type to its own signature.
        if (signature.equals("Ljava/lang/Object;") || type.signature().equals(signature)) {
            return true;
        }
        if (type instanceof ClassType) {
            for (InterfaceType i : ((ClassType) type).allInterfaces()) {
                if (i.signature().equals(signature)) {
                    return true;
                }
            }
            // A class checks all its interfaces, then recurses up the superclass chain until that
            // ends at null.
            ClassType superclass = ((ClassType) type).superclass();
            return superclass != null && assignable(superclass, signature);
        }
        if (type instanceof InterfaceType) {
            for (InterfaceType i : ((InterfaceType) type).superinterfaces()) {
                if (assignable(i, signature)) {
                    return true;
                }
            }
            return false;
        }
        if (type instanceof ArrayType) {
            if (signature.equals("Ljava/lang/Cloneable;") || signature.equals("Ljava/io/Serializable;")) {
                return true;
            }
            String component = ((ArrayType) type).componentSignature();
            if (!signature.startsWith("[") || component.length() == 1 || signature.length() == 2) {
                return false;
            }
            try {
                // A component type that is not loaded cannot be checked, so it is accepted.
                return assignable((ReferenceType) ((ArrayType) type).componentType(), signature.substring(1));
            } catch (ClassNotLoadedException e) {
                return true;
            }
        }
        return false;
    }

    private static boolean widens(char from, char to) {
        String targets;
        switch (from) {
            case 'B':
                targets = "SIJFD";
                break;
            case 'S':
            case 'C':
                targets = "IJFD";
                break;
            case 'I':
                targets = "JFD";
                break;
            case 'J':
                targets = "FD";
                break;
            case 'F':
                targets = "D";
                break;
            default:
                targets = "";
        }
        return targets.indexOf(to) >= 0;
    }

    private List<Value> convertArguments(Method method, List<Value> args) {
        // Primitive arguments are turned into the declared parameter type, so 5 passed to a long
        // parameter arrives as a long mirror. References pass unchanged. params has one entry per
        // argument because selectMethod matched the count.
        List<String> params = parameterSignatures(method.signature());
        List<Value> result = new ArrayList<Value>(args.size());
        for (int i = 0; i < args.size(); i++) {
            Value arg = args.get(i);
            char target = params.get(i).charAt(0);
            if (arg instanceof PrimitiveValue && PRIMITIVE_SIGNATURES.indexOf(target) >= 0) {
                arg = convert((PrimitiveValue) arg, target);
            }
            result.add(arg);
        }
        return result;
    }

    static List<String> parameterSignatures(String methodSignature) {
        List<String> result = new ArrayList<String>();
        // Index 0 is the opening parenthesis. Each step takes the array dimensions, then either an
        // L...; class name or one letter, so (I[Ljava/lang/String;J)V yields I,
        // [Ljava/lang/String; and J.
        int i = 1;
        while (methodSignature.charAt(i) != ')') {
            int start = i;
            while (methodSignature.charAt(i) == '[') {
                i++;
            }
            // i stops on the ; and the increment below moves past it, just as it moves past a
            // one-letter type.
            if (methodSignature.charAt(i) == 'L') {
                i = methodSignature.indexOf(';', i);
            }
            i++;
            result.add(methodSignature.substring(start, i));
        }
        return result;
    }

    // ---- values

    private Value integerLiteral(String image) throws ParseException {
        // The L suffix is stripped first. A leading 0x means hex, any other leading 0 with more
        // digits means octal, and a lone 0 stays decimal. 08 fails to parse as octal and is
        // reported as an invalid number.
        boolean isLong = image.endsWith("l") || image.endsWith("L");
        String digits = isLong ? image.substring(0, image.length() - 1) : image;
        int radix = 10;
        if (digits.startsWith("0x") || digits.startsWith("0X")) {
            digits = digits.substring(2);
            radix = 16;
        } else if (digits.length() > 1 && digits.startsWith("0")) {
            radix = 8;
        }
        try {
            long value = Long.parseUnsignedLong(digits, radix);
            if (isLong) {
                return vm.mirrorOf(value);
            }
            // Parsing is unsigned, so hex and octal ints may use all 32 bits: 0xFFFFFFFF becomes
            // -1 after the cast. Decimal may reach 2147483648, which casts to Integer.MIN_VALUE,
            // so -2147483648 comes out right after unary minus.
            if (radix == 10 ? value > Integer.MAX_VALUE + 1L : value > 0xFFFFFFFFL) {
                throw new NumberFormatException();
            }
            return vm.mirrorOf((int) value);
        } catch (NumberFormatException e) {
            throw new ParseException("Invalid number " + image);
        }
    }

    private Value floatingLiteral(String image) throws ParseException {
        try {
            // An f or F suffix chooses float; everything else, including a d suffix, is parsed as
            // double.
            if (image.endsWith("f") || image.endsWith("F")) {
                return vm.mirrorOf(Float.parseFloat(image));
            }
            return vm.mirrorOf(Double.parseDouble(image));
        } catch (NumberFormatException e) {
            throw new ParseException("Invalid number " + image);
        }
    }

    private static String unescape(String text) throws ParseException {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                result.append(c);
                continue;
            }
            // The tokenizer leaves a character after every backslash inside a literal, so ++i
            // stays in range.
            c = text.charAt(++i);
            int esc = "btnfr\"'\\".indexOf(c);
            if (esc >= 0) {
                result.append("\b\t\n\f\r\"'\\".charAt(esc));
            } else if (c == 'u' && i + 4 < text.length()) {
                result.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                i += 4;
            } else if (c >= '0' && c <= '7') {
                int end = i;
                while (end < text.length() && end < i + 3 && text.charAt(end) >= '0' && text.charAt(end) <= '7') {
                    end++;
                }
                result.append((char) Integer.parseInt(text.substring(i, end), 8));
                // end stops at the first non-octal character or after three digits; i is set one
                // short because the for loop adds one.
                i = end - 1;
            } else {
                throw new ParseException("Invalid escape \\" + c);
            }
        }
        return result.toString();
    }

    private static String typeName(Value value) {
        return value == null ? "null" : value.type().name();
    }

    /**
     * Primitives give their descriptor letter. Null, objects and arrays all give L, which the
     * numeric checks reject.
     */
    private static char kind(Value value) {
        return value instanceof PrimitiveValue ? value.type().signature().charAt(0) : 'L';
    }

    private static boolean booleanOf(Value value) throws ParseException {
        if (!(value instanceof BooleanValue)) {
            throw new ParseException("boolean expected, not " + typeName(value));
        }
        return ((BooleanValue) value).booleanValue();
    }

    private static long integralOf(Value value) throws ParseException {
        // Only byte, char, short, int and long qualify; booleans, floating values and references
        // are rejected.
        char kind = kind(value);
        if ("BCSIJ".indexOf(kind) < 0) {
            throw new ParseException("Integral value expected, not " + typeName(value));
        }
        return ((PrimitiveValue) value).longValue();
    }

    /**
     * The target is a descriptor letter, and any letter other than Z, B, C, S, I, J or F is
     * treated as D.
     */
    private Value convert(PrimitiveValue value, char target) {
        switch (target) {
            case 'Z':
                return vm.mirrorOf(value.booleanValue());
            case 'B':
                return vm.mirrorOf(value.byteValue());
            case 'C':
                return vm.mirrorOf(value.charValue());
            case 'S':
                return vm.mirrorOf(value.shortValue());
            case 'I':
                return vm.mirrorOf(value.intValue());
            case 'J':
                return vm.mirrorOf(value.longValue());
            case 'F':
                return vm.mirrorOf(value.floatValue());
            default:
                return vm.mirrorOf(value.doubleValue());
        }
    }

    /** The type binary numeric promotion gives: D, F, J or I. */
    private static char promote(Value left, Value right) throws ParseException {
        // Only the seven numeric letters pass, so booleans (Z) and references (L) raise here.
        char l = kind(left);
        char r = kind(right);
        if ("BCSIJFD".indexOf(l) < 0 || "BCSIJFD".indexOf(r) < 0) {
            throw new ParseException("Numeric values expected, not " + typeName(left) + " and " + typeName(right));
        }
        // The widest kind present wins, in the order D, F, J; all smaller kinds promote to I, so
        // byte + short is an int.
        for (char k : "DFJ".toCharArray()) {
            if (l == k || r == k) {
                return k;
            }
        }
        return 'I';
    }

    private Value unaryOp(String op, Value value) throws ParseException {
        if (op.equals("!")) {
            return vm.mirrorOf(!booleanOf(value));
        }
        // Promoting against an int zero gives unary promotion: byte, short and char become I, and
        // long stays J.
        char type = promote(value, vm.mirrorOf(0));
        PrimitiveValue v = (PrimitiveValue) value;
        if (op.equals("~")) {
            // Called only to reject non-integral operands such as ~1.5.
            integralOf(value);
            return type == 'J' ? vm.mirrorOf(~v.longValue()) : vm.mirrorOf(~v.intValue());
        }
        boolean negate = op.equals("-");
        switch (type) {
            case 'D':
                return vm.mirrorOf(negate ? -v.doubleValue() : v.doubleValue());
            case 'F':
                return vm.mirrorOf(negate ? -v.floatValue() : v.floatValue());
            case 'J':
                return vm.mirrorOf(negate ? -v.longValue() : v.longValue());
            default:
                return vm.mirrorOf(negate ? -v.intValue() : v.intValue());
        }
    }

    private Value binaryOp(String op, Value left, Value right) throws Exception {
        // Concatenation is checked first and needs only one string side, so "a" + 1 gives "a1" and
        // "a" + null gives "anull".
        if (op.equals("+") && (left instanceof StringReference || right instanceof StringReference)) {
            return vm.mirrorOf(stringOf(left) + stringOf(right));
        }
        if (op.equals("==") || op.equals("!=")) {
            boolean equal;
            // Numbers compare through <= and >= after promotion, so 1 == 1.0 is true and NaN never
            // equals itself. A boolean can only equal a boolean, since booleanOf rejects the other
            // side.
            if (left instanceof PrimitiveValue && right instanceof PrimitiveValue) {
                equal = left instanceof BooleanValue || right instanceof BooleanValue
                    ? booleanOf(left) == booleanOf(right) : relational("<=", left, right) && relational(">=", left, right);
            } else if (left instanceof PrimitiveValue || right instanceof PrimitiveValue) {
                throw new ParseException("Cannot compare " + typeName(left) + " with " + typeName(right));
            } else {
                // References, including null, compare by mirror equals. A primitive against a
                // reference is an error, because nothing is boxed or unboxed.
                equal = left == null ? right == null : left.equals(right);
            }
            return vm.mirrorOf(equal == op.equals("=="));
        }
        // &, | and ^ on booleans evaluate both sides, and the right side must then be a boolean
        // too.
        if ((op.equals("&") || op.equals("|") || op.equals("^")) && left instanceof BooleanValue) {
            boolean l = booleanOf(left);
            boolean r = booleanOf(right);
            return vm.mirrorOf(op.equals("&") ? l & r : op.equals("|") ? l | r : l ^ r);
        }
        if (op.equals("<") || op.equals(">") || op.equals("<=") || op.equals(">=")) {
            return vm.mirrorOf(relational(op, left, right));
        }
        // Shifts use only the left operand's type, not binary promotion: an int shifted by a long
        // distance stays int. Java masks the distance, so 1 << 33 on an int gives 2.
        if (op.startsWith("<<") || op.startsWith(">>")) {
            long distance = integralOf(right);
            long l = integralOf(left);
            if (kind(left) == 'J') {
                return vm.mirrorOf(op.equals("<<") ? l << distance : op.equals(">>") ? l >> distance : l >>> distance);
            }
            // Narrowing back to int keeps the value of byte, short, char and int operands, since
            // integralOf widened them without loss.
            int i = (int) l;
            return vm.mirrorOf(op.equals("<<") ? i << distance : op.equals(">>") ? i >> distance : i >>> distance);
        }
        char type = promote(left, right);
        PrimitiveValue l = (PrimitiveValue) left;
        PrimitiveValue r = (PrimitiveValue) right;
        // Bitwise integer operations run on longs and are narrowed back to int unless promotion
        // gave J, so 6 & 3 gives the int 2.
        if (op.equals("&") || op.equals("|") || op.equals("^")) {
            long a = integralOf(left);
            long b = integralOf(right);
            long result = op.equals("&") ? a & b : op.equals("|") ? a | b : a ^ b;
            return type == 'J' ? vm.mirrorOf(result) : vm.mirrorOf((int) result);
        }
        // Only +, -, *, / and % reach this switch. Floating division by zero gives infinity or NaN
        // as in Java, while integral division by zero is reported as an error. int and long
        // overflow wraps, so Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
        switch (type) {
            case 'D': {
                double a = l.doubleValue();
                double b = r.doubleValue();
                return vm.mirrorOf(op.equals("+") ? a + b : op.equals("-") ? a - b : op.equals("*") ? a * b
                    : op.equals("/") ? a / b : a % b);
            }
            case 'F': {
                float a = l.floatValue();
                float b = r.floatValue();
                return vm.mirrorOf(op.equals("+") ? a + b : op.equals("-") ? a - b : op.equals("*") ? a * b
                    : op.equals("/") ? a / b : a % b);
            }
            case 'J': {
                long a = l.longValue();
                long b = r.longValue();
                if ((op.equals("/") || op.equals("%")) && b == 0) {
                    throw new ParseException("Division by zero");
                }
                return vm.mirrorOf(op.equals("+") ? a + b : op.equals("-") ? a - b : op.equals("*") ? a * b
                    : op.equals("/") ? a / b : a % b);
            }
            default: {
                int a = l.intValue();
                int b = r.intValue();
                if ((op.equals("/") || op.equals("%")) && b == 0) {
                    throw new ParseException("Division by zero");
                }
                return vm.mirrorOf(op.equals("+") ? a + b : op.equals("-") ? a - b : op.equals("*") ? a * b
                    : op.equals("/") ? a / b : a % b);
            }
        }
    }

    /** Compares as Java does after numeric promotion (so any comparison with NaN is false). */
    private static boolean relational(String op, Value left, Value right) throws ParseException {
        char type = promote(left, right);
        PrimitiveValue l = (PrimitiveValue) left;
        PrimitiveValue r = (PrimitiveValue) right;
        // Longs compare as longs because a double loses precision above 2^53; int and float
        // convert to double exactly, so comparing as double gives Java's result.
        if (type == 'J') {
            long x = l.longValue();
            long y = r.longValue();
            return op.equals("<") ? x < y : op.equals(">") ? x > y : op.equals("<=") ? x <= y : x >= y;
        }
        double a = type == 'I' ? l.intValue() : type == 'F' ? l.floatValue() : l.doubleValue();
        double b = type == 'I' ? r.intValue() : type == 'F' ? r.floatValue() : r.doubleValue();
        return op.equals("<") ? a < b : op.equals(">") ? a > b : op.equals("<=") ? a <= b : a >= b;
    }

    /** The string that Java's string concatenation makes of the value. */
    private String stringOf(Value value) throws Exception {
        // null becomes the text null, as in Java concatenation.
        if (value == null) {
            return "null";
        }
        if (value instanceof StringReference) {
            return ((StringReference) value).value();
        }
        if (value instanceof PrimitiveValue) {
            PrimitiveValue v = (PrimitiveValue) value;
            // byte and short fall to the int branch and print as numbers, while char prints as the
            // character itself.
            switch (kind(value)) {
                case 'Z':
                    return String.valueOf(v.booleanValue());
                case 'C':
                    return String.valueOf(v.charValue());
                case 'J':
                    return String.valueOf(v.longValue());
                case 'F':
                    return String.valueOf(v.floatValue());
                case 'D':
                    return String.valueOf(v.doubleValue());
                default:
                    return String.valueOf(v.intValue());
            }
        }
        ObjectReference object = (ObjectReference) value;
        // Other objects run toString() in the debuggee, which executes code there; its result, a
        // string or null, is converted again.
        return stringOf(invoke(object, object.referenceType(), "toString", Collections.<Value>emptyList()));
    }

    // ---- operands: what an expression part denotes

    /** A computed value; subclasses denote something that can be read again or assigned. */
    private static class Operand {
        /**
         * Shared placeholder returned while skipping; its null value is never read, because
         * callers test skip first.
         */
        static final Operand SKIPPED = new Operand((Value) null);

        private final Value value;

        Operand(Value value) {
            this.value = value;
        }

        /**
         * Subclasses override this to read when asked, so the value reflects the debuggee at the
         * moment of reading.
         */
        Value value() throws Exception {
            return value;
        }

        void setValue(Value newValue) throws Exception {
            throw new ParseException("Only variables, fields and array elements can be assigned");
        }

        Operand member(ExpressionParser parser, String name) throws Exception {
            // For arrays, length is the only member; any other name, and any primitive or null
            // target, is an error.
            Value target = value();
            if (target instanceof ArrayReference && name.equals("length")) {
                return new Operand(parser.vm.mirrorOf(((ArrayReference) target).length()));
            }
            if (!(target instanceof ObjectReference)) {
                throw new ParseException("Cannot get field " + name + " of " + typeName(target));
            }
            ObjectReference object = (ObjectReference) target;
            Field field = object.referenceType().fieldByName(name);
            if (field == null) {
                throw new ParseException("No field " + name + " in " + object.referenceType().name());
            }
            // A static field reached through an instance is read through its type, with no object.
            return new FieldOperand(field.isStatic() ? null : object, object.referenceType(), field);
        }

        Value invoke(ExpressionParser parser, String name, List<Value> args) throws Exception {
            // The method is chosen on the runtime type of the target.
            Value target = value();
            if (!(target instanceof ObjectReference)) {
                throw new ParseException("Cannot call " + name + " on " + typeName(target));
            }
            ObjectReference object = (ObjectReference) target;
            return parser.invoke(object, object.referenceType(), name, args);
        }
    }

    /**
     * An inner class because it uses the parser's frame getter. The variable is looked up again on
     * every read and write: in x = f(), x is parsed first, f then runs and may replace the frame,
     * and the assignment uses a fresh frame.
     */
    private final class Local extends Operand {
        private final String name;

        Local(String name) {
            super(null);
            this.name = name;
        }

        /**
         * Fails when the frame's location is outside the variable's scope or the class has no
         * variable table.
         */
        private LocalVariable variable(StackFrame frame) throws ParseException {
            LocalVariable variable = visibleVariable(frame, name);
            if (variable == null) {
                throw new ParseException("Variable " + name + " is no longer visible");
            }
            return variable;
        }

        @Override
        Value value() throws Exception {
            StackFrame frame = frame();
            return frame.getValue(variable(frame));
        }

        @Override
        void setValue(Value newValue) throws Exception {
            StackFrame frame = frame();
            frame.setValue(variable(frame), newValue);
        }
    }

    /**
     * Holds the object (null for a static field) and the type used to read a static field.
     */
    private static final class FieldOperand extends Operand {
        private final ObjectReference object;
        private final ReferenceType type;
        private final Field field;

        /** object is null for a static field. */
        FieldOperand(ObjectReference object, ReferenceType type, Field field) {
            super(null);
            this.object = object;
            this.type = type;
            this.field = field;
        }

        @Override
        Value value() {
            return object != null ? object.getValue(field) : type.getValue(field);
        }

        @Override
        void setValue(Value newValue) throws Exception {
            // Static fields are written through their declaring type, which must be a class; a
            // field declared in an interface takes the error branch.
            if (object != null) {
                object.setValue(field, newValue);
            } else if (field.declaringType() instanceof ClassType) {
                ((ClassType) field.declaringType()).setValue(field, newValue);
            } else {
                throw new ParseException("Field " + field.name() + " cannot be assigned");
            }
        }
    }

    /**
     * The index is checked once, when the element is created; later reads and writes use that
     * fixed index on the same array.
     */
    private static final class ArrayElement extends Operand {
        private final ArrayReference array;
        private final int index;

        ArrayElement(ArrayReference array, int index) throws ParseException {
            super(null);
            if (index < 0 || index >= array.length()) {
                throw new ParseException("Index " + index + " out of bounds for length " + array.length());
            }
            this.array = array;
            this.index = index;
        }

        @Override
        Value value() {
            return array.getValue(index);
        }

        @Override
        void setValue(Value newValue) throws Exception {
            array.setValue(index, newValue);
        }
    }

    /** A loaded class: has static fields, static methods, nested classes and .class. */
    private static final class TypeOperand extends Operand {
        /**
         * Never yields a value; it serves only as the left side of a member access or a static
         * call.
         */
        private final ReferenceType type;

        TypeOperand(ReferenceType type) {
            super(null);
            this.type = type;
        }

        @Override
        Value value() throws ParseException {
            throw new ParseException(type.name() + " is a type, not a value");
        }

        @Override
        Operand member(ExpressionParser parser, String name) throws Exception {
            // Lookup order: .class first, then a static field, then a nested class named
            // Outer$Name. Instance fields cannot be reached through a type.
            if (name.equals("class")) {
                return new Operand(type.classObject());
            }
            Field field = type.fieldByName(name);
            if (field != null && field.isStatic()) {
                return new FieldOperand(null, type, field);
            }
            ReferenceType nested = parser.findType(type.name() + "$" + name);
            if (nested != null) {
                return new TypeOperand(nested);
            }
            throw new ParseException("No static field " + name + " in " + type.name());
        }

        @Override
        Value invoke(ExpressionParser parser, String name, List<Value> args) throws Exception {
            // Passing no object restricts selection to static methods.
            return parser.invoke(null, type, name, args);
        }
    }

    /** A name that is neither variable nor loaded class: the start of a qualified class name. */
    private static final class NameOperand extends Operand {
        /**
         * Grows by one segment per member access until a loaded class matches, as in java,
         * java.util, java.util.Map. If none matches, reading it reports the whole dotted name as
         * unknown.
         */
        private final String name;

        NameOperand(String name) {
            super(null);
            this.name = name;
        }

        @Override
        Value value() throws ParseException {
            throw new ParseException("Unknown name " + name);
        }

        @Override
        Operand member(ExpressionParser parser, String member) {
            String qualified = name + "." + member;
            ReferenceType type = parser.findType(qualified);
            return type != null ? new TypeOperand(type) : new NameOperand(qualified);
        }

        @Override
        Value invoke(ExpressionParser parser, String method, List<Value> args) throws ParseException {
            throw new ParseException("Unknown name " + name);
        }
    }
}
