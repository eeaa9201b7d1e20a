/*
 * Builds a panel for choosing where acquisitions go: kept in memory or written to disk. For disk
 * it offers a directory, TIFF and metadata file-name generators and a BigTiff option. Choosing
 * in-memory disables every disk parameter through bindings. The chosen directory is stored in user
 * Preferences on every change and read back when a new panel is built. Stack-format and
 * first-stack controls are created but kept hidden and out of layout.
 */
package view.configuration.mda;

import basicElement.displaySettings.NameGenerator;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.DirectoryChooserPane;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscText;

import java.util.prefs.Preferences;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.geometry.HPos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.ResourcesImagesIIS;

import view.displaySettings.MdaTiffName;
import view.displaySettings.MetadataFileName;
import view.displaySettings.StackTiffName;

public class SaveAcquisition extends VBox {

    /**
     * Preferences key, under this class's package node, that holds the last chosen save directory.
     */
    private static final String LAST_SAVE_DIRECTORY = "SaveDirectory";

    /**
     * Public fields that other code reads and changes directly.
     */
    public InscRadioButton onDisk;
    public InscRadioButton inMemory;
    /**
     * Each combo starts on its first generator, selected in the constructor.
     */
    public ComboBox<NameGenerator> fileFormat = new ComboBox<>(MdaTiffName.getGenerators());
    public ComboBox<NameGenerator> stackFileFormat = new ComboBox<>(StackTiffName.getGenerators());
    public ComboBox<NameGenerator> metadataFileFormat = new ComboBox<>(MetadataFileName.getGenerators());
    public CheckBox saveAsBigTiff = new InscCheckBox(I18N.createStringBinding(654));
    private DirectoryChooserPane choosePath = new DirectoryChooserPane();
    /**
     * Package-private and always hidden, since its visibility flag below is false; it is read
     * through isFirstStackSaved.
     */
    CheckBox saveFirstStack = new InscCheckBox(I18N.createStringBinding(655));

    public SaveAcquisition() {
        getStyleClass().add("saveAcquisition");

        Text label = new InscText(I18N.createStringBinding(652));
        label.getStyleClass().add("subtitle");
        inMemory = new InscRadioButton(I18N.createStringBinding(393));
        onDisk = new InscRadioButton(I18N.createStringBinding(528));

        ToggleGroup group = new ToggleGroup();
        inMemory.setToggleGroup(group);
        // In-memory is the default. The shared toggle group keeps the two choices mutually
        // exclusive.
        inMemory.setSelected(true);
        onDisk.setToggleGroup(group);

        fileFormat.getSelectionModel().selectFirst();
        // If the generator list changes and no longer contains the current choice, the selection
        // falls back to the first entry, so the value stays one of the listed generators.
        fileFormat.getItems().addListener((ListChangeListener.Change<? extends NameGenerator> c) -> {
            if (!c.getList().contains(fileFormat.getValue())) {
                fileFormat.getSelectionModel().selectFirst();
            }
        });
        stackFileFormat.getSelectionModel().selectFirst();
        metadataFileFormat.getSelectionModel().selectFirst();
        saveAsBigTiff.setTooltip(new Tooltip(
                "Not Checked : Tiff files cannot exceed 4GB, several files may be created\n" +
                        "Checked : Use BigTiff format, all images will be in the same file,\n" +
                        "                 some softwares do not support this format"));
        saveAsBigTiff.setCursor(ResourcesImagesIIS.HELP_CURSOR);

        // Builds the tree
        HBox chooseLocation = new HBox(inMemory, onDisk);
        chooseLocation.setId("chooseSaveAcqLocation");

        HBox chooseFormat = new HBox(new InscText(I18N.createStringBinding(337)), fileFormat);
        chooseFormat.setId("chooseSaveAcqFormat");

        GridPane formatGrid = new GridPane();
        formatGrid.setId("tiffFormatGrid");
        Text stackFormatText = new InscText(I18N.createStringBinding(749));
        Text formatText = new InscText(I18N.createStringBinding(337));
        Text metadataFormatText = new InscText(I18N.createStringBinding(455));

        formatGrid.add(formatText, 0, 0);
        formatGrid.add(fileFormat, 1, 0);

        formatGrid.add(metadataFormatText, 0, 1);
        formatGrid.add(metadataFileFormat, 1, 1);

        // The stack row uses the same grid row as the metadata row. It doesn't overlap visibly
        // because the stack controls are made invisible and unmanaged below.
        formatGrid.add(stackFormatText, 0, 1);
        formatGrid.add(stackFileFormat, 1, 1);
        formatGrid.add(saveFirstStack, 2, 1);

        // get returns null when no directory was ever saved, and then the chooser keeps its own
        // default path.
        String initDir = Preferences.userNodeForPackage(SaveAcquisition.class).get(LAST_SAVE_DIRECTORY, null);
        if (initDir != null) {
            this.choosePath.setPath(initDir);
        }
        // Every path change, including ones from setPath, is written to Preferences at once, so
        // the next panel starts from the last directory.
        this.choosePath.pathProperty()
                .addListener((ChangeListener<String>) (obs, oldValue, newValue) -> Preferences
                        .userNodeForPackage(SaveAcquisition.class)
                        .put(LAST_SAVE_DIRECTORY, newValue));

        FlowPane onDiskParams = new FlowPane(choosePath, formatGrid, saveAsBigTiff);
        onDiskParams.setId("onDiskParams");
        // While in-memory is selected, the directory chooser, format grid and BigTiff option are
        // all disabled.
        onDiskParams.disableProperty().bind(inMemory.selectedProperty());

        saveFirstStack.setCursor(ResourcesImagesIIS.HELP_CURSOR);
        saveFirstStack.setTooltip(new Tooltip("Save a copy of the first stack in a new TIFF file"));

        formatGrid.disableProperty().bind(inMemory.selectedProperty());

        // Both flags are fixed to false, so the stack format controls and the first-stack box are
        // hidden and take no layout space.
        boolean stackVisible = false;
        boolean saveFirstStackVisible = false;

        stackFormatText.setVisible(stackVisible);
        stackFileFormat.setVisible(stackVisible);
        saveFirstStack.setVisible(saveFirstStackVisible);

        stackFormatText.setManaged(stackVisible);
        stackFileFormat.setManaged(stackVisible);
        saveFirstStack.setManaged(saveFirstStackVisible);

        ColumnConstraints constraint = new ColumnConstraints();
        constraint.setHalignment(HPos.RIGHT);

        getChildren().addAll(label, chooseLocation, onDiskParams);

    }

    /**
     * Reports the checkbox state even though the box is never shown.
     */
    public boolean isFirstStackSaved() {
        return saveFirstStack.isSelected();
    }

    public void setSaveFirstStack(boolean firstStackSaved) {
        this.saveFirstStack.setSelected(firstStackSaved);
    }

    /**
     * The live path property; any change to it also triggers the preference write.
     */
    public StringProperty pathProperty() {
        return choosePath.pathProperty();
    }

    public void setPath(String path) {
        choosePath.setPath(path);
    }

    public String getPath() {
        return choosePath.getPath();
    }

}
