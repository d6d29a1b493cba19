/*
 * Pairs two FailableIntUnaryOperators and applies them through
 * FailableIntUnaryOperators.applyBoth; andThen and compose pass this pair to the matching static
 * helpers to build longer chains.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

public final class FailableIntUnaryComposite  implements FailableIntUnaryOperator {
	/**
	 * Rethrows any throwable, checked ones included, without wrapping or declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow( final Throwable t ) throws T {
		throw (T) t;
	}
	/**
	 * Set once by the constructor, with no null checks.
	 */
	public final FailableIntUnaryOperator first, second;

	public FailableIntUnaryComposite(
		FailableIntUnaryOperator first
	  , FailableIntUnaryOperator second
	) {
		this.first = first;
		this.second = second;
	}

	@Override
	public FailableIntUnaryOperator andThen(final FailableIntUnaryOperator after){
		return FailableIntUnaryOperators.andThen(this, after);
	}

	@Override
	public final int applyAsInt(int operand) {
		try {
			return FailableIntUnaryOperators.applyBoth(this.first, this.second, operand);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public FailableIntUnaryOperator compose( FailableIntUnaryOperator before ) {
		return FailableIntUnaryOperators.compose  (this, before );
	}

}
