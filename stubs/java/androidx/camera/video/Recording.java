// Stand-in for CameraX's Recording (androidx.camera is not served): a running recording; stop writes the
// stand-in device's video (androidx.camera.core.StandInDevice) to the output file and reports Finalize.
package androidx.camera.video;

import android.net.Uri;
import androidx.camera.core.StandInDevice;
import androidx.core.util.Consumer;
import java.util.concurrent.Executor;

public final class Recording {
    private final FileOutputOptions options;
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private boolean finished;

    Recording(FileOutputOptions options, Executor executor, Consumer<VideoRecordEvent> listener) {
        this.options = options;
        this.executor = executor;
        this.listener = listener;
    }

    public void pause() {
        if (!finished) {
            executor.execute(() -> listener.accept(new VideoRecordEvent.Pause()));
        }
    }

    public void resume() {
        if (!finished) {
            executor.execute(() -> listener.accept(new VideoRecordEvent.Resume()));
        }
    }

    public void stop() {
        if (finished) {
            return;
        }
        try {
            // The file is written inside stop itself, while in CameraX stop returns at once and
            // the file is finalized later.
            StandInDevice.recordVideo(options.getFile());
            finish(VideoRecordEvent.Finalize.ERROR_NONE, null);
        } catch (Exception ex) {
            finish(VideoRecordEvent.Finalize.ERROR_RECORDER_ERROR, ex);
        }
    }

    void finish(int error, Throwable cause) {
        finished = true;
        Uri uri = error == VideoRecordEvent.Finalize.ERROR_NONE ? Uri.fromFile(options.getFile()) : Uri.EMPTY;
        executor.execute(() -> listener.accept(new VideoRecordEvent.Finalize(uri, error, cause)));
    }
}
