/*
 * Assembles the view of one MDA sequence. It has a header (name, image-taken switch, configuration
 * and sequence buttons) and a compact preview row with its own name field and image-taken switch.
 * Bidirectional bindings keep both name fields in sync, and likewise both switches. Every button
 * and the activation toggle call into MdaGlobalCtrl, so setCtrl must run before the user can
 * interact. A StackPane below the header shows either the dimension boxes or the extra-parameter
 * view, never both. The dimension configuration and its window are built lazily and reused.
 */
package view.configuration.mda;

import basicElement.fxElement.ActivateDimension;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.InscTextField;
import com.galrolia.utils.fx.widgets.Switcher;

import controller.configuration.mda.MdaGlobalCtrl;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import main.application.Resources;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import utils.Utilities;

import view.configuration.mda.acquisitionVisualization.AcquisitionExtraParamConfigView;
import view.configuration.mda.acquisitionVisualization.AcquisitionVisualizerView;

public class MdaGlobal extends VBox {

  private VBox orderableDimensions = new VBox();
  private VBox staticDimensions = new VBox();
  /**
   * Holds exactly one child at a time; displayDimensions and displayExtraParam swap it with
   * setAll.
   */
  private StackPane dimensionAndExtraParamRoot = new StackPane();
  private VBox dimensionsPane;
  private InscTextField previewNameField = new InscTextField();
  private InscTextField nameField = new InscTextField();
  private HBox previewPane = new HBox();
  private Text previewDimOrder = new Text();
  private ActivateDimension activate = new ActivateDimension();
  private Switcher imageTakenSwitcher = new Switcher(true);
  private MdaGlobalCtrl ctrl;
  private AcquisitionVisualizerView acquisitionVisualizer;
  private AcquisitionExtraParamConfigView acquisitionExtraParam;
  private MdaDimensionConfigurationView mdaDimensionsConfig;
  /**
   * Null until first requested through getEditDimensionsWindow; afterwards the same window is
   * reused.
   */
  private javafx.stage.Stage editDimensionsWindow;

  public MdaGlobal() {
    /*  MDA GLOBAL PANE */
    final InscButton showAllSequence = new InscButton(I18N.createStringBinding(702));
    final InscButton addSequence = new InscButton(I18N.createStringBinding(30));
    final InscButton edit = new InscButton();
    final InscButton delete = new InscButton();
    final InscButton copy = new InscButton(I18N.createStringBinding(183));

    previewNameField.setName("mdaPreviewName");
    nameField.setName("mdaName");
    addSequence.setName("addSequence");
    showAllSequence.setName("showAllSequence");
    edit.setName("editSequence");
    delete.setName("deleteSequence");
    copy.setName("copySequence");

    edit.getStyleClass().add("button-edit-elem");
    delete.getStyleClass().add("button-remove-elem");
    copy.getStyleClass().add("button-secondary");
    addSequence.getStyleClass().add("button-secondary");
    showAllSequence.getStyleClass().add("button-secondary");

    // Makes the header field and the preview field one value. Binding copies the preview field's
    // text into nameField first, so getName, setName and nameProperty cover both.
    nameField.textProperty().bindBidirectional(previewNameField.textProperty());

    HBox.setHgrow(nameField, Priority.ALWAYS);
    edit.setGraphic(new FontIcon(Ionicons.ION_EDIT));
    delete.setGraphic(new FontIcon(Material.HIGHLIGHT_OFF));
    setId("MDA");
    getStyleClass().add("mdaGlobal");
    orderableDimensions.getStyleClass().add("dimensions");
    staticDimensions.getStyleClass().add("dimensions");
    previewPane.getStyleClass().add("mdaPreviewPane");
    previewDimOrder.getStyleClass().add("mdaPreviewDescription");

    HBox imageTakenPane = new HBox(new InscText(I18N.createStringBinding(783)), imageTakenSwitcher);

    Switcher imageTakenPreviewSwitcher = new Switcher(true);
    // Binds to the header switcher's own property, so toggling either switch flips the other.
    imageTakenPreviewSwitcher.selectedProperty().bindBidirectional(isImageTakenProperty());
    HBox imageTakenPreviewPane = new HBox(new InscText(I18N.createStringBinding(783)), imageTakenPreviewSwitcher);

    previewPane.getChildren().addAll(previewNameField, imageTakenPreviewPane, previewDimOrder, Utilities.generateHSpacer(), activate, edit, copy, delete);

    // Keeps the "active" pseudo-class on the preview row in step with the activation toggle.
    activate.activatedProperty().addListener((obs, ov, nv) -> previewPane.pseudoClassStateChanged(PseudoClass.getPseudoClass("active"), nv));
    // The listener only fires on later changes, so the current state is applied once here.
    previewPane.pseudoClassStateChanged(PseudoClass.getPseudoClass("active"), activate.isActive());

    // Button to configure MDA display
    final Button configBtn = new InscButton(I18N.createStringBinding(164));
    configBtn.getStyleClass().add("button-secondary");
    configBtn.setOnAction(e -> ctrl.showEditDimensions());

    HBox headerButtons = new HBox(configBtn, addSequence, showAllSequence);
    HBox mdaGlobalHeader = new HBox(nameField, imageTakenPane, headerButtons);
    headerButtons.getStyleClass().add("headerButtons");
    imageTakenPane.getStyleClass().add("takeImageHeader");
    imageTakenPreviewPane.getStyleClass().add("takeImageHeader");
    mdaGlobalHeader.getStyleClass().add("mdaGlobalHeader");

    // Activating or deactivating the sequence makes the controller recount images and recompute
    // duration; this needs ctrl to be set already.
    activate.activatedProperty().addListener((obs, ov, nv) -> {
      ctrl.updateImageNumber();
      ctrl.updateDuration();
    });
    edit.setOnAction(e -> ctrl.edit());
    delete.setOnAction(e -> ctrl.delete());
    copy.setOnAction(e -> ctrl.copy());
    addSequence.setOnAction(e -> ctrl.addSequence());
    showAllSequence.setOnAction(e -> ctrl.showAllSequence());

    // An empty box becomes invisible, and binding managed to visible removes it from layout too.
    orderableDimensions.visibleProperty().bind(Bindings.isNotEmpty(orderableDimensions.getChildren()));
    // No margin to avoid empty space
    orderableDimensions.managedProperty().bind(orderableDimensions.visibleProperty());
    staticDimensions.visibleProperty().bind(Bindings.isNotEmpty(staticDimensions.getChildren()));
    // No margin to avoid empty space
    staticDimensions.managedProperty().bind(staticDimensions.visibleProperty());

    dimensionsPane = new VBox(orderableDimensions, staticDimensions);
    dimensionsPane.getStyleClass().add("dimensionsContainer");

    getChildren().addAll(mdaGlobalHeader,
            dimensionAndExtraParamRoot);

    // Display acquisition visualizer
    if(Resources.getMicroscopeConfig().isShowAcquisitionChart()) {
      acquisitionVisualizer = new AcquisitionVisualizerView();
      HBox.setHgrow(acquisitionVisualizer, Priority.ALWAYS);
      acquisitionExtraParam = new AcquisitionExtraParamConfigView();
      getChildren().addAll(acquisitionVisualizer);
    }

    // Starts with the dimension boxes in the swap area.
    displayDimensions();
  }

