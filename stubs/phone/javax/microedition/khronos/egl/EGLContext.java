// Part of the phone stand-in (stubs/phone): the EGL entry point of a phone. Robolectric loads javax.*
// from the plain class path, where android-all's EGLContext needs the phone's native EGL library. This
// one hands out an EGL10 that reports a single config and answers false/0/null to everything else:
// the libGDX view's own GL thread then finds no surface and waits, and the phone stand-in drives the
// renderer itself.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("eglChooseConfig")) {
                    int[] count = (int[]) args[4];
                    if (count != null && count.length > 0) {
                        count[0] = 1;
                    }
                    return true;
                }
                Class<?> type = method.getReturnType();
                if (type == boolean.class) {
                    return false;
                }
                if (type == int.class) {
                    return 0;
                }
                if (method.getName().equals("toString")) {
                    return "EGL10 stand-in";
                }
                if (method.getName().equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                if (method.getName().equals("equals")) {
                    return proxy == args[0];
                }
                return null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
