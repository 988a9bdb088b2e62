#version 330

layout(std140) uniform DynamicTransforms { mat4 ModelViewMat; };
layout(std140) uniform Projection { mat4 ProjMat; };
// Camera + label scale, hover mix/edge width/label fade, density, hover index/single channel
layout(std140) uniform GraphInfo { vec4 CameraScale; vec4 HoverFade; vec4 Density; ivec4 HoverAtlas; };

in vec3 NodePos;
in float NodeScale;
in vec4 NodeColor;

out vec4 vertexColor;
out float vertexDistance;

const int CORNERS[6] = int[](0, 1, 2, 2, 1, 3);

void main() {
    // Six faces of two triangles; face % 3 is the axis, face < 3 the positive side.
    int face = gl_VertexID / 6;
    int corner = CORNERS[gl_VertexID % 6];
    int axis = face % 3;
    vec3 p;
    p[axis] = face < 3 ? 1.0 : -1.0;
    p[(axis + 1) % 3] = float(corner & 1) * 2.0 - 1.0;
    p[(axis + 2) % 3] = float(corner >> 1) * 2.0 - 1.0;
    vec3 rel = NodePos + p * NodeScale * 0.5 - CameraScale.xyz;
    gl_Position = ProjMat * ModelViewMat * vec4(rel, 1.0);
    vertexDistance = length(rel);
    vec4 color = gl_InstanceID == HoverAtlas.x ? mix(NodeColor, vec4(1.0), HoverFade.x) : NodeColor;
    float shade = axis == 1 ? 1.0 : (axis == 0 ? 0.8 : 0.65);
    vertexColor = vec4(color.rgb * shade, color.a);
}
