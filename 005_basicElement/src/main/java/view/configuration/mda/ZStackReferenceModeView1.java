/*
 * An HBox editor for a StackReferenceMode that splits the choice into two controls: a toggle
 * between one and two references and a combo box for which single reference. The value property
 * and the two controls update each other through listeners. TWO_REF maps to TOP_AND_BOTTOM, and
 * ONE_REF with MAX, CENTER or MIN maps to TOP_ONLY, CENTER_ONLY or BOTTOM_ONLY. The updating flag
 * keeps one update from echoing back into the other side. The combo box is shown only while
 * ONE_REF is selected.
 */
package view.configuration.mda;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.ToggleButtonSelector;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import main.application.ResourcesImagesIIS;

public class ZStackReferenceModeView1 extends HBox {

  private ObjectProperty<StackReferenceMode> value = new SimpleObjectProperty<>();

  private ComboBox<OneRefType> oneRefField = new ComboBox<>();
  private RefNumberModeToggleButton refNumberField = new RefNumberModeToggleButton();

  // Prevents the value property and the sub-fields from updating each other in a loop
  private boolean updating;

  public ZStackReferenceModeView1() {
    getChildren().add(refNumberField);

    oneRefField.getItems().addAll(OneRefType.values());
    // Each single-reference choice is labelled through a translation key number.
    I18N.bind(oneRefField, (OneRefType v) -> {
      return switch (v) {
        case MAX -> 838;
        case CENTER -> 130;
        case MIN -> 87;
      };
    });

    // Binding managed as well as visible removes the combo box from the layout while it is hidden
    // instead of leaving an empty gap.
    BooleanBinding isOneRef = refNumberField.valueProperty().isEqualTo(RefNumberMode.ONE_REF);
    oneRefField.visibleProperty().bind(isOneRef);
    oneRefField.managedProperty().bind(isOneRef);

    // Any change in either control recomputes the overall value.
    refNumberField.valueProperty().addListener((obs, ov, nv) -> updateValue());
    oneRefField.valueProperty().addListener((obs, ov, nv) -> updateValue());

    getChildren().add(oneRefField);

    // External changes to the value are pushed back into the two controls.
    value.addListener((obs, ov, nv) -> updateView());

    getStyleClass().add("zStackReferenceMode1");
  }

  /**
   * Setting the two controls fires their listeners, which call updateValue; with updating set,
   * those calls compute a mode but skip writing it. TOP_AND_BOTTOM leaves the combo box holding
   * its previous choice, hidden.
   */
  private void updateView() {
    if (!updating) {
      updating = true;
      StackReferenceMode mode = getValue();
      if (mode == null) {
        refNumberField.setValue(null);
        oneRefField.setValue(null);
      }
      else {
        switch (mode) {
          case CENTER_ONLY -> {
            refNumberField.setValue(RefNumberMode.ONE_REF);
            oneRefField.setValue(OneRefType.CENTER);
          }
          case TOP_ONLY -> {
            refNumberField.setValue(RefNumberMode.ONE_REF);
            oneRefField.setValue(OneRefType.MAX);
          }
          case BOTTOM_ONLY -> {
            refNumberField.setValue(RefNumberMode.ONE_REF);
            oneRefField.setValue(OneRefType.MIN);
          }
          case TOP_AND_BOTTOM -> {
            refNumberField.setValue(RefNumberMode.TWO_REF);
          }
        }
      }
      updating = false;
    }
  }

  /**
   * Choosing ONE_REF while the combo box is empty yields null; picking CENTER afterwards then
   * yields CENTER_ONLY.
   */
  private void updateValue() {
    RefNumberMode refNumberMode = refNumberField.getValue();
    OneRefType oneRefMode = oneRefField.getValue();
    StackReferenceMode mode = null;
    if (refNumberMode == RefNumberMode.ONE_REF) {
      if (oneRefMode != null) {
        switch (oneRefMode) {
          case MAX -> mode = StackReferenceMode.TOP_ONLY;
          case CENTER -> mode = StackReferenceMode.CENTER_ONLY;
          case MIN -> mode = StackReferenceMode.BOTTOM_ONLY;
        }
      }
    }
    else if (refNumberMode == RefNumberMode.TWO_REF) {
      mode = StackReferenceMode.TOP_AND_BOTTOM;
    }
    // When updateView triggered this call the value already matches, so writing it again is
    // skipped.
    if (!updating) {
      updating = true;
      setValue(mode);
      updating = false;
    }
  }

  public StackReferenceMode getValue() {
    return valueProperty().get();
  }

  public void setValue(StackReferenceMode mode) {
    valueProperty().set(mode);
  }

  public ObjectProperty<StackReferenceMode> valueProperty() {
    return value;
  }

  private enum RefNumberMode {
    TWO_REF,
    ONE_REF
  }

  private enum OneRefType {
    MAX,
    CENTER,
    MIN
  }

  /**
   * An inner class rather than a static one, because the ONE_REF image reads the enclosing combo
   * box.
   */
  private class RefNumberModeToggleButton extends ToggleButtonSelector<RefNumberMode> {

    private static final Image IMG_MIN_MAX = ResourcesImagesIIS.getImage("zstackMinMax.png");
    private static final Image IMG_MIN = ResourcesImagesIIS.getImage("zstackMin.png");
    private static final Image IMG_MAX = ResourcesImagesIIS.getImage("zstackMax.png");
    private static final Image IMG_CENTER = ResourcesImagesIIS.getImage("zstackCenter.png");

    public RefNumberModeToggleButton() {
      getItems().addAll(RefNumberMode.values());
      setGraphicProvider(this::getImagePreview);
      // The converter gives null text for every item and parses nothing; the graphic provider
      // supplies each item's visual.
      setStringConverter(new StringConverter<>() {
        @Override
        public String toString(RefNumberMode object) {
          return null;
        }

        @Override
        public RefNumberMode fromString(String string) {
          return null;
        }
      });
    }

    /**
     * Each image fits a 60 by 60 box with its aspect ratio kept; a null item gets no graphic.
     */
    protected ImageView getImagePreview(RefNumberMode value) {
      if (value == null) {
        return null;
      }
      ImageView iv = new ImageView();
      iv.setFitWidth(60);
      iv.setFitHeight(60);
      iv.setPreserveRatio(true);

      switch (value) {
        case TWO_REF -> iv.setImage(IMG_MIN_MAX);
        // The ONE_REF image is bound to the combo box value, so the toggle's picture follows the
        // chosen single reference and shows nothing while the combo box is empty.
        case ONE_REF -> iv.imageProperty().bind(Bindings.createObjectBinding(() -> {
          if (oneRefField.getValue() == null) {
            return null;
          }
          switch (oneRefField.getValue()) {
            case MAX -> {
              return IMG_MAX;
            }
            case CENTER -> {
              return IMG_CENTER;
            }
            case MIN -> {
              return IMG_MIN;
            }
          }
          return null;
        }, oneRefField.valueProperty()));
      }
      return iv;
    }
  }
}