  public void showEditDimensionsWindows() {
    Stage stage = getEditDimensionsWindow();
    stage.show();
  }

  /**
   * On first call, wraps the dimension configuration in a width-fitting scroll pane under a title
   * and opens it as an 850 by 800 window on the configuration screen. Later calls return the same
   * window, so its contents and size persist between openings.
   */
  private Stage getEditDimensionsWindow() {
    if(editDimensionsWindow == null) {
      ScrollPane parametersContainer = new ScrollPane(getMdaDimensionsConfig());
      parametersContainer.setFitToWidth(true);

      Text title = new InscText(I18N.createStringBinding(447));
      title.getStyleClass().add("subtitle");

      VBox root = new VBox(title, parametersContainer);
      root.getStyleClass().add("mdaDimensionConfigRoot");

      editDimensionsWindow = Utilities.createStage(root, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);
      editDimensionsWindow.setWidth(850);
      editDimensionsWindow.setHeight(800);
    }

    return editDimensionsWindow;
  }

  /**
   * Lazily creates the configuration view. The edit window and any outside caller share this
   * single instance.
   */
  public MdaDimensionConfigurationView getMdaDimensionsConfig() {
    if(mdaDimensionsConfig == null) {
      mdaDimensionsConfig = new MdaDimensionConfigurationView();
    }
    return mdaDimensionsConfig;
  }

  public void displayDimensions() {
    // Replaces whatever the swap area held, including the extra-parameter view.
    dimensionAndExtraParamRoot.getChildren().setAll(
            dimensionsPane
    );
  }

  public void displayExtraParam() {
    // Silently keeps the current view when the chart option left the extra-parameter view unbuilt.
    if(acquisitionExtraParam != null) {
      dimensionAndExtraParamRoot.getChildren().setAll(
              acquisitionExtraParam
      );
    }
  }

  public AcquisitionVisualizerView getAcquisitionVisualizer() {
    return acquisitionVisualizer;
  }

  public boolean isActive() {
    return activate.isActive();
  }

  public void setActive(boolean b) {
    activate.setActive(b);
  }

  public void setCtrl(MdaGlobalCtrl ctrl) {
    this.ctrl = ctrl;
  }

  public AcquisitionExtraParamConfigView getAcquisitionExtraParam() {
    return acquisitionExtraParam;
  }

  public void setPreviewDimOrder(String message) {
    previewDimOrder.setText(message);
  }

  public String getName() {
    return nameField.getText();
  }

  public void setName(String name) {
    nameField.setText(name);
  }

  public StringProperty nameProperty() {
    return nameField.textProperty();
  }

  public HBox getPreviewPane() {
    return previewPane;
  }

  public void setOrderableDimensions(List<Node> orderableDimensions) {
    // Replaces all current rows. An empty list hides the box through the visibility binding.
    this.orderableDimensions.getChildren().setAll(orderableDimensions);
  }

  public void setStaticDimensions(List<Node> staticDimensions) {
    this.staticDimensions.getChildren().setAll(staticDimensions);
  }

  public void closeEditDimensions() {
    // Does nothing if the window was never created.
    if(editDimensionsWindow != null) {
      editDimensionsWindow.close();
    }
  }

  public void setImageTaken(boolean imageTaken) {
    // Also updates the preview row's switch through the bidirectional binding.
    imageTakenSwitcher.setSelected(imageTaken);
  }

  public boolean isImageTaken() {
    return imageTakenSwitcher.isSelected();
  }

  public BooleanProperty isImageTakenProperty(){
    return imageTakenSwitcher.selectedProperty();
  }
}
