// Stand-in for the game's GPU device API: colour blending.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction {
    TRANSLUCENT
}
