// Stand-in for the game's screens: the open (pause) screen that the client's gui holds.
package net.minecraft.client.gui.screens;

public class Screen {
}
