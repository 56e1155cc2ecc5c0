precision mediump float;
uniform sampler2D from;
uniform sampler2D to;
uniform float progress;
uniform vec2 resolution;
uniform float persp;
uniform float unzoom;
uniform float reflection;
uniform float floating;
// A cube turns a quarter turn about the vertical axis: 'from' is its front face, 'to' its right
// face. persp shrinks the far edges, unzoom steps back half way, floating lifts the cube (percent
// of the height) half way, reflection is the strength of the mirror image below it.

vec4 face(sampler2D tex, vec2 f, float h) {
    f.y = (f.y - 0.5) / h + 0.5;
    if (f.y > 1.0 || f.x < 0.0 || f.x > 1.0) return vec4(0.0, 0.0, 0.0, 1.0);
    if (f.y >= 0.0) return texture2D(tex, 1.0 - f);
    return texture2D(tex, 1.0 - vec2(f.x, -f.y)) * reflection * max(0.0, 1.0 + f.y);
}

void main() {
    vec2 p = gl_FragCoord.xy / resolution.xy;
    float c = cos(progress * 1.5707963), s = sin(progress * 1.5707963);
    float mid = sin(progress * 3.1415927);
    vec2 q = (p - vec2(0.5, 0.5 + floating * 0.01 * mid)) * (1.0 + unzoom * mid);
    // x of the cube's left side, the shared edge and its right side, seen from the front
    float left = -0.5 * (c + s), edge = 0.5 * (c - s), right = 0.5 * (c + s);
    if (q.x < edge) {
        float u = (q.x - left) / (edge - left);
        gl_FragColor = face(from, vec2(u, q.y + 0.5), 1.0 / (1.0 + persp * s * (1.0 - u)));
    } else {
        float u = (q.x - edge) / (right - edge);
        gl_FragColor = face(to, vec2(u, q.y + 0.5), 1.0 / (1.0 + persp * c * u));
    }
}
