/*
 * Edits a line ROI through spinners for its start and end points, plus an angle and a length
 * derived from them. Editing a coordinate writes all four points to roiData, while editing the
 * angle or the length rebuilds both endpoints around the current midpoint. After either write,
 * updateFields copies the stored line back into every spinner, so angle and length follow the
 * endpoints. The updating flag blocks the listeners while update or an edit is refilling the
 * spinners.
 */
package view.configuration.camera;

import basicElement.roi.RoiDataLine;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import main.application.Appli;

import view.roiPane.roi.Roi;

public class RoiLineEditorView extends GridPane implements RoiEditorView<RoiDataLine> {

	private Text roiDescription;
	private SpinnerInteger xStartField, yStartField;
	private SpinnerInteger xEndField, yEndField;

	private SpinnerInteger angleField;
	private SpinnerDouble lengthField;

	private RoiDataLine roiData;

	private boolean updating = false;

	/* Size of the view */
	private int maxX, maxY;

	private  ChangeListener<? super Number> roiNumListener;

	public RoiLineEditorView() {
		roiNumListener = (obs, ov, nv) -> {
			this.roiDescription.getStyleClass().remove("roi" + ov);
			this.roiDescription.getStyleClass().add("roi" + nv);
		};

		roiDescription = new Text();
		xStartField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
		yStartField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);

		xEndField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
		yEndField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);

		// Whole degrees from -360 to 360; updateFields writes atan2 results, which lie between
		// -180 and 180.
		angleField = new SpinnerInteger(-360, 360, 0);
		lengthField = new SpinnerDouble(0, Integer.MAX_VALUE, 0);

		getStyleClass().add("roiRectangleEditor");

		roiDescription.getStyleClass().addAll("subtitle", "roiDescription");

		int rowIdx = 0;

		add(roiDescription, 0, rowIdx);

		rowIdx++;
		add(new InscText(I18N.createStringBinding(914)), 0, rowIdx);
		add(xStartField, 1, rowIdx);
		rowIdx++;
		add(new InscText(I18N.createStringBinding(930)), 0, rowIdx);
		add(yStartField, 1, rowIdx);

		rowIdx++;
		add(new InscText(I18N.createStringBinding(915)), 0, rowIdx);
		add(xEndField, 1, rowIdx);
		rowIdx++;
		add(new InscText(I18N.createStringBinding(931)), 0, rowIdx);
		add(yEndField, 1, rowIdx);

		rowIdx++;
		add(new InscText(I18N.createStringBinding(55)), 0, rowIdx);
		add(angleField, 1, rowIdx);

		rowIdx++;
		add(new InscText(I18N.createStringBinding(416)), 0, rowIdx);
		add(lengthField, 1, rowIdx);


		// Listeners
		ChangeListener<? super Integer> editedListener = (obs, ov, nv) -> coordEdited();
		xStartField.valueProperty().addListener(editedListener);
		yStartField.valueProperty().addListener(editedListener);
		xEndField.valueProperty().addListener(editedListener);
		yEndField.valueProperty().addListener(editedListener);


		angleField.valueProperty().addListener((ChangeListener) (obs, ov, nv) -> angleEdited());
		lengthField.valueProperty().addListener((ChangeListener) (obs, ov, nv) -> lengthEdited());


	}

	private void lengthEdited() {
		// Length and angle are applied together, so a length change rebuilds the line exactly as
		// an angle change does.
		angleEdited();
	}

	private void angleEdited() {
		if (roiData == null || updating) {
			return;
		}

		updating = true;

		try {
			// The midpoint comes from the stored line, not from the spinners, so the line pivots
			// and stretches about its current centre.
			double xCenter = (roiData.getXEnd() + roiData.getXStart()) / 2.0;
			double yCenter = (roiData.getYEnd() + roiData.getYStart()) / 2.0;

			// Each endpoint lies half the length from the midpoint along the angle, e.g. midpoint
			// (50, 0), length 100 and angle 90 give about (50, -50) and (50, 50).
			roiData.set(xCenter - (lengthField.getValue() / 2) * Math.cos(Math.toRadians(angleField.getValue())), yCenter - (lengthField.getValue()/2) * Math.sin(Math.toRadians(angleField.getValue())),
					xCenter + (lengthField.getValue() / 2) * Math.cos(Math.toRadians(angleField.getValue())), yCenter + (lengthField.getValue()/2) * Math.sin(Math.toRadians(angleField.getValue())));

			updateMinMaxFields();
			// Refills the spinners from the stored line, truncating the endpoints to integers and
			// recomputing length and angle; the updating flag keeps these changes from calling
			// back.
			updateFields();
		} catch (Exception e) {
			e.printStackTrace();
			DisplayError.display(Appli.getStage(), I18N.get(278, e.getMessage()));
		}

		updating = false;

	}

	private void coordEdited() {
		if (roiData == null || updating) {
			return;
		}

		updating = true;

		try {
			roiData.set(xStartField.getValue(), yStartField.getValue(), xEndField.getValue(), yEndField.getValue());
			updateMinMaxFields();
			updateFields();
		} catch (Exception e) {
			e.printStackTrace();
			DisplayError.display(Appli.getStage(), I18N.get(278, e.getMessage()));
		}
		updating = false;
	}

	private void updateFields() {
		xStartField.setValue((int) roiData.getXStart());
		yStartField.setValue((int) roiData.getYStart());

		xEndField.setValue((int) roiData.getXEnd());
		yEndField.setValue((int) roiData.getYEnd());

		// Euclidean distance between the endpoints, e.g. (0, 0) to (3, 4) gives 5.
		lengthField.setValue(Math.sqrt((roiData.getXEnd() - roiData.getXStart())*(roiData.getXEnd() - roiData.getXStart()) + (roiData.getYEnd() - roiData.getYStart())*(roiData.getYEnd() - roiData.getYStart()) ));
		// The cast truncates toward zero: the same line gives atan2(4, 3), about 53.13 degrees,
		// shown as 53.
		angleField.setValue((int)Math.toDegrees(Math.atan2(roiData.getYEnd()-roiData.getYStart(), roiData.getXEnd()-roiData.getXStart())));
	}

	private void updateMinMaxFields() {

		// Endpoints are bounded only by the view size; the minima stay at 0 from construction.
		xStartField.setMaxValue(maxX);
		yStartField.setMaxValue(maxY);

		xEndField.setMaxValue(maxX);
		yEndField.setMaxValue(maxY);

	}

	@Override
	public void update(Roi<RoiDataLine> roiView, int maxX, int maxY) {
		if (updating) return;
		updating = true;

		this.maxX = maxX;
		this.maxY = maxY;

		if (roiData != null) {
			roiData.roiNumProperty().removeListener(roiNumListener);
		}

		roiData = roiView.getRoiData();
		roiData.roiNumProperty().addListener(roiNumListener);

		roiDescription.getStyleClass().add("roi" + roiData.getRoiNum());
		roiDescription.textProperty().bind(Bindings.concat("Roi ", roiData.roiNumProperty().add(1)));

		// No widening step is needed, because these limits depend only on the view size set just
		// above.
		updateMinMaxFields();

		updateFields();

		updating = false;

	}

	public void setFieldMax(int xMax, int yMax) {
		// Only the start maxima change here; the next updateMinMaxFields call resets them to the
		// view size.
		xStartField.setMaxValue(xMax);
		yStartField.setMaxValue(yMax);
	}

	@Override
	public Node getNode() {
		return this;
	}
}
