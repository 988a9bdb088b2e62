// Stand-in for the game's input constants (GLFW key codes).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_E = 69;

    private InputConstants() {
    }

    public enum Type {
        KEYBOARD
    }
}
