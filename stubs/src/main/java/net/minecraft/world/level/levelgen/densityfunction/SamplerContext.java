// Stand-in for the game's density sampler context (a placeholder argument).
package net.minecraft.world.level.levelgen.densityfunction;

public class SamplerContext {}
