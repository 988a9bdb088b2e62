// Stand-in for the codec library's MapCodec (the library is not served by the registry).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/** Reads A from some fields of a JSON object and writes it back into them. */
public abstract class MapCodec<A> {

    public abstract DataResult<A> decode(JsonObject input);

    public abstract void encode(A value, JsonObject output);

    /** A codec of whole objects; keys this does not read are ignored. */
    public Codec<A> codec() {
        return new Codec<>() {
            @Override
            public DataResult<A> decode(JsonElement input) {
                return input.isJsonObject() ? MapCodec.this.decode(input.getAsJsonObject())
                        : DataResult.error("Not an object");
            }

            @Override
            public JsonElement encode(A value) {
                JsonObject output = new JsonObject();
                MapCodec.this.encode(value, output);
                return output;
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return new MapCodec<>() {
            @Override
            public DataResult<B> decode(JsonObject input) {
                return MapCodec.this.decode(input).map(to);
            }

            @Override
            public void encode(B value, JsonObject output) {
                MapCodec.this.encode(from.apply(value), output);
            }
        };
    }
}
