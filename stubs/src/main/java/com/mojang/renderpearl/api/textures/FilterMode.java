// Stand-in for the game's GPU device API: texture filtering.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
