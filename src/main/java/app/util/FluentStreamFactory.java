/*
 * Provides static entry points that wrap a list or an array in a FluentStream. ofArray wraps a
 * fixed-size view backed by the array, so later writes to the array show through.
 */
package app.util;

import java.util.Arrays;
import java.util.List;

public class FluentStreamFactory {

    public static <T> FluentStream<T> of(List<T> source) {
        return new FluentStream<>(source);
    }

    public static <T> FluentStream<T> ofArray(T[] sourceArray) {
        return new FluentStream<>(Arrays.asList(sourceArray));
    }
}
