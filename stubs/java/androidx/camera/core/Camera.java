// Stand-in for CameraX's Camera (androidx.camera is not served): the camera a provider bound.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
