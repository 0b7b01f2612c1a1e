package com.sap.jvm.profiling.util;

/**
 * Represents a predicate (boolean-valued function) of three arguments.
 *
 * @param <S> the type of the first argument
 * @param <T> the type of the second argument
 * @param <U> the type of the third argument
 */
@FunctionalInterface
public interface TriPredicate<S, T, U> {

  /**
   * Evaluates this predicate on the given arguments.
   *
   * @param s the first input argument
   * @param t the second input argument
   * @param u the third input argument
   * @return {@code true} if the predicate holds, {@code false} otherwise
   */
  boolean test(S s, T t, U u);
}
