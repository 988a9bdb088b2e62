// Stand-in for the game's renderer: the camera and the main render target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera camera = new Camera();
    private final RenderTarget mainTarget;

    public GameRenderer(Window window) {
        this.mainTarget = new RenderTarget(window.getWidth(), window.getHeight());
    }

    public Camera mainCamera() {
        return camera;
    }

    public RenderTarget mainRenderTarget() {
        return mainTarget;
    }
}
