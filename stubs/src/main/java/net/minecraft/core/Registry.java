// Stand-in for the game's registry: values by id, in registration order.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

public class Registry<T> {

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder<T>> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Registration is never frozen here, while the game's registries refuse new entries once
     * frozen.
     */
    public Holder<T> register(Identifier id, T value) {
        Holder<T> holder = Holder.of(ResourceKey.create(key, id), value);
        if (entries.putIfAbsent(id, holder) != null) {
            throw new IllegalStateException("Duplicate " + id + " in " + key.identifier());
        }
        return holder;
    }

    public @Nullable T getValue(Identifier id) {
        Holder<T> holder = entries.get(id);
        return holder == null ? null : holder.value();
    }

    public Optional<Holder<T>> get(Identifier id) {
        return Optional.ofNullable(entries.get(id));
    }

    /** A registered entry by its id; an unknown id is an error. */
    public Codec<Holder<T>> holderByNameCodec() {
        return new Codec<>() {
            @Override
            public DataResult<Holder<T>> decode(JsonElement input) {
                return Identifier.CODEC.decode(input).flatMap(id -> get(id).map(DataResult::success)
                        .orElseGet(() -> DataResult.error("Unknown " + id + " in " + key.identifier())));
            }

            @Override
            public JsonElement encode(Holder<T> value) {
                return new JsonPrimitive(value.key().identifier().toString());
            }
        };
    }
}
