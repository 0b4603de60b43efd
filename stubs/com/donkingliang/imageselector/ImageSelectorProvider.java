// Stand-in for ImageSelector (com.donkingliang.imageselector, not served): the FileProvider through
// which the camera app writes the photo (authority <package>.imageselector.provider).
package com.donkingliang.imageselector;

import androidx.core.content.FileProvider;

public class ImageSelectorProvider extends FileProvider {
}
