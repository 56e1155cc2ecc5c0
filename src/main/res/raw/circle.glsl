precision mediump float;
uniform sampler2D from;
uniform sampler2D to;
uniform float progress;
uniform vec2 resolution;
uniform float smoothness;
// 'to' shows through a circle that opens from the centre; smoothness is the width of its soft edge.
void main() {
    vec2 p = gl_FragCoord.xy / resolution.xy;
    vec2 d = (p - 0.5) * vec2(resolution.x / resolution.y, 1.0);
    // 0.0 at the centre, 1.0 at the corners
    float r = length(d) / length(vec2(0.5 * resolution.x / resolution.y, 0.5));
    float m = smoothstep(r, r + smoothness, progress * (1.0 + smoothness));
    gl_FragColor = mix(texture2D(from, 1.0 - p), texture2D(to, 1.0 - p), m);
}
