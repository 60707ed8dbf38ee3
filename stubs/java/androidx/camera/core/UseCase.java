// Stand-in for CameraX's UseCase (androidx.camera is not served): the common base of Preview, ImageCapture
// and VideoCapture that the stand-in camera binds.
package androidx.camera.core;

public abstract class UseCase {
    private boolean bound;

    /** Called by the stand-in camera when it binds or unbinds this use case. */
    public void onBoundChanged(boolean isBound) {
        bound = isBound;
        if (isBound && this instanceof Preview) {
            ((Preview) this).publishFrame(StandInDevice.previewFrame());
        }
    }

    protected boolean isBound() {
        return bound;
    }
}
