// Stand-in for CameraX's CameraControl (androidx.camera is not served): zoom, torch, focus and exposure
// requests to the stand-in camera.
package androidx.camera.core;

public interface CameraControl {
    void setZoomRatio(float ratio);

    void enableTorch(boolean torch);

    void startFocusAndMetering(FocusMeteringAction action);

    void setExposureCompensationIndex(int value);
}
