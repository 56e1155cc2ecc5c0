precision mediump float;
uniform sampler2D frame;
uniform vec2 resolution;
// The frame overlay; its alpha lets the slide show through (blending is set by the renderer).
void main() {
    vec2 p = gl_FragCoord.xy / resolution.xy;
    gl_FragColor = texture2D(frame, 1.0 - p);
}
