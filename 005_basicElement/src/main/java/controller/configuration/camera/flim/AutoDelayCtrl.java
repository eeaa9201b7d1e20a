/*
 * Finds the delay-generator setting that gives the brightest camera images and shows the search
 * live on a line chart. computeAutodelay starts a worker thread that runs three scans through
 * doLoop: eleven delays 1000 apart from 0, then eleven 200 apart around the best so far, then
 * seventeen 25 apart around the new best. Each received image's average intensity becomes a chart
 * point and an AutoDelayNode, and updateMax keeps curMaxNode on the brightest. cancel only raises
 * the interrupted flag while the thread runs, and confirm writes getComputedDelay to the delay
 * generator. Mouse handlers snap a cursor line to the nearest point, switch zoom between scans and
 * show that point's image.
 */
package controller.configuration.camera.flim;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.fastflim.FlimCalibration;
import basicElement.device.calibration.fastflim.FlimCalibrationManager;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.FlimData;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.logger.Logger;

import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.css.PseudoClass;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.chart.XYChart;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

import main.application.MainWindow;

import utils.Statistics;
import utils.Utilities;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.flim.AutoDelayView;

public class AutoDelayCtrl extends CalibrationCtrl<FlimCalibration> {
	static final PseudoClass IS_MAX = PseudoClass.getPseudoClass("isMax");
	/**
	 * Delay spacing of the three scans; each finer scan spans the previous step on either side,
	 * e.g. 11 points 200 apart cover the earlier maximum ±1000.
	 */
	static final int STEP1 = 1000;
	static final int STEP2 = 200;
	static final int STEP3 = 25;
	/**
	 * Points per scan; totalImage (39) is computed once from these and drives the progress bar.
	 */
	static int nbImage1 = 11;
	static int nbImage2 = 11;
	static int nbImage3 = 17;
    static int totalImage = nbImage1 +nbImage2+nbImage3;
    /**
     * Images received across all three scans of one run, reset to zero by computeAutodelay.
     */
    int imageReceiveNumber = 0;
    /**
     * Set by cancel while the worker runs; doLoop checks it before each image.
     */
    private boolean interrupted;
	XYChart.Series<Number, Number> series1 = new XYChart.Series<>();
	XYChart.Series<Number, Number> series2 = new XYChart.Series<>();
	XYChart.Series<Number, Number> series3 = new XYChart.Series<>();
	private AutoDelayView view;
	static final int AVAILABLE_ZOOM_NUMBER =3;
	int curZoom =0;
	/**
	 * Axis bounds and tick for each scan, indexed by curZoom and filled as each scan is planned.
	 */
	LowUpTick[] availableZoom =new LowUpTick[AVAILABLE_ZOOM_NUMBER];
	AutoDelayNode curMaxNode;
	private Thread task;
	/**
	 * Index into series1 of the point nearest the mouse, set by updateLine and used by the click
	 * handler to pick from images.
	 */
	private int focusedImageIndex;

	/** Images in order of reception **/
	private List<MdaImage> images = new ArrayList<>(totalImage);
	/** Map storing view AutoDelayNode where X is the delay position **/
	Map<Integer,AutoDelayNode> mapDelayNode =new HashMap<>();
	/** Map storing chart data where X is the delay position **/
	Map<Integer,XYChart.Data<Number, Number>> mapDelayData = new HashMap<>();
	private FlimData flimDevices;


	public AutoDelayCtrl(FlimCalibrationManager manager, AutoDelayView autoDelayView) {
		super(manager,autoDelayView);
		flimDevices = manager.getFlimDevices();
		this.view = autoDelayView;
		autoDelayView.lineChart1.getData().add(series1);
		Line yLine = new Line();
		yLine.setId("selectAutodelayLine");
		yLine.setFill(Color.GRAY);
		yLine.setStrokeWidth(1);
		yLine.setMouseTransparent(true);
		// Each scroll event moves curZoom by one in the direction of the wheel delta; updateZoom
		// keeps it in range.
		autoDelayView.lineChart1.setOnScroll(event ->{
			updateLine(yLine, event.getSceneX(), event.getSceneY());
			curZoom += Math.signum(event.getDeltaY());
			updateZoom();
		});
		autoDelayView.lineChart1.setOnMouseClicked( event ->{
			if (focusedImageIndex >=0 && focusedImageIndex<images.size())
				autoDelayView.iv.setImage(images.get(focusedImageIndex).getAutoScaledFx());
		});
		autoDelayView.lineChart1.setOnMouseMoved(event -> updateLine(yLine, event.getSceneX(), event.getSceneY()));
		// The cursor line lives in the plot's content group so its display coordinates match the
		// axes, and is there only while the mouse is over the chart.
		Group globalEvolutionContent = (Group) autoDelayView.lineChart1.lookup(".chart-content").lookup("Group");
		autoDelayView.lineChart1.setOnMouseEntered(event -> globalEvolutionContent.getChildren().add(yLine));
		autoDelayView.lineChart1.setOnMouseExited(event ->	globalEvolutionContent.getChildren().remove(yLine));

	}

