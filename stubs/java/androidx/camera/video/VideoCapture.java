// Stand-in for CameraX's VideoCapture (androidx.camera is not served): the video use case around an output.
package androidx.camera.video;

import androidx.camera.core.UseCase;

public final class VideoCapture<T> extends UseCase {
    private final T output;

    private VideoCapture(T output) {
        this.output = output;
    }

    public static <T> VideoCapture<T> withOutput(T output) {
        VideoCapture<T> capture = new VideoCapture<>(output);
        if (output instanceof Recorder) {
            ((Recorder) output).capture = capture;
        }
        return capture;
    }

    public T getOutput() {
        return output;
    }

    boolean bound() {
        return isBound();
    }
}
