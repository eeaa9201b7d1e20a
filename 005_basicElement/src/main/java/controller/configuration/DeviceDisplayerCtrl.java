/*
 * Links a set of DeviceDisplayer views to the shared channels manager. It builds PresetChannel
 * objects from the current view's device fields and the displayer's LUTs, checks them, registers
 * them, saves and loads them as indented JSON ".cbc" files and deletes them. Applying a preset
 * pushes it to every registered view, selects its cameras and copies its LUTs into the displayer.
 * The shared runListeners flag is cleared while views are being updated, so that change
 * notifications fired by those updates do not re-enter checkIfAlreadySaved or
 * onChannelSelectionChanged. curView is read without a null check, so setCurView must run before
 * any preset is built or saved.
 */
package controller.configuration;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscFileChooser;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ListChangeListener;

import main.application.Appli;
import main.application.MainWindow;
import main.application.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utilities;

import view.displaySettings.OtherSettings;

public class DeviceDisplayerCtrl extends ImageDisplayerBaseCtrl{
	
	/**
	 * Registered through addView; every broadcast loop visits the views in registration order.
	 */
	private List<DeviceDisplayer> views = new ArrayList<>();
	private DeviceDisplayer curView;
	/**
	 * Reentrancy guard: when false, checkIfAlreadySaved and onChannelSelectionChanged do nothing.
	 */
	private boolean runListeners = true;
	/**
	 * Kept in a field because the same instance is registered for device init and close events and
	 * must be passed again to unregister it in clear.
	 */
	private final Runnable refreshListener = () -> Utilities.runSafe(() -> {
		for(DeviceDisplayer view : views){
			view.displayDeviceConfig();
		}
	});
	
	public DeviceDisplayerCtrl(){
		// Any change to the channels list, including adds made by this class, reselects the
		// matching channel in the views.
		Resources.getChannelsManager().getElemsReadOnly().addListener((ListChangeListener.Change<?> c) -> checkIfAlreadySaved());
		
		AllDevices.getEventDeviceDispatcher().addDeviceInitListener(null, refreshListener);
		AllDevices.getEventDeviceDispatcher().addDeviceCloseListener(null, refreshListener);
		
		// Views are empty at construction, so the direct call below changes nothing; later imaging
		// changes reach views added by then.
		AllDevices.getDeviceImagingManager().getImagingListener().add((Runnable) () -> Utilities.runSafe(this::updateSynchronizeNow));
		updateSynchronizeNow();
	}
	
	public void addView(DeviceDisplayer view){
		views.add(view);
		// displayDeviceConfig runs before setCtrl, but the field listeners it adds read ctrl only
		// when a field changes, so this order works.
		view.displayDeviceConfig();
		view.setCtrl(this);
	}
	
	/**
	 * Collects every element that is marked used but has a null value, then throws a message with
	 * one tab-indented line per device name; with two such elements the message is the header plus
	 * two lines.
	 */
	private static void checkChannelValidity(PresetChannel preset) throws IllegalStateException{
		List<SubDeviceId> devicesNotInitialized = new ArrayList<>();
		
		for(ChannelElement elem : preset.getAllElements().values()){
			if(elem.isUsed() && elem.getValue() == null){
				devicesNotInitialized.add(elem.getId());
			}
		}
		
		if(!devicesNotInitialized.isEmpty()){
			StringBuilder errorMessage = new StringBuilder();
			errorMessage.append("Channel cannot be saved, some devices are not initialized:");
			
			for(SubDeviceId id : devicesNotInitialized){
				errorMessage.append("\n\t- ");
				Device device = AllDevices.getDevice(id);
				errorMessage.append(device.getName());
			}
			
			throw new IllegalStateException(errorMessage.toString());
		}
	}
	
	protected void checkIfAlreadySaved(){
		if(runListeners){
			// updateSelectedChannel can change view fields whose listeners call back here;
			// clearing the flag turns those nested calls into no-ops.
			runListeners = false;
			PresetChannel channelObjSummary = getCurrentPresetChannel();
			
			for(DeviceDisplayer view : views){
				view.updateSelectedChannel(channelObjSummary);
			}
			
			runListeners = true;
		}
	}
	
