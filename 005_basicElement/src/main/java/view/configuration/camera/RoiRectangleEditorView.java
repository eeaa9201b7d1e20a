/*
 * Edits a rectangular ROI through spinners for its x and y position, width and height. update
 * loads a ROI's data and the view size, and then each spinner change writes all four values to
 * roiData. After the write it recomputes the limits so the rectangle fits inside the view. The
 * updating flag keeps listener calls made while spinners are refilled or re-limited from writing
 * again. The title follows the ROI number, shown one higher.
 */
package view.configuration.camera;

import basicElement.roi.RoiDataRectangle;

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

import main.application.Appli;

import view.roiPane.roi.Roi;

public class RoiRectangleEditorView extends GridPane implements RoiEditorView<RoiDataRectangle> {

	private Text roiDescription;
	private SpinnerInteger xField, yField;
	private SpinnerInteger widthField, heightField;

	private RoiDataRectangle roiData;

	private boolean updating = false;

	/* Size of the view */
	private int maxX, maxY;

	private ChangeListener<? super Number> roiNumListener;

	public RoiRectangleEditorView() {
		// Moves the style class to match a renumbered ROI, e.g. roi0 becomes roi1.
		roiNumListener = (obs, ov, nv) -> {
			this.roiDescription.getStyleClass().remove("roi" + ov);
			this.roiDescription.getStyleClass().add("roi" + nv);
		};

		roiDescription = new Text();
		xField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
		yField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);

		widthField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
		heightField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);

		getStyleClass().add("roiRectangleEditor");

		roiDescription.getStyleClass().addAll("subtitle", "roiDescription");

		InscButton centerBtn = new InscButton(I18N.createStringBinding(127));
		centerBtn.getStyleClass().add("button-secondary");

		centerBtn.setOnAction(e -> {
			// Places the rectangle in the middle of the view, e.g. a view 640 wide and width 100
			// give x = 270.
			xField.setValue((maxX - widthField.getValue()) / 2);
			yField.setValue((maxY - heightField.getValue()) / 2);
		});

		add(roiDescription, 0,0);

		add(new InscText(I18N.createStringBinding(900)), 0,1);
		add(xField, 1, 1);
		add(new InscText(I18N.createStringBinding(920)), 0,2);
		add(yField, 1, 2);

		add(new InscText(I18N.createStringBinding(899)), 0, 3);
		add(widthField, 1, 3);
		add(new InscText(I18N.createStringBinding(362)), 0, 4);
		add(heightField, 1, 4);

		add(centerBtn, 0, 5);

		ChangeListener<? super Integer> editedListener = (obs, ov, nv) -> roiEdited();
		xField.valueProperty().addListener(editedListener);
		yField.valueProperty().addListener(editedListener);
		widthField.valueProperty().addListener(editedListener);
		heightField.valueProperty().addListener(editedListener);
	}

	private void roiEdited() {
		if (roiData == null || updating) {
			return;
		}

		updating = true;

		try {
			// Any failure from set is printed and shown in an error dialog, and the flag is
			// cleared afterwards either way.
			roiData.set(xField.getValue(), yField.getValue(), widthField.getValue(), heightField.getValue());
			updateMinMaxFields();
		} catch (Exception e) {
			e.printStackTrace();
			DisplayError.display(Appli.getStage(), I18N.get(278, e.getMessage()));
		}

		updating = false;
	}

	private void updateMinMaxFields() {
		// Position and size limit each other: in a view 640 wide, width 100 caps x at 540, and x
		// 600 caps width at 40.
		xField.setMaxValue((maxX - widthField.getValue()));
		yField.setMaxValue(maxY - heightField.getValue());

		widthField.setMaxValue(maxX - xField.getValue());
		heightField.setMaxValue(maxY - yField.getValue());
	}

	@Override
	public void update(Roi<RoiDataRectangle> roiView, int maxX, int maxY) {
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

		// Maxima are widened before loading so limits from the previous ROI cannot hold back the
		// new values; updateMinMaxFields tightens them afterwards.
		xField.setMaxValue(Integer.MAX_VALUE);
		yField.setMaxValue(Integer.MAX_VALUE);
		widthField.setMaxValue(Integer.MAX_VALUE);
		heightField.setMaxValue(Integer.MAX_VALUE);

		xField.setValue((int) roiData.getX());
		yField.setValue((int) roiData.getY());
		widthField.setValue((int) roiData.getWidth());
		heightField.setValue((int) roiData.getHeight());

		updateMinMaxFields();
		updating = false;

	}

	public void setFieldMax(int xMax, int yMax) {
		// Only the position maxima change here; the next updateMinMaxFields call recomputes them.
		xField.setMaxValue(xMax);
		yField.setMaxValue(yMax);
	}

	@Override
	public Node getNode() {
		return this;
	}
}
