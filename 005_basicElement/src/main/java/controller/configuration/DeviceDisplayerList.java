/*
 * Builds and refreshes a scrollable JavaFX panel of device controls, split into a settings part
 * and a per-channel part, each grouped into titled category sections. displayDeviceConfig tears
 * down the previous controls, then fills both parts either from the configured device layout or,
 * when there is none, from display groups, stage axes and each remaining device's own flags.
 * displayCategoryPanes then orders the sections and adds a jump button per category to a bar that
 * is shown only when the content overflows. The two field maps keyed by sub-device id back the
 * channel interface: setChannel and setChannelElem write values into channel fields, and the get
 * methods read them back as channel elements. ContainerContentButton ties each category's grid,
 * its flow of field nodes and its jump button together, and hides the section when none of its
 * nodes is visible.
 */
package controller.configuration;

import basicElement.device.AllDevices;
import basicElement.device.Stage;
import basicElement.fxElement.joystick.JoystickCalibratedStageDeviceConsumer;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.iis.display.DeviceDisplayerGroup;
import com.galrolia.config.iis.layout.DrimLayoutParameterData;
import com.galrolia.config.iis.layout.GlobalLayoutData;
import com.galrolia.config.iis.layout.LayoutCategoryData;
import com.galrolia.config.iis.layout.LayoutGroupData;
import com.galrolia.config.iis.layout.LayoutParameterData;
import com.galrolia.config.iis.layout.LayoutSectionData;
import com.galrolia.config.iis.layout.StageLayoutParameterData;
import com.galrolia.config.iis.layout.SubDeviceLayoutParameterData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.device.SetGetDevice;
import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceFieldVerticalGroup;
import com.galrolia.devicecontrol.ui.javafx.joystick.DeviceJoystick;
import com.galrolia.devicecontrol.ui.javafx.joystick.StageJoystick;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscLabel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Appli;
import main.application.FeaturesManager;
import main.application.Resources;

import view.displaySettings.DrimSettings;
import view.displaySettings.drim.RimeoAlgoEditView;

/**
 * Subclass of DeviceDisplayer; ctrl, saveLoadChannelBox, synchronizeNowBox, generateCategorySpacer
 * and layoutChildren are inherited, not declared here.
 */
public class DeviceDisplayerList extends DeviceDisplayer {
    /**
     * Resolved once when the class loads; used as the section name for any device, stage or group
     * whose category is null or blank.
     */
    private static final String DEFAULT_CATEGORY = I18N.get(542);

    /**
     * Channel sections by category title; the LinkedHashMap keeps creation order, which
     * buildDeviceBox uses to place categories missing from the configured order.
     */
    protected Map<String, ContainerContentButton> panePerCategoryChannel = new LinkedHashMap<>();
    /**
     * Settings-side sections, filled from the settings layout or from SETTING-located groups,
     * stages and isSettingsParam devices.
     */
    protected Map<String, ContainerContentButton> panePerCategoryNotChannel = new LinkedHashMap<>();
    /**
     * Jump bar: a label plus one flow of buttons shared by both the settings and channel parts.
     */
    protected HBox gotoCategoryRoot = new HBox();
    protected FlowPane gotoCategoryBtnPane = new FlowPane();
    protected VBox channelDeviceBox = new VBox();
    protected VBox notChannelDeviceBox = new VBox();
    protected ScrollPane sp = new ScrollPane();
    /**
     * One field per sub-device id for the channel part; read by getDeviceChannelElements,
     * setChannel and setChannelElem, and each entry gets a listener that rechecks the saved state.
     */
    protected Map<SubDeviceId, DeviceField<? extends SetGetDevice>> mapFieldChannel = new HashMap<>();
    /**
     * Settings counterpart of mapFieldChannel; among the shown methods only
     * getDeviceStaticElements reads it.
     */
    protected Map<SubDeviceId, DeviceField<? extends SetGetDevice>> mapFieldNotChannel = new HashMap<>();
    /**
     * Row between the two parts holding the inherited save/load box and, once
     * displayShuttersActiver(null) runs, synchronizeNowBox in front.
     */
    private HBox header = new HBox();

