precision mediump float;
uniform sampler2D u_Texture;
varying vec2 v_TexCoordinate;

// Pseudo-random value in 0..1 from the texture coordinate.
float random(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec4 color = texture2D(u_Texture, v_TexCoordinate);
    gl_FragColor = vec4(color.rgb, color.a * random(v_TexCoordinate));
}
