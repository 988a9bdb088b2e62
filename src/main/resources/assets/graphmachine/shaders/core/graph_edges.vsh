#version 330

layout(std140) uniform DynamicTransforms { mat4 ModelViewMat; };
layout(std140) uniform Projection { mat4 ProjMat; };
layout(std140) uniform GraphInfo { vec4 CameraScale; vec4 HoverFade; vec4 Density; ivec4 HoverAtlas; };

in vec3 EdgeA;
in vec3 EdgeB;
in vec4 ColorA;
in vec4 ColorB;
in ivec2 EdgeNodes;
in float EdgeWidth;
in vec2 EdgeScales;

out vec4 vertexColor;
out float vertexDistance;

// x: along the edge (0 at A, 1 at B), y: side of the ribbon
const vec2 CORNERS[6] = vec2[](vec2(0, -1), vec2(1, -1), vec2(0, 1), vec2(0, 1), vec2(1, -1), vec2(1, 1));

void main() {
    vec2 corner = CORNERS[gl_VertexID];
    vec3 a = EdgeA - CameraScale.xyz;
    vec3 b = EdgeB - CameraScale.xyz;
    vec3 dir = normalize(b - a);
    // Start and end at the cubes' faces rather than their centres.
    a += dir * EdgeScales.x * 0.5;
    b -= dir * EdgeScales.y * 0.5;
    vec3 p = mix(a, b, corner.x);
    int hover = HoverAtlas.x;
    bool hovered = hover >= 0 && (EdgeNodes.x == hover || EdgeNodes.y == hover);
    float width = EdgeWidth * (hovered ? HoverFade.y : 1.0) * 0.02;
    // Sideways, perpendicular to both the edge and the view ray: the ribbon faces the camera.
    p += normalize(cross(dir, p)) * width * 0.5 * corner.y;
    gl_Position = ProjMat * ModelViewMat * vec4(p, 1.0);
    vertexDistance = length(p);
    vertexColor = mix(ColorA, ColorB, corner.x);
}
