/*
 * Pushes an identity FRAP scanner calibration to the device layer, in which the pixel points and
 * the real points are the same four corners of the scanner range. init registers
 * sendCalibrationCommands as an init listener for the named device, so the calibration is sent
 * again whenever that device initialises. It also sends the calibration at once if the device
 * manager already reports that it is initialised. sendCalibrationCommands wraps the calibration
 * status in a single image-parameter entry and runs the SetFrapCalibration recipe with it.
 */
package basicElement.device.calibration.tirf;

import basicElement.device.AllDevices;
import basicElement.device.FrapHereDevice;
import basicElement.device.calibration.frap.LinearCalib;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.PointInt;

import com.galrolia.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IldaCalibrationIdentity {
    /**
     * Names that init checks before registering a listener; only names already in this set skip
     * registration.
     */
    private static final Set<String> DEVICES_INITIALIZED = new HashSet<>();

    public static void init(String ildaDeviceName){
        if (!DEVICES_INITIALIZED.contains(ildaDeviceName))
            AllDevices.getEventDeviceDispatcher().addDeviceInitListener(ildaDeviceName,
                    IldaCalibrationIdentity::sendCalibrationCommands);
        // Sends immediately when the device manager reports that it is initialised, whether or not
        // a listener was registered above.
        if (AllDevices.getGalroliaDeviceManager().isInitialized())
            sendCalibrationCommands();
    }

    private static void sendCalibrationCommands() {
        PointInt[][] pixPoints;
        PointInt[][] realPoints;

        pixPoints = new PointInt[2][2];

        realPoints = new PointInt[2][2];

        FrapHereDevice scanner = AllDevices.getFrap().getFrapHereDevice();
        int scannerMinX = scanner.getMinX();
        int scannerMinY = scanner.getMinY();
        int scannerMaxX = scanner.getMaxX();
        int scannerMaxY = scanner.getMaxY();

        // Corners are indexed [x][y], where index 0 is the minimum and index 1 the maximum on that
        // axis, giving the 2 by 2 grid passed to LinearCalib.
        pixPoints[0][0] = new PointInt(scannerMinX, scannerMinY);
        pixPoints[1][0] = new PointInt(scannerMaxX, scannerMinY);
        pixPoints[0][1] = new PointInt(scannerMinX, scannerMaxY);
        pixPoints[1][1] = new PointInt(scannerMaxX, scannerMaxY);

        // Real points repeat the pixel corners exactly, so the linear calibration maps each
        // scanner coordinate to itself.
        realPoints[0][0] = new PointInt(scannerMinX, scannerMinY);
        realPoints[1][0] = new PointInt(scannerMaxX, scannerMinY);
        realPoints[0][1] = new PointInt(scannerMinX, scannerMaxY);
        realPoints[1][1] = new PointInt(scannerMaxX, scannerMaxY);

        LinearCalib calib = new LinearCalib(2, 2, pixPoints, realPoints);
        // Index 0 is set before getStatus, so the status sent by the recipe carries that index.
        calib.setCalibIndex(0);

        try {
            List<SimpleImageParameters> params = new ArrayList<>();
            Status status = calib.getStatus();
            SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status);
            params.add(imgParam);
            ReceipeUtils.doReceipe("SetFrapCalibration",params, true, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
