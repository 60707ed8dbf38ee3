// Stand-in for CameraX's VideoRecordEvent (androidx.camera is not served): what a recording reports.
package androidx.camera.video;

import android.net.Uri;

/**
 * Events here carry no RecordingStats or OutputOptions, while CameraX gives both with every event.
 */
public abstract class VideoRecordEvent {
    VideoRecordEvent() {
    }

    public static final class Start extends VideoRecordEvent {
    }

    public static final class Pause extends VideoRecordEvent {
    }

    public static final class Resume extends VideoRecordEvent {
    }

    public static final class Finalize extends VideoRecordEvent {
        public static final int ERROR_NONE = 0;
        public static final int ERROR_RECORDER_ERROR = 5;

        private final OutputResults outputResults;
        private final int error;
        private final Throwable cause;

        Finalize(Uri uri, int error, Throwable cause) {
            this.outputResults = new OutputResults(uri);
            this.error = error;
            this.cause = cause;
        }

        public OutputResults getOutputResults() {
            return outputResults;
        }

        public boolean hasError() {
            return error != ERROR_NONE;
        }

        public int getError() {
            return error;
        }

        public Throwable getCause() {
            return cause;
        }
    }

    public static final class OutputResults {
        private final Uri outputUri;

        OutputResults(Uri outputUri) {
            this.outputUri = outputUri;
        }

        public Uri getOutputUri() {
            return outputUri;
        }
    }
}
