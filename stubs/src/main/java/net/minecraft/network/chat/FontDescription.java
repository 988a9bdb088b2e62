// Stand-in for the game's font descriptions.
package net.minecraft.network.chat;

public enum FontDescription {
    DEFAULT
}
