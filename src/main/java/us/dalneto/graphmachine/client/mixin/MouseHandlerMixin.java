package us.dalneto.graphmachine.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import us.dalneto.graphmachine.client.panel.PanelLayout;

/** Scales the cursor to the narrowed main area so hover picks and clicks line up with the drawn
 * scene once the panel takes its share of the full-width framebuffer. */
@Mixin(MouseHandler.class)
abstract class MouseHandlerMixin {
    /**
     * getScaledXPos normally divides by the full logical width. Replacing that with the main
     * area's width makes the main area's right edge map to the right edge of the GUI.
     */
    @ModifyReturnValue(method = "getScaledXPos(Lcom/mojang/blaze3d/platform/Window;D)D", at = @At("RETURN"))
    private static double graphmachine$scaleToMainArea(double original, Window window, double x) {
        int reserved = PanelLayout.reservedFramebufferWidth();
        // With no panel reserved, the vanilla value is returned unchanged.
        if (reserved == 0) {
            return original;
        }
        // The reserved width is in framebuffer pixels, so dividing by density gives logical units.
        // Example: 1000 logical wide, 720 px reserved at density 2 leaves 640.
        double mainLogicalWidth = window.getScreenWidth() - reserved / PanelLayout.density();
        // This guard keeps the value finite and positive when the panel takes the whole window.
        return mainLogicalWidth <= 0 ? original : x * window.getGuiScaledWidth() / mainLogicalWidth;
    }
}
