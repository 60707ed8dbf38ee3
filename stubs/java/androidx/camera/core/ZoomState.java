// Stand-in for CameraX's ZoomState (androidx.camera is not served): the zoom ratio the stand-in camera holds.
package androidx.camera.core;

public interface ZoomState {
    float getZoomRatio();
}
