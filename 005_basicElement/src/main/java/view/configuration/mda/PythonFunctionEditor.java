/*
 * Provides a JavaFX panel for picking one function from a Python script and editing that
 * function's parameters. A change to the script path property reloads the function list and clears
 * the selection. Each change of the selected function rebuilds the parameter table, with one
 * PythonParameterEditor row per parameter; each row supplies its name, its type combo box and its
 * value node to the three columns. A help bubble shows the selected function's docstring, or a
 * hint. When the panel is deactivatable, a title check box controls whether the combo box, bubble
 * and table are visible, laid out and enabled, and setUsed and isUsed write and read that box.
 */
package view.configuration.mda;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscHelpBubble;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.TableColumnNodeItem;

import java.util.Collections;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import utils.python.PythonFunction;
import utils.python.PythonFunctionExtractor;
import utils.python.PythonParamType;
import utils.python.PythonParameter;

public class PythonFunctionEditor extends VBox {

  private final StringProperty pythonScriptPath;

  private Node titleNode;
  
  private ComboBox<PythonFunction> functionNameField = new ComboBox<>();
  private InscTableView<PythonParameterEditor> paramListView;
  
  public PythonFunctionEditor(StringProperty pythonScriptPath, String title, boolean deactivatable) {
    this.pythonScriptPath = pythonScriptPath;
    
    super.setSpacing(15);
    // The listener reacts only to later path changes, so the combo box starts empty until the path
    // changes or refreshFunctionNames is called.
    pythonScriptPath.addListener((obs, ov, nv) -> refreshFunctionNames());
    // Initializing components
    paramListView = new InscTableView<>();
    paramListView.getStyleClass().add("noheader");
    paramListView.getStyleClass().add("infiniteTable");
    paramListView.setPlaceholder(new InscText(I18N.createStringBinding(498)));

    TableColumn<PythonParameterEditor, Text> nameColumn = new TableColumn<>();
    nameColumn.getStyleClass().add("textColPython");
    nameColumn.setCellValueFactory(cellData -> new SimpleObjectProperty<Text>(new Text(cellData.getValue().getName())));
    paramListView.getColumns().add(nameColumn);
    
    // This column displays the combo box that each row object owns, so the row keeps the type
    // selection rather than the table cell.
    TableColumn<PythonParameterEditor, ComboBox<PythonParamType>> paramTypeColumn = new TableColumnNodeItem<>(PythonParameterEditor::getTypeField);
    paramTypeColumn.getStyleClass().add("dataSelectCol");
    paramListView.getColumns().add(paramTypeColumn);
    
    TableColumn<PythonParameterEditor, Group> valueColumn = new TableColumnNodeItem<>(PythonParameterEditor::getValueContainer);
    valueColumn.getStyleClass().add("parameterValueCol");
    paramListView.getColumns().add(valueColumn);
    
    // The converter only turns functions into names for display, and fromString returns null; the
    // combo box is not made editable here, so typed text is never converted.
    functionNameField.setConverter(new StringConverter<PythonFunction>() {
      @Override
      public String toString(PythonFunction object) {
        if (object == null) return null;
        return object.getName();
      }
      @Override
      public PythonFunction fromString(String string) { return null; }
    });
    // This listener also fires when refreshFunctionNames or setFunctionName changes the value, so
    // every selection change rebuilds the rows from the function's declared parameters and their
    // defaults.
    functionNameField.valueProperty().addListener((obs, ov, nv) -> refreshParameters());
    // The binding depends on both the value and the item list, so the hint changes when the list
    // fills or empties. For example, with no selection and no items it asks for a script, and with
    // items but no selection it asks for a function.
    InscHelpBubble helpBubble = new InscHelpBubble(Bindings.createStringBinding(() ->{
      PythonFunction function = functionNameField.getValue();
    
      if (function == null) {
        return functionNameField.getItems().isEmpty() ? "Select a Python script to list its functions." : "Select a function to see its documentation.";
      }
    
      String doc = function.getDocString();
      return (doc != null && !doc.isBlank())
          ? doc
          : "No documentation available for this function.";
    }, functionNameField.valueProperty(), functionNameField.getItems()));
  
      
    if (deactivatable) {
      CheckBox titleCb = new CheckBox(title);
      BooleanProperty selected = titleCb.selectedProperty();
      BooleanBinding notSelected = selected.not();
      // While the box is unchecked the combo box and table are disabled, and a false managed flag
      // also takes them out of layout, so the header and panel collapse to the title alone.
      functionNameField.disableProperty().bind(notSelected);
      
      functionNameField.managedProperty().bind(selected);
      functionNameField.visibleProperty().bind(selected);
      
      helpBubble.managedProperty().bind(selected);
      helpBubble.visibleProperty().bind(selected);
      
      paramListView.disableProperty().bind(notSelected);
      paramListView.managedProperty().bind(selected);
      paramListView.visibleProperty().bind(selected);
      
      titleNode = titleCb;
    } else {
      titleNode = new Text(title);
    }
    
    titleNode.getStyleClass().add("subtitle");

    HBox header = new HBox(
          titleNode,
          functionNameField,
          helpBubble
    );
    header.getStyleClass().add("paramHbox");

    // Adding everything
    getChildren().addAll(header, paramListView);

    // This call sizes the table while it is still empty: 50 * (0 + 1.3) = 65 pixels.
    updateView();
  }

