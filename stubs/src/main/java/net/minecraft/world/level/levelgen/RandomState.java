// Stand-in for the game's world generation random state (a placeholder argument).
package net.minecraft.world.level.levelgen;

public class RandomState {}
