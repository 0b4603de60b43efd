/*
 * Shows a live camera preview on a SurfaceView and, when the circle overlay is enabled, watches
 * preview frames for a face. When the surface is created, surfaceCreated fills the supported size
 * lists, picks preview and picture sizes for the window's aspect ratio, sets the orientation and
 * starts the preview. With the overlay it installs a preview callback that feeds every frame to
 * checkFaces; without it, autofocus starts instead. checkFaces decodes and rotates the frame,
 * draws the overlay view on top and runs the platform FaceDetector, and hands JPEG bytes to
 * faceListener once. switchCamera swaps between front and back cameras, and surfaceDestroyed
 * releases the camera.
 */
package com.fenmevo.wisdomseal.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import app.DeviceUtils;
import imaging.YuvBitmapDecoder;
import logging.Logger;

import com.fenmevo.wisdomseal.face.CircleCanvasView;

import java.io.IOException;
import java.util.Iterator;
import java.util.SortedSet;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Context context;
    private SurfaceHolder holder;
    private Camera camera;
    private CircleCanvasView circleCanvasView;
    private boolean previewing;
    private AspectRatio aspectRatio;
    /**
     * Supported sizes stored short side first, so one list serves any device orientation; both
     * lists are cleared and rebuilt on every surfaceCreated.
     */
    private final SizeList previewSizes = new SizeList();
    private final SizeList pictureSizes = new SizeList();
    /**
     * Invoked from checkFaces without a null check, so it must be set before a face can be found
     * when the overlay is shown.
     */
    public FaceSuccessListener faceListener;
    /**
     * A Surface.ROTATION_* constant (0 to 3), read at construction and on each camera switch; both
     * rotation helpers convert it to degrees.
     */
    private int displayRotation;
    /**
     * Decides which side switchCamera opens next and which CameraInfo the rotation helpers look
     * up.
     */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    private boolean showCircle;
    private FrameLayout layout;

    public FaceSuccessListener getFaceListener() {
        return faceListener;
    }

    public void setFaceListener(FaceSuccessListener faceSuccessListener) {
        this.faceListener = faceSuccessListener;
    }
    /**
     * passCount counts frames that contained a face; identified latches after the second such
     * frame, so the listener fires only once.
     */
    private int passCount=0;
    private boolean identified = false;
    private void checkFaces(byte[] data, Camera camera){
        Logger.debug("===========checkFaces===============");
        // The raw frame is in the camera's preview size, so those dimensions are needed to decode
        // it.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        YuvBitmapDecoder decoder=new YuvBitmapDecoder(context);
        Bitmap bitmap= decoder.decode(data,size.width,size.height);
        // The rotation follows the sensor orientation, displayRotation and the camera facing.
        bitmap=rotateBitmap(bitmap, getImageRotation());
        // The assignment expression evaluates to Bitmap.Config.RGB_565, giving a mutable RGB_565
        // copy; android.media.FaceDetector only accepts RGB_565 bitmaps.
        Bitmap mutableBitmap = bitmap.copy(new BitmapFactory.Options().inPreferredConfig = Bitmap.Config.RGB_565, true);
        Bitmap view = getViewBitmap();
        Bitmap img1 = overlayBitmaps(mutableBitmap,view);
        // Capped at one face, so findFaces returns 0 or 1.
        FaceDetector faceDetector = new FaceDetector(img1.getWidth(), img1.getHeight(), 1);
        FaceDetector.Face[] face_all = new FaceDetector.Face[1];
        int face_count = faceDetector.findFaces(img1, face_all);
        Log.i(">>>face num", String.valueOf(face_count));

        // Detection above still runs after identified is set; this return only stops the counting
        // and the listener.
        if (identified) return;

        Logger.debug("===========isIdentify===============:"+identified);
        if (face_count>0){
            passCount++;
            // passCount is never reset on a frame without a face, so the two hits need not be
            // consecutive: face, none, face reaches 2 and fires.
            if (passCount==2) {
                if (!identified) {
                    identified = true;
                    Logger.debug("===========检测成功===============");

                    // The JPEG is built from the raw frame data, not from the rotated or overlaid
                    // bitmap.
                    byte[] bitmapByte= DeviceUtils.cameraFrameToJpeg(this.camera,data);
                    faceListener.onSuccess(bitmapByte);
                }
            }
            Logger.info(">>人脸数 passNum " + passCount);
        }else{
            Logger.info(">>人脸数 face_count " + face_count);
        }
    }
    private void addCircleCanvas(FrameLayout layout){
        circleCanvasView = new CircleCanvasView(context);
        layout.addView(circleCanvasView);

    }
    /**
     * The result takes bitmap1's size; bitmap2 is drawn unscaled at the top-left, and any part
     * outside is clipped.
     */
    private Bitmap overlayBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap combinedBitmap = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(bitmap1, new Matrix(), null);
        canvas.drawBitmap(bitmap2, new Matrix(), null);
        return combinedBitmap;
    }
    /**
     * This constructor and the next leave showCircle false and circleCanvasView null, so no face
     * checking is set up.
     */
    public CameraPreview(Context context,Camera camera) {
        super(context);
        initialize(context,camera);
    }

    public CameraPreview(Context context,Camera camera,FrameLayout layout) {
        super(context);
        initialize(context,camera);
        this.layout=layout;
    }
    public CameraPreview(Context context,Camera camera,FrameLayout layout,boolean showCircle) {
        super(context);
        initialize(context,camera);
        this.layout=layout;
        this.showCircle=showCircle;
        if (showCircle)
        addCircleCanvas(layout);
    }

    /**
     * Opens the first camera whose facing is opposite to cameraFacing. If none exists, the loop
     * ends without a match and the current camera is returned still running. The old camera is
     * stopped and released before the new one opens, so the device is not asked to hold both.
     */
    public Camera switchCamera() {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if (cameraFacing==Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera.stopPreview();
                    camera.release();
                    camera=null;
                    camera=Camera.open( camIdx );
                    try {
                        camera.setPreviewDisplay(holder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    displayRotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
                    // cameraFacing must change before getDisplayOrientation, which looks up the
                    // CameraInfo for the current facing.
                    cameraFacing=Camera.CameraInfo.CAMERA_FACING_FRONT;
                    camera.setDisplayOrientation(getDisplayOrientation());
                    camera.startPreview();
                    break;
                }
            }else {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    camera = Camera.open(camIdx);
                    try {
                        camera.setPreviewDisplay(holder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    displayRotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
                    cameraFacing=Camera.CameraInfo.CAMERA_FACING_BACK;
                    camera.setDisplayOrientation(getDisplayOrientation());
                    camera.startPreview();
                    break;
                }
            }
        }
        return camera;
    }
    /**
     * Rotates by degrees; at 90 or 270 the result has width and height swapped.
     */
    public  Bitmap rotateBitmap(Bitmap origin, int degrees) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degrees);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
    /**
     * Requires circleCanvasView, which only the showCircle constructor creates.
     */
    public  Bitmap getViewBitmap() {

        circleCanvasView.buildDrawingCache();
        // 启用DrawingCache并创建位图
        circleCanvasView.setDrawingCacheEnabled(true);
// 创建一个DrawingCache的拷贝，因为DrawingCache得到的位图在禁用后会被回收
        Bitmap circleBitmap = Bitmap.createBitmap(circleCanvasView.getDrawingCache()
                , 0, 0, circleCanvasView.getWidth(), circleCanvasView.getHeight());
        return circleBitmap;
    }
    /**
     * context must be an Activity, because it is cast to read the display rotation.
     */
    private void initialize(Context context,Camera camera) {
        this.context = context;
        this.camera = camera;
        // 设置SurfaceHolder来接收CameraPreview的回调
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        displayRotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
        // Only a default; surfaceCreated replaces it with the window's ratio.
        aspectRatio = AspectRatio.of(9, 16);
    }
    /**
     * Computes the preview rotation from the sensor orientation and the display rotation; for the
     * front camera the angle is negated to undo mirroring. Example: front sensor 270 at ROTATION_0
     * gives (360 - 270) % 360 = 90; back sensor 90 at ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
     */
    private int getDisplayOrientation() {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(findCameraId(cameraFacing), info);
        int degrees = 0;
        switch (displayRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        } else {  // back-facing
            return (info.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Returns the index of the first camera with the given facing.
     */
    private int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return facing;
    }

    /**
     * Rotation needed to make captured images upright; displayRotation * 90 works because
     * ROTATION_0..3 are 0..3. Example: back sensor 90 at ROTATION_0 gives 90; front sensor 270 at
     * ROTATION_90 gives (270 + 90) % 360 = 0. The result rotates frames in checkFaces and sets the
     * JPEG rotation.
     */
    private int getImageRotation() {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(findCameraId(cameraFacing), info);
        int degrees = displayRotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * True for ROTATION_90 and ROTATION_270, where chooseOptimalSize swaps the view's width and
     * height before comparing.
     */
    private boolean isPortrait(int displayRotation) {
        return displayRotation == 1 || displayRotation == 3;
    }
    /**
     * Walks the sizes in the set's order and returns the first one at least as large as the view
     * in both dimensions, otherwise the last. Null or empty input returns the view's own size.
     * Example: view 1080x1920 at ROTATION_0, sizes 480x640, 720x1280, 1080x1920 gives 1080x1920.
     */
    private CameraSize chooseOptimalSize(SortedSet sizes) {
        int w = getWidth();
        int h = getHeight();
        if (isPortrait(displayRotation)) {
            int temp = w;
            w = h;
            h = temp;
        }
        CameraSize cs = new CameraSize(w, h);
        if (sizes == null || sizes.isEmpty()) return cs;
        for (Iterator it = sizes.iterator(); it.hasNext();) {
            cs = (CameraSize) it.next();
            if (w <= cs.getWidth() && h <= cs.getHeight()) break;
        }
        return cs;
    }
    /**
     * Short side over long side of the window's decor view.
     */
    private AspectRatio chooseAspectRatio(Activity activity) {
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        return AspectRatio.of(Math.min(width, height), Math.max(width, height));
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 创建相机预览
        try {
            aspectRatio=chooseAspectRatio((Activity)context);
            camera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = camera.getParameters();

            previewSizes.clear();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                int w = Math.min(size.width, size.height);
                int h = Math.max(size.width, size.height);
                CameraSize s = new CameraSize(w, h);
                previewSizes.add(s);
            }
            pictureSizes.clear();
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                int w = Math.min(size.width, size.height);
                int h = Math.max(size.width, size.height);
                CameraSize s = new CameraSize(w, h);
                pictureSizes.add(s);
            }
            CameraSize previewSize = chooseOptimalSize(previewSizes.getSizes(aspectRatio));
            // Takes the last picture size for the ratio; an empty set makes last() throw, and the
            // catch below only logs it, so the preview does not start.
            CameraSize pictureSize = pictureSizes.getSizes(aspectRatio).last();
            // Sizes were stored short side first; the parameters receive the long side as the
            // width again.
            parameters.setPreviewSize(Math.max(previewSize.getWidth(),previewSize.getHeight()),Math.min(previewSize.getWidth(),previewSize.getHeight()));
            parameters.setPictureSize(Math.max(pictureSize.getWidth(),pictureSize.getHeight()),Math.min(pictureSize.getWidth(),pictureSize.getHeight()));
            parameters.setPictureFormat(ImageFormat.JPEG);
            // Tells the camera how to rotate captured JPEG pictures, using the same angle applied
            // to the face-check frames.
            parameters.setRotation(getImageRotation());
            camera.setParameters(parameters);

            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing=true;
            // This if has no braces, so it controls only the autoFocus call; a failed focus
            // re-registers the same callback, repeating until one succeeds.
            if (!showCircle)
            // 自动对焦
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.i(">>","onAutoFocus:"+success);
                    if (!success) {
                        // 如果对焦失败，尝试再次对焦
                        camera.autoFocus(this);
                    }
                }
            });
            // Face checking is installed only with the overlay, because checkFaces needs
            // circleCanvasView.
            if (showCircle&&!identified) {
                Log.i(">>", "0000000000000000");
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        Log.i(">>", "setPreviewCallback");
                        // 相机预览数据回调函数中处理识别（需要注意主线程与子线程通讯）
                        if (!identified) {
                            checkFaces(data, camera);
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Every setup failure ends here and is only logged.
            Log.e(">>", "相机预览错误: " + e.getMessage());
        }
    }
    public Camera getCamera() {
        return camera;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 在相机预览发生变化时可以进行相应的处理
        if (holder.getSurface() == null || this.camera == null) {
            // 预览视图或相机不存在
            return;
        }

        try {
            this.camera.setPreviewDisplay(this.holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info("==========surfaceDestroyed===========");
        // The preview callback is cleared before stopping and releasing, so no further frame
        // reaches checkFaces; camera is then set to null so the other methods see it as gone.
        holder.removeCallback(this);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera=null;
        }
    }

    public interface FaceSuccessListener{
        /**
         * Receives the JPEG bytes of the frame that passed the face check.
         */
        void onSuccess(byte[] bitmap);
    }
}
