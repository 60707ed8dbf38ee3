// A stand-in for VoiceSenderDialog of the asynctaskcoffee audio recorder, because that library is not
// served and this host has no microphone. The dialog "records" from the moment it shows; "Send" stops and
// hands back the recorded file: silence (16-bit mono PCM in a WAV file in the cache folder) as long as
// the recording ran. "Cancel" drops it.
package com.asynctaskcoffee.audiorecorder.uikit;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.asynctaskcoffee.audiorecorder.worker.AudioRecordListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VoiceSenderDialog extends DialogFragment {

    private static final int SAMPLE_RATE = 8000;

    private final AudioRecordListener mListener;
    private boolean mBeepEnabled;
    private long mStartedAt;

    public VoiceSenderDialog(AudioRecordListener listener) {
        mListener = listener;
    }

    public void setBeepEnabled(boolean beepEnabled) {
        mBeepEnabled = beepEnabled;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("Recording")
                .setPositiveButton("Send", (dialog, which) -> send())
                .setNegativeButton("Cancel", null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mStartedAt != 0) return;
        mStartedAt = SystemClock.elapsedRealtime();
        if (mBeepEnabled) {
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        mListener.onReadyForRecord();
    }

    private void send() {
        long millis = SystemClock.elapsedRealtime() - mStartedAt;
        File file = new File(requireContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".wav");
        try {
            writeSilence(file, (int) (SAMPLE_RATE * millis / 1000));
        } catch (IOException e) {
            mListener.onRecordFailed(e.getMessage());
            return;
        }
        mListener.onAudioReady(file.getAbsolutePath());
    }

    private static void writeSilence(File file, int samples) throws IOException {
        int dataSize = samples * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
        }
    }
}
