precision mediump float;
uniform sampler2D from;
uniform sampler2D to;
uniform float progress;
uniform vec2 resolution;
uniform float amplitude;
uniform float speed;
// Rings run out from the centre while 'from' fades into 'to'. amplitude is the rings' density
// (radians per screen), speed how far they travel (radians over the change); the waves are
// strongest half way.
void main() {
    vec2 p = gl_FragCoord.xy / resolution.xy;
    vec2 d = p - 0.5;
    float r = length(d);
    float wave = sin(r * amplitude - progress * speed) * 0.015 * sin(progress * 3.1415927);
    vec2 q = p + d / max(r, 0.0001) * wave;
    gl_FragColor = mix(texture2D(from, 1.0 - q), texture2D(to, 1.0 - q), progress);
}
