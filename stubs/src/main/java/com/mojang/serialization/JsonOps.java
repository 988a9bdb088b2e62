// Stand-in for the codec library's JsonOps (the library is not served by the registry).
package com.mojang.serialization;

/** Marks Gson's JsonElement as the format that codecs read and write; the only one here. */
public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}
}
