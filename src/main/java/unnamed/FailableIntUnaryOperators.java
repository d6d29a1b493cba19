package unnamed;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

// Static helpers behind FailableIntUnaryComposite and FailableIntUnaryOperatorWrapper
public final class FailableIntUnaryOperators {

    public static FailableIntUnaryOperator andThen(FailableIntUnaryOperator operator, FailableIntUnaryOperator after) {
        return new FailableIntUnaryComposite(operator, after);
    }

    public static FailableIntUnaryOperator compose(FailableIntUnaryOperator operator, FailableIntUnaryOperator before) {
        return new FailableIntUnaryComposite(before, operator);
    }

    /**
     * Applies first, then second to its result.
     */
    public static int applyBoth(FailableIntUnaryOperator first, FailableIntUnaryOperator second, int operand)
            throws Throwable {
        return second.applyAsInt(first.applyAsInt(operand));
    }

    /**
     * The no-op operator's answer: 0 for any operand, as FailableIntUnaryOperator.NOP.
     */
    public static int applyAsInt(int operand) throws Throwable {
        return 0;
    }
}
