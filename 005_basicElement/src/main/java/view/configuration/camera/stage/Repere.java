/*
 * Draws an X and a Y arrow from the origin, each with a text label, after mapping their points
 * through a StageCalibration. The preview therefore shows how the axes are oriented under that
 * calibration. Changing either the axis length or the calibration property redraws both arrows and
 * labels. A null calibration is replaced by NoStageCalibration.
 */
package view.configuration.camera.stage;

import basicElement.device.calibration.stage.NoStageCalibration;
import basicElement.device.calibration.stage.StageCalibration;
import basicElement.fxElement.ArrowShape;

import com.galrolia.utils.math.PointDouble;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Group;
import javafx.scene.text.Text;

public class Repere extends Group {
	
	private ArrowShape xAxis;
	private ArrowShape yAxis;
	private Text xLabel;
	private Text yLabel;

	/**
	 * Default axis length in scene units before calibration mapping.
	 */
	private static final int ARROW_LENGTH = 50; 

	private DoubleProperty axisLength = new SimpleDoubleProperty(ARROW_LENGTH);
	private ObjectProperty<StageCalibration> calib = new SimpleObjectProperty<>(NoStageCalibration.get());

	public Repere() {
		this.xAxis = new ArrowShape();
		this.yAxis = new ArrowShape();
		this.xLabel= new Text("X");
		this.yLabel= new Text("Y");
		
		// Both listeners redraw, so setAxisLength and setCalib update the picture immediately.
		axisLength.addListener((obs, ov, nv) -> {
			refreshAxis();
		});

		calib.addListener((obs, ov, nv) -> {
			refreshAxis();
		});

		// Arrow starts stay at the origin; only the end points follow the calibration.
		xAxis.setStartX(0);
		xAxis.setStartY(0);

		yAxis.setStartX(0);
		yAxis.setStartY(0);

		// Draws once with the default calibration so the shape is visible before any setter is
		// called.
		refreshAxis();
		
		
		
		getChildren().addAll(xAxis, yAxis, xLabel, yLabel);
	}

	private void refreshAxis() {
		StageCalibration calibLoc = calib.get();

		// X arrow tip is the mapped point (length, 0). With the default 50, the X label sits at
		// the mapped (62, 5): past the tip and slightly off the axis.
		PointDouble converted1 = calibLoc.convert(axisLength.get(), 0);
		// Label position: beyond the arrow tip, shifted sideways from the axis
		int offset1 = 12;
		int offset2 = 5;
		PointDouble convertedText1 = calibLoc.convert(axisLength.get() + offset1, offset2); 

		xAxis.setEndX(converted1.x);
		xAxis.setEndY(converted1.y);

		xLabel.setTranslateX(convertedText1.x);
		xLabel.setTranslateY(convertedText1.y);

		PointDouble converted2 = calibLoc.convert(0, axisLength.get());
		// Y label swaps the offsets to the mapped (5, 62), so it is also past the tip and shifted
		// across its own axis.
		PointDouble convertedText2 = calibLoc.convert(offset2, axisLength.get() + offset1);

		yAxis.setEndX(converted2.x);
		yAxis.setEndY(converted2.y);

		yLabel.setTranslateX(convertedText2.x);
		yLabel.setTranslateY(convertedText2.y);
	}


	public void setCalib(StageCalibration calib) {
		// Substituting NoStageCalibration keeps refreshAxis from ever converting through null.
		if (calib == null) {
			calib = NoStageCalibration.get();
		}
		this.calib.set(calib);
	}

	

	public void setAxisLength(double length) {
		this.axisLength.set(length);
	}
	
	
	

}
