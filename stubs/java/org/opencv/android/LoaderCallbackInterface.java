package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader callback (the Android SDK part of OpenCV is not served; Debian's
 * libopencv-java gives the Java bindings and the native library). Only what the scan library calls.
 */
public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
