// Stand-in for CameraX's ImageAnalysis (androidx.camera is not served): only its Analyzer interface is used.
package androidx.camera.core;

public final class ImageAnalysis extends UseCase {
    private ImageAnalysis() {
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }
}
