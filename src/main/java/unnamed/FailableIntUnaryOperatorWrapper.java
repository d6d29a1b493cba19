/*
 * Implements FailableIntUnaryOperator by handing applyAsInt, andThen and compose to static methods
 * of FailableIntUnaryOperators, supplying itself as the receiver for the combinators.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

/**
 * Forwards to FailableIntUnaryOperators. Any Throwable from applyAsInt is rethrown as it is, without
 * wrapping checked exceptions.
 */
public final class FailableIntUnaryOperatorWrapper implements FailableIntUnaryOperator {
   @Override
   public FailableIntUnaryOperator andThen(FailableIntUnaryOperator after) {
      return FailableIntUnaryOperators.andThen(this, after);
   }

   @Override
   public final int applyAsInt(int operand) {
      try {
         return FailableIntUnaryOperators.applyAsInt(operand);
      }
      catch (Throwable throwable) {
         // The leading throw marks the catch as terminating for the compiler; rethrow itself
         // already throws.
         throw rethrow(throwable);
      }
   }

   @Override
   public FailableIntUnaryOperator compose(FailableIntUnaryOperator before) {
      return FailableIntUnaryOperators.compose(this, before);
   }

   /**
    * Erasure removes the cast, and T is inferred as RuntimeException at the call, so checked
    * exceptions are thrown without being declared.
    */
   private final static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }
}
