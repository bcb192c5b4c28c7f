package isc.app.autocareplus;

/**
 * The claim screen's Report button: the same video capture as MainActivity.
 */
public class VideoCapture extends MainActivity {
}
