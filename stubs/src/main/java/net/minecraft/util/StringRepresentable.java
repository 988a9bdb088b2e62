// Stand-in for the game's StringRepresentable (the game is not served by the registry).
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.function.Supplier;

/** A value stored under a name of its own. */
public interface StringRepresentable {
    String getSerializedName();

    /** Stores a constant by its serialised name; an unknown name is an error. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return new Codec<>() {
            @Override
            public DataResult<E> decode(JsonElement input) {
                return STRING.decode(input).flatMap(name -> Arrays.stream(values.get())
                        .filter(value -> value.getSerializedName().equals(name))
                        .findFirst()
                        .map(DataResult::success)
                        .orElseGet(() -> DataResult.error("Unknown name: " + name)));
            }

            @Override
            public JsonElement encode(E value) {
                return new JsonPrimitive(value.getSerializedName());
            }
        };
    }
}
