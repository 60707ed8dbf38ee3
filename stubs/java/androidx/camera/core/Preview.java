// Stand-in for CameraX's Preview (androidx.camera is not served): the viewfinder use case. The stand-in
// camera hands its frames to the surface provider (a PreviewView), which shows them.
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {
    private final int targetAspectRatio;
    private SurfaceProvider surfaceProvider;

    private Preview(int targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    /** Called by the stand-in camera while this use case is bound: one frame for the viewfinder. */
    void publishFrame(Bitmap frame) {
        if (surfaceProvider != null) {
            surfaceProvider.onFrame(frame);
        }
    }

    public interface SurfaceProvider {
        void onFrame(Bitmap frame);
    }

    public static final class Builder {
        private int targetAspectRatio = 0;

        public Builder setTargetAspectRatio(int aspectRatio) {
            targetAspectRatio = aspectRatio;
            return this;
        }

        public Preview build() {
            return new Preview(targetAspectRatio);
        }
    }
}
