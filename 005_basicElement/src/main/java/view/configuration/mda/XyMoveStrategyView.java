/*
 * Lets the user choose how the stage moves between XY points and, for the split type, a step
 * length. The combo box listener adds the step label and field on row 1 only while the split type
 * is selected. setXyMoveStrategy and getXyMoveStrategy convert between these controls and strategy
 * objects.
 */
package view.configuration.mda;

import basicElement.mda.summary.xyDimension.XyMoveStrategy;
import basicElement.mda.summary.xyDimension.XyMoveStrategySplitStep;
import basicElement.mda.summary.xyDimension.XyMoveStrategyType;

import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import view.displaySettings.OtherSettings;

public class XyMoveStrategyView extends GridPane {

    private ComboBox<XyMoveStrategyType> moveStratCb;
    private SpinnerDoubleConverter moveStartStepField;

    public XyMoveStrategyView() {
        this.getStyleClass().add("paramGrid");
        this.add(new InscText(I18N.createStringBinding(470)), 0, 0);
        this.moveStratCb= new ComboBox<>();
        this.moveStratCb.getItems().addAll(XyMoveStrategyType.values());
        I18N.bind(this.moveStratCb, v -> switch(v) {
            case Fastest -> 308;
            case XYSplit -> 919;
        });

        //split step field
        Text moveStartStepText = new InscText(I18N.createStringBinding(763));
        LengthUnitUtils.bindUnit(OtherSettings.distanceUnitProperty(), I18N.createStringBinding(762), moveStartStepText.textProperty());
        // Range 0 to 1e8 with a default of 1e7 and a step of 1, shown in the shared distance unit.
        moveStartStepField = new SpinnerDoubleConverter(0, 1e8, 1e7, 1, null, OtherSettings.distanceUnitProperty());

        moveStratCb.valueProperty().addListener((ChangeListener<XyMoveStrategyType>) (o,ov,nv) -> {
            // Removing first keeps the step row from being added twice when the split type is
            // picked again; removing nodes that are not present has no effect.
            getChildren().removeAll(moveStartStepText, moveStartStepField);
            if(nv == XyMoveStrategyType.XYSplit) {
                add(moveStartStepText, 0, 1);
                add(moveStartStepField, 1, 1);
            }
        });
        // Set after the listener is registered, so the initial layout goes through the same path
        // and shows no step row.
        this.moveStratCb.setValue(XyMoveStrategyType.Fastest);
        this.add(this.moveStratCb, 1, 0);
    }

    public void clear() {
        if(moveStartStepField != null) {
            moveStartStepField.clearListeners();
        }
    }

    public void setXyMoveStrategy(XyMoveStrategy strategy) {
        if(null != strategy) {
            this.moveStratCb.setValue(strategy.getType());
            // A non-split strategy leaves the step field at its previous value.
            if(strategy instanceof XyMoveStrategySplitStep) {
                moveStartStepField.setValue(((XyMoveStrategySplitStep)strategy).getStep());
            }
        } else {
            this.moveStratCb.setValue(XyMoveStrategyType.Fastest); // no strategy set: fall back to the default
        }
    }

    public XyMoveStrategy getXyMoveStrategy() {
        if(null != this.moveStratCb) {
            // The fastest type maps to null, which setXyMoveStrategy turns back into the fastest
            // type.
            if(this.moveStratCb.getValue() == XyMoveStrategyType.XYSplit)
                return new XyMoveStrategySplitStep(this.moveStartStepField.getValue());
        }
        return null;
    }
}
