/*
 * Settings page for Frap coordinate mapping (X mirror, Y mirror, X/Y swap), a calibration point
 * offset and three joystick resolutions. The values are held in static properties, so other code
 * can read them through the static getters and the point conversions without a page instance. The
 * controls on the page are bound two-way to those properties. The save button copies the
 * properties into a FrapSettingsData for the file, and importValue copies a loaded one back.
 * getRealPoint, getRealOffset and getDisplayPoint convert coordinates between display and device
 * space, with mirroring taken against 65535.
 */
package view.displaySettings;

import basicElement.displaySettings.FrapSettingsData;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.math.PointDouble;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utils.Utilities;

public class FrapSettings extends DisplaySettingsElem {

	private static final BooleanProperty xMirror = new SimpleBooleanProperty();
	private static final BooleanProperty yMirror = new SimpleBooleanProperty();
	private static final BooleanProperty xyPermuted = new SimpleBooleanProperty();
	/**
	 * Defaults used until importValue loads a saved FrapSettingsData; the three joystick defaults
	 * match the spinner defaults below.
	 */
	private static final DoubleProperty frapCalibrationPointOffset = new SimpleDoubleProperty(0.1);
	private static final DoubleProperty joystickResolution1 = new SimpleDoubleProperty(50.0);
	private static final DoubleProperty joystickResolution2 = new SimpleDoubleProperty(500.0);
	private static final DoubleProperty joystickResolution3 = new SimpleDoubleProperty(5000.0);

	public FrapSettings() {
		GridPane grid = new GridPane();
		grid.getStyleClass().add("paramGrid");

		final CheckBox xMirrorCb = new InscCheckBox(I18N.createStringBinding(909));
		final CheckBox yMirrorCb = new InscCheckBox(I18N.createStringBinding(926));
		final CheckBox xyPermutedCb = new InscCheckBox(I18N.createStringBinding(918));
		
		final SpinnerDouble frapCalibOffsetField = new SpinnerDouble(0.0, 1.0, 0.1, 0.001);
		// Evaluates to 65535, the same bound the point conversions mirror against.
		final int resolutionMax = Math.min(65535, 65535);
		final Double defaultJoystickResolution1 = 50.0;
		final Double defaultJoystickResolution2 = 500.0;
		final Double defaultJoystickResolution3 = 5000.0;
		// The initial value passed to the spinner is overwritten by bind below, which copies the
		// property's current value into the spinner.
		final SpinnerDouble joystickResolution1Field = new SpinnerDouble((double) 0, (double) resolutionMax,
				defaultJoystickResolution1, 1);
		final SpinnerDouble joystickResolution2Field = new SpinnerDouble((double) 0, (double) resolutionMax,
				defaultJoystickResolution2, 1);
		final SpinnerDouble joystickResolution3Field = new SpinnerDouble((double) 0, (double) resolutionMax,
				defaultJoystickResolution3, 1);
		// bind properties
		xMirrorCb.selectedProperty().bindBidirectional(xMirror);
		yMirrorCb.selectedProperty().bindBidirectional(yMirror);
		xyPermutedCb.selectedProperty().bindBidirectional(xyPermuted);
		// Spinner values are ObjectProperty<Double> while the stored values are DoubleProperty, so
		// the helper bind is used instead of bindBidirectional.
		bind(frapCalibOffsetField.getValueFactory().valueProperty(), frapCalibrationPointOffset);
		bind(joystickResolution1Field.getValueFactory().valueProperty(), joystickResolution1);
		bind(joystickResolution2Field.getValueFactory().valueProperty(), joystickResolution2);
		bind(joystickResolution3Field.getValueFactory().valueProperty(), joystickResolution3);

		int rowIndex = 0;
		grid.add(xMirrorCb, 0, rowIndex);
		++rowIndex;
		grid.add(yMirrorCb, 0, rowIndex);
		++rowIndex;
		grid.add(xyPermutedCb, 0, rowIndex);
		++rowIndex;

		grid.add(new InscText(I18N.createStringBinding(95)), 0, rowIndex);
		grid.add(frapCalibOffsetField, 1, rowIndex);
		++rowIndex;
		grid.add(new InscText(I18N.createStringBinding(411)), 0, rowIndex);
		grid.add(joystickResolution1Field, 1, rowIndex);
		++rowIndex;
		grid.add(new InscText(I18N.createStringBinding(412)), 0, rowIndex);
		grid.add(joystickResolution2Field, 1, rowIndex);
		++rowIndex;
		grid.add(new InscText(I18N.createStringBinding(413)), 0, rowIndex);
		grid.add(joystickResolution3Field, 1, rowIndex);

		Button saveBtn = new InscButton(I18N.createStringBinding(651));
		saveBtn.getStyleClass().add("button-primary");
		saveBtn.setOnAction((event) -> {
			// Snapshots the current property values, which the bound controls keep up to date,
			// into a new data object for save.
			FrapSettingsData frapSettingsFrap = new FrapSettingsData();
			frapSettingsFrap.setXMirror(xMirror.get());
			frapSettingsFrap.setYMirror(yMirror.get());
			frapSettingsFrap.setXyPermuted(xyPermuted.get());
			frapSettingsFrap.setFrapCalibrationPointOffset(frapCalibrationPointOffset.get());
			frapSettingsFrap.setJoystickResolution1(joystickResolution1.get());
			frapSettingsFrap.setJoystickResolution2(joystickResolution2.get());
			frapSettingsFrap.setJoystickResolution3(joystickResolution3.get());
			save(frapSettingsFrap);
		});
		HBox saveBtnBox = new HBox(saveBtn);
		saveBtnBox.setAlignment(Pos.CENTER_RIGHT);

		VBox root = new VBox(grid, Utilities.generateVSpacer(), saveBtnBox );
		setNode(root);
	}

