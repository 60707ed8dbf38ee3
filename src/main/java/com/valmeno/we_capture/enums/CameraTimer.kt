/*
 * Lists the camera timer settings OFF, S3 and S10.
 */
package com.valmeno.we_capture.enums

enum class CameraTimer {
    OFF, S3, S10
}
