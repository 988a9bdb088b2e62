// Stand-in for the game's mouse handler: the cursor in logical window units.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.neoforged.fml.loading.MixinHandlers;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    /** The cursor's x in GUI units; computed here, then passed through the mixins. */
    public static double getScaledXPos(Window window, double x) {
        double value = x * window.getGuiScaledWidth() / window.getScreenWidth();
        return MixinHandlers.modifyReturn(MouseHandler.class, "getScaledXPos", null, value, window, x);
    }
}
