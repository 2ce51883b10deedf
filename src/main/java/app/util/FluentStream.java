/*
 * Wraps a collection to offer eager, list-style queries. filter, map and distinctBy each loop once
 * over the items and return a new FluentStream over a fresh result. anyMatch, findFirst, size and
 * isEmpty read the wrapped collection directly. The nested functional interfaces are the lambda
 * types that these methods and other helpers accept.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Декоратор, помогающий выборке из Список(List) более лаконично и избирательно.
 * @param <T> тип значений в списке
 */
@SuppressWarnings({"unused"})
public class FluentStream<T> {

    // The collection is held by reference, so changes to the source show through until a method
    // returns a new stream.
    private final Collection<T> items;

    public FluentStream(Collection<T> list) {
        this.items = list;
    }

    // Stops at the first match, and an empty collection gives false.
    public boolean anyMatch(Matcher<T> predicate) {
        for(T value : items) {
            if (predicate.test(value)) {
                return true;
            }
        }
        return false;
    }

    // Keeps the first item seen for each key and drops later duplicates: items x, y, z with keys
    // b, a, b keep x and y. The result order is HashMap iteration order, not necessarily the
    // source order.
    public <TRes> FluentStream<T> distinctBy(Mapper<TRes, T> keySelector) {
        Map<TRes, T> byKey = new HashMap<>();

        for(T item : items) {
            TRes key = keySelector.apply(item);
            if (!byKey.containsKey(key)){
                byKey.put(key, item);
            }
        }
        Collection<T> newValues = byKey.values();
        return new FluentStream<>(newValues);
    }

    public FluentStream<T> filter(Matcher<T> predicate) {
        ArrayList<T> filtered = new ArrayList<>();

        for(T value : items) {
            if (predicate.test(value)) {
                filtered.add(value);
            }
        }

        return new FluentStream<>(filtered);
    }

    // Returns null for an empty collection, which looks the same as a collection whose first
    // element is null.
    public T findFirst(){
        Iterator<T> iterator = items.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

    public boolean isEmpty(){
        return items.isEmpty();
    }

    // Produces exactly one output per input, in iteration order, including any nulls the mapper
    // returns.
    public <TRes> FluentStream<TRes> map(Mapper<TRes, T> predicate) {
        ArrayList<TRes> mapped = new ArrayList<>();

        for(T value : items) {
            mapped.add(predicate.apply(value));
        }

        return new FluentStream<>(mapped);
    }

    public int size(){
        return items.size();
    }

    // Copies into a new ArrayList, so the caller can modify the result without touching the
    // wrapped collection.
    public ArrayList<T> toList() {
        return new ArrayList<>(items);
    }

    // region Functional Interfaces

    @FunctionalInterface
    public interface Matcher<T> {
        boolean test(T value);
    }

    @FunctionalInterface
    public interface BiConsumer<T1,T2>{
        void apply(T1 item1, T2 item2);
    }

    @FunctionalInterface
    public interface Mapper<TRes, T>{
        TRes apply(T value);
    }

    @FunctionalInterface
    public interface Supplier<TRes> {
        TRes apply();
    }

    @FunctionalInterface
    public interface Consumer<T> {
        void apply(T value);
    }

    // endregion
}
