/*
 * Base grid for editing one algorithm parameter object. setRimParameter clears the grid and the
 * row counter, and subclasses then add label and field rows that advance rowIndex. Each displayer
 * registered through addParam or addLinkedParams calls fireOnChange when its value changes, which
 * runs whatever callback is set at that moment. An optional observable disables a row's label and
 * field while it holds true, and expert rows are passed to HeaderCtrl.bindExpertMode.
 * addLinkedParams adds an Auto checkbox that makes one value copy another.
 */
package view.displaySettings.drim;

import com.aldario.rimeo.DagParam;
import com.aldario.rimeo.PSF;

import controller.HeaderCtrl;

import java.util.function.Consumer;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

public abstract class RimeoAlgoParamEditView<T extends DagParam> extends GridPane {

    /**
     * columnIndex stays 0 in this class; rowIndex is the next free grid row.
     */
    protected int columnIndex = 0;
    protected int rowIndex = 0;

    protected T rimParam;
    private Runnable onChangeCallback;

    public RimeoAlgoParamEditView() {
        this.getStyleClass().add("paramGrid");
    }
    
    public void setRimParameter(T param) {
        // Subclasses call this first and then add their rows, so a new parameter replaces the old
        // rows instead of being appended below them.
        this.getChildren().clear();
        this.columnIndex = 0;
        this.rowIndex = 0;
        this.rimParam = param;
    }

    public void setOnChange(Runnable callback) {
        this.onChangeCallback = callback;
    }

    protected void fireOnChange() {
        if (onChangeCallback != null) {
            onChangeCallback.run();
        }
    }

    protected void addParam(RimParameterDisplayer paramDisplayer, boolean expertMode) {
        this.addParam(paramDisplayer, null, expertMode);
    }

    protected void addParam(RimParameterDisplayer paramDisplayer,
            ObservableValue<Boolean> editablity, boolean expertMode) {
        // fireOnChange reads the callback only when it runs, so a callback set later still applies
        // to rows that already exist.
        paramDisplayer.addListener(this::fireOnChange);
        this.addParamNode(paramDisplayer, editablity, expertMode, columnIndex,
                columnIndex + 1);
        this.rowIndex++;
    }

    protected void addParam(String name, Node node, boolean expertMode) {
        final Text text = new Text(name);
        if (expertMode) {
			HeaderCtrl.bindExpertMode(text);
        }
        // A row without a node is a heading whose label spans both columns, as for PSF and PSF
        // Image below.
        this.add(text, columnIndex, rowIndex, node == null ? 2 : 1, 1);
        if (node != null) {
        	if (expertMode) {
        		HeaderCtrl.bindExpertMode(node);
        	}
            this.add(node, columnIndex + 1, rowIndex);
        }
        this.rowIndex++;
    }

    public T getRimParameter() {
        return rimParam;
    }
    /**
     * Adds nothing when psf is null, and every row it adds is an expert row.
     */
    protected void addPsfParameter(PSF psf) {
    	if (psf != null) {
	    	addParam("PSF", null, true);
			addParam(new RimParameterFloatDisplayer("Lambda", null, psf::setLambda_,
	                psf::getLambda_, 0.f, 1000.f), true);
			addParam(new RimParameterFloatDisplayer("NA", null, psf::setNA_,
	                psf::getNA_, 0.f, 10.f), true);
			addParam(new RimParameterFloatDisplayer("N", null, psf::setN_,
	                psf::getN_, 0.f, 10.f), true);
			addParam("PSF Image", null, true);
			RimParameterBooleanDisplayer fromFileParam = new RimParameterBooleanDisplayer("Import PSF", "",  psf::setIsFromFile_, psf::getIsFromFile_);
			addParam(fromFileParam, true);
			// True while Import PSF is unchecked, which disables the pixel size and path rows, so
			// they can be edited only for an imported PSF.
			BooleanBinding notFromFile = fromFileParam.field.selectedProperty().not();
			// getFileParams_ is called when these method references are created, so both rows
			// write into the file parameter object present at that time.
			addParam(new RimParameterFloatDisplayer("Pixel Size", null, psf.getFileParams_()::setPixSize_, psf.getFileParams_()::getPixSize_, 0.f, 1000000.f), notFromFile, true);
			addParam(new RimParameterFileDisplayer("Path", null, psf.getFileParams_()::setFilename_, psf.getFileParams_()::getFilename_, "TIFF", "*.tiff", "*.tif"), notFromFile, true);
    	}
    }

    protected <N> void addLinkedParams(RimParameterDisplayer leader, RimParameterDisplayer follower,
        ObservableValue<N> leaderValue,
        Consumer<N> followerSetter,
        String autoLabel,
        boolean expertMode,
        boolean compact) {

        CheckBox autoBox = new CheckBox(autoLabel);
        // Starts unchecked, so the follower is editable and independent until the box is ticked.
        autoBox.setSelected(false);

        // Kept in a variable so the same listener instance can be removed when the box is
        // unticked.
        ChangeListener<N> syncListener = (obs, ov, nv) -> followerSetter.accept(nv);

        // While "auto" is checked the follower copies the leader's value and is disabled
        autoBox.selectedProperty().addListener((obs, ov, nv) -> {
            if (Boolean.TRUE.equals(nv)) {
                // Copies the current leader value first, because the listener reacts only to later
                // changes; with NImg at 5, ticking sets NStep to 5 at once.
                followerSetter.accept(leaderValue.getValue());
                leaderValue.addListener(syncListener);
            } else {
                leaderValue.removeListener(syncListener);
            }
        });

        if (expertMode) {
            HeaderCtrl.bindExpertMode(autoBox);
        }

        if (compact) {
            // addParamNode does not register displayer listeners, so the compact path does it
            // here, as addParam would.
            leader.addListener(this::fireOnChange);
            follower.addListener(this::fireOnChange);
            addParamNode(leader, null, expertMode, columnIndex, columnIndex + 1);
            // Leader and follower share one row: label and field at columnIndex and +1, then +2
            // and +3, with the checkbox at +4.
            addParamNode(follower, autoBox.selectedProperty(), expertMode, columnIndex + 2, columnIndex + 3);
            this.add(autoBox, columnIndex + 4, rowIndex);
            rowIndex++;
        } else {
            addParam(leader, expertMode);
            addParam(follower, autoBox.selectedProperty(), expertMode);
            // addParam has already advanced rowIndex, so rowIndex - 1 places the checkbox beside
            // the follower.
            this.add(autoBox, columnIndex + 2, rowIndex - 1);
        }
    }

    private void addParamNode(RimParameterDisplayer displayer,
            ObservableValue<Boolean> editability, boolean expertMode, int labelCol, int fieldCol) {
        
        final Node node = displayer.getField();
        final Text text = new Text(displayer.getName());
        
        // A true value disables the label, and further down the field as well.
        if (editability != null) {
             text.disableProperty().bind(editability);
        }

        String description = displayer.getDescription();
        if (description != null) {
            // One tooltip instance is installed on both the label and the field.
            Tooltip tooltip = new Tooltip(description);
            Tooltip.install(text, tooltip);
            if (node != null) {
                Tooltip.install(node, tooltip);
            }
        }
 
        if (expertMode) {
            HeaderCtrl.bindExpertMode(text);
        }

        this.add(text, labelCol, rowIndex);
        if (node != null) {
        	if (editability != null) {
        		node.disableProperty().bind(editability);  
        	}
            if (expertMode) {
                HeaderCtrl.bindExpertMode(node);
            }
            this.add(node, fieldCol, rowIndex);
        }
    }
}
