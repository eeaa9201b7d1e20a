/*
 * Holds the controls for one row of the channel table: a name, a channel view loaded from a
 * ChannelObjSummary, a button that shows or hides the view's extra parameter node, and a live
 * button. getChannel reads the summary back from the same view, so whatever was edited in its
 * controls is what gets saved.
 */
package veltaLio.view.simplifiedView2;

import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.graph.ParamEditionFields;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscComboBox;

import javafx.scene.Node;
import javafx.scene.control.Button;

import view.configuration.mda.ChannelObjView;

public class ChannelParamEditionFields implements ParamEditionFields{
    private ChannelObjView channelObjView = new ChannelObjView();
    private String name;
    private Button expendExtraParamBtn = new Button();
    private Button liveBtn = new InscButton(I18N.createStringBinding(420));

    public ChannelParamEditionFields(String name, ChannelObjSummary chan) {
        this.name = name;
        channelObjView.update(chan);
        expendExtraParamBtn.getStyleClass().add("button-secondary");
        // The toggle reads the node's current visibility, so the button label and the node cannot
        // drift apart. Rows start expanded.
        expendExtraParamBtn.setOnAction(e->setExpended(!getExtraParamField().isVisible()));
        setExpended(true);
        liveBtn.setOnAction(e->{
        });
    }

    private void setExpended(boolean expended) {
        // Managed follows visible so that a hidden node also gives up its layout space. The label
        // reads - while open and + while closed.
        getExtraParamField().setVisible(expended);
        getExtraParamField().setManaged(expended);
        expendExtraParamBtn.setText(expended ? "-" : "+");
    }

    public String getName() {
        return name;
    }

    public InscComboBox<PresetChannel> getChannelField() {
        return channelObjView.getPresetChannelCb();
    }

    public ChannelObjSummary getChannel(){
        return channelObjView.getSummary(0);
    }

    public Button getExpendExtraParamField() {
        return expendExtraParamBtn;
    }

    public Node getExtraParamField(){
        return channelObjView.getExtraParamNode();
    }

    public Button getLiveBtn() {
        return liveBtn;
    }

    @Override
    public void clear() {
        // Runs the interface's default clearing before emptying the channel view.
        ParamEditionFields.super.clear();
        channelObjView.clear();
    }
}
