#version 330

// xy: display position, zw: display size, in pixels
layout(std140) uniform ImGuiInfo { vec4 DisplayRect; };

in vec2 Position;
in vec2 UV0;
in vec4 Color;

out vec2 texCoord;
out vec4 vertexColor;

void main() {
    vec2 ndc = (Position - DisplayRect.xy) / DisplayRect.zw * 2.0 - 1.0;
    // ImGui's y points down.
    gl_Position = vec4(ndc.x, -ndc.y, 0.0, 1.0);
    texCoord = UV0;
    vertexColor = Color;
}
