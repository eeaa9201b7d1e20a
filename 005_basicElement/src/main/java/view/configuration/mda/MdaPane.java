/*
 * Base for the collapsible MDA dimension panels: a header above a TitledPane that starts
 * collapsed. The shared content root is attached only while the pane is expanded and detached
 * again on collapse. The pane is hidden and removed from layout whenever it is collapsed. The
 * header and validate button are named after the concrete subclass, and clear is a no-op hook for
 * subclasses to override.
 */
package view.configuration.mda;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;

import javafx.scene.control.TitledPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public abstract class MdaPane extends VBox {

  protected static final String DIMENSION_VALIDATION_PANE = "dimensionValidationPane";

  private TitledPaneHeader header;
  private TitledPane titledPane;
  private Pane root;
  private InscButton validate = new InscButton(I18N.createStringBinding(170));

  public MdaPane() {
    header = new TitledPaneHeader(this.getClass().getSimpleName());

    root = new VBox();
    root.getStyleClass().add("mdaDimension");
    titledPane = new TitledPane();
    titledPane.setExpanded(false);
    // Applies the initial collapsed state before the listener exists, so content starts detached.
    updateContent();
    titledPane.expandedProperty().addListener((obs, ov, nv) -> updateContent());
    // A collapsed titled pane, title bar included, disappears; only code holding getTitledPane can
    // expand it.
    titledPane.visibleProperty().bind(titledPane.expandedProperty());
    titledPane.managedProperty().bind(titledPane.expandedProperty());
    validate.getStyleClass().add("button-primary");
    validate.setName(this.getClass().getSimpleName());
    getChildren().addAll(header, titledPane);
  }

  /**
   * Swaps content on each expansion change, so the root is only in the scene while expanded.
   */
  private void updateContent() {
    if(titledPane.isExpanded()) {
      titledPane.setContent(getRoot());
    } else {
      titledPane.setContent(null);
    }
  }

  public final TitledPaneHeader getHeader() {
    return header;
  }

  public TitledPane getTitledPane() {
    return titledPane;
  }

  public final InscButton getValidateBtn() {
    return validate;
  }

  public final Pane getRoot() {
    return root;
  }

  public void clear() {
  }

}
