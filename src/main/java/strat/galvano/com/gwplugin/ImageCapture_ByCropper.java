/*
 * Declares an empty class containing only an empty inner class.
 */
package strat.galvano.com.gwplugin;

public class ImageCapture_ByCropper {

    public class CaptureItentData {
    }

}
