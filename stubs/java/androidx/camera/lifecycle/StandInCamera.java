// Stand-in for the Camera that CameraX binds (androidx.camera is not served): keeps the bound use cases,
// zoom and torch state, and shows a frame of the stand-in device in a bound Preview.
package androidx.camera.lifecycle;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import java.util.LinkedHashSet;
import java.util.Set;

final class StandInCamera implements Camera, CameraControl, CameraInfo {
    private final Set<UseCase> bound = new LinkedHashSet<>();
    private final MutableLiveData<ZoomState> zoom = new MutableLiveData<>(zoomState(1f));
    boolean torch;
    int exposureIndex;

    void bind(UseCase useCase) {
        bound.add(useCase);
        useCase.onBoundChanged(true);
    }

    void unbind(UseCase useCase) {
        bound.remove(useCase);
        useCase.onBoundChanged(false);
    }

    void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.onBoundChanged(false);
        }
        bound.clear();
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public CameraInfo getCameraInfo() {
        return this;
    }

    @Override
    public LiveData<ZoomState> getZoomState() {
        return zoom;
    }

    @Override
    public boolean hasFlashUnit() {
        // Always true in this stub, while CameraX reports whether the bound camera really has a
        // flash.
        return true;
    }

    @Override
    public void setZoomRatio(float ratio) {
        // Out-of-range ratios are clamped to 1..8 here, while CameraX leaves the zoom unchanged
        // and fails the returned future instead.
        zoom.setValue(zoomState(Math.max(1f, Math.min(ratio, 8f))));
    }

    @Override
    public void enableTorch(boolean torch) {
        this.torch = torch;
    }

    @Override
    public void startFocusAndMetering(FocusMeteringAction action) {
        // A fixed-focus device: nothing to move.
    }

    @Override
    public void setExposureCompensationIndex(int value) {
        exposureIndex = value;
    }

    private static ZoomState zoomState(float ratio) {
        return () -> ratio;
    }
}
