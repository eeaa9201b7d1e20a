/*
 * Holds the widgets for one table row that edits a MosaicElem: an active switch, an edit button
 * beside an "XxY" tile count, a mode combo box and an overlap spinner in percent. setData pushes a
 * mosaic into the widgets, and getData writes the mode and overlap back into the held mosaic
 * before returning it, so reading the data also commits pending edits.
 */
package veltaLio.view.simplifiedView2;

import basicElement.mda.summary.xyDimension.MosaicElem;

import com.galrolia.graph.ParamEditionFields;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.fx.widgets.Switcher;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.DataContainer;

public class TilingParamEditionFields implements ParamEditionFields, DataContainer<MosaicElem> {

	private Switcher active = new Switcher();
	private MosaicElem mosaic;
	private SpinnerDouble overlapField = new SpinnerDouble(0, 99, 10);
	private ComboBox<MosaicMode> modeField = new ComboBox<>();
	private Text coordinatesText = new Text();
	private Pane coordinatesField;
	private String name;

	public TilingParamEditionFields(TilingParamMultiEdition root, String name, MosaicElem mosaic) {
		super();
		this.name = name;
		Button editBtn = new Button(null, new FontIcon(Ionicons.ION_EDIT));
		editBtn.getStyleClass().add("button-secondary");
		// Hands this row to the table, which opens the mosaic edit view for it.
		editBtn.setOnAction(e -> root.startEdition(this));
		this.active.setSelected(mosaic.isActive());
		this.active.selectedProperty().addListener((obs, ov, nv) -> mosaic.setActive((boolean) nv));
		coordinatesField = new HBox(editBtn, coordinatesText);
		coordinatesField.getStyleClass().add("tileCoordinateFields");
		// Called once here and again when the table confirms an edit, replacing the mosaic and
		// refreshing the widgets.
		setData(mosaic);
	}

	@Override
	public void setData(MosaicElem mosaic) {
		this.mosaic = mosaic;
		this.modeField.getItems().setAll(MosaicMode.values());
		// Shows the tile counts only, for example 3 by 4 tiles as "3x4".
		coordinatesText.setText(mosaic.getXTileNb()+"x"+mosaic.getYTileNb());
		this.modeField.setValue(mosaic.isContinuousAcquisition()?MosaicMode.Continuous:MosaicMode.Classical);
		// The model stores overlap as a fraction and the spinner shows percent: 0.15 becomes 15.
		this.overlapField.setValue(mosaic.getOverlapBase()*100);
	}

	public String getName() {
		return name;
	}
	public SpinnerDouble getOverlapField() {
		return overlapField;
	}
	public ComboBox<MosaicMode> getModeField() {
		return modeField;
	}

	@Override
	public MosaicElem getData() {
		// Converts back from percent, 15 becoming 0.15.
		mosaic.setOverlapBase(overlapField.getValue()/100);
		// Any combo value other than Continuous, including none, turns continuous acquisition off.
		mosaic.setContinuousAcquisition(modeField.getValue() == MosaicMode.Continuous);
		return mosaic;
	}

	public Pane getCoordinatesField() {
		return coordinatesField;
	}

	public Switcher getActive() {
		return active;
	}

	/**
	 * Stands for the continuous acquisition flag of MosaicElem: Continuous for true, Classical for
	 * false.
	 */
	enum MosaicMode{
		Classical,
		Continuous
	}
}
