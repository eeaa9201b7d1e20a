/*
 * Builds the pane for configuring a single acquisition channel: a header strip with the channel's
 * live button and a stop-live button, a grid holding the preset channel selector, the camera
 * selector and an exposure field, and the validate button below. The stop button follows the
 * static running-live property of SnapAndLiveCtrl, so it can only be clicked while live imaging
 * runs. Clicking it calls into the controller, so setCtrl must be called before that can happen.
 * setParameterVisibility shows or hides the exposure label and field together, and clear() drops
 * the button's binding when the pane is discarded.
 */
package view.configuration.mda;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.camera.SnapAndLiveCtrl;
import controller.configuration.mda.MdaDimensionConfigurationCtrl;
import controller.configuration.mda.MonoChannelsCtrl;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Orientation;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class MonoChannelsView extends MdaPane {
	
	private InscButton stopLive = new InscButton(I18N.createStringBinding(766));
	private MonoChannelsCtrl ctrl;
	
	private final ChannelObjView channel = new ChannelObjView();
	/**
	 * Single flag bound by both the exposure label and the exposure field so they appear and
	 * disappear together; it starts false, so both stay hidden until setParameterVisibility is
	 * called.
	 */
	private BooleanProperty exposureVisible = new SimpleBooleanProperty();
	
	public MonoChannelsView() {
		getRoot().getStyleClass().add("monochannel");
		HBox liveBtnPane = new HBox(channel.live);
		
		stopLive.getStyleClass().add("button-secondary");
		// Enabled only while a live run is active; the binding keeps it in step with the shared
		// static property until clear() unbinds it.
		stopLive.disableProperty().bind(SnapAndLiveCtrl.runningLiveProperty().not());
		// The controller field is read when the button is clicked, not when the handler is
		// created, so a controller set later through setCtrl is still used.
		stopLive.setOnAction(event -> ctrl.stopLive());		
		Text text = new InscText(I18N.createStringBinding(419));
		text.getStyleClass().add("text");
		HBox livePane = new HBox(text, liveBtnPane,new Separator(Orientation.VERTICAL), stopLive);
		livePane.getStyleClass().add("livePaneChannel");
		liveBtnPane.getStyleClass().add("liveBtnPaneChannel");
		// Tying managed to visible makes a hidden live strip take no room in the header instead of
		// leaving a gap.
		livePane.managedProperty().bind(livePane.visibleProperty());
		getHeader().addAdditionalElement(livePane);
		
		
		GridPane channelParamPane = new GridPane();
		channelParamPane.getStyleClass().add("paramGrid");
		int rowIndex = 0;
		
		channelParamPane.add(new InscText(I18N.createStringBinding(137)), 0, rowIndex);
		channelParamPane.add(channel.presetChannelCb , 1, rowIndex);
		rowIndex++;
		
		// The second row holds the camera selector in columns 0 and 1 and the exposure label and
		// field in columns 2 and 3.
		channelParamPane.add(new InscText(I18N.createStringBinding(98)), 0, rowIndex);
		channelParamPane.add(channel.cameras, 1, rowIndex);
		
		Text exposureTxt = new InscText(I18N.createStringBinding(292));
		exposureTxt.visibleProperty().bind(exposureVisible);
		channel.exposureField.visibleProperty().bind(exposureVisible);
		channelParamPane.add(exposureTxt, 2, rowIndex);
		channelParamPane.add(channel.exposureField, 3, rowIndex);
		
		HBox dimensionValidationPane = new HBox(getValidateBtn());
		dimensionValidationPane.getStyleClass().add("dimensionValidationPane");
		
		VBox list = new VBox(channelParamPane, dimensionValidationPane);
		getRoot().getChildren().addAll(list);			
		
	}
	
	public void setCtrl(MonoChannelsCtrl ctrl) {
		this.ctrl = ctrl;
	}

	public ChannelObjView getChannelObj() {
		return channel;
	}

	@Override
	public void clear() {
		// After unbinding, the button keeps its last disable state and no longer tracks the shared
		// live property.
		this.stopLive.disableProperty().unbind();
	}

	public void setParameterVisibility( MdaDimensionConfigurationCtrl.ChannelParameterVisibility chanParamVisibility) {
		this.exposureVisible.set(chanParamVisibility.isExposureVisible());
	}

}
