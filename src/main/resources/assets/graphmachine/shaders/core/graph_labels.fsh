#version 330

layout(std140) uniform Fog { vec4 FogColor; float FogStart; float FogEnd; };
uniform sampler2D Sampler0;

in vec2 texCoord;
in vec4 vertexColor;
in float vertexDistance;
flat in int singleChannel;

out vec4 fragColor;

void main() {
    vec4 tex = texture(Sampler0, texCoord);
    float alpha = (singleChannel == 1 ? tex.r : tex.a) * vertexColor.a;
    // Labels are not blended: drop the glyph's background.
    if (alpha < 0.1) discard;
    float fog = clamp((vertexDistance - FogStart) / max(FogEnd - FogStart, 1e-4), 0.0, 1.0) * FogColor.a;
    fragColor = vec4(mix(vertexColor.rgb, FogColor.rgb, fog), alpha);
}
