// Stand-in for ImagePicker (com.lzy.imagepicker), which no registry here serves: one image of the
// device, as the picker returns it.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    /** When the image was added, in seconds since 1970 (MediaStore's DATE_ADDED). */
    public long addTime;
}
