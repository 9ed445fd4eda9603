// Stand-in for Qiniu PLDroidMediaStreaming (com.qiniu.pili.droid.streaming, not served on Maven Central): the camera settings; there is no camera here, so it counts none.
package com.qiniu.pili.droid.streaming;

/**
 * Only the camera id is kept. The other setters ignore their values and just return this for
 * chaining.
 */
public class CameraStreamingSetting {
    public enum CAMERA_FACING_ID { CAMERA_FACING_BACK, CAMERA_FACING_FRONT, CAMERA_FACING_3RD }

    public enum PREVIEW_SIZE_LEVEL { SMALL, MEDIUM, LARGE }

    public enum PREVIEW_SIZE_RATIO { RATIO_4_3, RATIO_16_9 }

    public enum VIDEO_FILTER_TYPE { VIDEO_FILTER_NONE, VIDEO_FILTER_BEAUTY }

    public static class FaceBeautySetting {
        public float beautyLevel;
        public float whiten;
        public float redden;

        public FaceBeautySetting(float beautyLevel, float whiten, float redden) {
            this.beautyLevel = beautyLevel;
            this.whiten = whiten;
            this.redden = redden;
        }
    }

    private int cameraId;

    /**
     * Returns 0 here, while the library reports the device's camera count.
     */
    public static int getNumberOfCameras() {
        return 0;
    }

    public CameraStreamingSetting setCameraId(int id) { cameraId = id; return this; }
    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) { return this; }
    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) { return this; }
    public CameraStreamingSetting setFocusMode(String mode) { return this; }
    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) { return this; }
    public CameraStreamingSetting setRecordingHint(boolean hint) { return this; }
    public CameraStreamingSetting setBuiltInFaceBeautyEnabled(boolean enabled) { return this; }
    public CameraStreamingSetting setResetTouchFocusDelayInMs(int delay) { return this; }
    public CameraStreamingSetting setFaceBeautySetting(FaceBeautySetting setting) { return this; }
    public CameraStreamingSetting setVideoFilter(VIDEO_FILTER_TYPE type) { return this; }
}
