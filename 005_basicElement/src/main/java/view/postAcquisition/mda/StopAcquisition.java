/*
 * Builds a two-part confirmation panel. A stop prompt with yes and no buttons is shown from the
 * start. A save prompt with its own yes and no buttons is attached and detached on demand. Buttons
 * and labels are public fields so callers can wire handlers and set the save question, whose text
 * this class never sets.
 */
package view.postAcquisition.mda;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscLabel;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class StopAcquisition extends VBox {
    /**
     * Both yes buttons share one text key and both no buttons share another; each pair differs
     * only in its name and in which box holds it.
     */
    public InscButton yesStopBtn = new InscButton(I18N.createStringBinding(932));
    public InscButton noStopBtn = new InscButton(I18N.createStringBinding(491));

    public InscButton yesSaveBtn = new InscButton(I18N.createStringBinding(932));
    public InscButton noSaveBtn = new InscButton(I18N.createStringBinding(491));

    private VBox saveBox;
    public HBox stopBoxBtn;
    public Label saveLabel;

    public StopAcquisition() {
        getStyleClass().add("stopAcquisition");
        noStopBtn.getStyleClass().add("button-primary");
        yesStopBtn.getStyleClass().add("button-primary-green");

        noSaveBtn.getStyleClass().add("button-primary");
        yesSaveBtn.getStyleClass().add("button-primary-green");

        yesStopBtn.setName("StopAcqYesStop");
        noStopBtn.setName("StopAcqNoStop");

        yesSaveBtn.setName("StopAcqYesSave");
        noSaveBtn.setName("StopAcqNoSave");
        
        final Label stopLabel = new InscLabel(I18N.createStringBinding(796));
        stopLabel.getStyleClass().add("title");
        stopLabel.setWrapText(true);

        saveLabel = new Label();
        saveLabel.getStyleClass().add("title");
        saveLabel.setWrapText(true);

        stopBoxBtn = new HBox(yesStopBtn, noStopBtn);
        stopBoxBtn.getStyleClass().add("btnBox");
        final VBox stopBox = new VBox(stopLabel, stopBoxBtn);
        getChildren().addAll(stopBox);

        final HBox hBoxSaveBtn = new HBox(yesSaveBtn, noSaveBtn);
        hBoxSaveBtn.getStyleClass().add("btnBox");
        // saveBox is built here but not added, so the panel starts with the stop prompt alone.
        saveBox = new VBox(saveLabel, hBoxSaveBtn);
        saveBox.getStyleClass().add("saveStopBox");
        stopBox.getStyleClass().add("saveStopBox");
    }

    public void addSavePane() {
        // The contains check stops repeated calls from adding saveBox twice, which JavaFX rejects
        // as a duplicate child.
        if (!this.getChildren().contains(saveBox)) {
            this.getChildren().add(saveBox);
        }
    }

    public void removeSavePane() {
        // Has no effect when saveBox is not attached.
        this.getChildren().remove(saveBox);
    }
}
