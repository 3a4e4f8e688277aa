// Textured shapes lit by the sketch's first light: diffuse light only.
#define PROCESSING_TEXLIGHT_SHADER

uniform mat4 modelviewMatrix;
uniform mat4 transformMatrix;
uniform mat3 normalMatrix;
uniform mat4 texMatrix;
uniform vec4 lightPosition[8];
uniform vec3 lightDiffuse[8];

attribute vec4 position;
attribute vec4 color;
attribute vec3 normal;
attribute vec2 texCoord;

varying vec4 vertColor;
varying vec4 vertTexCoord;

void main() {
  gl_Position = transformMatrix * position;
  vec3 ecVertex = vec3(modelviewMatrix * position);
  vec3 ecNormal = normalize(normalMatrix * normal);
  vec3 lightDir = normalize(lightPosition[0].xyz - ecVertex);
  vec3 diffuse = lightDiffuse[0] * max(0.0, dot(lightDir, ecNormal));
  vertColor = vec4(diffuse, 1.0) * color;
  vertTexCoord = texMatrix * vec4(texCoord, 1.0, 1.0);
}
