/*
 * Implements FailableDoubleUnaryOperator by delegating applyAsDouble, andThen and compose to
 * static methods of FailableDoubleUnaryOperators, passing itself as the receiver for the two
 * combinators.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

/**
 * Forwards to FailableDoubleUnaryOperators. Any Throwable from applyAsDouble is rethrown unwrapped,
 * checked exceptions included.
 */
public final class FailableDoubleUnaryOperatorWrapper implements FailableDoubleUnaryOperator {
   @Override
   public FailableDoubleUnaryOperator andThen(FailableDoubleUnaryOperator after) {
      return FailableDoubleUnaryOperators.andThen(this, after);
   }

   @Override
   public final double applyAsDouble(double operand) {
      try {
         return FailableDoubleUnaryOperators.applyAsDouble(operand);
      }
      catch (Throwable throwable) {
         // rethrow never returns normally; the throw keyword only tells the compiler that the
         // catch block ends here, so no return value is needed after it.
         throw rethrow(throwable);
      }
   }

   @Override
   public FailableDoubleUnaryOperator compose(FailableDoubleUnaryOperator before) {
      return FailableDoubleUnaryOperators.compose(this, before);
   }

   /**
    * The unchecked cast is erased at run time, and T is inferred as RuntimeException where it is
    * called, so a checked exception passes through undeclared.
    */
   private final static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }
}
