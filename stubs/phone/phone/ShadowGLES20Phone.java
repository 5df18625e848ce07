// Part of the phone stand-in (stubs/phone): Robolectric's GLES20 draws nothing, which is right for a
// phone with no screen, but leaves the IntBuffer forms of the shader compile and program link status
// queries unanswered. This shadow (listed in robolectric.properties) answers them as a phone's GPU
// would for a good shader: success; and names the GL version libGDX checks.
package phone;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGLES20Phone extends ShadowGLES20 {
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), 1);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), 1);
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
    }
}
