/*
 * Lets the user edit a multi-step acquisition as a graph of AcqNode cells, and shows one
 * GraphModel through two views. A simplified view sits inside this VBox, and the full graph view
 * opens in its own maximized window on the secondary screen. A toolbar imports and exports the
 * graph as JSON from the VeltaLio directory, asks the controller to recount images, and switches
 * views; the complex-view and validate buttons follow expert mode. setGraphModel pushes a single
 * model into both views so they show the same graph, and import and validation call back into the
 * controller given to setCtrl.
 */
package view.configuration.mda;

import com.galrolia.graph.GraphModel;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.UtilitiesFX;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscFileChooser;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.view.VeltaLioCellManager;
import veltaLio.view.VeltaLioGraphView;
import veltaLio.view.simplifiedView2.VeltaLioSimplifiedView2;

import controller.HeaderCtrl;
import controller.configuration.mda.MultiMdaCtrl;

import java.io.File;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import main.application.Appli;
import main.application.MainWindow;
import main.application.Resources;

import org.json.JSONObject;

import utils.Utilities;

public class ComplexAcquisitionView extends VBox {

    private VeltaLioGraphView veltaLioGraphView;
    private VeltaLioSimplifiedView2 simplifiedView;

    private GraphModel<AcqNode, Void> model;

    private MultiMdaCtrl ctrl;

    private Button switchToSimplifiedBtn;
    private Button switchToComplexBtn;
    /**
     * True once switchToSimplifiedView has run; switchToComplexView opens a separate window and
     * leaves this flag and the embedded view unchanged.
     */
    private BooleanProperty simplifiedShown = new SimpleBooleanProperty();

    private Stage veltaLioStage;

    protected final ExternalParameterViewContainer parameterContainer;
    private Button validateBtn;

