// Stand-in for CameraX's Recorder (androidx.camera is not served): prepares recordings to a file.
package androidx.camera.video;

import android.content.Context;

public final class Recorder {
    VideoCapture<?> capture;

    private Recorder() {
    }

    public PendingRecording prepareRecording(Context context, FileOutputOptions options) {
        return new PendingRecording(this, options);
    }

    public static final class Builder {
        public Recorder build() {
            return new Recorder();
        }
    }
}
