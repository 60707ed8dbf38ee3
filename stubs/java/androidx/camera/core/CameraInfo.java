// Stand-in for CameraX's CameraInfo (androidx.camera is not served): what the stand-in camera reports.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<ZoomState> getZoomState();

    boolean hasFlashUnit();
}
