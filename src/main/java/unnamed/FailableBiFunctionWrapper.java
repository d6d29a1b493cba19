/*
 * Makes a FailableBiFunction whose apply passes both arguments to FailableBiFunctions.applyNop and
 * whose andThen delegates to FailableBiFunctions.andThen, rethrowing any Throwable unchanged.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableFunction;

public final class FailableBiFunctionWrapper implements FailableBiFunction {
   @Override
   public FailableBiFunction andThen(FailableFunction after) {
      return FailableBiFunctions.andThen(this, after);
   }

   @Override
   public final Object apply(Object first, Object second) {
      try {
         return FailableBiFunctions.applyNop(first, second);
      }
      catch (Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   /**
    * T is inferred as RuntimeException at the call site and the cast is erased, so checked
    * exceptions escape without a throws clause.
    */
   private final static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }
}
