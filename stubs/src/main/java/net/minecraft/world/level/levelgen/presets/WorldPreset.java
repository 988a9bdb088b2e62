// Stand-in for the game's world preset (only used as a key type).
package net.minecraft.world.level.levelgen.presets;

public final class WorldPreset {}
