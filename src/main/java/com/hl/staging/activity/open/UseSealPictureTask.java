package com.hl.staging.activity.open;

/**
 * Runs after each capture: restarts the preview, uploads the image and moves the sealing sequence
 * on by flag and imageList, then steps the error-photo state in useSealErrorPic.
 */
class UseSealPictureTask implements Runnable {

    final UseSealCameraListener listener;
    final String base64Str;

    UseSealPictureTask(UseSealCameraListener o, String s) {
        listener = o;
        base64Str = s;
    }

    @Override
    public void run() {
        try {
            if (listener.owner.cameraHelper != null){
                listener.owner.cameraHelper.restartPreview();
            }
            if (listener.owner.flag == 0){
                listener.owner.uploadImage(base64Str, 1);
                // With flag 0, an empty imageList (as read after the upload) triggers another
                // picture, while one entry gets the marker "2" appended, giving two entries, and
                // starts sealing.
                if (listener.owner.imageList.size() == 0) {
                    listener.owner.hideToast();
                    listener.owner.postTakePic();
                } else if (listener.owner.imageList.size() == 1) {
                    listener.owner.imageList.add("2");
                    listener.owner.doSeal();
                }
            } else if (listener.owner.flag == 1){
                // With flag 1 the use count grows by one before the upload with type 2 and the end
                // of sealing.
                listener.owner.usedCount = listener.owner.usedCount + 1;
                listener.owner.uploadImage(base64Str, 2);
                listener.owner.sendReserveMsg();
                listener.owner.doSealEnd();
            }
            // Error photos take two captures: at 11 a file photo is requested and the state moves
            // to 22, and the next capture at 22 resets it to 0 and sends message 1 to mHandler.
            if (listener.owner.useSealErrorPic == 11){
                listener.owner.showToast("正在保存用印异常人脸照片");
                listener.owner.takeErrorFile(true);
                listener.owner.showToast("正在拍摄用印异常文件照片");
                listener.owner.useSealErrorPic = 22;
            } else if (listener.owner.useSealErrorPic == 22){
                listener.owner.showToast("正在保存用印异常文件照片");
                listener.owner.useSealErrorPic = 0;
                listener.owner.mHandler.sendEmptyMessage(1);
            }
        } catch (Exception e){
            // Any failure is printed and shown to the user; there is no retry.
            e.printStackTrace();
            listener.owner.showToast("用印拍照处理失败，请重试");
        }
    }
}
