/*
 * Acts as one mosaic table row: it wraps a MosaicElem and owns the row's edit button and a Text
 * summarising tiles, positions and overlap. setData copies the element's group name, tag, position
 * name and active state into the inherited row properties. getData returns a clone with those row
 * values written back. Axis, calibration and refresh changes go into the held element, and then
 * the summary text is rebuilt.
 */
package view.configuration.mda;

import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;

import controller.configuration.mda.MosaicDimensionCtrl;

import java.text.DecimalFormat;

import javafx.scene.control.Button;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.DataContainer;

public class MosaicElemView extends XyElemView<MosaicElem> implements DataContainer<MosaicElem>{
    
    private Button editBtn = new Button();
    /**
     * The default is always replaced in the constructor, either by the given element or by a new
     * RectangleMosaicElem when null is passed.
     */
    private MosaicElem elem = new RectangleMosaicElem();

    private Text nbPositionText = new Text();

    public MosaicElemView(MosaicDimensionCtrl ctrl, MosaicElem elem) {
        this(ctrl, "", elem);
    }

    public MosaicElemView(MosaicDimensionCtrl ctrl, String tag, MosaicElem elem) {
        super(elem);
        initialize(ctrl);
        setTag(tag);
        if(elem == null)
            this.elem = new RectangleMosaicElem();
        else
            this.elem = elem;
    }

    private void initialize(MosaicDimensionCtrl ctrl) {
        editBtn.setGraphic(new FontIcon(Ionicons.ION_EDIT));
        editBtn.getStyleClass().add("button-secondary");
        // The button hands this row to the controller, which decides how to edit it.
        editBtn.setOnAction(e-> ctrl.edit(this));

        nbPositionText.getStyleClass().add("nbPositions");
    }

    public Text getNbPositionText() {
        return nbPositionText;
    }

    public Button getEditBtn() {
        return editBtn;
    }


    @Override
    public void setData(MosaicElem elem) {
        this.elem = elem;
        setGroupName(elem.getGroupName());
        setTag(elem.getTag());
        setPositionName(elem.getPositionName());
        setActive(elem.isActive());
        updatePositionsCount();
    }

    /**
     * Builds the summary. For example, 3 by 4 tiles giving 12 positions with 0.1 overlap on both
     * axes reads "3x4 : 12" then "10%" on a second line. Overlaps of 0.1 and 0.25 read "(10%,
     * 25%)". The "0.#" pattern keeps at most one decimal, so 0.125 shows as 12.5%. The text stays
     * empty until one of setData, setAxis, setMosaicCalib or refresh runs.
     */
    private void updatePositionsCount() {
        StringBuilder text = new StringBuilder();
        text.append(elem.getXTileNb());
        text.append("x");
        text.append(elem.getYTileNb());
        
        text.append(" : ");
        text.append(elem.getPositionNb());

        text.append("\n");
        DecimalFormat df = new DecimalFormat("0.#");
        // Exact double comparison; only equal values collapse into a single percentage.
        if(elem.getOverlapX() == elem.getOverlapY()) {
            text.append(df.format(elem.getOverlapX()*100));
            text.append("%");
        }else {
            text.append("(");
            text.append(df.format(elem.getOverlapX()*100));
            text.append("%, ");
            text.append(df.format(elem.getOverlapY()*100));
            text.append("%)");
        }
        getNbPositionText().setText(text.toString());
    }

    @Override
    public MosaicElem getData() {
        // The caller gets an independent copy, with the row's edited values overriding those of
        // the held element.
        MosaicElem clone = elem.clone();
        clone.setGroupName(getGroupName());
        clone.setTag(getTag());
        clone.setPositionName(getPositionName());
        clone.setActive(isActive());
        return clone;
    }

    public void setAxis(AxisEditorParams axis) {
        elem.setAxis(axis);
        updatePositionsCount();
    }

    public void setMosaicCalib(MosaicCalibration mosaicCalib, ContinuousAcqCalibration continuousAcqCalib) {
        elem.setCalibrations(mosaicCalib, continuousAcqCalib);
        updatePositionsCount();
    }

    public void refresh() {
        // The element is reset before recounting, so the summary shows its state after the reset.
        elem.reset();
        updatePositionsCount();
    }
}
