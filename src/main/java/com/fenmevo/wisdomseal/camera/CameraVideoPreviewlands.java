/*
 * SurfaceView that shows a landscape preview of a camera handed in by the caller and records MP4
 * video from it with MediaRecorder. The surface callbacks drive the lifecycle: surfaceCreated
 * configures and starts the preview, surfaceChanged restarts it unless a recording is running, and
 * surfaceDestroyed stops any recording and releases the camera. Recording goes through
 * setRecordState: startRecord unlocks the camera for the recorder and reports the outcome through
 * VideoStateListener, and stopRecord publishes the file for getVideoSavePath. releaseRecorder
 * frees the recorder and relocks the camera, and both paths use it.
 */
package com.fenmevo.wisdomseal.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.utils.TimeUtils;

import java.io.File;
import java.util.SortedSet;

/**
 * 横屏4:3预览，可录制取证视频（存于Constants.videoPath）。调用方把它加入previewLayout。
 */
public class CameraVideoPreviewlands extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;
    private FrameLayout layout;
    /**
     * Target ratio for preview sizes, matched against the long-side-first sizes stored in
     * previewSizes.
     */
    private final AspectRatio aspectRatio = AspectRatio.of(800, 600);
    private boolean previewing;
    private final SizeList previewSizes = new SizeList();
    /**
     * Size chosen in startCamera. It stays null until then, and setA3Mode skips resizing while it
     * is null.
     */
    private CameraSize previewSize;
    /**
     * Used only to pick the CamcorderProfile. It defaults to 0 and is not derived from the camera
     * passed to the constructor.
     */
    public int cameraId;

    private MediaRecorder recorder;
    private boolean recording;
    /**
     * Output file of the current recording. getVideoSavePath exposes it only after a successful
     * stop.
     */
    private String recordPath;
    private String videoSavePath;
    private VideoStateListener videoStateListener;

    public CameraVideoPreviewlands(Context context, Camera camera, FrameLayout layout) {
        super(context);
        this.camera = camera;
        this.layout = layout;
        holder = getHolder();
        holder.addCallback(this);
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            // Orientation 0 keeps the sensor image unrotated, which matches the landscape layout.
            camera.setDisplayOrientation(0);
            Camera.Parameters parameters = camera.getParameters();
            // 尺寸按长边在前存放，与800:600比较
            previewSizes.clear();
            CameraSize largest = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                CameraSize s = new CameraSize(Math.max(size.width, size.height), Math.min(size.width, size.height));
                previewSizes.add(s);
                // largest is the fallback when no size matches aspectRatio. For example, if only
                // 1280x720 and 1920x1080 are offered, 1920x1080 is used.
                if (largest == null || s.compareTo(largest) > 0) {
                    largest = s;
                }
            }
            SortedSet<CameraSize> sizes = previewSizes.getSizes(aspectRatio);
            // Groups are sorted by area, so last() is the biggest matching size. For example,
            // 1440x1080 wins over 640x480.
            previewSize = sizes != null ? sizes.last() : largest;
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
            }
            parameters.setPictureFormat(ImageFormat.JPEG);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            // Any failure is only logged, and the preview then stays off.
            Log.e("CameraVideoPreview", "相机预览错误: " + e.getMessage());
        }
    }

    /**
     * 重新开始预览
     */
    public void resetPreview() {
        if (camera == null) {
            return;
        }
        try {
            // The preview is stopped before the surface is rebound on the already-open camera.
            // This runs on every surfaceChanged that is not skipped.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            Log.e("CameraVideoPreview", "重新预览失败: " + e.getMessage());
        }
    }

    /**
     * A3尺寸：预览区旋转90度并按预览比例放大；A4：恢复原样。previewLayout的父布局须为RelativeLayout
     */
    public void setA3Mode(boolean a3) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (a3) {
            layout.setRotation(90);
            // Only RelativeLayout params get the centering rule. With other params, only the
            // rotation is applied.
            if (previewSize != null && params instanceof RelativeLayout.LayoutParams) {
                // Before layout the frame width is 0, so 800 px is assumed. The frame is turned 90
                // degrees, so its old width becomes its height, and the width keeps the preview
                // ratio: a 1440x1080 preview with a 600 px frame gives 1440*600/1080 = 800 px.
                int height = layout.getWidth() > 0 ? layout.getWidth() : 800;
                params.height = height;
                params.width = previewSize.getWidth() * height / previewSize.getHeight();
                ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        } else {
            layout.setRotation(0);
            // Reverting sets MATCH_PARENT instead of restoring the earlier values. The
            // CENTER_IN_PARENT rule added in A3 mode stays on the params.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        layout.setLayoutParams(params);
    }

    /**
     * 1 开始录制，2 停止录制
     */
    public void setRecordState(int state) {
        // Any value other than 1 or 2 is ignored.
        if (state == 1) {
            startRecord();
        } else if (state == 2) {
            stopRecord();
        }
    }

    private void startRecord() {
        // A second start while recording does nothing and sends no notification.
        if (recording) {
            return;
        }
        // Cleared first so the path from an earlier recording is not returned while a new one
        // starts or after it fails.
        videoSavePath = null;
        if (camera == null) {
            notifyState(0, false, "相机不可用");
            return;
        }
        try {
            File dir = new File(Constants.videoPath);
            dir.mkdirs();
            recordPath = new File(dir, TimeUtils.getCurrentTime() + ".mp4").getAbsolutePath();
            // The camera must be unlocked before MediaRecorder.setCamera, and releaseRecorder
            // locks it again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs its sources set before setProfile and the output file, and
            // prepare before start, so this order must be kept.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(getBaseRecordingProfile());
            recorder.setOutputFile(recordPath);
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
            recording = true;
            notifyState(0, true, recordPath);
        } catch (Exception e) {
            // Frees a half-built recorder and relocks the camera so the preview camera can still
            // be used.
            releaseRecorder();
            notifyState(0, false, "录制开启失败: " + e.getMessage());
        }
    }

    private void stopRecord() {
        if (!recording) {
            return;
        }
        // Cleared before stop, so a stop that throws cannot leave the view thinking it is still
        // recording.
        recording = false;
        try {
            recorder.stop();
            videoSavePath = recordPath;
        } catch (RuntimeException e) {
            // 时间太短时没有视频数据
            new File(recordPath).delete();
            videoSavePath = null;
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // reset comes before release. Nulling the field makes a later call skip this block.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                // Gives the camera back to this process after the recorder used it. A failure here
                // is only logged.
                camera.lock();
            } catch (RuntimeException e) {
                Log.e("CameraVideoPreview", "相机锁定失败: " + e.getMessage());
            }
        }
    }

    private void notifyState(int opt, boolean success, String msg) {
        if (videoStateListener != null) {
            videoStateListener.getResult(opt, success, msg);
        }
    }

    /**
     * 最近一次录制的视频，录制失败或时间太短时为null
     */
    public String getVideoSavePath() {
        return videoSavePath;
    }

    public void setVideoStateListening(VideoStateListener videoStateListening) {
        this.videoStateListener = videoStateListening;
    }

    /**
     * 依次取720P、480P、HIGH、LOW
     */
    public CamcorderProfile getBaseRecordingProfile() {
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
        }
        // If neither HIGH nor LOW exists, the exception below is caught in startRecord and
        // reported as a failed start.
        CamcorderProfile result = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
        if (result == null) {
            result = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
        }
        if (result == null) {
            throw new RuntimeException("No quality level found");
        }
        return result;
    }

    /**
     * 开始录制的结果：opt 0，success表示是否已开始；停止后的视频由getVideoSavePath取得
     */
    public interface VideoStateListener {
        void getResult(int opt, boolean success, String msg);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The camera is null after surfaceDestroyed has released it, and then no preview starts.
        if (camera != null) {
            startCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Skipped while recording, so the preview the recorder draws from is not stopped.
        if (holder.getSurface() == null || camera == null || recording) {
            return;
        }
        resetPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // 先停录制再释放相机；相机可能已由页面释放
        if (recording) {
            stopRecord();
        }
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                Log.e("CameraVideoPreview", "相机已释放: " + e.getMessage());
            }
            // Set to null even when release fails, so later calls such as resetPreview and
            // startRecord see no camera.
            camera = null;
        }
        previewing = false;
    }
}
