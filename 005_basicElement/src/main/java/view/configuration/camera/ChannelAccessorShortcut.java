/*
 * A toolbar shortcut: a button that shows or hides a floating stage for editing channel presets,
 * followed by a selector for the current objective. The combo box lists presets from the channels
 * manager, leaving out those matched by the FRAP channel predicate. Choosing a preset moves a
 * refresh listener onto it, publishes it as the current settings channel and loads it into the
 * ChannelExtraParam editor. The add button writes the editor's values back into that preset. Each
 * time the stage opens, a preset matching the live device values is selected, and the objective
 * selector is rebuilt whenever a device is initialised or closed.
 */
package view.configuration.camera;

import basicElement.device.AllDevices;
import basicElement.device.FrapScannerDevice;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.number.parser.NumberParser;

import controller.TabSelecterCtrl;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Resources;
import main.application.ResourcesImagesIIS;

import utils.Utilities;
import com.galrolia.utils.fx.UtilitiesFX;

import view.configuration.mda.ChannelExtraParam;

public class ChannelAccessorShortcut extends HBox {
    private InscStage stage;
    /**
     * The stage is positioned only on its first opening; after that it reopens wherever the user
     * last left it.
     */
    private boolean alreadyShown = false;
    private ComboBox<PresetChannel> channelCb;
    private ChannelExtraParam channelParams;
    private VBox content;

    /**
     * Optional region the stage is placed under; when it is null the shortcut button is used
     * instead.
     */
    private Region anchorNode;
    private Pane objectivePane = new Pane();
    /**
     * Kept so the previous field can be cleared before the objective selector is rebuilt.
     */
    private DeviceField<?> objField;

    public ChannelAccessorShortcut() {

        getStyleClass().add("channelAccessor");

        channelParams = new ChannelExtraParam();
        channelParams.setFieldSynchronized(true);
        channelParams.setUsedCheckBoxShown(false);
        channelCb = new ComboBox<>();
        channelCb.setPlaceholder(new InscText(I18N.createStringBinding(506)));
        channelCb.setItems(Resources.getChannelsManager().createFilteredSortedView(FrapScannerDevice.frapChannelPredicate.negate()));

        //create the button accessor
        ImageView channelIcon = new ImageView(ResourcesImagesIIS.getImage("path1 (4).png"));
        Button channelAccessorBtn = new Button(null, channelIcon);
        channelAccessorBtn.getStyleClass().add("button-secondary");

        //add btn to the channelcb
        InscButton addBtn = new InscButton(I18N.createStringBinding(30));
        addBtn.getStyleClass().add("button-secondary");
        // The add button is disabled while no preset is selected, so the handler below never reads
        // a null channel.
        addBtn.disableProperty().bind(channelCb.valueProperty().isNull());
        addBtn.setOnAction(event -> {
            PresetChannel channel = channelCb.getValue();
            // Takes the channel element of every device field in the editor and stores them all in
            // the selected preset.
            List<ChannelElement> elements = channelParams.getDeviceParams().values().stream().map(DeviceField::getChannelElement).toList();
            channel.put(elements);
        });

        HBox header = new HBox(new InscText(I18N.createStringBinding(137)), channelCb, addBtn);
        header.getStyleClass().add("paramHbox");
        ScrollPane scrollPane = new ScrollPane(channelParams);
        VBox.setVgrow(scrollPane, Priority.ALWAYS);
        scrollPane.setFitToWidth(true);

        content = new VBox(header, scrollPane);
        content.getStyleClass().addAll("paramHbox", "channelAccessorRoot");

        stage = Utilities.createStage(content, true, false, true, InscStage.ScreenId.CONFIG_SCREEN);
        stage.setWidth(550);
        stage.setHeight(400);


        // One Runnable instance is held because each evaluation of a method reference makes a new,
        // unequal object, and removeListener must receive the same instance that addListener got.
        Runnable refreshListener = this::refresh;
        // The refresh listener leaves the old preset and is attached to the new one, so only
        // changes to the selected preset redraw the editor. The editor is then refreshed at once,
        // even when the new value is null.
        channelCb.valueProperty().addListener((obs, ov, nv) -> {
            PresetChannel oldChannel = ov;
            PresetChannel newChannel = nv;
            if (oldChannel != null) {
                oldChannel.removeListener(refreshListener);
            }
            if (newChannel != null) {
                newChannel.addListener(refreshListener);
            }
            TabSelecterCtrl.currentSettingsChannelProperty().set(newChannel);
            refresh();
        });

        channelAccessorBtn.setOnAction(event -> {
            if (stage.isShowing()) {
                stage.close();
            } else {
                if (!alreadyShown) {
                    Region anchor;
                    if (anchorNode != null) {
                        anchor = anchorNode;
                    } else {
                        anchor = channelAccessorBtn;
                    }
                    // This aligns the stage's right edge with the anchor's right edge. For
                    // example, an anchor 300 wide and a stage 550 wide give -250, then -241 after
                    // the shift of 9, then -236 if the right padding is 5. The y value is the
                    // anchor's bottom, so the stage opens just below it.
                    double localX = anchor.getWidth() - stage.getWidth();
                    Insets padding = anchor.getPadding();

                    localX += 9;

                    if (padding != null) localX -= padding.getRight();
                    Point2D localToScreen = anchor.localToScreen(localX, anchor.getHeight());
                    stage.setX(localToScreen.getX());
                    stage.setY(localToScreen.getY());

                    UtilitiesFX.moveStageToSingleScreen(stage);

                    alreadyShown = true;
                }
                // Runs on every opening, not only the first, so the selection follows the device
                // state at that moment.
                updateCurrentSelectedChannel();
                stage.show();
            }
        });

        // Closes the stage when the button leaves its scene, so the floating window does not stay
        // open without its owner.
        channelAccessorBtn.sceneProperty().addListener((obs, oldScene, newScene) -> {
            if (newScene == null) {
                stage.close();
            }
        });

        getChildren().add(channelAccessorBtn);

        AllDevices.getEventDeviceDispatcher().addDeviceInitListener(null, this::updateObjectivePane);
        AllDevices.getEventDeviceDispatcher().addDeviceCloseListener(null, this::updateObjectivePane);

        updateObjectivePane();
        getChildren().add(objectivePane);
    }

