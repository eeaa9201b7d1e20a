/*
 * Edits a circular ROI through four integer spinners for the centre and radius on each axis.
 * update loads a ROI's data and the view size, and then each spinner change writes all four values
 * back with roiData.set. After the write it recomputes the spinner limits so the circle stays
 * inside the view. The updating flag stops further writes while update fills the spinners and
 * while limit changes made during a write fire the listeners again. The title follows the ROI
 * number, shown one higher.
 */
package view.configuration.camera;

import basicElement.roi.RoiDataCircle;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import main.application.MainWindow;

import view.roiPane.roi.Roi;

public class RoiCircleEditorView extends GridPane implements RoiEditorView<RoiDataCircle> {

	private Text roiDescription;
	private SpinnerInteger xCenterField, yCenterField;
	private SpinnerInteger xRadiusField, yRadiusField;

	private RoiDataCircle roiData;

	/**
	 * Re-entrancy guard shared by update and roiEdited, held for the whole of either method.
	 */
	private boolean updating = false;

	/* Size of the view */
	private int maxX, maxY;

	private  ChangeListener<? super Number> roiNumListener;

	public RoiCircleEditorView() {
		// Moves the description's style class from the old ROI number to the new one, e.g. roi2
		// becomes roi3.
		roiNumListener = (obs, ov, nv) -> {
			this.roiDescription.getStyleClass().remove("roi" + ov);
			this.roiDescription.getStyleClass().add("roi" + nv);
		};

		roiDescription = new Text();
		xCenterField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
		yCenterField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);

		xRadiusField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
		yRadiusField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);

		getStyleClass().add("roiRectangleEditor");

		roiDescription.getStyleClass().addAll("subtitle", "roiDescription");

		InscButton centerBtn = new InscButton(I18N.createStringBinding(127));
		centerBtn.getStyleClass().add("button-secondary");

		centerBtn.setOnAction(e -> {
			// Integer division: a view 101 wide puts the centre x at 50.
			xCenterField.setValue(maxX / 2);
			yCenterField.setValue(maxY / 2);
		});

		add(roiDescription, 0,0);

		add(new InscText(I18N.createStringBinding(907)), 0,1);
		add(xCenterField, 1, 1);
		add(new InscText(I18N.createStringBinding(924)), 0,2);
		add(yCenterField, 1, 2);

		add(new InscText(I18N.createStringBinding(910)), 0, 3);
		add(xRadiusField, 1, 3);
		add(new InscText(I18N.createStringBinding(927)), 0, 4);
		add(yRadiusField, 1, 4);

		add(centerBtn, 0, 5);

		ChangeListener<? super Integer> editedListener = (obs, ov, nv) -> roiEdited();
		xCenterField.valueProperty().addListener(editedListener);
		yCenterField.valueProperty().addListener(editedListener);
		xRadiusField.valueProperty().addListener(editedListener);
		yRadiusField.valueProperty().addListener(editedListener);
	}

	private void roiEdited() {
		if (roiData == null || updating) {
			return;
		}

		updating = true;

		try {
			// Failures from set are printed and shown in an error dialog; the flag is still
			// cleared after the catch.
			roiData.set(xCenterField.getValue(), yCenterField.getValue(), xRadiusField.getValue(), yRadiusField.getValue());
			updateMinMaxFields();
		} catch (Exception e) {
			e.printStackTrace();
			DisplayError.display(MainWindow.getStage(), I18N.get(278, e.getMessage()));
		}

		updating = false;
	}

	private void updateMinMaxFields() {
		// The centre must sit at least one radius from the zero edge and at most one radius from
		// the far edge, e.g. radius 20 in a view 100 wide keeps centre x between 20 and 80.
		xCenterField.setMinValue(xRadiusField.getValue());
		yCenterField.setMinValue(yRadiusField.getValue());

		xCenterField.setMaxValue(maxX - xRadiusField.getValue());
		yCenterField.setMaxValue(maxY - yRadiusField.getValue());

		// The radius max uses the nearer edge from the centre, e.g. centre 30 of 100 allows up to
		// 30.
		xRadiusField.setMaxValue(Math.min(xCenterField.getValue(), maxX - xCenterField.getValue()));
		yRadiusField.setMaxValue(Math.min(yCenterField.getValue(), maxY - yCenterField.getValue()));
	}

	@Override
	public void update(Roi<RoiDataCircle> roiView, int maxX, int maxY) {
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

		// Limits are widened before the values are loaded so bounds left from the previous ROI
		// cannot hold back the new values; updateMinMaxFields then tightens them.
		xCenterField.setMinValue(0);
		yCenterField.setMinValue(0);
		xCenterField.setMaxValue(Integer.MAX_VALUE);
		yCenterField.setMaxValue(Integer.MAX_VALUE);
		xRadiusField.setMaxValue(Integer.MAX_VALUE);
		yRadiusField.setMaxValue(Integer.MAX_VALUE);

		xCenterField.setValue((int) roiData.getCenterX());
		yCenterField.setValue((int) roiData.getCenterY());

		xRadiusField.setValue((int) roiData.getRadiusX());
		yRadiusField.setValue((int) roiData.getRadiusY());

		updateMinMaxFields();

		updating = false;

	}

	public void setFieldMax(int xMax, int yMax) {
		// Only the centre maxima change here, and the next updateMinMaxFields call recomputes
		// them.
		xCenterField.setMaxValue(xMax);
		yCenterField.setMaxValue(yMax);
	}

	@Override
	public Node getNode() {
		return this;
	}
}