	public void updateZoom()
	{
		// An out-of-range index is only clamped on this call and the axis is left as it was; a
		// null entry means that scan has not been planned yet.
		if (curZoom >=AVAILABLE_ZOOM_NUMBER)
			curZoom = AVAILABLE_ZOOM_NUMBER-1;
		else if (curZoom <0)
			curZoom = 0;
		else if (availableZoom[curZoom] != null) {

			view.xAxis1.setLowerBound(availableZoom[curZoom].lowerBound);
			view.xAxis1.setUpperBound(availableZoom[curZoom].upperBound);
			view.xAxis1.setTickUnit(availableZoom[curZoom].tick);
		}
	}

	/**
	 * Snaps the cursor to the point whose delay is nearest the mouse: the mouse value is clamped
	 * to 1..10000 and every point compared, e.g. at 3140 with points at 3000 and 3200 the
	 * distances 140 and 60 pick 3200. The line is moved only when some point is closer than 10000,
	 * and spans the y-axis from 0 to its upper bound.
	 */
	private void updateLine(Line yLine, double xMouse, double yMouse) {
		Point2D mouseSceneCoords = new Point2D(xMouse, yMouse);
		double x = view.xAxis1.sceneToLocal(mouseSceneCoords).getX();
		int realX = view.xAxis1.getValueForDisplay(x).intValue();
		realX = Math.min(Math.max(realX, 1), (nbImage1 - 1) * STEP1);
		int closestX = 0;
		int minDist = (nbImage1 - 1) * STEP1;
		int curIndex = 0;
		boolean changed = false;
		for (XYChart.Data<Number, Number> data : series1.getData()) {
			int newX = data.getXValue().intValue();
			int newDist = Math.abs(newX - realX);
			if (newDist < minDist) {
				minDist = newDist;
				closestX = newX;
				focusedImageIndex = curIndex;
				changed = true;
			}
			curIndex++;
		}

		if (changed) {
			yLine.setStartX(view.xAxis1.getDisplayPosition(closestX + 1) - 1);
			yLine.setEndX(view.xAxis1.getDisplayPosition(closestX + 1) - 1);
			yLine.setStartY(view.yAxis1.getDisplayPosition(0));
			yLine.setEndY(view.yAxis1.getDisplayPosition(view.yAxis1.getUpperBound()));
		}
	}

	@Override
	public void startCalibration(String cameraName) {
		super.startCalibration(cameraName);
		// The delay device may be created after this controller (an emulated FLIM box), so its
		// field is made when a calibration starts.
		view.setDelayDevice(AllDevices.getDevice(flimDevices.getDelayGeneratorSubDeviceId()));
		// With no readable device status an empty Status is used, so the calibration lookup still
		// runs.
		Status status;
		try {
			status = AllDevices.getLocalDevicesStatus();
		} catch (GalroliaException e) {
			status = new Status();
		}
		FlimCalibration currentCalibration = manager.getCalibration(AllDevices.getCamera(cameraName), status);
		// A stored calibration's delay is shown as the starting maximum.
		if (currentCalibration != null)
			view.setCurrentMax(currentCalibration.getInitialDelay());
		view.displayDelayType(AllDevices.getCamera(cameraName));
	}