  private void refreshParameters() {
    paramListView.getItems().clear();
    // With no selection, the table is left empty and shows its placeholder.
    if (functionNameField.getValue() != null) {
      for (PythonParameter param : functionNameField.getValue().getParameters()) {
        paramListView.getItems().add(new PythonParameterEditor(param));
      }
    }
    updateView();
  }

  /** Updating the name list */
  public void refreshFunctionNames() {
    // setAll replaces the list. The value is then reset to null because the old selection may not
    // exist in the new list; if the value was already null, no listener fires.
    functionNameField.getItems().setAll(PythonFunctionExtractor.extractFunctions(pythonScriptPath.get()));
    functionNameField.setValue(null);
  }

  /** Sizes the parameter table to fit its rows */
  public void updateView() {
    // Each call rebinds the heights and replaces any earlier bindings. The height follows the row
    // count: 50 * (rows + 1.3), so 3 rows give 215 pixels. Min and max are tied to pref so the
    // VBox can neither stretch nor squeeze the table.
    paramListView.setFixedCellSize(50);
    paramListView.prefHeightProperty().bind(paramListView.fixedCellSizeProperty()
        .multiply(Bindings.size(paramListView.getItems()).add(1.3)));
    paramListView.minHeightProperty().bind(paramListView.prefHeightProperty());
    paramListView.maxHeightProperty().bind(paramListView.prefHeightProperty());
  }

  public void setFunctionName(String functionName) {
    PythonFunction newFct = null;
    // The loop never breaks, so with duplicate names the last match wins. A null or unknown name
    // selects nothing, and the listener then empties the table.
    for (PythonFunction fct : functionNameField.getItems()) {
      if (fct.getName().equals(functionName)) {
        newFct = fct;
      }
    }
    functionNameField.setValue(newFct);
    updateView();
  }

  public String getFunctionName() {
    return functionNameField.getValue() != null ? functionNameField.getValue().getName() : null;
  }

  /**
   * This replaces the rows without touching the selected function.
   */
  public void setParameters(List<PythonParameter> parameters) {
    paramListView.getItems().setAll(
            parameters.stream()
                      .map(PythonParameterEditor::new)
                      .toList());
  }

  /**
   * Each call builds new PythonParameter objects from each row's current type and editor value.
   */
  public List<PythonParameter> getParameters() {
    return paramListView.getItems()
                        .stream()
                        .map(e -> e.getPythonParameter())
                        .toList();
  }

  public PythonFunction getPythonFunction() {
    // The result carries only the current name and parameters; the last two constructor arguments
    // are always null.
    return new PythonFunction(getFunctionName(), getParameters(), null, null);
  }

  public void setPythonFunction(PythonFunction function) {
    if (function != null) {
      // The order matters: setting the name fires the listener, which fills the rows with
      // defaults, and setParameters then overwrites them with the given values.
      setFunctionName(function.getName());
      setParameters(function.getParameters());
    } else {
      setFunctionName(null);
      setParameters(Collections.emptyList());
    }
  }
 
  public void setUsed(boolean used) {
    // With a plain Text title, setUsed does nothing and isUsed always returns true.
    if (titleNode instanceof CheckBox cb) {
      cb.setSelected(used);
    }
  }
  
  public boolean isUsed() {
    if (titleNode instanceof CheckBox cb) {
      return cb.isSelected();
    }
    return true;
  }
}
