package org.opencv.android;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for OpenCV's Android OpenCVLoader (not served): loads the machine's own OpenCV native library
 * (Debian's libopencv-java JNI library, /usr/lib/jni/libopencv_java*.so, or one named by the
 * opencv.library system property) and reports the result to the callback.
 */
public class OpenCVLoader {
    public static final String OPENCV_VERSION_3_1_0 = "3.1.0";

    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            String path = System.getProperty("opencv.library");
            if (path == null) {
                File[] libs = new File("/usr/lib/jni").listFiles((dir, name) -> name.matches("libopencv_java\\d+\\.so"));
                if (libs == null || libs.length == 0) return false;
                path = libs[0].getAbsolutePath();
            }
            try {
                System.load(path);
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                return false;
            }
        }
        return true;
    }

    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        boolean ok = initDebug();
        callback.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return ok;
    }
}
