/*
 * Instantiates a class by name at runtime, using a fallback when it can't.
 */
package util;

import app.util.FluentStream;

import logging.Logger;

public class ReflectionHelper {

    /**
     * A new instance of the named class through its public no-arg constructor, or the fallback's
     * instance when the class is missing or cannot be created.
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(String className, FluentStream.Supplier<T> fallback) {
        try {
            return (T) Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            Logger.warning("ReflectionHelper", "Cannot create " + className + ": " + e);
            return fallback.apply();
        }
    }
}
