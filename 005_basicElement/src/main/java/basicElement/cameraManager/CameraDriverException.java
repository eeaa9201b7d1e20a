/*
 * Exception for camera driver failures, built on the device exception with four constructors; the
 * cause-only form reuses the cause's message, or null when the cause is null.
 */
package basicElement.cameraManager;

import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;

public class CameraDriverException extends GalroliaDeviceException{
    private static final long serialVersionUID = 1L;

    public CameraDriverException() {
    }

    public CameraDriverException(String message) {
        super(message);
    }

    public CameraDriverException(Throwable throwable) {
        super((throwable == null ? null : throwable.getMessage()), throwable);
    }

    public CameraDriverException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
