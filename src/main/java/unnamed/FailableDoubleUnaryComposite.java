/*
 * Adapts FailableDoubleUnaryOperators to the FailableDoubleUnaryOperator interface: applyAsDouble
 * delegates to its evaluate method, and andThen and compose pass this instance to the matching
 * static helpers.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

public final class FailableDoubleUnaryComposite implements FailableDoubleUnaryOperator {
	/**
	 * Rethrows any throwable, checked ones included, without wrapping or declaring it; the return
	 * type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow( final Throwable t ) throws T {
		throw (T) t;
	}
	@Override
	public FailableDoubleUnaryOperator andThen(
		final FailableDoubleUnaryOperator after
	) {
		return FailableDoubleUnaryOperators.andThen(this, after);
	}
	@Override
	public final double applyAsDouble( final double operand ) {
		try {
			return FailableDoubleUnaryOperators.evaluate( operand );
		}
		catch ( Throwable t ) {
			throw sneakyThrow( t );
		}
	}
	@Override
	public FailableDoubleUnaryOperator compose( final FailableDoubleUnaryOperator before ) {
		return FailableDoubleUnaryOperators.compose(this, before );
	}
}
