/*
 * Shows a calibration screen: a live image, a 200×200 canvas with four square markers placed in
 * normalized 0..1 coordinates, one single-axis joystick per marker, and two XY joysticks that
 * adjust an offset and a gain. Each marker move goes through onPointMoved, which calls refresh and
 * then notifies the controller. refresh repositions the rectangles, pushes the point positions
 * into currentCalibration and queues a redraw on the refresher. The shared viewport maps
 * normalized coordinates to canvas pixels; scroll zooming and fitZoom change it only through
 * setViewport, which clamps it. startCalibration must run before any marker exists, and setCtrl
 * must be called before any marker or joystick moves, since onPointMoved dereferences ctrl.
 */
package basicElement.device.calibration.tirf;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.CalibrationManager;
import basicElement.fxElement.ZoomableImageView;

import com.galrolia.devicecontrol.ui.javafx.joystick.Joystick;
import com.galrolia.devicecontrol.ui.javafx.joystick.XJoystickTirf;
import com.galrolia.devicecontrol.ui.javafx.joystick.XYJoystickTirf;
import com.galrolia.devicecontrol.ui.javafx.joystick.YJoystickTirf;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.math.PointDouble;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import controller.HeaderCtrl;
import controller.postAcquisition.Viewport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

import main.application.MainWindow;

import utils.RunThreadOneByOne;
import utils.Utilities;
import com.galrolia.utils.fx.UtilitiesFX;
import com.galrolia.utils.collection.WrappedCollection;

import view.configuration.camera.CalibrationView;
import view.configuration.camera.CameraConfiguration;

public class TirfCalibrationView extends CalibrationView<TirfCalibration> {

    /**
     * Moved from the old marker to the new one by the selectedPoint listener, so CSS can highlight
     * the selected rectangle.
     */
    private static final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");

    /**
     * Set through setCtrl; only the selection listener checks it for null, so it must be set
     * before any button, joystick or marker is used.
     */
    private TirfCalibrationCtrl ctrl;

    private static final int CANVAS_WIDTH = 200;
    private static final int CANVAS_HEIGHT = 200;
    /**
     * Side of each marker square in pixels; refresh subtracts half of it so the square is centred
     * on its point.
     */
    private static final double SIZE = 10;

	/**
	 * Pairs a normalized point with its marker rectangle. init4PointsCalib adds them in the order
	 * north, south, west, east, and the joystick handlers select by those indices (0 to 3).
	 */
	private List<Pair<PointDouble, Rectangle>> points = new ArrayList<>();
	/**
	 * Keyed by marker rectangle so that a press on a marker can highlight its joystick; it is
	 * filled only after all four rectangles exist.
	 */
	private Map<Rectangle,Joystick> pointsToJoystick = new HashMap<>();
	/**
	 * Holds north then south. When dragged, each of them keeps its partner's X and moves only
	 * vertically; index 0 also provides the reference X used by isEllipsePossible and fitZoom.
	 */
	private List<PointDouble> lockedOnX = new ArrayList<>();
	/**
	 * Holds west then east. Each keeps its partner's Y and moves only horizontally; index 0
	 * provides the reference Y.
	 */
	private List<PointDouble> lockedOnY = new ArrayList<>();
	private ObjectProperty<Pair<PointDouble,Rectangle>> selectedPoint = new SimpleObjectProperty<>();
	/**
	 * Visible window of the normalized field as origin plus size; it starts at the full field
	 * (0,0,1,1).
	 */
	private Viewport viewport = new Viewport(0,0,1,1);
	private Canvas canvas = new Canvas();
	private Pane root;
	
	private TirfCalibration currentCalibration;
	
	private ZoomableImageView iv = new ZoomableImageView();

	private Camera camera;

	private Pane canvasRoot;

	private VBox joystickLeft = new VBox();
	private VBox joystickRight = new VBox();
	
	
	private Text offsetValue = new Text();
	/**
	 * Clamped to -1..1 by the offset joystick handlers; each press moves it by step times the
	 * viewport size.
	 */
	private double offsetToBaseX = OffsetAndGain.DEFAULT.getOffsetX(); // coordinate between (-1,1)
	private double offsetToBaseY = OffsetAndGain.DEFAULT.getOffsetY();

	private Text gainValue = new Text();
	/**
	 * Clamped to 0..1 by the gain joystick handlers, which move it by a fixed step whatever the
	 * zoom.
	 */
	private double gainX = OffsetAndGain.DEFAULT.getGainX();	// coordinate between (0,1)
	private double gainY = OffsetAndGain.DEFAULT.getGainY();
	/**
	 * 0.01 per press, which is one percent in the values displayed by updateOffset and updateGain.
	 */
	private double step = 1.0/100.0;

