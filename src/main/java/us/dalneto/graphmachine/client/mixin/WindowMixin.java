/*
 * Adds the panel's reserved framebuffer width to the window's framebuffer padding.
 */
package us.dalneto.graphmachine.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.blaze3d.platform.Window;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import us.dalneto.graphmachine.client.panel.PanelLayout;

/** Reports the reserved panel width as framebuffer padding. */
@Mixin(Window.class)
abstract class WindowMixin {
    @ModifyReturnValue(method = "framebufferWidthPadding", at = @At("RETURN"))
    private int graphmachine$reservePanel(int original) {
        // Adds to any padding already reported, so a zero reserve leaves the original value
        // unchanged.
        return original + PanelLayout.reservedFramebufferWidth();
    }
}
