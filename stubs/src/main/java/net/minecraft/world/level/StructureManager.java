// Stand-in for the game's structure manager (a placeholder argument).
package net.minecraft.world.level;

public class StructureManager {}
