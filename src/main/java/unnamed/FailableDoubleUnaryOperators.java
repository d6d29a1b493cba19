package unnamed;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

// Static helpers behind FailableDoubleUnaryComposite and FailableDoubleUnaryOperatorWrapper
public final class FailableDoubleUnaryOperators {

    /**
     * Applies operator, then after to its result.
     */
    public static FailableDoubleUnaryOperator andThen(final FailableDoubleUnaryOperator operator,
            final FailableDoubleUnaryOperator after) {
        return new FailableDoubleUnaryOperator() {
            @Override
            public double applyAsDouble(double operand) throws Throwable {
                return after.applyAsDouble(operator.applyAsDouble(operand));
            }
        };
    }

    public static FailableDoubleUnaryOperator compose(FailableDoubleUnaryOperator operator,
            FailableDoubleUnaryOperator before) {
        return andThen(before, operator);
    }

    /**
     * The identity: returns the operand.
     */
    public static double evaluate(double operand) throws Throwable {
        return operand;
    }

    /**
     * The no-op operator's answer: 0 for any operand, as FailableDoubleUnaryOperator.NOP.
     */
    public static double applyAsDouble(double operand) throws Throwable {
        return 0d;
    }
}
