/*
 * Abstract view-side wrapper for one stage position, keeping its display state in JavaFX
 * properties so tables and labels can bind to it. The owning list rewrites globalIdx and
 * positionName from all tags, and createLabel turns these into a live numbered label with a
 * matching tooltip. Subclasses return the underlying data through getData.
 */
package view.configuration.mda;

import basicElement.mda.summary.xyDimension.XYElemData;

import com.galrolia.utils.fx.widgets.InscLabel;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.Tooltip;

public abstract class XyElemView<T extends XYElemData> {
    //common to display
    private BooleanProperty active = new SimpleBooleanProperty();
    // where to store info
    private StringProperty groupName = new SimpleStringProperty();
    private IntegerProperty globalIdx = new SimpleIntegerProperty();
    private IntegerProperty groupSubIdx = new SimpleIntegerProperty();
    private StringProperty positionName = new SimpleStringProperty();
    private StringProperty tag = new SimpleStringProperty();

    protected XyElemView(T elemView){
        // Group name is set before the tag because setGroupName also overwrites the tag; reversing
        // the order would lose the data's own tag. globalIdx and groupSubIdx are not taken from
        // the data.
        this.setGroupName(elemView.getGroupName());
        this.setTag(elemView.getTag());
        this.setPositionName(elemView.getPositionName());
        this.setActive(elemView.isActive());
    }

    /**
     * Copies the other view's state, including groupSubIdx, but not globalIdx, which the list
     * assigns from each element's place.
     */
    protected XyElemView(XyElemView<T> elemView){
        this.setGroupName(elemView.getGroupName());
        this.setTag(elemView.getTag());
        this.setPositionName(elemView.getPositionName());
        this.setGroupSubIdx(elemView.getGroupSubIdx());
        this.setActive(elemView.isActive());
    }

    public void clear(){};

    public StringProperty groupNameProperty(){
        return groupName;
    }

    public String getGroupName(){
        return groupName.get();
    }

    /**
     * Also sets the tag to the group name, so a later setTag is needed to keep a different tag.
     */
    public void setGroupName(String groupName){
        this.groupName.set(groupName);
        this.setTag(groupName);
    }

    public IntegerProperty groupSubIdxProperty(){
        return this.groupSubIdx;
    }

    public int getGroupSubIdx(){
        return this.groupSubIdx.get();
    }

    public void setGroupSubIdx(int groupSubIdx){
        this.groupSubIdx.set(groupSubIdx);
    }

    public IntegerProperty globalIdxProperty(){
        return this.globalIdx;
    }

    public int getGlobalIdx(){
        return this.globalIdx.get();
    }

    public void setGlobalIdx(int globalIdx){
        this.globalIdx.set(globalIdx);
    }

    public StringProperty tagProperty(){
        return tag;
    }

    public String getTag(){
        return tag.get();
    }

    public void setTag(String tag){
        this.tag.set(tag);
    }

    public boolean isActive() {
        return active.get();
    }

    public void setActive(boolean active) {
        this.active.set(active);
    }

    public BooleanProperty activeProperty() {
        return active;
    }

    public abstract T getData();

    public StringProperty positionNameProperty(){
        return positionName;
    }

    public String getPositionName(){
        return positionName.get();
    }

    public void setPositionName(String positionName){
        this.positionName.set(positionName);
    }

    public StringBinding createLabelBinding(String separator) {
        return Bindings.createStringBinding(() -> {
            // Shown numbers start at 1. Example: globalIdx 4, name "A1" and separator " - " give
            // "5 - A1"; a null, blank or "5" name gives just "5".
            String index = String.valueOf(getGlobalIdx() + 1);
            String name = getPositionName();
            if(null != name && !name.trim().isEmpty() && !name.equals(index)) {
                return index + separator + name;
            } else {
                return index;
            }
        }, globalIdxProperty(), positionNameProperty());
    }


    public javafx.scene.control.Label createLabel(String separator) {
        // The tooltip mirrors the label text so the full name stays readable when the label is cut
        // short with an ellipsis.
        Label label = new InscLabel(this.createLabelBinding(separator));
        label.getStyleClass().add("stagePointNumber");
        label.setTextOverrun(OverrunStyle.ELLIPSIS);
        label.setMaxWidth(Double.MAX_VALUE);
        Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(label.textProperty());
        label.setTooltip(tooltip);
        return label;
    }
}
