/*
 * Runs an automatic focus-map acquisition over several selected mosaics and, on confirmation,
 * writes the resulting focus positions back into each mosaic. startMultipleAutofocus switches the
 * view to its result layout and builds one AutoFocusMapAcquisition. It refreshes every axis device
 * once, then gives the acquisition one triple per mosaic: a starting focus z, the tile points and
 * an empty positions list. The same list objects are kept in mosaicAndFocusMap, and
 * confirmMultipleFocusMap stores them in each mosaic's focus map for focusMapChannel.
 * stopMultipleAutofocus either stops a running acquisition or leaves the view.
 */
package view.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.focusMap.FocusMapInterpolator;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePattern;
import basicElement.mda.summary.AutofocusProcess;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.xyDimension.FocusMapGroup;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.mda.AutoFocusMapAcquisition;
import controller.configuration.mda.AxisProvider;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import main.application.MainWindow;

import utils.DataContainer;
import com.galrolia.utils.lang.Triple;

public class MultipleAutoFocusMapCtrl<T extends DataContainer<MosaicElem>> extends ImageDisplayerBaseCtrl {
	private MultipleAutoFocusMapView<T> view;
	
	/**
	 * Keyed by the view's data container; each value is the same list object handed to the
	 * acquisition inside a triple. It is null before the first start and after a confirm.
	 */
	private Map<T, List<PositionObj>> mosaicAndFocusMap;
	private AutoFocusMapAcquisition autoFocusMapAcquisition;
	private PresetChannel focusMapChannel;
	private AxisProvider axisProvider;

	
	
	public MultipleAutoFocusMapCtrl(MultipleAutoFocusMapView<T> view, AxisProvider axisProvider) {
		this.view = view;
		this.axisProvider = axisProvider;
	}
	
	/**
	 * When no acquisition exists, or it is no longer running, the cancel action closes the whole
	 * view instead of stopping anything.
	 */
	public void stopMultipleAutofocus() {
		if(this.autoFocusMapAcquisition != null && this.autoFocusMapAcquisition.isRunning()) {
			this.autoFocusMapAcquisition.stopAutoFocusMap();
		}else {
			this.view.exitMultipleFocusMapView();
		}
	}
	
	public void startMultipleAutofocus(List<T> mosaics, WellPlatePattern pattern, double step, int stackSize, PresetChannel channel, Predicate<AutofocusProcess> filter) {
		this.view.switchToResultView();
		this.view.setMultipleFocusMapRunning(true);
		//create the focus-map acquisition
		this.autoFocusMapAcquisition = new AutoFocusMapAcquisition(this, axisProvider);
		this.autoFocusMapAcquisition.setParameter(step, stackSize, channel, filter);
		// After a full run only the running flag is cleared, which enables the confirm button in
		// the result layout. Any other end returns to the parameter layout.
		this.autoFocusMapAcquisition.setOnEnded(fullRun -> {
			if(fullRun) {
				this.view.setMultipleFocusMapRunning(false);
			}else {
				this.view.switchToParameterView();
			}
		});
		//set focus-map channel
		this.focusMapChannel = FocusMapGroup.getCurrentChannelKey(channel);

		//configure progress bars
		this.autoFocusMapAcquisition.setProgressUpdater(progress -> this.view.setMultiFocusMapProgress(progress));
		// idx is taken as an index into mosaics, which matches the order in which triples are
		// appended in the loop below.
		this.autoFocusMapAcquisition.setSubProgressUpdater((idx, progress) -> this.view.setIndividualFocusMapProgress(mosaics.get(idx), progress));
		
		//list of object sent to the autofocus-acquisition
		List<Triple<Double,List<PointDouble>,  List<PositionObj>>> triples = new ArrayList<>();
		
		// Only the first camera's image size and pixel size are used to space the tiles. With no
		// camera an error is shown and the method returns before the acquisition is started.
		List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
		if(cameras.isEmpty()) {
			DisplayError.display(MainWindow.getStage(), I18N.get(496));
			return;
		}
		Camera camera = cameras.get(0);
		int imageWidthPix = camera.getImageWidth();
		int imageHeightPix = camera.getImageHeight();
		// The micrometre pixel size is converted to nanometres, so the field of view passed to the
		// pattern is in nm. For example, 0.1 µm/px gives 100 nm, and 2048 px then spans 204 800
		// nm.
		double sizeNm = DeviceUtils.computeUnitPerPixelUm(camera)*1_000; 
		
		mosaicAndFocusMap = new HashMap<>();
		
		//get all the axis and refresh value
		Set<Device> axisDevices = new HashSet<>();
		// Devices are gathered into a set so that an axis shared by several mosaics is refreshed
		// only once.
		for(T mosaicView : mosaics) {
			for(SubDeviceId id : mosaicView.getData().getAxis().getAllAxis()) {
				Device device = AllDevices.getDevice(id);
				if(device != null) {
					axisDevices.add(device);
				}
			}
		}
		
		//update axis value
		DeviceManager.combinedUpdateLocalValueAndWait(axisDevices);
		
		for(T mosaicView : mosaics) {
			MosaicElem mosaic = mosaicView.getData();
			mosaic.reset();
			
			//generate the tile position 
			List<PointDouble> points = pattern.generatePositions(mosaic, imageWidthPix*sizeNm, imageHeightPix*sizeNm, mosaic.getMosaicCalib());
			
			//get default focus z
			FocusMapInterpolator  focusMapInterpolator = mosaic.getFocusMapInterpolator();
			SubDeviceId focusAxis = mosaic.getAxis().getFocusAxis();
			// The focus map is interpolated at the mosaic centre; a non-finite result (for example
			// NaN) means it gave no usable z.
			double zCenter = focusMapInterpolator.interpolate(mosaic.getCenterX(), mosaic.getCenterY(), mosaic.getAxis().getxAxis(), mosaic.getAxis().getyAxis(), focusAxis);
			
			//no interpolation: use the current value of the focus axis
			if(!Double.isFinite(zCenter)) {
				Device focusDevice = AllDevices.getDevice(focusAxis);
				if(focusDevice != null) {
					Object value = focusDevice.getValue();
					if(value instanceof Number n) {
						zCenter = n.doubleValue();
					}
				}
			}
			
			// This list starts empty; the same reference goes into the triple and into
			// mosaicAndFocusMap.
			List<PositionObj> positions = new ArrayList<>();
			triples.add(new Triple<>(
					zCenter,
					points,
					positions));
			
			this.mosaicAndFocusMap.put(mosaicView, positions);
		}
		
		//start the acquisition
		this.autoFocusMapAcquisition.start(triples);
	}
	
	
	/**
	 * Replaces the positions of each mosaic's focus map for the channel chosen at start. It then
	 * passes the mosaic back through setData so the container receives it again. With no prior
	 * start the loop is skipped, but the view still exits.
	 */
	public void confirmMultipleFocusMap() {
		if(this.mosaicAndFocusMap != null) {
			for(Map.Entry<T,List<PositionObj>> pair : this.mosaicAndFocusMap.entrySet()) {
				MosaicElem mosaic = pair.getKey().getData();
				List<PositionObj> positions = pair.getValue();
				mosaic.getFocusMapGroup().getFocusMap(this.focusMapChannel).setPositions(positions);
				mosaic.reset();
				pair.getKey().setData(mosaic);
			}
		}
		
		// Cleared so that a second confirm cannot apply the same lists again.
		this.mosaicAndFocusMap = null;
		this.view.exitMultipleFocusMapView();
	}
	
	
	public AxisProvider getAxisProvider() {
		return this.axisProvider;
	}
}
