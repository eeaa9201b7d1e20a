/*
 * Abstract panel for a reprocessing step: a subclass-supplied parameter node on top, then a row
 * with Preview and Confirm buttons, then a circular progress indicator. Subclasses only provide
 * the parameter node; wiring the buttons and progress is left to code outside this class.
 */
package view.postAcquisition;

import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;

import com.galrolia.utils.fx.widgets.InscButton;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utils.Utilities;

public abstract class ReprocessImage extends VBox {
    public InscButton previewBtn = new InscButton("Preview");
    public InscButton confirmBtn = new InscButton("Confirm");
    public CircularProgressBar progress = new CircularProgressBarBkgd();
    
    
    public ReprocessImage() {
        getStyleClass().add("reprocessImage");
        
        // Both buttons are named after the concrete subclass, so each reprocessing panel's buttons
        // are told apart.
        this.previewBtn.setName(this.getClass().getSimpleName());
        this.confirmBtn.setName(this.getClass().getSimpleName());
        
        previewBtn.getStyleClass().add("button-secondary");
        confirmBtn.getStyleClass().add("button-secondary");
        
        // Called from this constructor, so the subclass implementation runs before the subclass's
        // own fields are initialized.
        this.getChildren().add(createParamNode());
        this.getChildren().add(new HBox(previewBtn, Utilities.generateHSpacer(), confirmBtn));
        this.getChildren().add(progress);
    }
    
    protected abstract Node createParamNode();
}