    private BooleanBinding fastAccessBind;
    /**
     * Joysticks built on each refresh; kept so the next displayDeviceConfig can clear them before
     * building new ones.
     */
    private List<DeviceJoystick> stageJoysticks = new ArrayList<>();

    /**
     * Builds the fixed scaffold once; the category sections inside the two boxes are attached
     * later by displayCategoryPanes.
     */
    public DeviceDisplayerList() {
        channelDeviceBox.getStyleClass().add("deviceDisplayer");
        notChannelDeviceBox.getStyleClass().add("deviceDisplayer");

        sp.setFitToWidth(true);
        gotoCategoryRoot.getChildren().addAll(new InscLabel(I18N.createStringBinding(355)), gotoCategoryBtnPane);
        gotoCategoryRoot.getStyleClass().add("gotoCategoryRoot");
        gotoCategoryBtnPane.getStyleClass().add("gotoCategoryBtnPane");
        HBox.setHgrow(gotoCategoryBtnPane, Priority.ALWAYS);

        notChannelDeviceBox.getStyleClass().add("settingsContent");
        channelDeviceBox.getStyleClass().add("settingsContent");

        this.header.getStyleClass().addAll("settings-section-header", "settings-section");
        Pane spacer = new Pane();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        Text channelNameText = new Text("Channel");
        channelNameText.getStyleClass().add("subtitle");
        this.header.getChildren().addAll(saveLoadChannelBox);
        // Vertical order of the scrolled content: settings box, section spacer, channel header,
        // category spacer, channel box.
        VBox scrollPaneContent = new VBox(notChannelDeviceBox, generateSectionSpacer(), header, generateCategorySpacer(), channelDeviceBox);
        sp.setContent(scrollPaneContent);

        // The fast access bar is only shown when the content does not fit in the scroll pane
        fastAccessBind = sp.heightProperty().add(50).add(gotoCategoryRoot.heightProperty()).lessThan(scrollPaneContent.heightProperty());
        // Example: scroll pane 400 high and bar 30 high give a threshold of 480; content 600 high
        // shows the bar, content 450 hides it. Managed follows visible so a hidden bar takes no
        // space.
        gotoCategoryRoot.visibleProperty().bind(fastAccessBind);
        gotoCategoryRoot.managedProperty().bind(gotoCategoryRoot.visibleProperty());
        // A visibility flip changes which children are managed, so the bar and this pane are laid
        // out again right away.
        fastAccessBind.addListener((obs) -> {
            gotoCategoryRoot.layout();
            layoutChildren();
        });
        // Children top to bottom: jump bar, spacer, scroll pane.
        getChildren().add(gotoCategoryRoot);
        getChildren().add(generateCategorySpacer());
        getChildren().add(sp);
    }

