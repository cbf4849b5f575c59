// Stand-in for ImagePicker (com.lzy.imagepicker), which no registry here serves: the crop shapes
// the picker knows.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    private CropImageView() {
    }
}
