uniform mat4 u_MVP;
uniform mat4 u_MV;
uniform mat4 u_NORMAL;
attribute vec4 a_Position;
attribute vec2 a_TexCoordinate;
varying vec2 v_TexCoordinate;
varying vec3 v_Normal;
varying vec3 v_Position;

void main() {
    v_TexCoordinate = a_TexCoordinate;
    // A unit sphere's position is its own normal; u_NORMAL takes it to eye space.
    v_Normal = vec3(u_NORMAL * vec4(a_Position.xyz, 0.0));
    v_Position = vec3(u_MV * a_Position);
    gl_Position = u_MVP * a_Position;
}
