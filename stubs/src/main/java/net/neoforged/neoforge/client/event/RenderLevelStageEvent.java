// Stand-in for the loader's level render stage events.
package net.neoforged.neoforge.client.event;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4fc;

public abstract class RenderLevelStageEvent extends Event {
    private final LevelRenderState levelRenderState;
    private final RenderPass renderPass;
    private final Matrix4fc modelViewMatrix;

    protected RenderLevelStageEvent(LevelRenderState levelRenderState, RenderPass renderPass, Matrix4fc modelViewMatrix) {
        this.levelRenderState = levelRenderState;
        this.renderPass = renderPass;
        this.modelViewMatrix = modelViewMatrix;
    }

    public LevelRenderState getLevelRenderState() {
        return levelRenderState;
    }

    public RenderPass getRenderPass() {
        return renderPass;
    }

    public Matrix4fc getModelViewMatrix() {
        return modelViewMatrix;
    }

    public static class AfterOpaqueBlocks extends RenderLevelStageEvent {
        public AfterOpaqueBlocks(LevelRenderState state, RenderPass pass, Matrix4fc modelView) {
            super(state, pass, modelView);
        }
    }

    public static class AfterOpaqueFeatures extends RenderLevelStageEvent {
        public AfterOpaqueFeatures(LevelRenderState state, RenderPass pass, Matrix4fc modelView) {
            super(state, pass, modelView);
        }
    }
}
