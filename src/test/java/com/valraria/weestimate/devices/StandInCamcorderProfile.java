// A stand-in for the phone's recording profiles, because Robolectric's CamcorderProfile knows no
// camera's profiles: every quality asked for is a 720x480 MPEG-4 (H.264 + AAC) profile.
package com.valraria.weestimate.devices;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;

@Implements(CamcorderProfile.class)
public class StandInCamcorderProfile extends ShadowCamcorderProfile {
    @Implementation
    protected static CamcorderProfile get(int quality) {
        return createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1);
    }
}
