// Part of the phone stand-in (stubs/phone): android-all's GLImpl starts by loading the phone's native
// GL library. Robolectric has none; this GL object needs no native code (nothing is drawn).
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
    public GLImpl() {
    }
}
