// Stand-in for the codec library's Codec (the library is not served by the registry).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Reads values of A from JSON, and writes them back. */
public interface Codec<A> {
    Codec<String> STRING = primitive("a string", p -> p.isString() ? p.getAsString() : null, JsonPrimitive::new);
    Codec<Integer> INT = primitive("an int", p -> {
        try {
            // Rejects a fractional or out-of-range number, where the real library's INT reads any
            // number and narrows it with intValue, so 2.5 gives 2.
            return p.isNumber() ? p.getAsBigDecimal().intValueExact() : null;
        } catch (ArithmeticException e) {
            return null;
        }
    }, JsonPrimitive::new);
    Codec<Float> FLOAT = primitive("a number", p -> p.isNumber() ? p.getAsFloat() : null, JsonPrimitive::new);
    Codec<Boolean> BOOL = primitive("a boolean", p -> p.isBoolean() ? p.getAsBoolean() : null, JsonPrimitive::new);

    DataResult<A> decode(JsonElement input);

    JsonElement encode(A value);

    /**
     * Ignores ops and reads only Gson JSON; the real parse works through whatever DynamicOps it is
     * given.
     */
    default DataResult<A> parse(JsonOps ops, JsonElement input) {
        return decode(input);
    }

    default DataResult<JsonElement> encodeStart(JsonOps ops, A value) {
        return DataResult.success(encode(value));
    }

    default Codec<List<A>> listOf() {
        return new Codec<>() {
            @Override
            public DataResult<List<A>> decode(JsonElement input) {
                if (!input.isJsonArray()) {
                    return DataResult.error("Not a list");
                }
                DataResult<List<A>> result = DataResult.success(new ArrayList<>());
                for (JsonElement element : input.getAsJsonArray()) {
                    result = result.flatMap(list -> Codec.this.decode(element).map(value -> {
                        list.add(value);
                        return list;
                    }));
                }
                return result;
            }

            @Override
            public JsonElement encode(List<A> value) {
                JsonArray array = new JsonArray();
                value.forEach(element -> array.add(Codec.this.encode(element)));
                return array;
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return field(name, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // Always writes the field, even when the value equals the default, which the real
        // optionalFieldOf leaves out.
        return field(name, defaultValue);
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return new Codec<>() {
            @Override
            public DataResult<B> decode(JsonElement input) {
                return Codec.this.decode(input).map(to);
            }

            @Override
            public JsonElement encode(B value) {
                return Codec.this.encode(from.apply(value));
            }
        };
    }

    /** The field {@code name} of an object; required when {@code missing} is null. */
    private MapCodec<A> field(String name, A missing) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject input) {
                JsonElement element = input.get(name);
                if (element == null) {
                    return missing == null ? DataResult.error("No key " + name) : DataResult.success(missing);
                }
                return Codec.this.decode(element).mapError(message -> name + ": " + message);
            }

            @Override
            public void encode(A value, JsonObject output) {
                output.add(name, Codec.this.encode(value));
            }
        };
    }

    /** A codec of one JSON primitive; {@code get} gives null when the primitive does not fit. */
    private static <A> Codec<A> primitive(String type, Function<JsonPrimitive, A> get, Function<A, JsonElement> put) {
        return new Codec<>() {
            @Override
            public DataResult<A> decode(JsonElement input) {
                A value = input.isJsonPrimitive() ? get.apply(input.getAsJsonPrimitive()) : null;
                return value != null ? DataResult.success(value) : DataResult.error("Not " + type + ": " + input);
            }

            @Override
            public JsonElement encode(A value) {
                return put.apply(value);
            }
        };
    }
}
