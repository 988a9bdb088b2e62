// Stand-in for the game's screens: an open (pause) screen that frees the cursor.
package net.minecraft.client.gui.screens;

public class Screen {
}
