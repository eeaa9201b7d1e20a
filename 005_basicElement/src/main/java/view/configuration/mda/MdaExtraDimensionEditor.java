/*
 * Builds the editor for the extra acquisition dimensions: one grid row per extra index, each row
 * with a type picker, a device cell and a name field. The constructor hands the base editor a
 * supplier of candidate sub-device ids, then fills the grid. Changing a row's type calls its
 * updateVisibility, which decides which picker shows in the device cell and which device filter
 * applies. setExtraDimensions copies saved settings into the rows by position. getExtraDimensions
 * reads the rows back and drops any row whose chosen picker has nothing selected.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.Stage;
import basicElement.displaySettings.ExtraDimensionSettings;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.ExtraDimensionType;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * The constructor's supplier offers every sub-device whose parent is neither shown in channels nor
 * an acquisition extra parameter.
 */
public class MdaExtraDimensionEditor extends MdaAbstractDeviceEditor {

  private static final String NULL_DEVICE_NAME = "(No Dimension)";

  /**
   * Holds the rows in grid order, so index i here matches row i of the grid and the label "i + 1".
   */
  private List<ExtraDimSettingsFields> extraDimensionEditors = new ArrayList<>();

  public MdaExtraDimensionEditor() {
    // Sub-devices of every device that is neither a channel nor an acquisition extra parameter
    super(() -> {
      List<SubDeviceId> ids = new ArrayList<>();
      for(Device parent : AllDevices.getAllAvailableDevices()) {
        for(Device subDevice : parent.getSubDevice(false)) {
          if(!parent.isVisibleInChannels() && !parent.isAcquisitionExtraParam()) {
            ids.add(subDevice.getIdentifier());
          }
        }
      }
      return ids;
    });

    GridPane dimensionsGrid = new GridPane();
    for(int i = 0; i < IndexType.getExtraIndexNb(); i++) {
      ExtraDimSettingsFields extraDimSettings = new ExtraDimSettingsFields();
      // The row label takes i + 1 as its format argument, so rows are numbered from 1 while the
      // list and grid stay 0-based.
      dimensionsGrid.add(new InscText(MessageFormat.format(I18N.createStringBinding(296).get(), i + 1)), 0, i);
      dimensionsGrid.add(extraDimSettings.displayTypeCb, 1, i);
      dimensionsGrid.add(extraDimSettings.deviceIdCb, 2, i);
      // The device widgets and the stage picker share the same cell; their managed property
      // follows visibility, so only the one the display type shows takes up space.
      dimensionsGrid.add(extraDimSettings.deviceIdCheckCb, 2, i);
      dimensionsGrid.add(extraDimSettings.stageCb, 2, i);
      dimensionsGrid.add(extraDimSettings.nameField, 3, i);
      extraDimensionEditors.add(extraDimSettings);
    }
    dimensionsGrid.getStyleClass().add("paramsGrid");

    Text title = new InscText(I18N.createStringBinding(297));
    title.getStyleClass().add("title");

    VBox root = new VBox(title, dimensionsGrid);
    root.getStyleClass().add("mdaExtraDimensionEditor");

    getChildren().add(root);
  }

  /**
   * Pairs settings and rows by position and stops at the shorter list. With 2 settings and 3 rows,
   * row 3 keeps its current values; with 4 settings and 3 rows, the fourth is ignored.
   */
  public void setExtraDimensions(List<ExtraDimensionSettings> extraDimensions) {
    Iterator<ExtraDimensionSettings> extraDimIterator = extraDimensions.iterator();
    Iterator<ExtraDimSettingsFields> fieldsIterator = extraDimensionEditors.iterator();

    while(extraDimIterator.hasNext() && fieldsIterator.hasNext()) {
      ExtraDimSettingsFields fields = fieldsIterator.next();
      ExtraDimensionSettings extraDim = extraDimIterator.next();

      // With no device ids the single picker shows the base editor's null entry rather than
      // staying empty.
      if(extraDim.getDeviceIds().isEmpty()){
        fields.deviceIdCb.setValue(NULL_DEVICE);
      }else {
        fields.deviceIdCb.setValue(extraDim.getDeviceIds().get(0));
      }
      fields.deviceIdCheckCb.setCheckedItems(extraDim.getDeviceIds());
      // The type is set after the pickers, and the row's listener only runs if this value differs
      // from the current one.
      fields.displayTypeCb.setValue(extraDim.getDisplayType());
      fields.nameField.setText(extraDim.getName());
    }
  }

  @Override
  public String toString() {
    return "Extra Dimensions";
  }

  @Override
  protected String getNullDeviceName() {
    return NULL_DEVICE_NAME;
  }

  /**
   * Groups the widgets of one grid row; every picker in the device cell shares one predicate
   * property.
   */
  private class ExtraDimSettingsFields {

