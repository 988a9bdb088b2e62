// Stand-in for the game's GPU device API: the attributes of one vertex buffer binding.
package com.mojang.renderpearl.api.vertex;

import com.mojang.renderpearl.api.GpuFormat;

import java.util.LinkedHashMap;
import java.util.Map;

/** {@code stepRate} 0 advances per vertex, 1 per instance. */
public record VertexFormat(int stepRate, Map<String, GpuFormat> attributes) {

    public static Builder builder(int stepRate) {
        return new Builder(stepRate);
    }

    public boolean perInstance() {
        return stepRate > 0;
    }

    /** The sum of the attribute sizes. */
    public int getVertexSize() {
        return attributes.values().stream().mapToInt(GpuFormat::blockSize).sum();
    }

    public static final class Builder {
        private final int stepRate;
        private final Map<String, GpuFormat> attributes = new LinkedHashMap<>();

        private Builder(int stepRate) {
            this.stepRate = stepRate;
        }

        public Builder addAttribute(String name, GpuFormat format) {
            attributes.put(name, format);
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(stepRate, java.util.Collections.unmodifiableMap(attributes));
        }
    }
}
