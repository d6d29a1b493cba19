/*
 * Static helpers for FailableBiFunction: andThen wraps a function and a follow-up in a
 * FailableBiFunctionAndThen, and applyAndThen runs the two in sequence. nop returns the shared
 * FailableBiFunction.NOP, and applyNop ignores both arguments and returns null.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableFunction;

// Static helpers backing FailableBiFunction's default methods and lambdas
public final class FailableBiFunctions<T, U, R, E extends java.lang.Throwable> {

	static {
		FailableBiFunction function = FailableBiFunction.NOP;
	}

	public static FailableBiFunction andThen(FailableBiFunction function, FailableFunction after) {
		// Only after is null-checked, so a null after fails here with NullPointerException instead
		// of on the first apply.
		Objects.requireNonNull(after);
		return new FailableBiFunctionAndThen(function, after);
	}

	public static Object applyAndThen(FailableBiFunction function, FailableFunction after, Object t, Object u)
			throws java.lang.Throwable {
		return after.apply(function.apply(t, u));
	}

	public static <T, U, R, E extends java.lang.Throwable> FailableBiFunction<T, U, R, E> nop() {
		return FailableBiFunction.NOP;
	}

	public static Object applyNop(Object t, Object u) throws java.lang.Throwable {
		return null;
	}
}
