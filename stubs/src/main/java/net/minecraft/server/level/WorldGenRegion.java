// Stand-in for the game's world generation region (a placeholder argument).
package net.minecraft.server.level;

public class WorldGenRegion {}
