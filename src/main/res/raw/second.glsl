precision mediump float;
uniform sampler2D from;
uniform vec2 resolution;
void main() {
    vec2 p = gl_FragCoord.xy / resolution.xy;
    gl_FragColor = texture2D(from, 1.0 - p);
}
