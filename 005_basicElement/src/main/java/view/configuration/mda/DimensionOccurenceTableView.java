/*
 * Edits a list of change rules, each pairing an index type with a frequency, and converts them to
 * and from AcquisitionModifier.ChangePredicate. Each row's spinner and combo box are bound both
 * ways to the properties of its list item, so edits land directly in the items that
 * getOccurencePredicates reads. The add button appends a row for position with frequency 1, and
 * each row's remove button deletes its own item. setOccurencePredicates replaces every row with
 * new property pairs built from the given predicates.
 */
package view.configuration.mda;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.AcquisitionModifier;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.When;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import utils.Utilities;

public class DimensionOccurenceTableView extends VBox implements DimensionOccurenceView {

    /**
     * In each item, the first property is the index type and the second is the frequency. They are
     * properties so the row widgets can bind to them.
     */
    private ListView<Pair<ObjectProperty<IndexType>, ObjectProperty<Integer>>> frequencyTable;

    public DimensionOccurenceTableView() {
        frequencyTable = new ListView<>();
        frequencyTable.setPlaceholder(new InscText(I18N.createStringBinding(529)));
        // The cell factory builds new widgets on each non-empty update. Empty cells clear both
        // graphic and text so reused cells show nothing stale.
        frequencyTable.setCellFactory(e -> {
            return new ListCell<Pair<ObjectProperty<IndexType>, ObjectProperty<Integer>>>() {
                @Override
                protected void updateItem(Pair<ObjectProperty<IndexType>, ObjectProperty<Integer>> item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item == null || empty) {
                        setGraphic(null);
                        setText(null);
                    } else {
                        // The spinner is limited to 1..Integer.MAX_VALUE. The two-way binding
                        // first sets the spinner to the item's frequency, then writes user edits
                        // back into it.
                        SpinnerInteger frequencyField = new SpinnerInteger(1, Integer.MAX_VALUE, Integer.valueOf(1));
                        frequencyField.getValueFactory().valueProperty().bindBidirectional(item.getSecond());
                        ComboBox<IndexType> typeField = new ComboBox<>();
                        typeField.valueProperty().bindBidirectional(item.getFirst());
                        // Only these four index types can be chosen from the combo box.
                        typeField.getItems().addAll(IndexType.position, IndexType.focus, IndexType.time, IndexType.channel);
                        Button removeBtn = new Button();
                        removeBtn.setGraphic(new FontIcon(Material.HIGHLIGHT_OFF));
                        removeBtn.getStyleClass().add("button-remove-elem");
                        // Removing by the item object deletes this row's own pair from the list.
                        removeBtn.setOnAction(event -> {
                            frequencyTable.getItems().remove(item);
                        });
                        Text changeText = new Text();
                        // The text reads "change" when the frequency is exactly 1 and "changes"
                        // otherwise, for example "changes" for 3.
                        changeText.textProperty().bind(new When(frequencyField.valueProperty().isEqualTo(1)).then("change").otherwise("changes"));
                        HBox frequenceElemPane = new HBox(
                                new InscText(I18N.createStringBinding(279)),
                                frequencyField,
                                typeField,
                                changeText,
                                Utilities.generateHSpacer(),
                                removeBtn);
                        frequenceElemPane.getStyleClass().add("frequenceElemPane");
                        setGraphic(frequenceElemPane);
                    }
                }
            };
        });
        Button addBtn = new InscButton(I18N.createStringBinding(35));
        addBtn.getStyleClass().add("button-secondary");
        // A new row starts as position with frequency 1, the smallest value the spinner allows.
        addBtn.setOnAction(event -> {
            frequencyTable.getItems().add(new Pair<>(
                    new SimpleObjectProperty<>(IndexType.position),
                    new SimpleObjectProperty<>(1)
            ));
        });
        getChildren().addAll(addBtn, frequencyTable);
        getStyleClass().add("occurrenceTablePane");
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public List<AcquisitionModifier.ChangePredicate> getOccurencePredicates() {
        // A new list is built in row order from each row's current type and frequency, so later
        // edits in the table do not affect it.
        List<AcquisitionModifier.ChangePredicate> predicates = new ArrayList<>();
        for (Pair<ObjectProperty<IndexType>, ObjectProperty<Integer>> elem : frequencyTable.getItems()) {
            predicates.add(new AcquisitionModifier.ChangePredicate(elem.getFirst().get(), elem.getSecond().get().intValue()));
        }
        return predicates;
    }

    @Override
    public void setOccurencePredicates(List<AcquisitionModifier.ChangePredicate> predicates) {
        // Existing rows are cleared first, then each predicate's type and frequency are wrapped in
        // new properties for the cells to bind to.
        frequencyTable.getItems().clear();
        for (AcquisitionModifier.ChangePredicate predicate : predicates) {
            frequencyTable.getItems().add(new Pair<>(
                    new SimpleObjectProperty<>(predicate.getType()),
                    new SimpleObjectProperty<>(predicate.getFrequency())
            ));
        }
    }
}
