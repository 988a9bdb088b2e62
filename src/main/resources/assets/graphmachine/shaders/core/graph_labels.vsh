#version 330

layout(std140) uniform DynamicTransforms { mat4 ModelViewMat; };
layout(std140) uniform Projection { mat4 ProjMat; };
layout(std140) uniform GraphInfo { vec4 CameraScale; vec4 HoverFade; vec4 Density; ivec4 HoverAtlas; };

in vec3 NodePos;
in float NodeScale;
in vec2 GlyphOffset;
in vec2 GlyphSize;
in vec4 GlyphUV;
in vec4 GlyphColor;
in float LineOffset;

out vec2 texCoord;
out vec4 vertexColor;
out float vertexDistance;
flat out int singleChannel;

// The font's line height (GraphGlyphAtlas.LINE_HEIGHT), in glyph pixels.
const float LINE_HEIGHT = 9.0;
const vec2 CORNERS[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(0, 1), vec2(0, 1), vec2(1, 0), vec2(1, 1));

void main() {
    vec2 corner = CORNERS[gl_VertexID];
    float scale = CameraScale.w;
    // LineOffset is where the line's bottom sits above the cube's top; glyphs hang below the anchor,
    // so the anchor is the line's top.
    vec3 rel = NodePos - CameraScale.xyz + vec3(0.0, NodeScale * 0.5 + (LineOffset + LINE_HEIGHT) * scale, 0.0);
    // Offset in view space, so the quad faces the camera.
    vec4 view = ModelViewMat * vec4(rel, 1.0);
    view.xy += (GlyphOffset + corner * GlyphSize) * scale;
    gl_Position = ProjMat * view;
    // GlyphUV is (u0, v0, u1, v1) with v0 at the glyph's top.
    texCoord = vec2(mix(GlyphUV.x, GlyphUV.z, corner.x), mix(GlyphUV.w, GlyphUV.y, corner.y));
    vertexDistance = length(rel);
    float fade = 1.0 - clamp((vertexDistance - HoverFade.z) / (HoverFade.w - HoverFade.z), 0.0, 1.0);
    vertexColor = vec4(GlyphColor.rgb, GlyphColor.a * fade);
    singleChannel = HoverAtlas.y;
}
