package com.fenmevo.wisdomseal.activity.sign;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's face detector seeing the user's face in the frame, or not. */
@Implements(FaceDetector.class)
public class FaceInView {
    public static boolean face;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        return face ? 1 : 0;
    }
}
