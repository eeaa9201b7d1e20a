/*
 * A single toggle selector offering every StackReferenceMode directly, each shown as a picture of
 * where the stack references lie rather than as text.
 */
package view.configuration.mda;

import com.galrolia.utils.fx.widgets.ToggleButtonSelector;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.StringConverter;

import main.application.ResourcesImagesIIS;

public class ZStackReferenceModeView2 extends ToggleButtonSelector<StackReferenceMode> {

  private static final Image IMG_MIN_MAX = ResourcesImagesIIS.getImage("zstackMinMax.png");
  private static final Image IMG_MIN = ResourcesImagesIIS.getImage("zstackMin.png");
  private static final Image IMG_MAX = ResourcesImagesIIS.getImage("zstackMax.png");
  private static final Image IMG_CENTER = ResourcesImagesIIS.getImage("zstackCenter.png");

  public ZStackReferenceModeView2() {
    // Every enum constant becomes one toggle, in declaration order.
    getItems().addAll(StackReferenceMode.values());
    setGraphicProvider(this::getImagePreview);
    // The converter gives null text for every mode and parses nothing.
    setStringConverter(new StringConverter<>() {
      @Override
      public String toString(StackReferenceMode object) {
        return null;
      }

      @Override
      public StackReferenceMode fromString(String string) {
        return null;
      }
    });
  }

  /**
   * Builds the picture for one mode in a 60 by 60 box with its aspect ratio kept; a null mode gets
   * no graphic.
   */
  protected ImageView getImagePreview(StackReferenceMode value) {
    if (value == null) {
      return null;
    }
    ImageView iv = new ImageView();
    iv.setFitWidth(60);
    iv.setFitHeight(60);
    iv.setPreserveRatio(true);

    Image img;
    switch (value) {
      case BOTTOM_ONLY -> img = IMG_MIN;
      case TOP_ONLY -> img = IMG_MAX;
      case CENTER_ONLY -> img = IMG_CENTER;
      case TOP_AND_BOTTOM -> img = IMG_MIN_MAX;
      // Any mode not matched above gets an ImageView with no image.
      default -> img = null;
    }

    iv.setImage(img);
    return iv;
  }
}
