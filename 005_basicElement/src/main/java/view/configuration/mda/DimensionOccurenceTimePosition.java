/*
 * Edits how often a time change and a position change occur, using two integer spinners in a grid,
 * optionally under a title text. Each spinner accepts 1 to 1000000 and starts at 1.
 * getOccurencePredicates turns the current spinner values into predicates, and
 * setOccurencePredicates loads predicates back into the spinners. Reading and writing go through
 * the spinners only, so the view holds no other state.
 */
package view.configuration.mda;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.AcquisitionModifier;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * Implementation of a {@link DimensionOccurenceView} that provides ui elements to set
 * the time and position change frequencies.
 */
public class DimensionOccurenceTimePosition extends VBox implements DimensionOccurenceView{

    /**
     * Each spinner is limited to 1 to 1000000 and starts at 1, so any predicate built from it
     * always has a frequency of at least 1.
     */
    private SpinnerInteger filterByTimeField = new SpinnerInteger(1, 1000000, 1);
    private SpinnerInteger filterByPositionField = new SpinnerInteger(1, 1000000, 1);

    public DimensionOccurenceTimePosition(){
        // With a null title, only the grid is added to the box.
        this(null);
    }

    public DimensionOccurenceTimePosition(ObservableValue<String> title){
        GridPane grid=new GridPane();
        grid.getStyleClass().add("paramGrid");

        addFilterPaneToGrid(grid,0,I18N.createStringBinding(824),filterByTimeField);
        addFilterPaneToGrid(grid,1,I18N.createStringBinding(570),filterByPositionField);

        if(title!=null)
            getChildren().addAll(new InscText(title), grid);
        else
            getChildren().add(grid);
        getStyleClass().addAll("dimensionOccurenceTimePosition", "paramHbox");
    }

    private static void addFilterPaneToGrid(GridPane grid, int rowIndex, StringBinding name, SpinnerInteger field){
        // The text after each spinner is recomputed whenever the spinner value or the locale
        // changes. It uses one message when the value is exactly 1 and another for any other
        // value.
        InscText changeText=new InscText(
                Bindings.createStringBinding(
                        ()-> I18N.get((field.getValue()==1)?134:136),
                        field.valueProperty(), I18N.localeProperty()
                )
        );
        // Each row has the label built from the name in column 0, the spinner in column 1 and the
        // change text in column 2.
        grid.add(new InscText(I18N.createStringBinding(280, name)),0,rowIndex);
        grid.add(field,1,rowIndex);
        grid.add(changeText,2,rowIndex);
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public List<AcquisitionModifier.ChangePredicate> getOccurencePredicates() {
        List<AcquisitionModifier.ChangePredicate> res = new ArrayList<>();
        // Always returns exactly two predicates, time first and then position, even when both are
        // at the default of 1.
        res.add(new AcquisitionModifier.ChangePredicate(IndexType.time, filterByTimeField.getValue()));
        res.add(new AcquisitionModifier.ChangePredicate(IndexType.position, filterByPositionField.getValue()));
        return res;
    }

    @Override
    public void setOccurencePredicates(List<AcquisitionModifier.ChangePredicate> predicates) {
        //Default values
        filterByTimeField.setValue(1);
        filterByPositionField.setValue(1);
        // Types other than time and position are ignored. If a type appears twice, the last one
        // wins: time 3 then time 5 leaves 5. A type missing from the list keeps the reset value of
        // 1. The list must be non-null.
        for (AcquisitionModifier.ChangePredicate predicate : predicates) {
            if(predicate.getType() == IndexType.time){
                filterByTimeField.setValue(predicate.getFrequency());
            }
            else if(predicate.getType() == IndexType.position){
                filterByPositionField.setValue(predicate.getFrequency());
            }
        }
    }
}