    @Override
    public void displayDeviceConfig() {
        // Tears down everything from the previous refresh: boxes, category contents, jump buttons
        // and fields; each old field's clear() runs before its map is emptied.
        channelDeviceBox.getChildren().clear();
        notChannelDeviceBox.getChildren().clear();
        panePerCategoryChannel.values().forEach(c -> c.content.getChildren().clear());
        panePerCategoryChannel.clear();
        panePerCategoryNotChannel.values().forEach(c -> c.content.getChildren().clear());
        panePerCategoryNotChannel.clear();
        gotoCategoryBtnPane.getChildren().clear();
        mapFieldChannel.values().forEach(f -> f.clear());
        mapFieldChannel.clear();
        mapFieldNotChannel.values().forEach(f -> f.clear());
        mapFieldNotChannel.clear();

        // A failure anywhere in building is shown in an error dialog; the code after the try still
        // wires listeners and displays whatever sections were built before it.
        try {
            for (DeviceJoystick joystick : stageJoysticks) {
                joystick.clear();
            }
            stageJoysticks.clear();

            // A non-empty configured layout takes over completely; the fallback branch below runs
            // only when there is no layout or it is empty.
            GlobalLayoutData layout = Resources.getMicroscopeConfig().getDeviceLayout();
            if (layout != null && !layout.isEmpty()) {
                parseLayoutSection(layout.getSettingsLayout(), panePerCategoryNotChannel, mapFieldNotChannel);
                parseLayoutSection(layout.getChannelsLayout(), panePerCategoryChannel, mapFieldChannel);
            } else {
                // The RIM edit view is stored under a null id, since it belongs to no sub-device.
                if (FeaturesManager.get().isRimAvailable()) {
                    ContainerContentButton rimLiveContainer = getCategoryContainer(panePerCategoryNotChannel, "LiveDRIM");
                    RimeoAlgoEditView editView = DrimSettings.getEditView();
                    rimLiveContainer.addField(null, editView);
                }

                List<DeviceDisplayerGroup> devicesDisplayerGroups = Resources.getMicroscopeConfig().getDevicesDisplayerGroups();
                // Working copy of all available devices; each device placed by a group or stage is
                // removed so the final loop only handles leftovers.
                List<Device> devices = new ArrayList<>(AllDevices.getAllAvailableDevices());

                for (DeviceDisplayerGroup group : devicesDisplayerGroups) {
                    // The first non-null device from the group's ids decides which part the whole
                    // group goes to; every group device is removed from the leftovers even when no
                    // field gets built for it.
                    Device firstDevice = null;
                    for (SubDeviceId id : group.getDeviceIds()) {
                        Device device = AllDevices.getDevice(id);
                        if(firstDevice == null) {
                            firstDevice = device;
                        }
                        devices.remove(device);
                    }
                    if(firstDevice != null) {
                        // Locations other than CHANNEL and SETTING place nothing.
                        switch(firstDevice.getLocation()) {
                            case CHANNEL:
                                addGroupField(group, panePerCategoryChannel, mapFieldChannel);
                                break;
                            case SETTING:
                                addGroupField(group, panePerCategoryNotChannel, mapFieldNotChannel);
                                break;
                        }
                    }
                }


                // Each stage with both axes becomes one joystick in the settings part, under the x
                // axis's category and id; both axes leave the leftovers so they get no separate
                // fields. Axes of a stage missing one axis stay in the leftovers and may be shown
                // as single fields below.
                for (Stage stage : AllDevices.getStages()) {
                    NumberDevice xAxis = stage.getXAxis();
                    NumberDevice yAxis = stage.getYAxis();

                    if (xAxis != null && yAxis != null) {
                        StageJoystick stageJoystick = new StageJoystick(stage.getName(), xAxis, yAxis, xAxis.getUnitProperty(), new JoystickCalibratedStageDeviceConsumer(stage));
                        stageJoysticks.add(stageJoystick);

                        String category = xAxis.getCategory();
                        if (category == null || category.trim().isEmpty()) {
                            category = DEFAULT_CATEGORY;
                        }

                        ContainerContentButton categoryContainer = getCategoryContainer(panePerCategoryNotChannel, category);
                        categoryContainer.addField(xAxis.getIdentifier(), stageJoystick);
                        devices.remove(xAxis);
                        devices.remove(yAxis);
                    }
                }

                // A leftover device that is both visible in channels and a settings parameter
                // lands in both parts, with an entry in each field map.
                for (Device device : devices) {
                    if (device.isVisibleInChannels()) {
                        addSingleField(device, panePerCategoryChannel, mapFieldChannel);
                    }
                    if (device.isSettingsParam()) {
                        addSingleField(device, panePerCategoryNotChannel, mapFieldNotChannel);
                    }
                }
            }
        } catch (Exception e) {
            DisplayError.display(Appli.getStage(), e);
        }

        // Every channel field, from either branch, calls ctrl.checkIfAlreadySaved on each change.
        for(final DeviceField<?> field : mapFieldChannel.values()) {
            field.addListener(() -> ctrl.checkIfAlreadySaved());
        }

        // Only now are sections attached to the boxes and their jump buttons added, in order.
        displayCategoryPanes();

        // Collects the categories of channel switcher devices that update only while imaging.
        Set<String> setCategory = new HashSet<>();
        for (Map.Entry<SubDeviceId, DeviceField<?>> entry : mapFieldChannel.entrySet()) {
            SubDeviceId id = entry.getKey();
            DeviceField<?> field = entry.getValue();
            Device device = AllDevices.getDevice(id);
            if (device instanceof SwitcherDevice) {
                if (device.updateOnlyWhenImaging()) {
                    setCategory.add(field.getDevice().getCategory());
                }
            }
        }

        // Puts synchronizeNowBox at the front of the channel header; repeated refreshes do not add
        // it twice.
        displayShuttersActiver(null);
    }

