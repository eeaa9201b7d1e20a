/*
 * Base panel for editing file name patterns: a preset combo box, a name editor with preview, a
 * field to name a preset and buttons to add and save presets. Selecting a preset loads a clone
 * into the editor, and changing the editor selects the matching preset or clears the selection.
 * The updating flag is shared by both listeners and the add handler so those two directions cannot
 * set each other off. Subclasses provide the part categories, extra validation and where the
 * presets are stored through the Impl hooks.
 */
package view.displaySettings;

import basicElement.displaySettings.FreeTextGenerator;
import basicElement.displaySettings.ImageIndexGenerator;
import basicElement.displaySettings.NameGenerator;
import basicElement.displaySettings.NameGeneratorElement;
import basicElement.mda.postAcquisition.ImageIndex;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;

import java.util.Iterator;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Appli;
import main.application.MainWindow;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import utils.Utilities;

import view.displaySettings.nameGeneratorElem.ConfigureNameGenerator;
import view.displaySettings.nameGeneratorElem.GeneratorAndCategory;

public abstract class TiffName extends DisplaySettingsElem {

    /**
     * These constants are passed to GeneratorAndCategory as category keys, so parts given the same
     * key are grouped together in the editor.
     */
    static final int TEXT_KEY = 794;
    static final int DIMENSION_NAME_KEY = 230;
    static final int DIMENSION_INDEX_KEY = 229;

    private ComboBox<NameGenerator> nameGeneComboBox;
    /**
     * Set while one side of the combo/editor pair is being updated, so the other side's listener
     * returns at once instead of writing back and looping.
     */
    private boolean updating = false;

