/*
 * Persists PCO FLIM referencing calibrations. The shared Bracketing.json holds each calibration's
 * lifetime and ROI, keyed by UUID through the base class, while two side files named after that
 * UUID hold the bracketing coefficients as a serialized object and the reference images as a TIFF
 * stack. parseJson reads the side files back, saveExtra writes them and removeExtra deletes them,
 * each after or alongside the base-class handling. createViewAndCtrl builds a matching view and
 * controller for this manager.
 */
package basicElement.device.calibration.pcoflim;

import basicElement.device.calibration.CalibrationManager;
import basicElement.mda.postAcquisition.imageData.ImageData;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.lang.Pair;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileSaver;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import main.application.Appli;
import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

public class PcoFlimReferencingCalibrationManager extends CalibrationManager<PcoFlimReferencingCalibration> {

    private static final File CALIB_FILE = new File(Resources.PCO_FLIM_CALIB_DIR, "Bracketing.json");
    private static final String BRACKETING_COEFF_FILE = "_bracketing";
    private static final String REFERENCE_IMAGE_FILE = "_ref.tiff";

    public PcoFlimReferencingCalibrationManager(Collection<SubDeviceId> discriminantDevices) {
        super(discriminantDevices, true);
        // Loads existing calibrations at construction, which runs parseJson for each stored entry.
        reloadCalibs();
    }

    @Override
    public File getCalibFile() {
        return CALIB_FILE;
    }

    @Override
    public String getName() {
        return I18N.get(558);
    }

    @Override
    protected PcoFlimReferencingCalibration parseJson(JSONObject json, UUID uuid) throws JSONException {
        PcoFlimReferencingCalibration calib = new PcoFlimReferencingCalibration(json);
        File bracketingFile = new File(Resources.PCO_FLIM_CALIB_DIR, uuid.toString() + BRACKETING_COEFF_FILE);
        File referenceFile = new File(Resources.PCO_FLIM_CALIB_DIR, uuid.toString() + REFERENCE_IMAGE_FILE);
        // A missing TIFF leaves an empty array rather than null.
        ImageData[] imageDatas = new ImageData[0];
        if (referenceFile.exists()) {
            ImagePlus imagePlus = new ImagePlus(referenceFile.getAbsolutePath());
            imageDatas = new ImageData[imagePlus.getStackSize()];
            for (int i = 0; i < imagePlus.getStackSize(); ++i) {
                // ImageJ stack slices are numbered from 1, hence i + 1.
                imageDatas[i] = ImageData.createImageData(imagePlus.getStack().getProcessor(i + 1));
            }
        }
        calib.setReferenceImage(imageDatas);
        // The coefficient file must hold a serialized double[][][] or the cast fails.
        calib.setBracketingCoeff((double[][][]) FileUtils.readFileObj(bracketingFile));
        return calib;
    }

    @Override
    protected JSONObject toJson(PcoFlimReferencingCalibration calib) throws JSONException {
        return calib.toJson();
    }

    @Override
    protected void removeExtra(PcoFlimReferencingCalibration calib, UUID uuid) {
        super.removeExtra(calib, uuid);
        File referenceFile = new File(Resources.PCO_FLIM_CALIB_DIR, uuid.toString() + REFERENCE_IMAGE_FILE);
        File bracketingFile = new File(Resources.PCO_FLIM_CALIB_DIR, uuid.toString() + BRACKETING_COEFF_FILE);
        // A file that is already gone also makes delete return false and shows the error; a
        // failure on the first file does not stop deletion of the second.
        boolean deleted = referenceFile.delete();
        if(!deleted) {
            DisplayError.display(Appli.getStage(), I18N.get(111));
        }
        deleted = bracketingFile.delete();
        if(!deleted) {
            DisplayError.display(Appli.getStage(), I18N.get(111));
        }
    }

    @Override
    protected void saveExtra(PcoFlimReferencingCalibration calib, UUID uuid) {
        super.saveExtra(calib, uuid);
        File referenceFile = new File(Resources.PCO_FLIM_CALIB_DIR, uuid.toString() + REFERENCE_IMAGE_FILE);
        File bracketingFile = new File(Resources.PCO_FLIM_CALIB_DIR, uuid.toString() + BRACKETING_COEFF_FILE);
        FileUtils.saveFileObj(bracketingFile, calib.getBracketingCoeff());
        ImageData[] referenceImages = calib.getReferenceImage();
        // Images are written only when present; the stack takes its size from the first image, and
        // ImageJ rejects slices whose dimensions differ.
        if (referenceImages != null && referenceImages.length > 0) {
            ImageStack stack = new ImageStack(referenceImages[0].getWidth(), referenceImages[0].getHeight());
            for (ImageData image : referenceImages) {
                stack.addSlice(image.getImageProcessor());
            }
            new FileSaver(new ImagePlus("", stack)).saveAsTiffStack(referenceFile.getAbsolutePath());
        }
    }

    @Override
    public Pair<CalibrationView<PcoFlimReferencingCalibration>, CalibrationCtrl<PcoFlimReferencingCalibration>> createViewAndCtrl() {
        // The view receives this manager, and the controller receives both the manager and the
        // view.
        PcoFlimReferencingCalibView view = new PcoFlimReferencingCalibView(this);
        PcoFlimReferencingCalibCtrl ctrl = new PcoFlimReferencingCalibCtrl(this, view);
        return new Pair<>(view, ctrl);
    }
}
