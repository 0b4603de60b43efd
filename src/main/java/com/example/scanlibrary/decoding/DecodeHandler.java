/*
 * Decodes camera preview frames on the thread whose looper runs this handler, and reports each
 * outcome to the capture activity's handler. A decode message supplies the frame bytes and size;
 * the frame is rotated a quarter turn, wrapped through PlanarImage and LuminanceSourceAdapter into
 * a ZXing BinaryBitmap, and decoded. A quit message stops that looper, which ends the decode
 * thread.
 */
package com.example.scanlibrary.decoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.example.scanlibrary.IdRes;
import com.example.scanlibrary.MipcaActivityCapture;
import com.google.zxing.ReaderException;

import java.util.Hashtable;

import camera.CameraManager;
import camera.PlanarImage;
import luminance.LuminanceSourceAdapter;

final class DecodeHandler extends Handler {

	private static final String TAG = "b";
	private final com.google.zxing.MultiFormatReader reader;
	private final MipcaActivityCapture activity;

	/**
	 * The hints are applied once here and reused for every frame this reader decodes.
	 */
	DecodeHandler(MipcaActivityCapture activity, Hashtable hints) {
		reader = new com.google.zxing.MultiFormatReader();
		reader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == IdRes.decode)
			decode((byte[]) message.obj, message.arg1, message.arg2);
		if (message.what == IdRes.quit)
			Looper.myLooper().quit();
	}

	private void decode(byte[] data, int width, int height) {
		long start = System.currentTimeMillis();
		byte[] rotatedData = new byte[data.length];
		// 将预览数据顺时针旋转90度
		for (int y = 0; y < height; y++) {
			// Pixel (x, y) of a width-by-height frame lands at row x, column height-1-y of an
			// image height pixels wide; with width 4 and height 2, (0,0) goes to index 1 and (3,1)
			// to index 6.
			for (int x = 0; x < width; x++)
				rotatedData[(x * height + height - y - 1)] = data[(y * width + x)];
		}
		// Width and height are passed swapped because the rotated image is height pixels wide.
		PlanarImage source = CameraManager.getInstance().buildPlanarImage(rotatedData, height, width);
		com.google.zxing.BinaryBitmap bitmap = new com.google.zxing.BinaryBitmap(new LuminanceSourceAdapter(source));
		com.google.zxing.Result rawResult = null;
		try {
			rawResult = this.reader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// 本帧未识别到条码
		} finally {
			// Reset runs in finally so reader state from this frame is cleared after both success
			// and failure.
			this.reader.reset();
		}
		if (rawResult == null) {
			// A frame with no barcode gets a decode_failed reply with no payload.
			Message.obtain(this.activity.getHandler(), IdRes.decode_failed).sendToTarget();
			return;
		}
		long end = System.currentTimeMillis();
		Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());
		Message successMessage = Message.obtain(this.activity.getHandler(), IdRes.decode_succeeded, rawResult);
		Bundle bundle = new Bundle();
		bundle.putParcelable("barcode_bitmap", source.toBitmap());
		successMessage.setData(bundle);
		successMessage.sendToTarget();
	}
}
