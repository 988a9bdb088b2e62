// Stand-in for the game's GPU device API: a render pipeline description, built from snippets.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record RenderPipeline(Identifier location, Identifier vertexShader, Identifier fragmentShader,
                             VertexFormat vertexFormat, List<BindGroupLayout> bindGroupLayouts,
                             @Nullable DepthStencilState depthStencilState, ColorTargetState colorTargetState,
                             PrimitiveTopology topology, boolean cull) {

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.apply(snippet.values);
        }
        return builder;
    }

    /** A partial pipeline that other builders start from. */
    public record Snippet(Builder values) {
    }

    public static final class Builder {
        private @Nullable Identifier location;
        private @Nullable Identifier vertexShader;
        private @Nullable Identifier fragmentShader;
        private @Nullable VertexFormat vertexFormat;
        private final List<BindGroupLayout> layouts = new ArrayList<>();
        private @Nullable DepthStencilState depthStencilState;
        private ColorTargetState colorTargetState = ColorTargetState.DEFAULT;
        private PrimitiveTopology topology = PrimitiveTopology.TRIANGLES;
        private boolean cull = true;

        private void apply(Builder other) {
            location = other.location != null ? other.location : location;
            vertexShader = other.vertexShader != null ? other.vertexShader : vertexShader;
            fragmentShader = other.fragmentShader != null ? other.fragmentShader : fragmentShader;
            vertexFormat = other.vertexFormat != null ? other.vertexFormat : vertexFormat;
            layouts.addAll(other.layouts);
            depthStencilState = other.depthStencilState != null ? other.depthStencilState : depthStencilState;
            colorTargetState = other.colorTargetState;
            topology = other.topology;
            cull = other.cull;
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            this.vertexFormat = format;
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            layouts.add(layout);
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.topology = topology;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Snippet buildSnippet() {
            Builder copy = new Builder();
            copy.apply(this);
            return new Snippet(copy);
        }

        public RenderPipeline build() {
            if (location == null || vertexShader == null || fragmentShader == null || vertexFormat == null) {
                throw new IllegalStateException("Pipeline " + location + " lacks a location, shader or vertex format");
            }
            return new RenderPipeline(location, vertexShader, fragmentShader, vertexFormat, List.copyOf(layouts),
                    depthStencilState, colorTargetState, topology, cull);
        }
    }
}
