// A stand-in for AudioRecordListener of the asynctaskcoffee audio recorder, because that library is not
// served: the callbacks VoiceSenderDialog (the stand-in beside it) makes to the screen that opened it.
package com.asynctaskcoffee.audiorecorder.worker;

import androidx.annotation.Nullable;

public interface AudioRecordListener {
    /** A recording is finished; audioUri is the path of the recorded file. */
    void onAudioReady(@Nullable String audioUri);

    void onRecordFailed(@Nullable String errorMessage);

    /** Recording has started. */
    void onReadyForRecord();
}
