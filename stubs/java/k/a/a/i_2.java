// Stand-in for EasyImage's MediaSource: where a picked file came from.
package k.a.a;

public enum i_2 {
    DOCUMENTS, GALLERY, CAMERA_IMAGE, CAMERA_VIDEO, CHOOSER
}
