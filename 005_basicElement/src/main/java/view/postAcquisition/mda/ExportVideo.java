/*
 * Lays out the video-export panel. It holds a path text field with a "..." button, frame-rate and
 * width-by-height integer fields, a preserve-ratio toggle that starts selected, and an export
 * button below a content row that pairs these parameters with a circular progress indicator. Every
 * control is a public field and the constructor attaches no handlers, so reading the values and
 * reacting to the buttons happen outside this class.
 */
package view.postAcquisition.mda;

import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.IntegerMinMaxField;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscTextField;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class ExportVideo extends VBox {

	//CSS
	private static final String PARAM_BOX = "paramBox";
	private static final String EXPORT_VIDEO = "exportVideo";

	//Objects
	public InscTextField path = new InscTextField();
	public InscButton choosePath = new InscButton("...");
	/**
	 * All three numeric fields are built with the same arguments, 0 and Integer.MAX_VALUE as the
	 * first two.
	 */
	public IntegerMinMaxField frameRate = new IntegerMinMaxField(0, Integer.MAX_VALUE, 10);
	public IntegerMinMaxField videoWidth = new IntegerMinMaxField(0, Integer.MAX_VALUE, 10);
	public IntegerMinMaxField videoHeight = new IntegerMinMaxField(0, Integer.MAX_VALUE, 10);
	public InscRadioButton preserveRatio = new InscRadioButton(I18N.createStringBinding(587));
	public InscButton export = new InscButton(I18N.createStringBinding(287));
	public CircularProgressBar progress = new CircularProgressBarBkgd();
	//Constructors


	public ExportVideo() {
		path.setName("exportVideoPath");
		choosePath.setName("chooseExportVideoPath");
		frameRate.setName("framRate");
		videoWidth.setName("videoWidth");
		videoHeight.setName("videoHeight");
		export.setName("confirmExportVideo");

		this.getStyleClass().add("exportResults");
		this.getStyleClass().add(EXPORT_VIDEO);
		this.setPickOnBounds(true);
		setFocusTraversable(false);
		preserveRatio.setSelected(true);
		Label title = new InscLabel(I18N.createStringBinding(290));
		title.getStyleClass().add("title");
		choosePath.setId("choosePath");
		path.getStyleClass().add("path");
		export.getStyleClass().add("button-primary");
		choosePath.getStyleClass().add("button-secondary");

		HBox hBoxPath = new HBox(new InscLabel(I18N.createStringBinding(548)), path, choosePath);
		HBox hBoxFrameRate = new HBox(new InscLabel(I18N.createStringBinding(340)), frameRate);
		Label label = new Label("X");
		label.setId("xDimensionLabel");
		// The dimension row reads: label, width, "X", height, then the preserve-ratio toggle.
		HBox hBoxDimension = new HBox(new InscLabel(I18N.createStringBinding(227)), videoWidth, label, videoHeight, preserveRatio);

		hBoxPath.getStyleClass().add(PARAM_BOX);
		hBoxFrameRate.getStyleClass().add(PARAM_BOX);
		hBoxDimension.getStyleClass().add(PARAM_BOX);

		final VBox params = new VBox(
				hBoxPath, 
				hBoxFrameRate, 
				hBoxDimension);
		params.getStyleClass().add("params");

		final HBox content = new HBox(params, progress);

		content.getStyleClass().add("content");
		// The export button is added directly under the content row, with no wrapping pane.
		this.getChildren().addAll(title, content, export);
	}
}
