#version 330

layout(std140) uniform Fog { vec4 FogColor; float FogStart; float FogEnd; };

in vec4 vertexColor;
in float vertexDistance;

out vec4 fragColor;

void main() {
    float fog = clamp((vertexDistance - FogStart) / max(FogEnd - FogStart, 1e-4), 0.0, 1.0) * FogColor.a;
    fragColor = vec4(mix(vertexColor.rgb, FogColor.rgb, fog), vertexColor.a);
}