	/**
	 * Resets all per-run state (maps, images, counter, series, axis, current maximum) before the
	 * worker starts, since every scan adds to it.
	 */
	public void computeAutodelay(Camera camera)  {
		view.displayAutomaticDelay();
	 	interrupted = false;
	 	curZoom = 0;

	 	mapDelayNode.clear();
	 	mapDelayData.clear();
	 	images.clear();
		// Live views are stopped, pending set commands awaited and the camera buffer cleared,
		// because doLoop pairs images with delays purely by arrival order.
		SnapAndLiveCtrl.stopAllLives();
		AllDevices.getGalroliaDeviceManager().waitSendSetCmdEnded();
		try {
			camera.clearBuffers();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	 	curMaxNode =null;
		series1.getData().clear();
		series2.getData().clear();
		series3.getData().clear();
		view.xAxis1.setUpperBound((nbImage1 - 1) * STEP1);
		view.xAxis1.setTickUnit((double)STEP1);
		view.setDelayComputed(false);
		imageReceiveNumber = 0;
		// Animation stays off while the chart is reset; doLoop turns it back on when the first
		// point is added.
		this.view.lineChart1.setAnimated(false);
		// Coarse scan, then two finer scans centred on the previous maximum
		task = new Thread(() -> {
			final long start = System.currentTimeMillis();
			try {
				Status initialDevicesStatus = AllDevices.getLocalDevicesStatus();
				CameraAcquisitionMode acquisitionMode = camera.getAcquisitionMode(false);
				ReceipeUtils.startCamera(camera, acquisitionMode, AcquisitionMode.ACQUISITIION);
				int[] delayToTest1 = new int[nbImage1];
				for (int i =0;i<nbImage1;i++)
					delayToTest1[i] = STEP1*i;
				// The coarse zoom is applied at once; the finer ones only when the user scrolls to
				// them.
				availableZoom[0] =new LowUpTick(STEP1, delayToTest1[0], delayToTest1[nbImage1-1]);
				Platform.runLater(this::updateZoom);
				doLoop(delayToTest1, camera, acquisitionMode, initialDevicesStatus);
				// curMaxNode is the brightest point across all scans so far, so each finer scan is
				// centred on it.
				int max1 = curMaxNode.x;
				Logger.log(ELogLevel.LOG_INFO, "Max found at : " + max1);
				int[] delayToTest2 = new int[nbImage2];
				for (int i = 0; i < nbImage2; i++)
					delayToTest2[i] = max1 - STEP2 * (nbImage2 - 1) / 2 + STEP2 * i;
				availableZoom[1] =new LowUpTick(STEP2, delayToTest2[0], delayToTest2[nbImage2-1]);
				doLoop(delayToTest2, camera, acquisitionMode, initialDevicesStatus);
				int max2 = curMaxNode.x;
				Logger.log(ELogLevel.LOG_INFO, "Max found at : " + max2);
				int[] delayToTest3 = new int[nbImage3];
				for (int i = 0; i < nbImage3; i++)
					delayToTest3[i] = max2 - STEP3 * (nbImage3 - 1) / 2 + STEP3 * i;
				availableZoom[2] =new LowUpTick(50, delayToTest3[0], delayToTest3[nbImage3-1]);
				doLoop(delayToTest3, camera, acquisitionMode, initialDevicesStatus);
				Logger.log(ELogLevel.LOG_INFO, "Max found at : " + curMaxNode.x);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				e.printStackTrace();
				DisplayError.display(MainWindow.getStage(), e);
			}
			// Acquisition is stopped and imaging turned off on every path, whether the scans
			// completed, were cancelled or failed.
			try {
				ReceipeUtils.stopAcquisition(camera);
			} catch (Exception e) {
				DisplayError.display(MainWindow.getStage(), e);
			}
			AllDevices.getDeviceImagingManager().setImaging(false);
			Logger.log(ELogLevel.LOG_INFO, "AutoDelay duration : " + (System.currentTimeMillis() - start) + "ms"+(interrupted?" (Aborted)":""));
			Utilities.runSafe(() -> {
				if (curMaxNode != null)
					curMaxNode.toFront();
				view.setDelayComputed(true);
			});
		}, "AutoDelay");
		SnapAndLiveCtrl.stopAllLives();
		task.start();
	}

	/**
	 * Makes newNode the maximum when there is none or when its intensity is at least the current
	 * one, so on a tie the later node wins. The first node becomes the maximum without the IS_MAX
	 * pseudo-class; later ones move it from the old maximum to the new one.
	 */
	private void updateMax(AutoDelayNode newNode)
	{
		if (curMaxNode == null) {
			curMaxNode = newNode;
			Platform.runLater(() -> {
				view.setCurrentMax(curMaxNode.x);
				curMaxNode.toFront();
			});
		}
		else if (newNode.y >= curMaxNode.y)
		{
			curMaxNode.pseudoClassStateChanged(IS_MAX, false);
			newNode.pseudoClassStateChanged(IS_MAX, true);
			curMaxNode=newNode;
			Platform.runLater(() -> {
				view.setCurrentMax(curMaxNode.x);
				curMaxNode.toFront();
			});
		}
	}

	/**
	 * Runs one scan: builds one request per delay, each a copy of the initial device status with
	 * only the delay generator changed, submits them as one recipe, then reads images back. The
	 * k-th image popped is paired with the k-th delay, so images must arrive in request order.
	 */
	private void doLoop(int[] delayToTest, Camera camera, CameraAcquisitionMode acquisitionMode, Status initialDevicesStatus) throws Exception {
		Logger.log(ELogLevel.LOG_INFO, Arrays.toString(delayToTest));
		int delayIndex =0;
		List<SimpleImageParameters> imagesParameters = new ArrayList<>(delayToTest.length);
		for (int delay : delayToTest) {
			Status parameters = new Status(initialDevicesStatus, true);
			parameters.removeParam(flimDevices.getDelayGeneratorSubDeviceId());
			parameters.addParam(flimDevices.getDelayGeneratorSubDeviceId(), delay);
			SimpleImageParameters imageParam = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, parameters);
			imageParam.setCamera(camera.getDeviceName(), camera.getExposure());
			if (acquisitionMode != null)
				imageParam.addTag(acquisitionMode.toString());
			imagesParameters.add(imageParam);
		}
		// The first and last requests are tagged as the bounds of the sequence.
		imagesParameters.get(0).addTag("SequenceStart");
		imagesParameters.get(imagesParameters.size() - 1).addTag("SequenceEnd");
		ReceipeUtils.doReceipe("FlimAutoDelay", imagesParameters, false, null);
		// The flag is read before each image, so a cancel takes effect only after the image
		// currently awaited.
		while (delayIndex < delayToTest.length && !interrupted) {
			int delay = delayToTest[delayIndex];
			TaggedImage image =camera.popNextTaggedImageBlocking(0);
			MdaImage mdaImage = new MdaImageImpl(image);
			images.add(mdaImage);
			imageReceiveNumber++;
			// Progress over all three scans, e.g. after the coarse scan 11/39 ≈ 0.28.
			double curPercent =(double)imageReceiveNumber/totalImage;
			// Centring near zero can ask for negative delays; the chart point uses the value
			// clamped to zero while the request keeps the raw delay.
			int curDelay = Math.max(0, delay);
			double intensity = Statistics.getAverage(mdaImage.getData());
			Image autoScaledFx = mdaImage.getAutoScaledFx();
			// Chart, maps and current maximum are updated in this block, one image at a time.
			Utilities.runSafeAndWaitEnd(() -> {
					if (!view.lineChart1.getAnimated())
				this.view.lineChart1.setAnimated(true);
				XYChart.Data<Number, Number> data =  new XYChart.Data<>(curDelay, intensity);
				data.setExtraValue(image);
				AutoDelayNode newNode = new AutoDelayNode(curDelay, intensity);
				data.setNode(newNode);
				// A delay already measured by an earlier scan: the old point is dropped and the
				// maximum is rebuilt from every node, with the new node in place of the stale one.
				if (mapDelayData.containsKey(delay)) {
					series1.getData().remove(mapDelayData.get(delay));
					curMaxNode.pseudoClassStateChanged(IS_MAX, false);
					curMaxNode = null;
					mapDelayNode.put(curDelay, newNode);
					for (AutoDelayNode node : mapDelayNode.values())
						updateMax(node);
				} else {
					updateMax(newNode);
				}
				mapDelayData.put(curDelay, data);
				mapDelayNode.put(curDelay, newNode);

				series1.getData().add(data);
					view.loading.setProgress(curPercent);
				view.iv.setImage(autoScaledFx);
			});
			delayIndex++;
		}

		// On cancel the running sequence is stopped and awaited, a stop recipe with an empty
		// Status is run, and the exception ends the remaining scans.
		if (interrupted) {
			ReceipeUtils.stopAcquisition("FlimAutoDelay");
			ReceipeUtils.waitUntilSequenceFinished("FlimAutoDelay");
			ReceipeUtils.doReceipe("FlimAutoDelayStop", Collections.singletonList(new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, new Status())), false, null);
			throw new InterruptedException();
		}
		ReceipeUtils.waitUntilSequenceFinished("FlimAutoDelay");
	}

	@Override
	public void confirm() {
		super.confirm();
		Device delayGenerator = AllDevices.getDevice(flimDevices.getDelayGeneratorSubDeviceId());
		delayGenerator.setValue(Integer.valueOf(getComputedDelay()));
	}

	@Override
	public void cancel() {
		// While the scan thread runs, cancel only asks it to stop; the base cancel runs on a later
		// call once the thread has ended.
		if (task!= null && task.isAlive())
			interrupted = true;
		else
			super.cancel();
	}

	/**
	 * A Number shown in the view as current maximum takes precedence over the brightest node's
	 * delay.
	 */
	public int getComputedDelay() {
		if (view.getCurrentMaxDelay() instanceof Number delay)
			return delay.intValue();
		return curMaxNode.x;
	}

	@Override
	public FlimCalibration getCurrentCalibration() {
		return new FlimCalibration(getComputedDelay());
	}

}
