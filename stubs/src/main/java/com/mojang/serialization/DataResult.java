// Stand-in for the codec library's DataResult (the library is not served by the registry).
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.UnaryOperator;

/** A decoded value, or the message of why there is none. */
public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * Errors here hold only a message and never a partial result, which the real library's
     * DataResult can carry.
     */
    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return error == null ? success(function.apply(value)) : error(error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
        return error == null ? function.apply(value) : error(error);
    }

    DataResult<R> mapError(UnaryOperator<String> function) {
        return error == null ? this : error(function.apply(error));
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
        if (error != null) {
            throw exceptionSupplier.apply(error);
        }
        return value;
    }
}
