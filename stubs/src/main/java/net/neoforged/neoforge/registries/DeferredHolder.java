// Stand-in for the loader's deferred holder: a registry entry known by id before it is registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private @Nullable T value;

    DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public Identifier getId() {
        return key.identifier();
    }

    @SuppressWarnings("unchecked")
    void bind(Supplier<? extends R> supplier) {
        value = (T) supplier.get();
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException(key + " is not registered yet");
        }
        return value;
    }
}
