/*
 * Holds FRAP calibrations keyed by camera and status, and supplies the base manager with a JSON
 * file plus JSON conversion that FrapCalibration does itself. The constructor registers a
 * device-init listener, reloads stored calibrations, and sends the whole set at once if the device
 * manager is already initialized. Later, setCalibration gives each stored calibration a device
 * slot index and sends only that calibration. Sending turns each calibration's status into one
 * parameter of a single "SetFrapCalibration" recipe.
 */
package basicElement.device.calibration.frap;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.CalibrationManager;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.frap.FrapCalibrationCtrl;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utilities;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;
import view.configuration.camera.frap.FrapCalibrationView;

public class FrapCalibrationManager extends CalibrationManager<FrapCalibration>
{
	/**The index of calibration corresponding to no transformation**/
	public static final int CALIBRATION_IDENTITY_INDEX = 0;
	/**
	 * FRAP calibration slots start just after the identity slot 0; setCalibration adds this offset
	 * to the stored count.
	 */
	public static final int CALIBRATION_FRAP_INDEX_OFFSET = 1;
	public static final int CALIBRATION_MAX_NUMBER = 20;

	/**
	 * Accepts 0 through 19 inclusive, so slot 0 (identity) counts as valid and 20 does not.
	 */
	public static boolean isCalibIndexValid(int index)
	{
		return index>=0 && index<CALIBRATION_MAX_NUMBER;
	}

	private static final File CALIB_FILE = new File(Resources.FRAP_CALIB_DIR, "FrapCalibration.json");

	public FrapCalibrationManager(Collection<SubDeviceId> discriminantDevices, String frapDeviceName)
	{
		super(discriminantDevices, true);
		// getCalibrations() runs when the listener fires, so every later initialization of the
		// named device re-sends the set as it is then, not the set loaded here.
		AllDevices.getEventDeviceDispatcher().addDeviceInitListener(frapDeviceName, () -> sendCalibrationCommands(getCalibrations()));
		reloadCalibs();
		// Covers a device that was initialized before this manager existed, since the listener
		// only reacts to later initializations.
		if(AllDevices.getGalroliaDeviceManager().isInitialized()){
			sendCalibrationCommands(getCalibrations());
		}
	}


	/**
	 * Each non-null calibration becomes an image parameter with no image, an empty index and 0,
	 * carrying its status, and all of them run in one recipe. Any exception, including a failure
	 * from getStatus, is printed and not passed to the caller, so a bad calibration silently stops
	 * the whole batch.
	 */
	private static void sendCalibrationCommands(Iterable<FrapCalibration> calibs)
	{
		try
		{
			List<SimpleImageParameters> params = new ArrayList<>();
			for (FrapCalibration calib : calibs)
			{
				if (calib != null)
				{
					Status status = calib.getStatus();
					SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status);

					params.add(imgParam);
				}
			}
			ReceipeUtils.doReceipe("SetFrapCalibration", params, true, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Throws InvalidParameterException instead of returning a default when no calibration matches
	 * the key built from camera and status.
	 */
	public int getCalibIndex(Camera camera, Status status)
	{
		FrapCalibration frapCalibration = getCalibration(camera, status);
		if(frapCalibration==null){
			throw new InvalidParameterException("There is no FRAP calibration for "+camera+" "+Utilities.toString(createKey(camera,  status).getStatus()));
		}
		return frapCalibration.getCalibIndex();
	}

	@Override
	public void setCalibration(Camera camera, Status status, FrapCalibration calib, UUID uuid)
	{
		
		// Replacing an entry keeps its slot, so the device overwrites the same index. A new entry
		// takes the count plus the offset: with two stored calibrations it gets 2 + 1 = 3.
		FrapCalibration oldCalib = getCalibration(camera, status);
		int calibIndex;
		if(oldCalib != null) 
		{
			calibIndex = oldCalib.getCalibIndex();
		} else
		{
			calibIndex = getCalibrations().size() + CALIBRATION_FRAP_INDEX_OFFSET;
		}
		
		// Set before storing and sending because the calibration's status embeds this index.
		calib.setCalibIndex(calibIndex);
		super.setCalibration(camera, status, calib, uuid);
		// Only the changed calibration is sent; if the device is not up yet, the init listener
		// sends it later with the rest.
		if(AllDevices.getGalroliaDeviceManager().isInitialized()){
			sendCalibrationCommands(Collections.singleton(calib));
		}
	}
	
	
	
	@Override
	public File getCalibFile()
	{
		return CALIB_FILE;
	}

	@Override
	protected FrapCalibration parseJson(JSONObject jsonObject, UUID uuid) throws JSONException
	{
		return FrapCalibration.parseJson(jsonObject);
	}

	@Override
	protected JSONObject toJson(FrapCalibration calib) throws JSONException
	{
		return calib.toJson();
	}

	@Override
	public String getName()
	{
		return I18N.get(343);
	}

	@Override
	public Pair<CalibrationView<FrapCalibration>, CalibrationCtrl<FrapCalibration>> createViewAndCtrl()
	{
		// The view is built first because the controller is constructed around it.
		FrapCalibrationView view = new FrapCalibrationView(this);
		return new Pair<>(view, new FrapCalibrationCtrl(this, view));
	}

}
