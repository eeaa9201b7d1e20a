/*
 * Builds the time-lapse pane: a grid with fields for the number of points, the interval and the
 * total time, plus a burst-mode checkbox, followed by the pane's validate button. Burst mode
 * disables the interval and total-time fields and forces intervalProperty to 0; otherwise
 * intervalProperty follows the interval field's total duration. The fields are public so other
 * code can read and fill them directly.
 */
package view.configuration.mda;

import basicElement.fxElement.DurationField;
import basicElement.fxElement.DurationFieldMultipleField;
import basicElement.fxElement.IntegerMinMaxField;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;

import javafx.beans.binding.When;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class TimeView extends MdaPane {
    
    
    /**
     * Accepts 0 up to Integer.MAX_VALUE and starts at 0.
     */
    public IntegerMinMaxField nbPoints = new IntegerMinMaxField(0, Integer.MAX_VALUE, 0);
    public DurationField interval = new DurationFieldMultipleField();
    public DurationField totalTime = new DurationFieldMultipleField();
    
    public CheckBox burstMode = new InscCheckBox(I18N.createStringBinding(90));
    /**
     * Bound in the constructor, so calling set on it throws; read it or observe it instead.
     */
    private LongProperty intervalProperty = new SimpleLongProperty();
    
    private final static int DESC_COLUMN = 0;
    private final static int FIELD_COLUMN = 1;
    private final static int EXTRA_FIELD_COLUMN = 2;
    
    public TimeView() {
        getRoot().setId("time");
        
        GridPane grid = new GridPane();
        grid.getStyleClass().add("dimensionContent");
        int rowIndex = 0;
        
        Text nbPointText = new InscText(I18N.createStringBinding(516));
        nbPoints.getStyleClass().add("pointNumber");
        grid.add(nbPointText, DESC_COLUMN, rowIndex);
        grid.add(nbPoints, FIELD_COLUMN, rowIndex);
        rowIndex++;
        
        Text intervalText = new InscText(I18N.createStringBinding(403));
        grid.add(intervalText, DESC_COLUMN, rowIndex);
        grid.add(interval.getNode(), FIELD_COLUMN, rowIndex);
        // The checkbox spans the interval and total-time rows in the third column.
        grid.add(burstMode, 2, rowIndex, 1, 2);
        rowIndex++;
        
        Text totalTimeText = new InscText(I18N.createStringBinding(845));
        grid.add(totalTimeText, DESC_COLUMN, rowIndex);
        grid.add(totalTime.getNode(), FIELD_COLUMN, rowIndex);
        
        nbPointText.getStyleClass().add("text");
        intervalText.getStyleClass().add("text");
        totalTimeText.getStyleClass().add("text");
        
        intervalText.disableProperty().bind(burstMode.selectedProperty());
        interval.getNode().disableProperty().bind(burstMode.selectedProperty());
        totalTimeText.disableProperty().bind(burstMode.selectedProperty());
        totalTime.getNode().disableProperty().bind(burstMode.selectedProperty());
        
        // in burst mode there is no wait between time points
        intervalProperty.bind(new When(burstMode.selectedProperty()).then(0).otherwise(interval.totalDurationProperty()));
        
        // The validate button inherited from MdaPane sits in its own row below the grid.
        HBox hBox = new HBox(getValidateBtn());
        hBox.getStyleClass().add("dimensionValidationPane");
        
        getRoot().getChildren().addAll(grid, hBox);
    }

    /**
     * Returns the bound value in the units of the interval's total duration, which is 0 while
     * burst mode is checked.
     */
    public LongProperty intervalProperty() {
        return intervalProperty;
    }

}