	/**
	 * Each object needs "Device", "Hardware" and "Value", otherwise getString or get throws
	 * JSONException. Entries apply in array order, so a later entry for the same id overwrites an
	 * earlier one.
	 */
	public void importOnlyValues(JSONArray jsonArray) throws JSONException{
		
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject obj = jsonArray.getJSONObject(i);
			
			String device = obj.getString("Device");
			String hardware = obj.getString("Hardware");
			
			for(DeviceDisplayer view : views){
				view.setChannelElem(new SubDeviceId(hardware, device), obj.get("Value"));
			}
		}
	}
	
	public void setPresetChannel(PresetChannel preset){
		if(preset != null){
			// Views are updated first, then cameras, then LUTs; the flag stays false across all
			// three steps.
			runListeners = false;
			for(DeviceDisplayer view : views){
				view.setChannel(preset);
			}
			
			if(preset.areCamerasIncluded()){
				List<Camera> cameras = new ArrayList<>();
				// Names unknown to the camera manager are dropped, so an empty list is passed if
				// none match.
				for(String cameraName : preset.getCameras()){
					Camera camera = AllDevices.getCameraManager().getCamera(cameraName);
					if(camera != null){
						cameras.add(camera);
					}
				}
				CameraConfigurationCtrl.setCurrentCamera(cameras);
			}
			
			boolean lutUpdateNeeded = false;
			ScaleAndLut newLut = preset.getLut();
			if(newLut != null){
				SnapAndLiveCtrl.setLutColor(newLut);
				// The new values are copied into the existing LUT object rather than replacing it,
				// so code holding that instance sees the change.
				ScaleAndLut currentLut = getLut();
				if(currentLut != null){
					currentLut.set(newLut);
				}
				lutUpdateNeeded = true;
			}
			
			// Only cameras that have a LUT both here and in the preset are updated; others keep
			// their current LUT.
			for(String camera : getCameras()){
				ScaleAndLut curCameraLut = getLut(camera);
				ScaleAndLut newCameraLut = preset.getLut(camera);
				if(curCameraLut != null && newCameraLut != null){
					curCameraLut.set(newCameraLut);
					lutUpdateNeeded = true;
				}
			}
			
			// updateLut runs once, and only if the global LUT or at least one camera LUT was
			// copied.
			if(lutUpdateNeeded){
				updateLut();
			}
			
			runListeners = true;
		}
	}
	
	public PresetChannel getCurrentPresetChannel(){
		ScaleAndLut lut;
		if(curView.isLutIncluded()){
			// LUTs are copied so that later edits in the displayer do not alter the returned
			// preset.
			lut = new ScaleAndLut(getLut());
		}else{
			lut = null;
		}
		Map<SubDeviceId, ChannelElement> deviceChannelElements = curView.getDeviceChannelElements();
		PresetChannel presetChannel = new PresetChannel(curView.getPresetName(), deviceChannelElements, lut);
		for(String camera : getCameras()){
			ScaleAndLut cameraLut = getLut(camera);
			if(cameraLut != null){
				presetChannel.setLut(camera, new ScaleAndLut(cameraLut));
			}
		}
		return presetChannel;
	}
	
	/**Return the preset channel made only of the devices not visible in channels*/
	public PresetChannel getStaticPresetChannel(){
		ScaleAndLut lut;
		if(curView.isLutIncluded()){
			lut = new ScaleAndLut(getLut());
		}else{
			lut = null;
		}
		// Unlike getCurrentPresetChannel, no per-camera LUTs are added.
		return new PresetChannel(curView.getPresetName(), curView.getDeviceStaticElements(), lut);
		
	}
	
	public void onSynchronizeNowChanged(boolean imaging){
		AllDevices.getDeviceImagingManager().setImaging(imaging);
	}
	
	public void addPreset(){
		try{
			// The flag stays false while the preset is added, so the manager's change listener
			// does not run checkIfAlreadySaved; finally restores it even after a failed check.
			runListeners = false;
			
			PresetChannel preset = getCurrentPresetChannelWithCamera();
			
			checkChannelValidity(preset);
			
			Resources.getChannelsManager().add(preset);
			for(DeviceDisplayer view : views){
				view.updateSelectedChannel(preset);
			}
		}catch(Exception e){
			// A validity failure is shown in a dialog, not rethrown.
			DisplayError.display(Appli.getStage(), e);
		}finally{
			runListeners = true;
		}
	}
	
	private PresetChannel getCurrentPresetChannelWithCamera(){
		PresetChannel preset = getCurrentPresetChannel();
		if(OtherSettings.isCameraIncludedInChannels()){
			Pair<Boolean, List<String>> cameras = DeviceDisplayer.selectPresetCameras();
			// Cameras count as included only if the user chose to include them and picked at least
			// one; the list is stored either way.
			preset.setCamerasIncluded((cameras.getFirst()) && !(cameras.getSecond().isEmpty()));
			preset.setCameras(cameras.getSecond());
		}
		return preset;
	}
	
	public void onChannelSelectionChanged(PresetChannel newChan){
		// Ignores null selections and calls made while another update is running.
		if(runListeners && newChan != null){
			runListeners = false;
			setPresetChannel(newChan);
			runListeners = true;
		}
	}
	
	public void savePreset(){
		InscFileChooser fileChooser = new InscFileChooser();
		fileChooser.setInitialFileName(curView.getPresetName());
		fileChooser.addExtensionFilter("Galrolia channel", "*.cbc");
		fileChooser.setInitialDirectory(Resources.getChannelsDirectory());
		
		File file = fileChooser.showSaveDialog(MainWindow.getStage());
		
		if(file != null){
			try{
				runListeners = false;
				
				String filePrefix = FileUtils.getFilePrefix(file.getName());
				
				PresetChannel preset = getCurrentPresetChannelWithCamera();
				// The file name without its extension replaces the view's preset name, which keeps
				// the name matching the file that removeChannel deletes.
				preset.setName(filePrefix);
				
				checkChannelValidity(preset);
				// The preset is checked and registered before the file is written, so if writing
				// fails it stays in the manager.
				Resources.getChannelsManager().add(preset);
				
				for(DeviceDisplayer view : views){
					view.setChannel(preset);
				}
				
				FileUtils.saveFile(file, preset.toJson().toString(1));
				
				MainWindow.displayPopUp(I18N.get(147, file.getAbsolutePath()));
			}catch(Exception e){
				DisplayError.display(Appli.getStage(), e);
			}finally{
				runListeners = true;
			}
		}
	}
	
	public void loadPreset(){
		InscFileChooser fileChooser = new InscFileChooser();
		fileChooser.addExtensionFilter("Galrolia channel", "*.cbc");
		fileChooser.setInitialDirectory(Resources.getChannelsDirectory());
		
		File file = fileChooser.showOpenDialog(MainWindow.getStage());
		
		if(file != null){
			try{
				String jsonString = FileUtils.readFile(file.getAbsolutePath());
				
				JSONObject jsonObj = new JSONObject(jsonString);
				PresetChannel preset = new PresetChannel(jsonObj);
				// The flag is still true here, so the manager's change listener runs
				// checkIfAlreadySaved for the loaded preset.
				Resources.getChannelsManager().add(preset);
				runListeners = false;
				for(DeviceDisplayer view : views){
					view.setChannel(preset);
				}
				runListeners = true;
			}catch(IOException | JSONException e){
				DisplayError.display(Appli.getStage(), e);
			}
		}
	}
	
	public void removeChannel(PresetChannel channel){
		
		// Removal and file deletion run only on confirmation; a missing file is not an error.
		YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), I18N.get(627, channel.getName()),
				() -> {
					Resources.getChannelsManager().remove(channel);
					File channelFile = new File(Resources.getChannelsDirectory(), channel.getName() + ".cbc");
					try{
						Files.deleteIfExists(channelFile.toPath());
						MainWindow.displayPopUp(I18N.get(146));
					}catch(IOException e){
						DisplayError.display(Appli.getStage(), e);
					}
				}, null, null);
		
	}
	
	public void removeChannels(Iterable<PresetChannel> channelsToRemove){
		// Copying lets removeAll take a collection and lets the input be traversed only once.
		List<PresetChannel> toRemove = new ArrayList<>();
		for(PresetChannel preset : channelsToRemove){
			toRemove.add(preset);
		}
		Resources.getChannelsManager().removeAll(toRemove);
		
		List<PresetChannel> channelRemoved = new ArrayList<>();
		for(PresetChannel preset : toRemove){
			File channelFile = new File(Resources.getChannelsDirectory(), preset.getName() + ".cbc");
			try{
				// A missing file still counts as removed; only channels whose deletion did not
				// throw are reported.
				Files.deleteIfExists(channelFile.toPath());
				channelRemoved.add(preset);
			}catch(IOException e){
				DisplayError.display(MainWindow.getStage(), e);
			}
		}
		
		if(!channelRemoved.isEmpty()){
			// Strips the list brackets: a list printing as "[A, B]" becomes "A, B".
			String channelRemovedString = channelRemoved.toString();
			MainWindow.displayPopUp(I18N.get(150,
					channelRemoved.toString().substring(1, channelRemovedString.length() - 1)));
		}
	}
	
	public void setCurView(DeviceDisplayer curView){
		this.curView = curView;
	}
	
	public void updateSynchronizeNow(){
		for(DeviceDisplayer view : views){
			view.setSynchronizeNow(AllDevices.getDeviceImagingManager().isImaging());
		}
	}
	
	public ObjectProperty<PresetChannel> presetChannelProperty(){
		return curView.presetChannelProperty();
	}
	
	@Override
	public void clear(){
		super.clear();
		
		AllDevices.getEventDeviceDispatcher().removeDeviceInitListener(null, refreshListener);
		AllDevices.getEventDeviceDispatcher().removeDeviceCloseListener(null, refreshListener);
	}
	
}
