precision mediump float;
// Direction of the light in eye space.
uniform vec3 u_LightPosition;
uniform sampler2D u_Texture_1; // day side
uniform sampler2D u_Texture_2; // night side
uniform sampler2D u_Texture_3; // water mask
uniform sampler2D u_Texture_4; // clouds
uniform float u_Alpha;
varying vec2 v_TexCoordinate;
varying vec3 v_Normal;
varying vec3 v_Position;

void main() {
    vec3 normal = normalize(v_Normal);
    vec3 light = normalize(u_LightPosition);
    float diffuse = max(dot(normal, light), 0.0);
    vec3 day = texture2D(u_Texture_1, v_TexCoordinate).rgb;
    vec3 night = texture2D(u_Texture_2, v_TexCoordinate).rgb;
    float water = texture2D(u_Texture_3, v_TexCoordinate).r;
    vec4 clouds = texture2D(u_Texture_4, v_TexCoordinate);
    // The eye sits at the origin of eye space.
    vec3 eye = normalize(-v_Position);
    float specular = water * pow(max(dot(reflect(-light, normal), eye), 0.0), 16.0);
    vec3 surface = mix(night, day * diffuse + vec3(specular), smoothstep(0.0, 0.2, diffuse));
    gl_FragColor = vec4(mix(surface, clouds.rgb * diffuse, clouds.a), u_Alpha);
}
