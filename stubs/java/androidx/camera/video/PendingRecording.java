// Stand-in for CameraX's PendingRecording (androidx.camera is not served): starts a recording.
package androidx.camera.video;

import androidx.core.util.Consumer;
import java.util.concurrent.Executor;

public final class PendingRecording {
    private final Recorder recorder;
    private final FileOutputOptions options;
    private boolean audioEnabled;

    PendingRecording(Recorder recorder, FileOutputOptions options) {
        this.recorder = recorder;
        this.options = options;
    }

    public PendingRecording withAudioEnabled() {
        // Only sets a flag that nothing here reads, while CameraX checks the RECORD_AUDIO
        // permission and throws SecurityException without it.
        audioEnabled = true;
        return this;
    }

    public Recording start(Executor executor, Consumer<VideoRecordEvent> listener) {
        Recording recording = new Recording(options, executor, listener);
        if (recorder.capture == null || !recorder.capture.bound()) {
            recording.finish(VideoRecordEvent.Finalize.ERROR_RECORDER_ERROR,
                    new IllegalStateException("The video use case is not bound to a camera"));
        } else {
            executor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
        }
        return recording;
    }
}