    /**
     * A preset is compatible when each used element, whose device exists and is not a channel
     * extra parameter, equals an element built from that device's current value. Unused elements
     * and unknown devices are skipped, so a preset with no such element counts as compatible. The
     * current selection is kept if it is compatible. Otherwise the first compatible preset is
     * chosen, or null if there is none. Example: presets A (filter 2) and B (filter 3), device at
     * 3, A selected: B becomes the selection.
     */
    private void updateCurrentSelectedChannel() {
        List<PresetChannel> compatibleChannels = new ArrayList<>();
        for (PresetChannel channel : channelCb.getItems()) {
            boolean equals =true;
            for (ChannelElement elem : channel.getAllElements().values()) {
                if (elem.isUsed()) {
                    Device device = AllDevices.getDevice(elem.getId());
                    if (device!=null && !device.isChannelExtraParam()) {
                        // Built with the used flag set to true so it matches elem, which reached
                        // this point only because it is used.
                        ChannelElement otherElem = new ChannelElement(elem.getId(), device.getValue(), true);
                        equals &= otherElem.equals(elem);
                    }
                }
            }
            if (equals) {
                compatibleChannels.add(channel);
            }
        }
        if(compatibleChannels.isEmpty()){
            channelCb.setValue(null);
        } else if(!compatibleChannels.contains(channelCb.getValue())){
            channelCb.setValue(compatibleChannels.get(0));
        }
    }

    private void updateObjectivePane() {
        // The old field is cleared and dropped before a new one is made. The pane stays empty when
        // there is no objectives device or when its field node is not a ComboBox.
        Utilities.runSafe(() -> {
            if(objField!=null){
                objField.clear();
                objField = null;
            }
            objectivePane.getChildren().clear();
            Device objectives = AllDevices.getObjectives();
            if (objectives != null) {
                objField = objectives.createSimpleField();
                Node objCb = objField.getFieldNode();
                if(objCb instanceof ComboBox cb){
                    // The button cell shows an icon and the magnification instead of the raw
                    // value.
                    cb.setButtonCell(new ObjectiveListCell(objectives));
                    objField.synchronizeWithDevice();
                    objectivePane.getChildren().add(cb);
                    cb.getStyleClass().add("objectiveAccessorShortcut");
                }
            }
        });
    }

    public void setAnchorNode(Region anchorNode) {
        this.anchorNode = anchorNode;
    }

    /**
     * The selected preset, possibly null, is loaded into the editor; applyCss and layout then size
     * the new content at once.
     */
    private void refresh() {
        channelParams.update(channelCb.getValue());
        channelParams.applyCss();
        channelParams.layout();
    }

    /**
     * Converts the driver value to its local form and parses it as a double. A positive result is
     * shown with up to ten decimals and an "x", such as 40.0 as "40x" or 1.25 as "1.25x". Zero, a
     * negative value or any conversion failure shows the localized fallback text instead.
     */
    private static class ObjectiveListCell extends ListCell {
        private static final DecimalFormat FORMAT = new DecimalFormat("0.##########");
        private static final Image OBJECTIVE_IMAGE = ResourcesImagesIIS.getImage("obj1_40.png");
        private Device objectives;

        public ObjectiveListCell(Device objectives) {
            this.objectives = objectives;
        }

        @Override
        public void updateItem(Object item, boolean empty) {
            super.updateItem(item, empty);
            if (item != null) {
                ImageView iv = new ImageView(OBJECTIVE_IMAGE);

                Text txt = new Text();
                txt.getStyleClass().add("magnificationText");

                double magnification;
                try {
                    Object displayedVal = objectives.getConverter().convertDriverToLocal(item);
                    magnification = NumberParser.parseDouble(displayedVal);
                } catch (Exception e) {
                    magnification = 0;
                }
                if (magnification > 0) {
                    txt.setText(FORMAT.format(magnification) + "x");
                } else {
                    txt.setText(I18N.get(490));
                }

                HBox magnificationPane = new HBox(iv, txt);
                magnificationPane.getStyleClass().add("magnificationPane");

                setGraphic(magnificationPane);

                // Cells are reused, so the check keeps the style class from being added more than
                // once.
                if(!getStyleClass().contains("objectiveIconCell")){
                    getStyleClass().add("objectiveIconCell");
                }

                // Forces CSS and layout so the new graphic is sized before it is painted.
                magnificationPane.applyCss();
                magnificationPane.layout();
            }
        }
    }
}
