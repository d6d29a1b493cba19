/*
 * Joins a FailableBiFunction and a FailableFunction into one FailableBiFunction whose apply hands
 * both, with its two arguments, to FailableBiFunctions.applyAndThen.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableFunction;

/**
 * Applies function, then after to its result; any Throwable passes through unwrapped.
 */
public final class FailableBiFunctionAndThen implements FailableBiFunction {
    public final FailableBiFunction function;
    public final FailableFunction after;

    public FailableBiFunctionAndThen(FailableBiFunction function, FailableFunction after) {
        this.function = function;
        this.after = after;
    }

    @Override
    public final Object apply(Object t, Object u) {
        try {
            return FailableBiFunctions.applyAndThen(function, after, t, u);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The cast to T is erased at run time, so the checked Throwable is thrown as it is without
     * wrapping; the RuntimeException return type only lets callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
