// Stand-in for the game's biome manager (a placeholder argument).
package net.minecraft.world.level.biome;

public class BiomeManager {}