    public TiffName(String fileExtension) {
        // Calls the subclass's abstract method from this constructor, before the subclass's own
        // fields are set.
        ConfigureNameGenerator nameGeneratorView = new ConfigureNameGenerator(getGeneratorAndCategory());
        nameGeneratorView.setFileExtension(fileExtension);
        // A default ImageIndex is given to the editor as the sample index for its name preview.
        ImageIndex index = new ImageIndex();

        nameGeneratorView.setPreviewParams(index);

        Button saveBtn = new InscButton(I18N.createStringBinding(651));
        saveBtn.getStyleClass().add("button-primary");
        saveBtn.setOnAction(event -> {

            // The combo items are copied into the subclass store first, so the array saved next
            // reflects presets added or removed since the last save.
            NameGenerator[] nameGenerators =  nameGeneComboBox.getItems().toArray(new NameGenerator[0]);
            setGeneratorsImpl(nameGenerators);

            save(getGeneratorsImpl());
        });
        HBox saveBtnBox = new HBox(saveBtn);
        saveBtnBox.setAlignment(Pos.CENTER_RIGHT);


        TextField presetNameField = new TextField();
        Button addBtn = new InscButton(I18N.createStringBinding(30));
        nameGeneComboBox = new ComboBox<NameGenerator>();
        nameGeneComboBox.setPromptText("Not Saved");

        nameGeneComboBox.valueProperty().addListener( (obs, ov, nv) -> {
            if(!updating) {
                updating = true;
                // Clearing the selection loads an empty generator, and a selected preset is loaded
                // as a clone, so edits in the editor never change the stored preset until Add is
                // pressed.
                if (nv == null)
                    nameGeneratorView.setNameGenerator(new NameGenerator());
                else
                    nameGeneratorView.setNameGenerator(nv.clone());
                updating = false;
            }
        });
        nameGeneComboBox.setCellFactory(  listView -> new ListCell<>() {

            NameGenerator item;
            // Each cell builds its graphic once and reuses it; later calls only replace the item
            // and the label text.
            boolean initialized = false;
            Button remove;
            Text text;
            HBox box;

            @Override
            public void updateItem(NameGenerator item, boolean empty) {
                // The item is stored on every update because the remove handler is created once
                // and reads this field, so it removes whichever preset the cell shows at click
                // time.
                this.item = item;
                super.updateItem(item, empty);
                setText(null);
                if (empty) {
                    setGraphic(null);
                } else {
                    if(!initialized) {
                        remove = new Button("", new FontIcon(Material.HIGHLIGHT_OFF));
                        text = new Text();
                        box = new HBox(text, Utilities.generateHSpacer(), remove);
                        box.getStyleClass().add("tiffNameElemComboBox");
                        text.getStyleClass().add("itemName");
                        remove.getStyleClass().add("removeBtn");
                        // On mouse release, a confirmation dialog is shown and removes the item
                        // only if the user confirms.
                        remove.addEventHandler(MouseEvent.MOUSE_RELEASED, event -> {

                            YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), I18N.get(247, this.item)
                                    , () -> {
                                        nameGeneComboBox.getItems().remove(this.item);
                            }, null, null);

                        });
                        initialized = true;
                    }
                    setGraphic(box);
                    text.setText(item.toString());
                }
            }
        });

        nameGeneratorView.getGeneratorProperty().addListener( (ChangeListener<NameGenerator>) (obs, ov, nv) -> {
            if(!updating) {
                updating = true;
                // contains compares with equals, so the selection follows the editor only when the
                // edited generator equals one of the stored presets; otherwise the selection is
                // cleared.
                if(nameGeneComboBox.getItems().contains(nv))
                    nameGeneComboBox.setValue(nv);
                else
                    nameGeneComboBox.setValue(null);
                updating = false;
            }

        });

        addBtn.setOnAction(event -> {

            // Validates a clone of the editor's generator, so a rejected generator leaves the
            // editor untouched.
            NameGenerator generator = nameGeneratorView.getGenerator().clone();
            StringBuilder error = checkError(generator);
            if(error !=null && error.length() != 0) {
                DisplayError.display(Appli.getStage(), error.toString());
            } else {
                // The preset name comes straight from the text field; a name equal to an existing
                // preset's name counts as the same preset.
                generator.setName(presetNameField.getText());
                // Raised before the list and selection are changed so neither listener reloads the
                // editor while the preset is being added.
                updating = true;
                NameGenerator existingGenerator = null;
                Iterator<NameGenerator> iterator = nameGeneComboBox.getItems().iterator();
                // Stops at the first preset whose name matches, so only that one is overwritten
                // when names repeat.
                while(iterator.hasNext() && existingGenerator == null) {
                    NameGenerator next = iterator.next();
                    if(next.getName().equals(generator.getName())) {
                        existingGenerator = next;
                    }
                }
                if(existingGenerator != null)
                    existingGenerator.setAll(generator.getNameElements());
                else
                    nameGeneComboBox.getItems().add(generator);
                nameGeneComboBox.setValue(generator);
                updating = false;
            }
        });


        HBox presetPane = new HBox(new InscText(I18N.createStringBinding(479))
                , presetNameField
                , addBtn
        );

        presetPane.getStyleClass().add("namePane");
        addBtn.getStyleClass().add("button-secondary");

        VBox node = new VBox(presetPane, nameGeneratorView, saveBtnBox);
        node.getStyleClass().add("tiffProjectNameConfig");
        setNode(node);
    }

    protected StringBuilder checkError(NameGenerator generator) {
        StringBuilder res = new StringBuilder();
        // Starts true so the first index part needs no text before it.
        boolean separatorFound = true;
        // Validation runs on a name generated from example tags, so forbidden characters from both
        // fixed text and generated parts are detected.
        String testName = generator.generateName(ConfigureNameGenerator.TAGS_EXAMPLE);

        // keeps only the characters that are not allowed in a file name
        String invalidNameFilter = testName.replaceAll("[^\n\r\t\0\f`?*\\<>|\":]", "");

        if (!invalidNameFilter.isEmpty())
            res.append(I18N.get(405, invalidNameFilter));

        for (NameGeneratorElement elem : generator.getNameElements()) {
            if (elem instanceof FreeTextGenerator) {
                // Each text part replaces the flag rather than adding to it, so for text "_a",
                // then text "5", then an index, the "5" sets it to false and the index that
                // follows is rejected.
                separatorFound = containsOneNonNumeric(((FreeTextGenerator) elem).getData());
            } else if (elem instanceof ImageIndexGenerator) {
                if (separatorFound) {
                    // An index consumes the separator; a second index right after it, or after a
                    // text made only of digits such as "12", falls into the error branch.
                    separatorFound = false;
                } else {
                    res.append("You must have a text with at least one non-numeric character between two image indexes");
                    // Returns at the first bad pair, so at most one separator message is added;
                    // parts of other types leave the flag unchanged.
                    return res;
                }
            }
        }


        return res;
    }

    public boolean containsOneNonNumeric(String str) {
        // Null or empty text counts as having no non-digit character, so an empty text part does
        // not separate two indexes.
        if (str==null || str.length()==0)
            return false;
        for(int i= 0; i<str.length();i++) {
            // Character.isDigit also accepts non-ASCII digits; "007" returns false and "_7"
            // returns true.
            if (!Character.isDigit(str.charAt(i)))
                return true;
        }
        return false;
    }

    @Override
    Node getTitleGraphic() {
        // The preset combo box is shown as this panel's title graphic, so it sits outside the
        // panel body.
        return nameGeneComboBox;
    }

    protected abstract List<GeneratorAndCategory> getGeneratorAndCategory();

    @Override
    void importValue(Object readObject) {

        // Any other object leaves the stored presets as they are, but they are still loaded into
        // the combo box below.
        if(readObject instanceof NameGenerator[] nameGenerator)
            setGeneratorsImpl(nameGenerator);

        NameGenerator[] localNameGenerator = getGeneratorsImpl();

        // Appends to the combo items without clearing them first.
        nameGeneComboBox.getItems().addAll(localNameGenerator);
        if(localNameGenerator.length>0)
            nameGeneComboBox.setValue(localNameGenerator[0]);
    }

    @Override
    public String toString() {
        return "Tiff Name";
    }

    protected abstract NameGenerator[] getGeneratorsImpl();
    protected abstract void setGeneratorsImpl(NameGenerator[] generators);
}