	/**
	 * Multiplies the viewport size, so scrolling up shows two thirds of the previous span and
	 * scrolling down shows one and a half times as much.
	 */
	private static final double ZOOM_IN_FACTOR = 2.0 / 3.0;
	private static final double ZOOM_OUT_FACTOR = 3.0 / 2.0;
	/**
	 * refresh queues its drawing tasks here.
	 */
	private RunThreadOneByOne refresher = new RunThreadOneByOne();

	
	
	public TirfCalibrationView(CalibrationManager<TirfCalibration> calibManager) {
		super(calibManager);
		
		canvasRoot = new Pane(canvas);
		
		// Clips to the canvas bounds so that markers dragged or zoomed outside the field are not
		// drawn over neighbouring controls.
		canvasRoot.setClip(new Rectangle(0,0,CANVAS_WIDTH,CANVAS_HEIGHT));
		
		canvasRoot.setMaxWidth(CANVAS_WIDTH);
		canvasRoot.setMaxHeight(CANVAS_HEIGHT);
		
		canvas.setWidth(CANVAS_WIDTH);
		canvas.setHeight(CANVAS_HEIGHT);
		
		root = new VBox();
		root.getStyleClass().add("tirfCalibration");

		// Clears the pseudo-class on the old marker before setting it on the new one, so only one
		// marker looks selected. The ctrl null check matters because createRectangle changes the
		// selection, possibly before setCtrl has run.
		selectedPoint.addListener((observable, oldValue, newValue) -> {
			if(oldValue!=null) {
				oldValue.getSecond().pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, false);
			}
			if(newValue!=null) {
				newValue.getSecond().pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, true);
			}
			if(ctrl != null) {
				ctrl.currentPointChanged();
			}
		});
		
		
		HBox confirmCancelPane = new HBox();
		Button confirmBtn = new Button("Confirm");
		confirmBtn.getStyleClass().add("button-primary");
		confirmBtn.setOnAction(e -> confirmPoint());
		Button cancelBtn = new Button("Cancel");
		cancelBtn.getStyleClass().add("button-secondary");
		// ctrl is read when the button is clicked, not when the handler is built.
		cancelBtn.setOnAction(e -> ctrl.cancel());
		confirmCancelPane.getChildren().addAll(confirmBtn,cancelBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");

		VBox.setVgrow(iv, Priority.ALWAYS);

		// Zooming only has an effect in expert mode; scroll checks that mode itself.
		canvasRoot.setOnScroll(this::scroll);
		
		Pane snapLivePane = CameraConfiguration.createSnapLivePane(false);
		
		
		Button resetBtn = new Button("Reset");
		resetBtn.getStyleClass().add("button-secondary");
		// Asks for confirmation with a message that depends on expert mode, and passes reset as
		// the action to run.
		resetBtn.setOnAction(e -> {
			String message = "";
			if(HeaderCtrl.isExpertMode()) {
				message = I18N.get(636);
			} else {
				message = I18N.get(635);
			}
			YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), message, this::reset, null, null);
		});
		HBox resetPane = new HBox();
		resetPane.getChildren().addAll(Utilities.generateHSpacer(),resetBtn);
		
		
		VBox offsetAndGainBox = new VBox();
		
		VBox offsetBox = new VBox(new Text("Offset"), offsetValue);
		VBox gainBox = new VBox(new Text("Gain"), gainValue);
		offsetBox.setAlignment(Pos.CENTER);
		gainBox.setAlignment(Pos.CENTER);
		offsetBox.getStyleClass().add("tirfCalibrationJoystickBox");
		gainBox.getStyleClass().add("tirfCalibrationJoystickBox");
		
		
		XYJoystickTirf offsetJoystick = new XYJoystickTirf(1,offsetBox);
		XYJoystickTirf gainJoystick = new XYJoystickTirf(1,gainBox);

		VBox offsetAndGain = new VBox(offsetJoystick,gainJoystick);
		offsetAndGain.setAlignment(Pos.CENTER);
		
		offsetJoystick.setAlignment(Pos.CENTER);
		gainJoystick.setAlignment(Pos.CENTER);

		HBox.setHgrow(offsetAndGain, Priority.ALWAYS);
		HBox.setHgrow(offsetJoystick, Priority.ALWAYS);
		HBox.setHgrow(gainJoystick, Priority.ALWAYS);

		initOffsetJoysticks(offsetJoystick);
		initGainJoysticks(gainJoystick);
		
		HeaderCtrl.bindExpertMode(offsetJoystick);
		HeaderCtrl.bindExpertMode(gainJoystick);
		
		offsetAndGainBox.getChildren().add(offsetAndGain);
		
		// Loads the stored offset and gain into the fields; the texts stay empty until
		// startCalibration calls updateOffset and updateGain.
		loadOffsetAndGain(getCalibManager().getOffsetAndGain());
		
		VBox confirmAndResetBox = new VBox();
		
		confirmAndResetBox.getChildren().addAll(
				resetPane, Utilities.generateVSpacer(),
				offsetAndGainBox, Utilities.generateVSpacer(),
				confirmCancelPane);
		
		// The left column holds the west and south joysticks and the right column holds east and
		// north, on either side of the canvas.
		HBox tirfCalibrationBox = new HBox(joystickLeft,canvasRoot,joystickRight, Utilities.generateHSpacer(), confirmAndResetBox);
		tirfCalibrationBox.setAlignment(Pos.CENTER);
		
		root.getChildren().addAll(snapLivePane, iv, tirfCalibrationBox);
		
		// Toggling expert mode refits the zoom, because only expert mode can zoom in with scroll.
		HeaderCtrl.expertModeProperty().addListener((InvalidationListener) e -> {
			fitZoom();
		});
	}

	/**
	 * Only copies the four values; callers must call updateOffset and updateGain to show them.
	 */
	private void loadOffsetAndGain(OffsetAndGain offsetAndGain) {
		offsetToBaseX = offsetAndGain.getOffsetX();
		offsetToBaseY = offsetAndGain.getOffsetY();
		gainX = offsetAndGain.getGainX();
		gainY = offsetAndGain.getGainY();
	}

	/**
	 * Places the default markers at quarter positions of the current viewport. With the full
	 * viewport this gives north (0.5,0.25), south (0.5,0.75), west (0.25,0.5) and east (0.75,0.5),
	 * built in the order the list overload expects.
	 */
	private void init4PointsCalib() {
		List<PointDouble> listPoints = new ArrayList<>();
		PointDouble nPt = new PointDouble(viewport.getX()+viewport.getWidth()/2, 
				viewport.getY()+viewport.getHeight()/4);
		PointDouble sPt = new PointDouble(viewport.getX()+viewport.getWidth()/2, 
				viewport.getY()+(3*viewport.getHeight()/4));
		PointDouble wPt = new PointDouble(viewport.getX()+viewport.getWidth()/4, 
				viewport.getY()+viewport.getHeight()/2);
		PointDouble ePt = new PointDouble(viewport.getX()+3*viewport.getWidth()/4, 
				viewport.getY()+viewport.getHeight()/2);
		
		listPoints.add(nPt);
		listPoints.add(sPt);
		listPoints.add(wPt);
		listPoints.add(ePt);
		
		init4PointsCalib(listPoints);
	}
		
	/**
	 * Expects north, south, west, east in that order. With fewer than four points it falls back to
	 * the defaults, and points past the fourth are ignored. Each joystick press sets that
	 * joystick's step to 0.0015 times the viewport width, so at width 0.5 the step becomes
	 * 0.00075. The handler then refreshes, highlights only that joystick, selects the matching
	 * marker and clamps the point into 0..1.
	 */
	private void init4PointsCalib(List<PointDouble> listPoints) {
		double joystickStep = 0.0015;
		
		if(listPoints.size() < 4) {
			init4PointsCalib();
		} else {
			PointDouble nPt = listPoints.get(0);
			createRectangle(nPt);
			PointDouble sPt = listPoints.get(1);
			createRectangle(sPt);
			PointDouble wPt = listPoints.get(2);
			createRectangle(wPt);
			PointDouble ePt = listPoints.get(3);
			createRectangle(ePt);
			
			// These lists decide which axis stays fixed when a marker is dragged (see
			// toRealCoordinates).
			lockedOnX.add(nPt);
			lockedOnX.add(sPt);
			lockedOnY.add(wPt);
			lockedOnY.add(ePt);
			
			XJoystickTirf wJoystick = new XJoystickTirf(joystickStep, wPt);
			pointsToJoystick.put(getRect(wPt), wJoystick);
			wJoystick.addBtnAction(() -> {
				// Scale the step with the current zoom level
				wJoystick.setStep(joystickStep * viewport.getWidth());
				onPointMoved();
				for(Pair<PointDouble,Rectangle> pair : points) {
					pointsToJoystick.get(pair.getSecond()).setSelected(false);
				}
				pointsToJoystick.get(getRect(wPt)).setSelected(true);
				
				selectedPoint.set(points.get(2));
				verifyPoint(wPt);
			});
			// Labels: west is 1, east 2, north 3, south 4.
			wJoystick.setName("1");
			XJoystickTirf eJoystick = new XJoystickTirf(joystickStep, ePt);
			pointsToJoystick.put(getRect(ePt), eJoystick);
			eJoystick.addBtnAction(() -> {
				eJoystick.setStep(joystickStep * viewport.getWidth());
				onPointMoved();
				for(Pair<PointDouble,Rectangle> pair : points) {
					pointsToJoystick.get(pair.getSecond()).setSelected(false);
				}
				pointsToJoystick.get(getRect(ePt)).setSelected(true);
				selectedPoint.set(points.get(3));
				verifyPoint(ePt);
			});
			eJoystick.setName("2");
			YJoystickTirf nJoystick = new YJoystickTirf(joystickStep, nPt);
			pointsToJoystick.put(getRect(nPt), nJoystick);
			nJoystick.addBtnAction(() -> {
				nJoystick.setStep(joystickStep*viewport.getWidth());
				onPointMoved();
				for(Pair<PointDouble,Rectangle> pair : points) {
					pointsToJoystick.get(pair.getSecond()).setSelected(false);
				}
				pointsToJoystick.get(getRect(nPt)).setSelected(true);
				selectedPoint.set(points.get(0));
				verifyPoint(nPt);
			});
			nJoystick.setName("3");
			YJoystickTirf sJoystick = new YJoystickTirf(joystickStep, sPt);
			pointsToJoystick.put(getRect(sPt), sJoystick);
			sJoystick.addBtnAction(() -> {
				sJoystick.setStep(joystickStep * viewport.getWidth());
				onPointMoved();
				for(Pair<PointDouble,Rectangle> pair : points) {
					pointsToJoystick.get(pair.getSecond()).setSelected(false);
				}
				pointsToJoystick.get(getRect(sPt)).setSelected(true);
				selectedPoint.set(points.get(1));
				verifyPoint(sPt);
			});
			sJoystick.setName("4");
			
			// setAll replaces the joysticks left over from an earlier calibration or reset.
			joystickLeft.getChildren().setAll(wJoystick, Utilities.generateVSpacer(), sJoystick);
			joystickRight.getChildren().setAll(eJoystick, Utilities.generateVSpacer(), nJoystick);
		}		
		// Runs in both branches; after the fallback call the recursive call has already refitted.
		fitZoom();
	}
	

	/**
	 * Clamps each coordinate of the point itself into 0..1, so the marker and the calibration
	 * list, which hold this same object, both see the change.
	 */
	private void verifyPoint(PointDouble pt) {
		if(pt.getX() < 0) {
			pt.setX(0);
		}
		if(pt.getY() < 0 ) {
			pt.setY(0);
		}
		if(pt.getX() > 1) {
			pt.setX(1);
		}
		if(pt.getY() > 1) {
			pt.setY(1);
		}	
	}

	/**
	 * North and east raise the offset and south and west lower it. The amount scales with the
	 * viewport size: at full view a press moves 0.01, at height 0.25 it moves 0.0025. The result
	 * is clamped to -1..1.
	 */
	private void initOffsetJoysticks(XYJoystickTirf offsetJoystick) {
		offsetJoystick.nBtnSetOnAction(()-> {
			offsetToBaseY += step*viewport.getHeight();
			if(offsetToBaseY > 1) {
				offsetToBaseY = 1;
			}
			updateOffset();
			onPointMoved();
		});
		offsetJoystick.sBtnSetOnAction(()-> {
			offsetToBaseY -= step*viewport.getHeight();
			if(offsetToBaseY < -1) {
				offsetToBaseY = -1;
			}
			updateOffset();
			onPointMoved();
		});
		offsetJoystick.wBtnSetOnAction(()-> {
			offsetToBaseX -= step*viewport.getWidth();
			if(offsetToBaseX < -1) {
				offsetToBaseX = -1;
			}
			updateOffset();
			onPointMoved();
		});
		offsetJoystick.eBtnSetOnAction(()-> {
			offsetToBaseX += step*viewport.getWidth();
			if(offsetToBaseX > 1) {
				offsetToBaseX = 1;
			}
			updateOffset();
			onPointMoved();
		});
	}

	/**
	 * Gain moves by a fixed 0.01 per press whatever the zoom, clamped to 0..1.
	 */
	private void initGainJoysticks(XYJoystickTirf gainJoystick) {
		gainJoystick.sBtnSetOnAction(()-> {
			gainY -= step;
			if(gainY < 0) {
				gainY = 0;
			}
			updateGain();
			onPointMoved();
		});
		gainJoystick.nBtnSetOnAction(()-> {
			gainY += step;
			if(gainY > 1) {
				gainY = 1;
			}
			updateGain();
			onPointMoved();
		});
		gainJoystick.eBtnSetOnAction(()-> {
			gainX += step;
			if(gainX > 1) {
				gainX = 1;
			}
			updateGain();
			onPointMoved();
		});
		gainJoystick.wBtnSetOnAction(()-> {
			gainX -= step;
			if(gainX < 0) {
				gainX = 0;
			}
			updateGain();
			onPointMoved();
		});
	}

	/**
	 * In expert mode this also restores the default offset and gain and the full viewport. In
	 * every mode it removes the marker rectangles and rebuilds the four default markers relative
	 * to the viewport as it then stands.
	 */
	private void reset() {
		if(HeaderCtrl.isExpertMode()) {
			loadOffsetAndGain(OffsetAndGain.DEFAULT);
			updateOffset();
			updateGain();
			Viewport newViewport = new Viewport(0, 0, 1, 1);
			setViewport(newViewport);			
		}
		for(Pair<PointDouble,Rectangle> pair : points) {
			// The contains check keeps the removal tolerant of rectangles that are no longer in
			// the pane.
			if(canvasRoot.getChildren().contains(pair.getSecond())) {
				canvasRoot.getChildren().remove(pair.getSecond());
			}
		}
		points.clear();
		pointsToJoystick.clear();
		lockedOnX.clear();
		lockedOnY.clear();
		init4PointsCalib();
		onPointMoved();
		fitZoom();
	}
	
	/**
	 * Width and height are always 1, so setViewport clamps the origin to (0,0) in both branches.
	 * For example, a centre X of 0.6 gives x = 0.1, and 0.1 + 1 > 1 sets x = 0. Both paths
	 * therefore end at the full field.
	 */
	private void fitZoom() {
		double viewportWidth = 1;
		double viewportHeight = 1;
		
		if(isEllipsePossible()) {
			PointDouble centerPoint = new PointDouble(lockedOnX.get(0).getX(), lockedOnY.get(0).getY());
			Viewport newViewport = new Viewport(centerPoint.x - viewportWidth/2, centerPoint.y - viewportHeight/2, 
					viewportWidth, viewportHeight);
			setViewport(newViewport);
		} else {
			Viewport newViewport = new Viewport(viewport.getX(), viewport.getY(), 
					viewportWidth, viewportHeight);
			setViewport(newViewport);
		}
	}

	/**
	 * Returns the rectangle of the first pair whose point equals pt, or null if there is none; the
	 * joystick map relies on it being found.
	 */
	private Rectangle getRect(PointDouble pt) {
		for(Pair<PointDouble, Rectangle> pair : points) {
			if(pair.getFirst().equals(pt)) {
				return pair.getSecond();
			}
		}
		return null;
	}
	
	/**
	 * Redraws first, then tells the controller, so the controller sees points already pushed into
	 * currentCalibration.
	 */
	private void onPointMoved() {
		refresh();
		ctrl.currentCalibChanged();
	}
	
	
	/**
	 * Formatting with Locale.ROOT forces a '.' decimal so parseDouble can read it back, and the
	 * round trip drops trailing zeros. For example, 0.125 becomes "12.50" and then 12.5, displayed
	 * as "(12.5, ...)%".
	 */
	private void updateOffset() {
		String display = 
				"("+
				Double.parseDouble(String.format(Locale.ROOT, "%.2f", offsetToBaseX*100)) +
				", "
				+ Double.parseDouble(String.format(Locale.ROOT, "%.2f", offsetToBaseY*100)) +
				")%";
		offsetValue.setText(display);
		fitZoom();
	}
	
	/**
	 * Same formatting as updateOffset: a gain of 0.5 is displayed as 50.0.
	 */
	private void updateGain() {
		String display = 
				"("+
				Double.parseDouble(String.format(Locale.ROOT, "%.2f", gainX*100)) +
				", "
				+ Double.parseDouble(String.format(Locale.ROOT, "%.2f", gainY*100)) +
				")%";
		gainValue.setText(display);
		fitZoom();
	}

	public ZoomableImageView getIv() {
		return iv;
	}
	/**
	 * Maps normalized coordinates to canvas pixels. With viewport (0.25,0.25,0.5,0.5) and a 200
	 * pixel canvas, (0.5,0.5) maps to (0.25*200/0.5, ...) = (100,100).
	 */
	public PointDouble toDisplayCoordinates(double x, double y) {
		return new PointDouble(
				(x - viewport.getX())*canvas.getWidth()/viewport.getWidth(), 
				(y - viewport.getY())*canvas.getHeight()/viewport.getHeight()
		);
	}
	
	public PointDouble toDisplayCoordinates(PointDouble p) {
		return toDisplayCoordinates(p.x, p.y);
	}

	/**
	 * Inverse of toDisplayCoordinates: pixel (100,100) under viewport (0.25,0.25,0.5,0.5) maps
	 * back to (0.5*0.5+0.25, ...) = (0.5,0.5).
	 */
	public PointDouble toRealCoordinates(double x, double y) {
		return new PointDouble(
				(x/canvas.getWidth())*viewport.getWidth()+viewport.getX(),
				(y/canvas.getHeight())*viewport.getHeight()+viewport.getY()
		);
	}
	
	/**
	 * Needs two entries in each locked list. A north or south point keeps its partner's X and
	 * takes only the new Y; a west or east point keeps its partner's Y. Any other point follows
	 * the mouse freely.
	 */
	public PointDouble toRealCoordinates(double x, double y, PointDouble p) {
		PointDouble newPos = toRealCoordinates(x, y);
		if(lockedOnX.get(0).equals(p))
			return new PointDouble(lockedOnX.get(1).getX(), newPos.getY());
		else if(lockedOnX.get(1).equals(p))
			return new PointDouble(lockedOnX.get(0).getX(), newPos.getY());
		else if(lockedOnY.get(0).equals(p))
			return new PointDouble(newPos.getX(), lockedOnY.get(1).getY());
		else if(lockedOnY.get(1).equals(p))
			return new PointDouble(newPos.getX(), lockedOnY.get(0).getY());
		else
			return newPos;
	}
	
	/**
	 * Scales a length without the viewport origin; refresh uses (1,1) to size the full-field
	 * frame, which is 200×200 at full view.
	 */
	public PointDouble toDisplayDistance(double x, double y) {
		return new PointDouble(
				x*canvas.getWidth()/viewport.getWidth(),
				y*canvas.getHeight()/viewport.getHeight()
		);
	}

	public PointDouble toRealDistance(double x, double y) {
		return new PointDouble(
				(x/canvas.getWidth())*viewport.getWidth(),
				(y/canvas.getHeight())*viewport.getHeight()
		);
	}
	
	
	/**
	 * Stores the offset and gain in the manager before the controller confirms, so the
	 * confirmation sees the new values.
	 */
	private void confirmPoint() {
		exportOffsetAndGain();
		ctrl.confirm();
	}
	
	/**
	 * Returns null when no marker is selected.
	 */
	public PointDouble getCurrentPoint() {
		Pair<PointDouble, Rectangle> pair = selectedPoint.get();
		if(pair != null) {
			return pair.getFirst();
		}
		return null;
	}

	/**
	 * Clears every marker structure, and setAll on canvasRoot removes old rectangles while keeping
	 * the canvas. A fresh TirfCalibration is created so that refresh is no longer skipped. Saved
	 * points are reused if present, otherwise defaults are placed. The last marker (east) is then
	 * selected.
	 */
	public void startCalibration(Camera camera, TirfCalibration currentCalib) {
		this.camera = camera;
		points.clear();
		pointsToJoystick.clear();
		lockedOnX.clear();
		lockedOnY.clear();
		canvasRoot.getChildren().setAll(canvas);
		currentCalibration = new TirfCalibration();
		if(currentCalib!=null && !currentCalib.getPoints().isEmpty()) {
			init4PointsCalib(currentCalib.getPoints());
		} else {
			init4PointsCalib();
		}
		selectedPoint.set(points.get(points.size()-1));
		updateOffset();
		updateGain();
		onPointMoved();
	}

	/**
	 * The initial rectangle position is not centred on the point; the next refresh shifts it by
	 * SIZE/2.
	 */
	private void createRectangle(PointDouble p) {
		Rectangle rect = new Rectangle(toDisplayCoordinates(p).getX(), toDisplayCoordinates(p).getY(),SIZE,SIZE);
		
		Pair<PointDouble, Rectangle> pair = new Pair<>(p, rect);
		points.add(pair);

		rect.getStyleClass().add("point");
		rect.setOnMouseDragged(event -> {
			// Converts the mouse position back to normalized space while keeping the locked axis
			// fixed.
			p.set(toRealCoordinates(event.getX(), event.getY(),p));
			onPointMoved();
			event.consume();
		});
		
		MenuItem moveToItem = new MenuItem("Move to (0,0)");
		// Moves this point to the intersection of the north marker's X and the west marker's Y.
		moveToItem.setOnAction(e -> {
			p.setX(lockedOnX.get(0).getX());
			p.setY(lockedOnY.get(0).getY());
			onPointMoved();
			ctrl.currentCalibChanged();
		});
		ContextMenu menu = new ContextMenu(moveToItem);
		UtilitiesFX.addContextMenu(rect, menu);

		// Selects this marker and highlights only its joystick; every rectangle must already be in
		// pointsToJoystick.
		rect.setOnMousePressed(event -> {
			selectedPoint.set(pair);
			for(Pair<PointDouble,Rectangle> pairIdx : points) {
				pointsToJoystick.get(pairIdx.getSecond()).setSelected(false);
			}
			pointsToJoystick.get(pair.getSecond()).setSelected(true);
		});
		// Each new marker becomes selected, so after the four are built the last one created is
		// selected.
		selectedPoint.set(pair);
		
		canvasRoot.getChildren().add(rect);
	}

	/**
	 * Keeps the normalized point under the cursor fixed while scaling. At full view with the
	 * cursor at (100,100), that point is (0.5,0.5); zooming in gives x = 0.5 - 0.5*2/3 ≈ 0.167 and
	 * a width of about 0.667, before setViewport clamps the result.
	 */
	public void scroll(ScrollEvent event) {
		if(HeaderCtrl.isExpertMode()) {
			
			double x = event.getX();
			double y = event.getY();
	
			double deltaY = event.getDeltaY();
			double scale;
			if(deltaY > 0) {
				scale = ZOOM_IN_FACTOR;
			} else {
				scale = ZOOM_OUT_FACTOR;
			}
			
			PointDouble movePixel = new PointDouble(
					x/canvas.getWidth()*viewport.getWidth()+viewport.getX(), 
					y/canvas.getHeight()*viewport.getHeight()+viewport.getY());
			
			double viewportX = movePixel.x - (movePixel.x-viewport.getX())*scale;
			double viewportY = movePixel.y - (movePixel.y-viewport.getY())*scale;
			double viewportWidth = scale*viewport.getWidth();
			double viewportHeight = scale*viewport.getHeight();
			Viewport newViewport = new Viewport(viewportX,viewportY,viewportWidth,viewportHeight);
			setViewport(newViewport);
		}
	}

	/**
	 * Caps width and height at 1, moves the origin back so the window ends at or before 1, then
	 * clamps the origin to 0..1. For example, x 0.8 with width 0.5 becomes x 0.5.
	 */
	private void setViewport(Viewport newViewport) {
		double width;
		if(newViewport.getWidth() > 1) {
			width = 1;
		} else {
			width = newViewport.getWidth();
		}
		
		double x;
		if(newViewport.getX()+width > 1) {
			x = 1 - width;
		} else {
			x = newViewport.getX();
		}
		x = NumberClamp.clamp(x, 0, 1); 

		double height;
		if(newViewport.getHeight() > 1) {
			height = 1;
		} else {
			height = newViewport.getHeight();
		}
		
		double y;
		if(newViewport.getY()+height > 1) {
			y = 1 - height;
		} else {
			y = newViewport.getY();
		}
		y = NumberClamp.clamp(y, 0, 1); 
		
		viewport = new Viewport(x, y, width, height);
		refresh();
	}
	
	public void refresh() {
		// Before startCalibration there is no calibration to update or draw.
		if(currentCalibration == null) {
			return;
		}
		// Collects the same point objects held in the pairs, in marker order.
		List<PointDouble> pointsLoc = points.stream().map(Pair::getFirst).toList();
		for(Pair<PointDouble, Rectangle> pair : points) {
			PointDouble displayedCoordinates = toDisplayCoordinates(pair.getFirst());
			pair.getSecond().setX( displayedCoordinates.getX()- SIZE/2);
			pair.getSecond().setY( displayedCoordinates.getY()- SIZE/2);
		}
		currentCalibration.setPoints(pointsLoc);
		
		// The point computation runs inside the queued task and the drawing is passed to
		// Utilities.runSafe. Each pass paints a black background and a white frame for the full
		// field. When the markers form a valid cross it also draws the polygon, a centre dot at
		// (0.5,0.5), a dashed cross and solid axes.
		refresher.add(() -> {
			List<PointDouble> asymutalPoints = currentCalibration.getUncalibratedAsymutalPoints(500, 1.0);
			
			Utilities.runSafe(() -> {
				canvas.getGraphicsContext2D().clearRect(0,0, canvas.getWidth(), canvas.getHeight());
				canvas.getGraphicsContext2D().setFill(Color.BLACK);
				canvas.getGraphicsContext2D().fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				PointDouble topLeftCorner = toDisplayCoordinates(0,0);
				PointDouble fullFieldGain = toDisplayDistance(1, 1);
				canvas.getGraphicsContext2D().setStroke(Color.WHITE);
				canvas.getGraphicsContext2D().setLineWidth(2);
				canvas.getGraphicsContext2D().strokeRect(topLeftCorner.getX(), topLeftCorner.getY(), fullFieldGain.getX(), fullFieldGain.getY());
	
				canvas.getGraphicsContext2D().setFill(Color.WHITE);
	
				if(isEllipsePossible()) {
	
					// A failure while building or stroking the polygon is printed and does not
					// stop the rest of the drawing.
					try {
						double[] xs = new double[asymutalPoints.size()];
						double[] ys = new double[asymutalPoints.size()];
						int i = 0;
						for(PointDouble p : asymutalPoints) {
							PointDouble displayCoordinates = toDisplayCoordinates(p);
							xs[i] = displayCoordinates.getX();
							ys[i] = displayCoordinates.getY();
							i++;
						}
						canvas.getGraphicsContext2D().strokePolygon(xs, ys, Math.min(xs.length, ys.length));
					} catch(Exception e) {
						e.printStackTrace();
					}
						PointDouble centerPoint = toDisplayCoordinates(new PointDouble(0.5,0.5));
						canvas.getGraphicsContext2D().fillOval(centerPoint.x - SIZE/2, centerPoint.y - SIZE/2, SIZE, SIZE);
						canvas.getGraphicsContext2D().setStroke(Color.WHITE);
						// Draw a dashed cross at the center
						drawCenteredCross();
			
						// Draw the axes through the center
						canvas.getGraphicsContext2D().setLineWidth(1);
						canvas.getGraphicsContext2D().strokeLine(0, centerPoint.getY(), canvas.getWidth(), centerPoint.getY());
						canvas.getGraphicsContext2D().strokeLine(centerPoint.getX(), 0, centerPoint.getX(), canvas.getHeight());
				}
			});
		});

		
	}

	/**
	 * Needs both pairs. West must lie left of the north marker's X and east right of it; north
	 * must lie above the west marker's Y and south below it. The defaults pass: west 0.25 < 0.5 <
	 * east 0.75, and north 0.25 < 0.5 < south 0.75.
	 */
	private boolean isEllipsePossible() {
		if(lockedOnX.size()>=2 && lockedOnY.size()>=2) {
			double xZero = lockedOnX.get(0).getX();
			double yZero = lockedOnY.get(0).getY();
			if(lockedOnY.get(0).getX() >= xZero) {
				return false;
			}
			if(lockedOnY.get(1).getX() <= xZero) {
				return false;
			}
			if(lockedOnX.get(0).getY() >= yZero) {
				return false;
			}
			if(lockedOnX.get(1).getY() <= yZero) {
				return false;
			}	
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Strokes lines of 3 pixels on and 2 off through the normalized centre, spanning the full
	 * field. The dash pattern is then cleared so later strokes are solid, but the 0.4 line width
	 * stays until refresh sets it again.
	 */
	private void drawCenteredCross() {
		canvas.getGraphicsContext2D().setLineDashes(3,2);
		canvas.getGraphicsContext2D().setLineDashOffset(3);
		canvas.getGraphicsContext2D().setLineWidth(0.4);
		double lockedX = (double) 1 / 2;
		double lockedY = (double) 1 / 2;
		PointDouble top = toDisplayCoordinates(new PointDouble(lockedX, 0));
		PointDouble bot = toDisplayCoordinates(new PointDouble(lockedX, 1));
		PointDouble left = toDisplayCoordinates(new PointDouble(0, lockedY));
		PointDouble right = toDisplayCoordinates(new PointDouble(1, lockedY));
		canvas.getGraphicsContext2D().strokeLine(top.getX(), top.getY(), bot.getX(), bot.getY());
		canvas.getGraphicsContext2D().strokeLine(left.getX(), left.getY(), right.getX(), right.getY());
		canvas.getGraphicsContext2D().setLineDashes();
	}

	/**
	 * Holds the camera given to startCalibration; before that it is a list containing null.
	 */
	@Override
	public Collection<Camera> getCameras() {
		return Collections.singletonList(camera);
	}
	
	@Override
	public Node getViewNode() {
		return root;
	}

	public void setCtrl(TirfCalibrationCtrl ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	protected TirfCalibrationCtrl getCtrl() {
		return ctrl;
	}

	/**
	 * Relies on the manager passed to the constructor being a TirfCalibrationManager; otherwise
	 * the cast throws.
	 */
	@Override
	public TirfCalibrationManager getCalibManager() {
		return (TirfCalibrationManager) super.getCalibManager();
	}
	
	public void exportOffsetAndGain() {
		getCalibManager().setOffsetAndGain(getOffsetAndGain());
	}

	/**
	 * Builds a new object from the four current values each time.
	 */
	public OffsetAndGain getOffsetAndGain() {
		return new OffsetAndGain(offsetToBaseX,offsetToBaseY,gainX,gainY);
	}

	/**
	 * Sets the calibration's points through a WrappedCollection over the pairs with
	 * Pair::getFirst, so it receives the marker points rather than the pairs. It needs
	 * startCalibration to have run first.
	 */
	public TirfCalibration getCalibration() {
		currentCalibration.setPoints(new WrappedCollection<>(points, Pair::getFirst));
		return currentCalibration;
	}
	
}