    ComboBox<ExtraDimensionType> displayTypeCb;
    ComboBox<SubDeviceId> deviceIdCb;
    MultipleSelectionPane<SubDeviceId> deviceIdCheckCb;
    /**
     * The stage combo box shares the device cell of the row and is shown for position dimensions.
     */
    ComboBox<Stage> stageCb;
    TextField nameField;
    /**
     * Passed to both device pickers when they are created; updateVisibility swaps its value to
     * change which ids they offer.
     */
    ObjectProperty<Predicate<SubDeviceId>> deviceListPredicate = new SimpleObjectProperty<>();

    public ExtraDimSettingsFields() {
      displayTypeCb = new ComboBox<>();
      // Only types whose isOptionAvailable is true are offered, which is also the check
      // getExtraDimensions applies when reading rows back.
      for(ExtraDimensionType type: ExtraDimensionType.values()) {
        if(type.isOptionAvailable()) {
          displayTypeCb.getItems().addAll(type);
        }
      }
      displayTypeCb.valueProperty().addListener(obs -> updateVisibility());

      deviceIdCb = createAxisComboBox(deviceListPredicate);
      deviceIdCheckCb = createAxisCheckComboBox(deviceListPredicate);
      deviceIdCb.managedProperty().bind(deviceIdCb.visibleProperty());
      deviceIdCheckCb.managedProperty().bind(deviceIdCheckCb.visibleProperty());
      stageCb = createStageComboBox();
      stageCb.managedProperty().bind(stageCb.visibleProperty());

      // Runs only after all pickers exist, because selecting a value fires the listener and
      // updateVisibility touches every picker. If no type is available, nothing gets selected and
      // the listener does not run.
      displayTypeCb.getSelectionModel().selectFirst();

      nameField = new TextField();
      nameField.setPromptText("Name");
    }

    /**
     * Shows at most one widget in the shared device cell. Sparq, time and repetition types show
     * none, position shows the stage picker, min-max shows the single device picker, and
     * multi-device table shows the checked list.
     */
    private void updateVisibility() {
      ExtraDimensionType displayType = displayTypeCb.getValue();

      switch(displayType) {
        case SparqDimension:
        case TimeDimension:
        case RepetitionDimension:
          deviceIdCb.setVisible(false);
          deviceIdCheckCb.setVisible(false);
          stageCb.setVisible(false);
          break;
        case PositionDimension:
          deviceIdCb.setVisible(false);
          deviceIdCheckCb.setVisible(false);
          stageCb.setVisible(true);
          break;
        case MinMaxDimension:
          deviceIdCb.setVisible(true);
          deviceIdCheckCb.setVisible(false);
          stageCb.setVisible(false);
          // Min-max filters the single picker with NUMBER_DEVICE_PREDICATE.
          deviceListPredicate.set(NUMBER_DEVICE_PREDICATE);
          break;
        case MultiDeviceTableDimension:
          deviceIdCb.setVisible(false);
          deviceIdCheckCb.setVisible(true);
          stageCb.setVisible(false);
          // The multi-device table accepts every id from the supplier.
          deviceListPredicate.set(deviceId -> true);
          break;
      }

    }

  }

  /**
   * Builds one settings object per row, in row order, but skips rows whose picker is empty. For
   * example, rows Time, MinMax with the null entry, and Position with a stage give two entries:
   * Time and Position. Indices in the result can therefore differ from row indices.
   */
  public List<ExtraDimensionSettings> getExtraDimensions() {
    List<ExtraDimensionSettings> newExtraDimensions = new ArrayList<>();
    for(ExtraDimSettingsFields extraDimField: extraDimensionEditors) {
      ExtraDimensionType type = extraDimField.displayTypeCb.getValue();
      String name = extraDimField.nameField.getText();
      if(type.isOptionAvailable()) {
        switch(type) {

          case SparqDimension:
          case TimeDimension:
          case RepetitionDimension:
            newExtraDimensions.add(new ExtraDimensionSettings(null, Collections.emptyList(), type, name));
            break;
          case PositionDimension:
            Stage stage = extraDimField.stageCb.getValue();
            if(stage != null) {
              // Position dimensions store the stage's name in the first argument and no device
              // ids.
              newExtraDimensions.add(new ExtraDimensionSettings(stage.getName(), Collections.emptyList(), type, name));
            }
            break;
          case MinMaxDimension:
            SubDeviceId id = extraDimField.deviceIdCb.getValue();
            // The null entry is compared by reference, so only that exact object counts as "no
            // device".
            if(id != null && id != NULL_DEVICE) {
              newExtraDimensions.add(new ExtraDimensionSettings(null, Collections.singletonList(id), type, name));
            }
            break;
          case MultiDeviceTableDimension:
            // The checked items are copied into a new list before being stored.
            List<SubDeviceId> ids = new ArrayList<>(extraDimField.deviceIdCheckCb.getCheckedItems());
            if(!ids.isEmpty()) {
              newExtraDimensions.add(new ExtraDimensionSettings(null, ids, type, name));
            }
            break;
        }
      }
    }
    return newExtraDimensions;
  }
}
