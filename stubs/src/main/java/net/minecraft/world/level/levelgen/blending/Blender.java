// Stand-in for the game's chunk blender (a placeholder argument).
package net.minecraft.world.level.levelgen.blending;

public class Blender {}