    public ComplexAcquisitionView(ExternalParameterViewContainer parameterContainer){
        this.parameterContainer = parameterContainer;
        getStyleClass().add("veltaLioView");
        model = new GraphModel<>(new VeltaLioCellManager());
        veltaLioGraphView = new VeltaLioGraphView(model);
        simplifiedView = new VeltaLioSimplifiedView2(model, parameterContainer);

        VBox.setVgrow(veltaLioGraphView, Priority.ALWAYS);
        VBox.setVgrow(simplifiedView, Priority.ALWAYS);

        Button importBtn = new InscButton(I18N.createStringBinding(387));
        importBtn.getStyleClass().add("button-secondary");
        importBtn.setOnAction(e -> {
            InscFileChooser chooser = new InscFileChooser();
            chooser.setInitialDirectory(Resources.getVeltaLioDirectory());
            chooser.addExtensionFilter("JSON", "*.json");
            File file = chooser.showOpenDialog(MainWindow.getStage());
            if(file != null){
                try {
                    JSONObject json = new JSONObject(FileUtils.readFile(file));
                    // Edges carry Void data, so the edge factory returns null and only the cells
                    // are rebuilt from JSON.
                    model.importGraph(json, cellJson -> VeltaLioNodeType.createAcqNode(cellJson),
                            edgeJson -> {
                                return null;
                            });
                    UtilitiesFX.displayPopUp(MainWindow.getStage(), I18N.get(392), 2.0);
                    // The image count is recomputed because the imported graph replaces what the
                    // previous count was based on.
                    ctrl.updateImageNumber();
                } catch (Exception ex) {
                    // Any failure, whether in reading, parsing or building nodes, is printed and
                    // then shown in an error dialog over the application stage.
                    ex.printStackTrace();
                    DisplayError.display(Appli.getStage(), ex);
                }
            }
        });

        Button exportBtn = new InscButton(I18N.createStringBinding(287));
        exportBtn.getStyleClass().add("button-secondary");
        exportBtn.setOnAction(e -> {
            InscFileChooser chooser = new InscFileChooser();
            chooser.setInitialDirectory(Resources.getVeltaLioDirectory());
            chooser .addExtensionFilter("JSON", "*.json");
            File file = chooser.showSaveDialog(MainWindow.getStage());
            if(file != null) {
                try {
                    // The graph is written as JSON indented by 4 spaces, with null edge data to
                    // match the Void edge type.
                    FileUtils.saveFile(file, model.toJson(cellData -> cellData.toJson(), edgeData -> null).toString(4));
                    UtilitiesFX.displayPopUp(MainWindow.getStage(), I18N.get(291), 2.0);
                } catch (Exception ex) {
                    DisplayError.display(Appli.getStage(), ex);
                }
            }
        });

        validateBtn = new InscButton(I18N.createStringBinding(869));
        validateBtn.getStyleClass().add("button-secondary");
        validateBtn.setOnAction(e -> {
            if(ctrl != null){
                ctrl.updateImageNumber();
            }
        });

        switchToSimplifiedBtn = new InscButton(I18N.createStringBinding(707));
        switchToComplexBtn = new InscButton(I18N.createStringBinding(703));

        HeaderCtrl.bindExpertMode(switchToComplexBtn);
        HeaderCtrl.bindExpertMode(validateBtn);

        switchToComplexBtn.getStyleClass().add("button-secondary");
        switchToSimplifiedBtn.getStyleClass().add("button-secondary");

        // The simplified-view button is shown only while the simplified view is not; binding
        // managed as well keeps a hidden button from taking toolbar space.
        switchToSimplifiedBtn.managedProperty().bind(simplifiedShown.not());
        switchToSimplifiedBtn.visibleProperty().bind(simplifiedShown.not());

        // The complex-view button appears only when the simplified view is shown and expert mode
        // is on.
        switchToComplexBtn.managedProperty().bind(simplifiedShown.and(HeaderCtrl.expertModeProperty()));
        switchToComplexBtn.visibleProperty().bind(simplifiedShown.and(HeaderCtrl.expertModeProperty()));
        switchToSimplifiedBtn.setOnAction(e -> switchToSimplifiedView());
        switchToComplexBtn.setOnAction(e -> switchToComplexView());

        getChildren().addAll(
                new HBox(importBtn, exportBtn, validateBtn, switchToSimplifiedBtn, switchToComplexBtn));
        // The panel therefore starts in the simplified view.
        switchToSimplifiedView();
    }

    public void switchToSimplifiedView(){
        // The guard prevents adding the simplified view twice, since JavaFX rejects a duplicate
        // child.
        if(!getChildren().contains(simplifiedView)) {
            getChildren().remove(veltaLioGraphView);
            getChildren().add(simplifiedView);
        }
        simplifiedShown.set(true);
    }

    public void switchToComplexView(){
        // The stage is built once, on first use, with the graph view as its content, and is then
        // reused on each later switch.
        if(veltaLioStage == null){
            veltaLioStage = Utilities.createStage(veltaLioGraphView, false, false, false, InscStage.ScreenId.SECONDARY_SCREEN);
        }
        veltaLioStage.setMaximized(true);
        veltaLioStage.show();
    }

    public void setGraphModel(GraphModel<AcqNode, Void> model){
        // null is replaced with a fresh, empty model, so neither view is ever given null.
        if(model == null) {
            this.model = new GraphModel<>(new VeltaLioCellManager());
        }
        else {
            this.model = model;
        }

        veltaLioGraphView.setGraphModel(this.model);
        simplifiedView.setGraphModel(this.model);
    }

    public GraphModel<AcqNode, Void> getGraphModel(){
        return model;
    }

    public void setCtrl(MultiMdaCtrl ctrl) {
        this.ctrl = ctrl;
        simplifiedView.setCtrl(ctrl);
    }

    /**
     * Called with true to disable the validate button while an image count is being computed.
     */
    public void setUpdatingImageNumber(boolean b) {
        validateBtn.setDisable(b);
    }
}
