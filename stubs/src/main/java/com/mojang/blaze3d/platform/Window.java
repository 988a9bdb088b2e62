// Stand-in for the game's window: a logical size, a framebuffer scale, and the main area left of the padding.
package com.mojang.blaze3d.platform;

import net.neoforged.fml.loading.MixinHandlers;

public class Window {
    private static final int GUI_SCALE = 2;

    private final int screenWidth;
    private final int screenHeight;
    private double scale = 1.0;

    public Window(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /** Framebuffer pixels per logical unit, as on a high-density display. */
    public void setFramebufferScale(double scale) {
        this.scale = scale;
    }

    public int framebufferWidth() {
        return (int) Math.round(screenWidth * scale);
    }

    /** Framebuffer width kept off the main area on the right; 0 here, then through the mixins. */
    public int framebufferWidthPadding() {
        return MixinHandlers.modifyReturn(Window.class, "framebufferWidthPadding", this, 0);
    }

    /** The main area's framebuffer width. */
    public int getWidth() {
        return framebufferWidth() - framebufferWidthPadding();
    }

    public int getHeight() {
        return (int) Math.round(screenHeight * scale);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getGuiScaledWidth() {
        return Math.max(0, (int) Math.ceil(getWidth() / (double) GUI_SCALE));
    }
}
