// Stand-in for the game's GPU device API: primitive assembly.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    TRIANGLES
}