    /**
     * Walks one layout section category by category; each element is either a group, shown as one
     * vertical block of fields, or a single parameter, which may be a sub-device field, a stage
     * joystick or the RIM edit view. Every field created goes through addToMap so it lands both in
     * mapField and in its category's section.
     */
    private void parseLayoutSection(LayoutSectionData section, Map<String, ContainerContentButton> panePerCategory, Map<SubDeviceId, DeviceField<? extends SetGetDevice>> mapField) {
        for(LayoutCategoryData category: section.getCategories()) {
            String categoryName = category.getTitle();
            for(Object element : category.getElements()) {
                if(element instanceof LayoutGroupData) { //Group
                    LayoutGroupData group = (LayoutGroupData) element;
                    List<DeviceField<?>> deviceFields = new ArrayList<>();
                    Device deviceRef = null;

                    // Only sub-device parameters contribute to a group; ids with no device or no
                    // field are skipped without notice.
                    for (LayoutParameterData param : group.getParameters()) {
                        //TODO : gestion autres types de groupData
                        if(param instanceof SubDeviceLayoutParameterData) {
                            SubDeviceLayoutParameterData subDeviceParam = (SubDeviceLayoutParameterData) param;
                            SubDeviceId id = subDeviceParam.getSubDeviceId();
                            Device device = AllDevices.getDevice(id);
                            if (device != null) {
                                DeviceField<?> df = device.createDeviceField();
                                if (df != null) {
                                    deviceFields.add(df);
                                    if (deviceRef == null) {
                                        // doit être défini UNE FOIS
                                        deviceRef = device;
                                    }
                                }
                            }
                        }
                    }
                    // deviceRef only confirms that at least one device resolved; a group that
                    // produced no fields adds nothing.
                    if(deviceRef != null
                            && !deviceFields.isEmpty()) {
                        // The single group node is registered under each member's id; see
                        // addToMap.
                        addToMap(deviceFields, categoryName, new DeviceFieldVerticalGroup(deviceFields), panePerCategory, mapField);
                    }
                } else if(element instanceof LayoutParameterData) {
                    LayoutParameterData param = (LayoutParameterData) element;
                    if(param instanceof SubDeviceLayoutParameterData) {
                        SubDeviceLayoutParameterData subDeviceParam = (SubDeviceLayoutParameterData) param;
                        SubDeviceId id = subDeviceParam.getSubDeviceId();
                        Device device = AllDevices.getDevice(id);
                        if (device != null) {
                            DeviceField<?> df = device.createDeviceField();
                            if (df != null) {
                                Node fieldPane = df.getLabelAndFieldNode();
                                if (fieldPane != null) {
                                    addToMap(Collections.singletonList(df), categoryName, fieldPane, panePerCategory, mapField);
                                }
                            }
                        }
                    } else if(param instanceof StageLayoutParameterData) {
                        // Stages are looked up by name; their joysticks go straight into the
                        // section and never into mapField, so they are absent from channel
                        // elements.
                        StageLayoutParameterData stageParam = (StageLayoutParameterData) param;
                        String stageName = stageParam.getStageName();
                        Stage stage = AllDevices.getStage(stageName);
                        if(stage != null) {
                            NumberDevice xAxis = stage.getXAxis();
                            NumberDevice yAxis = stage.getYAxis();

                            if (xAxis != null && yAxis != null) {
                                StageJoystick stageJoystick = new StageJoystick(stage.getName(), xAxis, yAxis, xAxis.getUnitProperty(), new JoystickCalibratedStageDeviceConsumer(stage));
                                stageJoysticks.add(stageJoystick);
                                ContainerContentButton categoryContainer = getCategoryContainer(panePerCategory, categoryName);
                                categoryContainer.addField(xAxis.getIdentifier(), stageJoystick);
                            }
                        }
                    } else if(param instanceof DrimLayoutParameterData) {
                        // The RIM view appears only when the feature is available, keyed by null
                        // as in the fallback branch.
                        if (FeaturesManager.get().isRimAvailable()) {
                            ContainerContentButton categoryContainer = getCategoryContainer(panePerCategory, categoryName);
                            RimeoAlgoEditView editView = DrimSettings.getEditView();
                            categoryContainer.addField(null, editView);
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds one vertical block from a display group's devices; unresolved ids and devices without
     * a field are skipped, and the section comes from the first resolved device's category even
     * when that device produced no field.
     */
    private void addGroupField(DeviceDisplayerGroup group, Map<String, ContainerContentButton> panePerCategory, Map<SubDeviceId, DeviceField<?>> mapField) {
        Device deviceRef = null;
        List<DeviceField<?>> deviceFields = new ArrayList<>();
        for(SubDeviceId id : group.getDeviceIds()) {
            Device device = AllDevices.getDevice(id);
            if(device!=null) {
                if(deviceRef == null) {
                    deviceRef = device;
                }
                DeviceField<?> deviceField = device.createDeviceField();
                if(deviceField != null) {
                    deviceFields.add(deviceField);
                }
            }
        }

        if(deviceRef != null
                && !deviceFields.isEmpty()) {
            addToMap(deviceFields, deviceRef.getCategory(), new DeviceFieldVerticalGroup(deviceFields), panePerCategory, mapField);
        }
    }

    /**
     * Shows a device's own label-and-field node; a device with no field or no node is not
     * registered in mapField at all.
     */
    private void addSingleField(Device device, Map<String, ContainerContentButton> mapCategory, Map<SubDeviceId, DeviceField<? extends SetGetDevice>> mapField) {
        DeviceField<?> deviceField = device.createDeviceField();
        if(deviceField != null) {
            Node fieldPane = deviceField.getLabelAndFieldNode();
            if (fieldPane != null) {
                addToMap(Collections.singleton(deviceField), device.getCategory(), fieldPane, mapCategory, mapField);
            }
        }

    }


    /**
     * Registers each field by its device id and adds the shared pane to the category section under
     * that id. An existing field for the same id is cleared and replaced, so the last one wins.
     * For a group of three fields the same node is added under three ids; updateContent skips
     * nodes that already have a parent, so it is shown once.
     */
    protected void addToMap(Iterable<DeviceField<?>> fields, String category, Node fieldPane, Map<String, ContainerContentButton> mapCategory, Map<SubDeviceId, DeviceField<?>> mapField) {
        if (category == null
                || category.trim().isEmpty()) {
            // Example: a category of "  " trims to empty and falls back to DEFAULT_CATEGORY.
            category = DEFAULT_CATEGORY;
        }
        for(DeviceField<?> field : fields) {
            SubDeviceId id = field.getDevice().getIdentifier();
            DeviceField<?> old = mapField.put(id, field);
            if (old != null) {
                old.clear();
            }
            // Pulls the device's current state into the field before it is shown.
            field.synchronizeWithDevice();
            if (fieldPane != null) {
                ContainerContentButton categoryContainer = getCategoryContainer(mapCategory, category);
                categoryContainer.addField(field.getDevice().getIdentifier(), fieldPane);
            }
        }
    }



    /**
     * True only for a non-null category with non-whitespace text, the same test addToMap uses
     * before falling back to DEFAULT_CATEGORY.
     */
    protected static boolean isValidCategory(Device device) {
        String category = device.getCategory();
        return category != null && !category.trim().isEmpty();
    }

    /**
     * Returns the section for a name, creating it on first use: a two-column grid with the title
     * on the left and a flow of fields on the right, plus a jump button with the same text.
     * Creation only fills the map; attaching to the boxes happens in buildDeviceBox.
     */
    protected ContainerContentButton getCategoryContainer(Map<String, ContainerContentButton> mapCategory, String category) {
        if (!mapCategory.containsKey(category)) {
            Label categoryLabel = new Label(category);
            categoryLabel.getStyleClass().add("subtitle");
            GridPane.setValignment(categoryLabel, VPos.TOP);
            GridPane.setFillHeight(categoryLabel, false);

            GridPane categoryContainer = new GridPane();
            categoryContainer.add(categoryLabel, 0, 0);
            Pane categoryContent = new FlowPane();
            categoryContainer.add(categoryContent, 1, 0);

            // Set column constraints
            // First column: minimum width of 100, preferred width of 150
            // Second column: default constraints
            ColumnConstraints column1 = new ColumnConstraints(100, 150, Double.MAX_VALUE);
            ColumnConstraints column2 = new ColumnConstraints();
            categoryContainer.getColumnConstraints().addAll(column1, column2);

            categoryContainer.getStyleClass().add("settings-section");
            categoryContent.getStyleClass().add("settings-section-content");

            GridPane.setHgrow(categoryContent, Priority.ALWAYS);
            InscButton gotoCategoryBtn = new InscButton(category);
            gotoCategoryBtn.getStyleClass().add("button-secondary");
            // The button is hidden and unmanaged whenever its section is hidden.
            gotoCategoryBtn.visibleProperty().bind(categoryContainer.visibleProperty());
            gotoCategoryBtn.managedProperty().bind(gotoCategoryBtn.visibleProperty());

            // Each change to the content's children recounts visible nodes; none visible hides the
            // section and, through the binding above, its button.
            categoryContent.getChildren().addListener((ListChangeListener<? super Node>) c -> {
                int cpt = 0;
                for (Node node1 : categoryContent.getChildren()) {
                    if (node1.isVisible()) {
                        cpt++;
                    }
                }
                categoryContainer.setVisible(cpt > 0);
                categoryContainer.setManaged(cpt > 0);
            });

            mapCategory.put(category, new ContainerContentButton(categoryContainer, categoryContent, gotoCategoryBtn));
            // Adds the section's offset inside its box to the box's offset inside the scrolled
            // content, giving a position in content coordinates.
            gotoCategoryBtn.setOnAction(e -> {
                double min1 = categoryContainer.getBoundsInParent().getMinY();
                double min2 = categoryContainer.getParent().getBoundsInParent().getMinY();
                sp.setVvalue(computePosition(min1 + min2));
            });
        }
        return mapCategory.get(category);
    }

    /**
     * Converts a content y offset to a scroll value by dividing by the scrollable distance,
     * content height minus viewport height. Example: content 1000, viewport 400, section at 300
     * gives 300 / 600 = 0.5.
     */
    private double computePosition(double minY) {
        return minY / (sp.getContent().getBoundsInLocal().getHeight() - sp.getViewportBounds().getHeight());
    }


    /**
     * The settings part may drop its trailing spacer; the channel part keeps every spacer.
     */
    public void displayCategoryPanes() {
        buildDeviceBox(panePerCategoryNotChannel, notChannelDeviceBox, true);
        buildDeviceBox(panePerCategoryChannel, channelDeviceBox, false);
    }

    /**
     * Attaches sections in two passes: first those named in the configured category order, then
     * the rest in map creation order, each followed by a spacer bound to its visibility. Example:
     * order [A, B] with map {C, B} gives B then C. With removeLastSpacer, the final map entry
     * skips its spacer only when the second pass is the one attaching it. Each section's content
     * is then rebuilt via updateContent.
     */
    private void buildDeviceBox(Map<String, ContainerContentButton> panePerCategory, Pane devicePane, boolean removeLastSpacer) {
        List<String> orderedCategories = Resources.getOrderedCategories();
        for (String name : orderedCategories) {
            if (panePerCategory.containsKey(name)) {
                // The check on the shared button pane keeps a category from being attached twice
                // on repeated calls.
                if (!gotoCategoryBtnPane.getChildren().contains(panePerCategory.get(name).btn)) {
                    gotoCategoryBtnPane.getChildren().add(panePerCategory.get(name).btn);
                    Node container = panePerCategory.get(name).getContainer();
                    devicePane.getChildren().add(container);

                    Pane spacer = generateCategorySpacer();
                    spacer.visibleProperty().bind(container.visibleProperty());
                    spacer.managedProperty().bind(spacer.visibleProperty());
                    devicePane.getChildren().add(spacer);
                }
            }
        }

        Iterator<ContainerContentButton> iterator = panePerCategory.values().iterator();
        while (iterator.hasNext()) {
            ContainerContentButton ccb = iterator.next();
            // A section is attached here only if neither its grid nor its button has a parent yet.
            if (ccb.getContainer().getParent() == null
                    && ccb.btn.getParent() == null) {
                gotoCategoryBtnPane.getChildren().add(ccb.btn);
                Node container = ccb.getContainer();
                devicePane.getChildren().add(container);

                Pane spacer = generateCategorySpacer();
                spacer.visibleProperty().bind(container.visibleProperty());
                spacer.managedProperty().bind(spacer.visibleProperty());
                if (!removeLastSpacer
                        || iterator.hasNext()) {
                    devicePane.getChildren().add(spacer);
                }
            }
            ccb.updateContent();
        }
    }

    /**
     * Separates the settings part from the channel header; its look comes from the section-spacer
     * style class.
     */
    protected static Pane generateSectionSpacer() {
        Pane spacer = new Pane();
        spacer.getStyleClass().add("section-spacer");
        return spacer;
    }

    /**
     * Null places synchronizeNowBox at the head of the channel header, once; a category name
     * inserts it at the head of that channel section's content, so the category must already exist
     * in panePerCategoryChannel.
     */
    public void displayShuttersActiver(String category) {
        if (category == null) {
            if (!header.getChildren().contains(synchronizeNowBox)) {
                header.getChildren().add(0, synchronizeNowBox);
            }
        } else {
            panePerCategoryChannel.get(category).content.getChildren().add(0, synchronizeNowBox);
        }
    }

    /**
     * Builds a new map on every call, pairing each channel field's sub-device id with its current
     * channel element.
     */
    @Override
    public Map<SubDeviceId, ChannelElement> getDeviceChannelElements() {
        Map<SubDeviceId, ChannelElement> allElements = new HashMap<>();
        for(Map.Entry<SubDeviceId, DeviceField<?>> entry : mapFieldChannel.entrySet()) {
            SubDeviceId id = entry.getKey();
            DeviceField<?> field = entry.getValue();
            allElements.put(id, field.getChannelElement());
        }
        return allElements;
    }


    /**
     * Same as getDeviceChannelElements but over the settings-part fields.
     */
    @Override
    public Map<SubDeviceId, ChannelElement> getDeviceStaticElements() {
        Map<SubDeviceId, ChannelElement> allElements = new HashMap<>();
        for(Map.Entry<SubDeviceId, DeviceField<?>> entry : mapFieldNotChannel.entrySet()) {
            SubDeviceId id = entry.getKey();
            DeviceField<?> field = entry.getValue();
            allElements.put(id, field.getChannelElement());
        }
        return allElements;
    }

    /**
     * Applies a preset: every channel field is first marked unused, then fields whose id appears
     * in the preset take its used flag. For used elements the value is written with the device's
     * sub-device listeners paused; listeners resume only after all writes, and the changed devices
     * are committed together in one call. Preset ids with no channel field are ignored.
     */
    @Override
    public void setChannel(PresetChannel preset) {
        super.setChannel(preset);
        for(DeviceField<?> field: mapFieldChannel.values()) {
            field.setUsed(false);
        }

        Collection<ChannelElement> allDevices = preset.values();
        List<Device> devicesToUpdate = new ArrayList<>();
        for (ChannelElement elem : allDevices) {
            if (mapFieldChannel.containsKey(elem.getId())) {
                DeviceField<?> channelField = mapFieldChannel.get(elem.getId());
                channelField.setUsed(elem.isUsed());
                if (elem.isUsed()) {
                    channelField.getDevice().getEventDispatcher().pauseSubDeviceListeners();
                    channelField.getDevice().setValue(elem.getValue(), false);
                    devicesToUpdate.add(channelField.getDevice());
                }
            }
        }
        for (Device device : devicesToUpdate) {
            device.getEventDispatcher().resumeSubDeviceListeners();
        }

        DeviceManager.combinedCommitLocalValue(devicesToUpdate);
    }

    @Override
    public void setChannelElem(SubDeviceId subDeviceId, Object value) {
        DeviceField<? extends SetGetDevice> deviceField = mapFieldChannel.get(subDeviceId);
        if (deviceField != null) {
            // Marks the field used before writing; the raw DeviceField cast on the next line lets
            // an Object value reach a field whose type parameter is a wildcard. Unknown ids do
            // nothing.
            deviceField.setUsed(true);
            ((DeviceField) deviceField).setValue(value);
        }
    }

/**
 * Bundle for one category section: the grid, the flow pane holding field nodes, the jump button
 * and the nodes registered for it.
 */
public static class ContainerContentButton {
    private final Pane container;
    private final Pane content;
    /**
     * Insertion-ordered nodes by sub-device id; a null key holds the RIM view, and re-adding an id
     * replaces its node.
     */
    private Map<SubDeviceId, Node> fields = new LinkedHashMap<>();
    Button btn;
    /**
     * Shared by every added node: when any node's visibility changes, recounts visible children of
     * content and shows or hides the whole section.
     */
    final ChangeListener<? super Boolean> visibleListener;

    public ContainerContentButton(Pane container, Pane content, InscButton btn) {
        this.container = container;
        this.content = content;
        this.btn = btn;
        visibleListener = (observable, oldValue, newValue) -> {
            int cpt = 0;

            List<Node> children = content.getChildren();
            for (Node node : children) {
                if (node.isVisible()) {
                    cpt++;
                }
            }
            container.setVisible(cpt > 0);
            container.setManaged(cpt > 0);
        };
    }

    /**
     * Rebuilds content from scratch: nodes in the configured display order first, then the
     * remaining nodes in insertion order. The parent check adds a node once even when several ids
     * map to it, as with groups. With no microscope config only insertion order applies.
     */
    public void updateContent() {
        List<SubDeviceId> deviceDisplayListOrder = Resources.getMicroscopeConfig() == null ? Collections.emptyList() : Resources.getMicroscopeConfig().getDeviceDisplayListOrder();
        content.getChildren().clear();

        for(SubDeviceId id : deviceDisplayListOrder) {
            Node pane = fields.get(id);
            if (pane != null
                    && pane.getParent() == null) {
                content.getChildren().add(pane);
            }
        }

        for(Node pane: fields.values()) {
            if (pane.getParent() == null) {
                content.getChildren().add(pane);
            }
        }
    }

    public void addField(SubDeviceId id, Node fieldPane) {
        fields.put(id, fieldPane);
        // The listener is attached on each call, so a node registered under several ids gets it
        // several times.
        fieldPane.visibleProperty().addListener(visibleListener);
    }
    public Node getContent() {
        return content;
    }
    public Node getContainer() {
        return container;
    }

    /**
     * Only forgets the node; it stays in content until the next updateContent rebuilds it.
     */
    public void removeField(SubDeviceId identifier) {
        fields.remove(identifier);
    }
}
}
