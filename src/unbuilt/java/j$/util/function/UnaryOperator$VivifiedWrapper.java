/*
 * Adapts a java.util.function.UnaryOperator to the j$.util.function.UnaryOperator interface by
 * holding it in field a and forwarding each call to it. andThen and compose pass their argument
 * through y_2.a, call the held operator, then adapt the returned function with
 * Function$VivifiedWrapper.convert.
 */
package j$.util.function;

public final class UnaryOperator$VivifiedWrapper implements UnaryOperator {
    public final java.util.function.UnaryOperator a;

    private UnaryOperator$VivifiedWrapper(java.util.function.UnaryOperator unaryOperator) {
        this.a = unaryOperator;
    }

    public static UnaryOperator convert(java.util.function.UnaryOperator unaryOperator) {
        // A null operator gives null rather than a wrapper around null.
        if (unaryOperator == null) {
            return null;
        }
        // For an F0_2 argument, its field a is returned instead of a new wrapper.
        return unaryOperator instanceof F0_2 ? ((F0_2) unaryOperator).a : new UnaryOperator$VivifiedWrapper(unaryOperator);
    }

    @Override // j$.util.function.UnaryOperator
    public final Function andThen(Function function) {
        return Function$VivifiedWrapper.convert(this.a.andThen(y_2.a(function)));
    }

    @Override // j$.util.function.UnaryOperator, j$.util.function.Function
    public final Object apply(Object obj) {
        return this.a.apply(obj);
    }

    @Override // j$.util.function.UnaryOperator
    public final Function compose(Function function) {
        return Function$VivifiedWrapper.convert(this.a.compose(y_2.a(function)));
    }

    @Override
    public final boolean equals(Object obj) {
        // Unwrapping a wrapper argument makes two wrappers compare by their held operators,
        // consistent with hashCode below.
        if (obj instanceof UnaryOperator$VivifiedWrapper) {
            obj = ((UnaryOperator$VivifiedWrapper) obj).a;
        }
        return this.a.equals(obj);
    }

    @Override
    public final int hashCode() {
        return this.a.hashCode();
    }
}
