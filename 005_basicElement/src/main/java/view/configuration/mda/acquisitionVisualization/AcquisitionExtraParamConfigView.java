/*
 * Editor panel for the extra acquisition parameters attached to images. On the left is a list of
 * image numbers that carry extra parameters; on the right is a header with the image name and an
 * on/off switcher above the device fields. Buttons, list selection and the context menu forward
 * user actions to the AcquisitionVisualizerCtrl, and the controller's selected image drives the
 * list selection back. setCtrl must be called before the panel is shown or fed, since cells,
 * buttons and setters all dereference ctrl.
 */
package view.configuration.mda.acquisitionVisualization;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.Switcher;

import controller.configuration.mda.AcquisitionVisualizerCtrl;

import java.util.Collection;

import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.Utilities;

public class AcquisitionExtraParamConfigView extends HBox{
    private Switcher useExtraParam = new Switcher();
    /**
     * Built with synchro false, so its fields are not synchronised with the devices; it is
     * disabled whenever the switcher is off.
     */
    private AcquisitionExtraParamView devicesPane = new AcquisitionExtraParamView(false);

    private AcquisitionVisualizerCtrl ctrl;
    private Text title = new Text();

    private ListView<Integer> extraParamList = new ListView<>();

    public AcquisitionExtraParamConfigView(){
        devicesPane.disableProperty().bind(useExtraParam.selectedProperty().not());
        Button exitBtn = new Button();
        exitBtn.setGraphic(new FontIcon(Ionicons.ION_ANDROID_CLOSE));

        title.getStyleClass().add("title");

        //Exit button
        exitBtn.setOnAction(e -> ctrl.unselectImage());

        //ParamListPane
        extraParamList.getSelectionModel().selectedItemProperty().addListener((obs, ov, nv) -> {
            // nv is null when the selection is cleared, for example by updateSelectedImageIndex,
            // and that case is not forwarded, so clearing the list never unselects the image in
            // the controller.
            if (nv != null) {
                ctrl.setSelectedImage(nv);
            }
        });

        // Construction de la ListView
        extraParamList.setCellFactory(listView -> {
            ListCell<Integer> listCell = new ListCell<>() {
                @Override
                protected void updateItem(Integer item, boolean empty) {
                    super.updateItem(item, empty);

                    if (empty || item == null) {
                        setText(null);
                        setGraphic(null);
                    } else {
                        setText(ctrl.getImageName(item, false, false));
                    }
                }
            };

            // ContextMenu pour chaque cellule
            MenuItem removeItem = new MenuItem("Remove");
            // getItem is read when Remove fires, not when the cell is built, because a cell is
            // reused for different items as the list scrolls.
            removeItem.setOnAction(e -> ctrl.removeExtraParam(listCell.getItem()));
            ContextMenu contextMenu = new ContextMenu(removeItem);

            listCell.setOnContextMenuRequested(e -> {
                if (!listCell.isEmpty() && listCell.getItem() != null) {
                    contextMenu.show(listCell, e.getScreenX(), e.getScreenY());
                }
            });

            return listCell;
        });

        Button clearParamListBtn = new InscButton(I18N.createStringBinding(157));
        Button testBtn = new InscButton(I18N.createStringBinding(792));
        Button confirmBtn = new InscButton(I18N.createStringBinding(170));

        clearParamListBtn.setOnAction(e -> ctrl.clearAllExtraParams());

        testBtn.setVisible(false);
        testBtn.setOnAction(e -> ctrl.testCurrentParams());

        confirmBtn.setOnAction(e -> ctrl.confirmSelectedExtraParam());

        exitBtn.getStyleClass().add("button-secondary");
        clearParamListBtn.getStyleClass().add("button-secondary");
        testBtn.getStyleClass().add("button-secondary");
        confirmBtn.getStyleClass().add("button-primary");

        VBox extraParamListPane = new VBox(clearParamListBtn,  extraParamList);
        extraParamListPane.getStyleClass().add("extraParamList");

        HBox paramConfigHeader = new HBox(title, useExtraParam);
        paramConfigHeader.getStyleClass().add("paramConfigHeader");

        VBox currentExtraParamPane = new VBox(paramConfigHeader, devicesPane, Utilities.generateVSpacer(), confirmBtn);
        currentExtraParamPane.getStyleClass().add("currentExtraParamPane");
        HBox.setHgrow(currentExtraParamPane, Priority.ALWAYS);

        getChildren().addAll(extraParamListPane, currentExtraParamPane, exitBtn);
        getStyleClass().add("acquisitionExtraParamConfig");
    }

    public void setPresetChannel(MdaSummary summary, int imageNum, ImageIndex index, PresetChannel chan){
        // The index and summary arguments are not read here; the title comes from the image number
        // alone.
        title.setText(ctrl.getImageName(imageNum, false, false));
        // With chan null the fields keep their previous values but are disabled through the
        // binding, and getPresetChannel returns null while the switcher stays off.
        useExtraParam.setSelected(chan != null);
        if(chan != null){
            devicesPane.setPresetChannel(chan);
        }
    }

    public PresetChannel getPresetChannel(){
        // A null result means the image carries no extra parameters, whatever the fields still
        // show.
        if(useExtraParam.isSelected()){
            return devicesPane.getPresetChannel();
        }
        return null;
    }

    // On envoie à la fenêtre la liste des indexes qui doivent apparaître dans la liste
    // Pour le moment : une liste d'indexes
    public void setExtraParamIndexes(Collection<Integer> elems){
        extraParamList.getItems().setAll(elems);

        // Replacing the items can change the selection, so it is resynchronised with the
        // controller's selected image afterwards.
        updateSelectedImageIndex();
    }

    public void setCtrl(AcquisitionVisualizerCtrl ctrl){
        this.ctrl = ctrl;
        // Keeps the list in step when the selected image changes elsewhere, such as through the
        // exit button's unselectImage.
        ctrl.selectedImageProperty().addListener((obs, ov, nv) -> {
            updateSelectedImageIndex();
        });
    }

    private void updateSelectedImageIndex(){
        // contains compares by equality, so image 5 matches item 5; an image not in the list
        // clears the selection instead of leaving a stale one.
        boolean contains = extraParamList.getItems().contains(ctrl.getSelectedImage());
            if(contains){
                extraParamList.getSelectionModel().select(ctrl.getSelectedImage());
            }else{
                extraParamList.getSelectionModel().clearSelection();
            }
    }

    public void updateDeviceFields() {
        // Rebuilding drops the values shown, so setPresetChannel must be called again to refill
        // them.
        devicesPane.updateDeviceFields();
    }
}