	@Override
	void importValue(Object readObject) {
		// Null or any other object type is ignored, so the properties keep their defaults or
		// earlier values.
		if (readObject instanceof FrapSettingsData) {
			FrapSettingsData frapSettingsFrap = (FrapSettingsData) readObject;
			xMirror.set(frapSettingsFrap.isXMirror());
			yMirror.set(frapSettingsFrap.isYMirror());
			xyPermuted.set(frapSettingsFrap.isXyPermuted());
			frapCalibrationPointOffset.set(frapSettingsFrap.getFrapCalibrationPointOffset());
			joystickResolution1.set(frapSettingsFrap.getJoystickResolution1());
			joystickResolution2.set(frapSettingsFrap.getJoystickResolution2());
			joystickResolution3.set(frapSettingsFrap.getJoystickResolution3());
		}
	}

	/**
	 * Keeps the spinner value and the double property in step: it first copies the property into
	 * the spinner, then each side's listener pushes changes to the other. The echo back does not
	 * loop, because JavaFX change listeners fire only when the value actually changes.
	 */
	private static void bind(ObjectProperty<Double> objProp, DoubleProperty doubleProp) {
		objProp.set(doubleProp.get());
		objProp.addListener((obs, ov, nv) -> {
			doubleProp.set(nv);
		});
		doubleProp.addListener((obs, ov, nv) -> {
			objProp.set(nv.doubleValue());
		});
	}

	@Override
	public String toString() {
		return I18N.get(343);
	}

	public static double getFrapCalibOffset() {
		return frapCalibrationPointOffset.get();
	}

	public static boolean isXMirror() {
		return xMirror.get();
	}
	
	public static boolean isYMirror() {
		return yMirror.get();
	}

	public static boolean isXyPermuted() {
		return xyPermuted.get();
	}

	public static DoubleProperty frapCalibOffsetProperty() {
		return frapCalibrationPointOffset;
	}

	public static BooleanProperty xMirrorProperty() {
		return xMirror;
	}
	
	public static BooleanProperty yMirrorProperty() {
		return yMirror;
	}

	public static BooleanProperty xyPermutedProperty() {
		return xyPermuted;
	}

	public static double getJoystickresolution1() {
		return joystickResolution1.get();
	}

	public static double getJoystickresolution2() {
		return joystickResolution2.get();
	}

	public static double getJoystickresolution3() {
		return joystickResolution3.get();
	}

	public static PointDouble getRealPoint(double x, double y) {
		// Mirrors first and swaps afterwards. For example, with X mirror and swap on, (100, 200)
		// becomes (65435, 200) and then (200, 65435).
		if (isXMirror()) {
			x = 65535.0 - x;
		}
		if (isYMirror()) {
			y = 65535.0 - y;
		}
		if (isXyPermuted()) {
			double tmp = x;
			x = y;
			y = tmp;
		}
		return new PointDouble(x, y);
	}

	public static PointDouble getRealOffset(double x, double y) {
		// A displacement has no origin, so mirroring only flips its sign. For example, with only Y
		// mirror on, (5, -3) becomes (5, 3).
		if (isXMirror()) {
			x = -x;
		}
		if (isYMirror()) {
			y = -y;
		}
		if (isXyPermuted()) {
			double tmp = x;
			x = y;
			y = tmp;
		}
		return new PointDouble(x, y);
	}

	public static PointDouble getDisplayPoint(double x, double y) {
		// from real to display
		if (isXyPermuted()) {
			double tmp = x;
			x = y;
			y = tmp;
		}
		if (isXMirror()) {
			x = 65535.0 - x;
		}
		if (isYMirror()) {
			y = 65535.0 - y;
		}
		return new PointDouble(x, y);
	}
}
