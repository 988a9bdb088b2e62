// Stand-in for the game's registry holder: a registered value with its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {

    T value();

    ResourceKey<T> key();

    default boolean is(ResourceKey<T> key) {
        return key().equals(key);
    }

    static <T> Holder<T> of(ResourceKey<T> key, T value) {
        return new Reference<>(key, value);
    }

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {}
}
