/*
 * Settings page for Windows crash dumps. It reads the current parameters through
 * WindowsRegistryCrashDump and fills the folder, count and type fields from them, or from defaults
 * when none exist. A checkbox enables or disables the field grid. The save button either enables
 * dumps with the field values or disables them.
 */
package view.displaySettings;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.DirectoryChooserPane;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.registryedit.WindowsRegistryCrashDump;
import com.galrolia.utils.registryedit.WindowsRegistryCrashDump.DumpType;
import com.galrolia.utils.registryedit.WindowsRegistryCrashDump.WindowsCrashDumpParameter;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class CrashDumpSettings extends DisplaySettingsElem {

    /**
     * Used when no crash-dump parameters are found; the environment variable is stored as written,
     * not expanded here.
     */
    private static final String DUMP_FOLDER_DEFAULT = "%PROGRAMDATA%\\Galrolia\\CrashDumps";
    private static final int DUMP_COUNT_DEFAULT = 10;
    private static final DumpType DUMP_TYPE_DEFAULT = DumpType.MINI_DUMP;

    public CrashDumpSettings() {
        GridPane grid = new GridPane();
        grid.getStyleClass().add("paramGrid");

        InscCheckBox dumpEnabledCb = new InscCheckBox(I18N.createStringBinding(273));
        DirectoryChooserPane dumpFolderField = new DirectoryChooserPane();
        // The count is limited to 1 through 100.
        SpinnerInteger dumpCountField = new SpinnerInteger(1, 100, DUMP_COUNT_DEFAULT);
        ComboBox<DumpType> dumpTypeField = new ComboBox<>();
        dumpTypeField.getItems().setAll(DumpType.values());
        // Maps each dump type to its text key; the switch expression has no default, so adding a
        // DumpType constant will not compile until a case is added.
        I18N.bind(dumpTypeField, v -> switch(v) {
            case MINI_DUMP -> 462;
            case FULL_DUMP -> 345;
        });

        WindowsCrashDumpParameter dumpCrashParameter = WindowsRegistryCrashDump.getDumpCrashParameter();
        // A null parameter means dumps are currently disabled.
        dumpEnabledCb.setSelected(dumpCrashParameter != null);
        if(dumpCrashParameter != null) {
            dumpFolderField.setPath(dumpCrashParameter.dumpFolder);
            dumpCountField.setValue(dumpCrashParameter.dumpCount);
            dumpTypeField.setValue(dumpCrashParameter.dumpType);
        }
        else {
            dumpFolderField.setPath(DUMP_FOLDER_DEFAULT);
            dumpCountField.setValue(DUMP_COUNT_DEFAULT);
            dumpTypeField.setValue(DUMP_TYPE_DEFAULT);
        }

        // Unchecking only disables the fields; their values are kept for re-enabling.
        grid.disableProperty().bind(dumpEnabledCb.selectedProperty().not());

        int rowIndex = 0;
        grid.add(new InscText(I18N.createStringBinding(256)), 0, rowIndex);
        grid.add(dumpFolderField, 1, rowIndex);
        rowIndex++;

        grid.add(new InscText(I18N.createStringBinding(255)), 0, rowIndex);
        grid.add(dumpCountField, 1, rowIndex);
        rowIndex++;

        grid.add(new InscText(I18N.createStringBinding(257)), 0, rowIndex);
        grid.add(dumpTypeField, 1, rowIndex);

        Button saveBtn = new InscButton(I18N.createStringBinding(651));
        saveBtn.getStyleClass().add("button-primary");
        // Nothing is written to the registry until save is pressed, so toggling the checkbox alone
        // changes nothing.
        saveBtn.setOnAction(e -> {
            if(dumpEnabledCb.isSelected()) {
                WindowsRegistryCrashDump.enableCrashDump(dumpCountField.getValue(), dumpFolderField.getPath(), dumpTypeField.getValue());
            }
            else {
                WindowsRegistryCrashDump.disableCrashDump();
            }
        });

        HBox confirmPane = new HBox(saveBtn);
        confirmPane.getStyleClass().add("confirmCancelPane");

        VBox root = new VBox(dumpEnabledCb, grid, confirmPane);
        root.getStyleClass().add("paramHbox");

        setNode(root);
    }

    @Override
    public String toString() {
        return I18N.get(188);
    }
}
