/*
 * Models one node of a light-path graph, holding a name, a relative position, main and secondary
 * device ids, the cell's own lights, and per-channel behaviours that fall back to a default.
 * Incoming and outgoing edges are kept in two lists, and updateLight writes onto each outgoing
 * edge the lights that the primary channel's behaviour routes there. Main devices share one value
 * listener, so a device change recomputes lights and notifies the attached views. State
 * round-trips through JSON: the JSON constructor also reads the keys "device principal", "device
 * optionelle" and "new color", while toJson writes only the current keys.
 */
package fenneVio.cells;

import basicElement.device.AllDevices;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.devicecontrol.control.device.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javafx.scene.paint.Color;

import fenneVio.prototype.graph.ICell;
import fenneVio.prototype.graph.IEdge;
import fenneVio.prototype.graph.Light;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroscopeCell implements ICell {

    private static final String CHANNEL = "Channel";
    private static final String BEHAVIOUR = "Behaviour";
    private static final String BEHAVIOURS_MAP = "BehavioursMap";
    private static final String DEFAULT_BEHAVIOUR = "DefaultBehaviour";
    private static final String NAME = "name";
    private static final String NAME_DISPLAYED = "NameDisplayed";
    private static final String POS_X = "pos X";
    private static final String POS_Y = "pos Y";
    private static final String DEVICE_PRINCIPAL = "device principal";
    private static final String DEVICE_OPTIONELLE = "device optionelle";
    private static final String DEVICE_PRIMARY = "DevicesPrimary";
    private static final String DEVICE_SECONDARY = "DevicesSecondary";
    private static final String NEW_LIGHTS = "NewLights";
    private String name;
    private NameDisplayType nameDisplayed = NameDisplayType.HIDDEN;
    private final List<IEdge> sources = new ArrayList<>();
    private final List<IEdge> destinations = new ArrayList<>();
    private double posX;
    private double posY;
    private Set<SubDeviceId> mainDevices = new HashSet<>();
    private Set<SubDeviceId> secondaryDevices = new HashSet<>();
    /**
     * Used by getBehaviour and updateLight for any channel that has no entry in channelConfigMap.
     */
    private ICellBehaviour defaultChannelConfig = new CellBehaviour(this);
    private Map<PresetChannel, ICellBehaviour> channelConfigMap = new HashMap<>();
    /**
     * A single shared instance, so the same reference passed to addValueListener can later be
     * passed to removeValueListener.
     */
    private final Runnable deviceListener = () -> deviceStatusChanged();
    private List<IMicroscopeCellView> views = new ArrayList<>();
    /**
     * The cell's own emitted lights, which go only onto outgoing edges listed in the behaviour's
     * cell light emission.
     */
    private Set<Light> newLights = new HashSet<>();

    public MicroscopeCell(String name) {
        this.name = name;
    }

    /**
     * NAME, POS_X and POS_Y are required, since the get calls throw JSONException when they are
     * absent. Every other key is optional.
     */
    public MicroscopeCell(JSONObject json) throws JSONException{
        this.name = json.getString(NAME);
        // A missing or unrecognised value makes valueOf throw, and the catch falls back to HIDDEN.
        try {
            this.nameDisplayed = NameDisplayType.valueOf(json.optString(NAME_DISPLAYED));
        } catch (Exception e){
            this.nameDisplayed = NameDisplayType.HIDDEN;
        }
        this.posX = json.getDouble(POS_X);
        this.posY = json.getDouble(POS_Y);
        // The single device name is resolved through findDevice, and a name matching no available
        // device is dropped silently.
        if (json.has(DEVICE_PRINCIPAL)) {
            Device device = findDevice(json.getString(DEVICE_PRINCIPAL));
            if (device != null) {
                addMainDevice(device.getIdentifier());
            }
        }
        // The older and newer device keys may both be present. Ids from each are added to the same
        // set.
        if (json.has(DEVICE_PRIMARY)) {
            JSONArray devicePrimaryJson = json.getJSONArray(DEVICE_PRIMARY);
            for (int i = 0; i < devicePrimaryJson.length(); i++) {
                addMainDevice(ConfigJsonConverter.createSubDeviceId(devicePrimaryJson.getJSONObject(i)));
            }
        }
        if (json.has(DEVICE_OPTIONELLE)) {
            JSONArray deviceOptionelJson = json.getJSONArray(DEVICE_OPTIONELLE);
            for (int j = 0; j < deviceOptionelJson.length(); j++) {
                String deviceString = deviceOptionelJson.getString(j);
                Device deviceOptionelle = findDevice(deviceString);
                if (deviceOptionelle != null) {
                    addSecondaryDevice(deviceOptionelle.getIdentifier());
                }
            }
        }
        if (json.has(DEVICE_SECONDARY)) {
            JSONArray deviceSecondaryJson = json.getJSONArray(DEVICE_SECONDARY);
            for (int i = 0; i < deviceSecondaryJson.length(); i++) {
                addSecondaryDevice(ConfigJsonConverter.createSubDeviceId(deviceSecondaryJson.getJSONObject(i)));
            }
        }
        if (json.has(NEW_LIGHTS)) {
            JSONArray lightsJson = json.getJSONArray(NEW_LIGHTS);
            for (int i = 0; i < lightsJson.length(); i++) {
                newLights.add(new Light(lightsJson.getJSONObject(i), this));
            }
        }
        // The colour string is converted by hex2Rgb and wrapped as one extra Light.
        if (json.has("new color")) { // for backward compatibility
            String colorHex = json.getString("new color");
            newLights.add(new Light(hex2Rgb(colorHex), this));
        }
        // Each entry pairs a Channel object with a Behaviour object. A later entry with an equal
        // channel overwrites an earlier one.
        if (json.has(BEHAVIOURS_MAP)) {
            JSONArray behaviourMapJson = json.getJSONArray(BEHAVIOURS_MAP);
            for (int i = 0; i < behaviourMapJson.length(); i++) {
                JSONObject behaviourJson = behaviourMapJson.getJSONObject(i);
                CellBehaviour cellBehaviour = new CellBehaviour(this, behaviourJson.getJSONObject(BEHAVIOUR));
                PresetChannel chan = new PresetChannel(behaviourJson.getJSONObject(CHANNEL));
                channelConfigMap.put(chan, cellBehaviour);
            }
        }
        // Replaces the default behaviour created by the field initializer.
        if (json.has(DEFAULT_BEHAVIOUR)) {
            this.defaultChannelConfig = new CellBehaviour(this, json.getJSONObject(DEFAULT_BEHAVIOUR));
        } else {
            this.defaultChannelConfig = new CellBehaviour(this);
        }
    }

    /**
     * The device and light arrays are always written, even when empty, and the older keys never
     * are, so a reloaded cell goes through the newer branches of the JSON constructor. The
     * behaviour map is written as an array of Channel/Behaviour pairs, matching what the
     * constructor reads back.
     */
    @Override
    public JSONObject toJson() throws JSONException{
        JSONObject json = new JSONObject();
        json.put(NAME, name);
        json.put(NAME_DISPLAYED, nameDisplayed);
        json.put(POS_X, posX);
        json.put(POS_Y, posY);
        JSONArray devicesPrimaryJson = new JSONArray();
        for (SubDeviceId id : mainDevices) {
            devicesPrimaryJson.put(ConfigJsonConverter.toJson(id));
        }
        json.put(DEVICE_PRIMARY, devicesPrimaryJson);
        JSONArray devicesSecondaryJson = new JSONArray();
        for (SubDeviceId id : secondaryDevices) {
            devicesSecondaryJson.put(ConfigJsonConverter.toJson(id));
        }
        json.put(DEVICE_SECONDARY, devicesSecondaryJson);
        JSONArray newLightsJson = new JSONArray();
        for (Light light : newLights) {
            newLightsJson.put(light.toJson());
        }
        json.put(NEW_LIGHTS, newLightsJson);
        json.put(DEFAULT_BEHAVIOUR, defaultChannelConfig.toJson());
        JSONArray behavioursJsonArray = new JSONArray();
        for (Map.Entry<PresetChannel, ICellBehaviour> entry : channelConfigMap.entrySet()) {
            JSONObject bahaviourJson = new JSONObject();
            PresetChannel channel = entry.getKey();
            ICellBehaviour behaviour = entry.getValue();
            bahaviourJson.put(CHANNEL, channel.toJson());
            bahaviourJson.put(BEHAVIOUR, behaviour.toJson());
            behavioursJsonArray.put(bahaviourJson);
        }
        json.put(BEHAVIOURS_MAP, behavioursJsonArray);
        return json;
    }

    // Parses a color string of the form "0xRRGGBB..." (two-character prefix skipped)
    public static Color hex2Rgb(String colorStr) {
        return Color.rgb(
                Integer.valueOf(colorStr.substring(2, 4), 16),
                Integer.valueOf(colorStr.substring(4, 6), 16),
                Integer.valueOf(colorStr.substring(6, 8), 16)
        );
    }

    /**
     * Does a linear scan over the available devices and returns the first one whose toString
     * equals the name, or null if none matches.
     */
    private final static Device findDevice(String name) {
        Device res = null;
        for (Device device : AllDevices.getAllAvailableDevices()) {
            if (device.toString().equals(name)) {
                res = device;
                break;
            }
        }
        return res;
    }

    /**
     * The edge lists allow duplicates, and each remove call drops only the first matching
     * occurrence.
     */
    @Override
    public void addSourceEdge(IEdge edge) {
        this.sources.add(edge);
    }

    @Override
    public void removeSourceEdge(IEdge edge) {
        this.sources.remove(edge);
    }

    @Override
    public List<IEdge> getSourceEdges() {
        // Returns a read-only view that still reflects later additions and removals.
        return Collections.unmodifiableList(sources);
    }

    @Override
    public void addDestinationEdge(IEdge target) {
        destinations.add(target);
    }

    @Override
    public List<IEdge> getDestinationEdges() {
        return Collections.unmodifiableList(destinations);
    }

    @Override
    public void removeDestinationEdge(IEdge edge) {
        destinations.remove(edge);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Views are notified through onNameChanged. setNameDisplayed reuses the same callback because
     * both properties affect the name label.
     */
    @Override
    public void setName(String name) {
        this.name = name;
        fireListeners(IMicroscopeCellView::onNameChanged);
    }

    @Override
    public NameDisplayType getNameDisplayed() {
        return nameDisplayed;
    }

    @Override
    public void setNameDisplayed(NameDisplayType displayed) {
        this.nameDisplayed = displayed;
        fireListeners(IMicroscopeCellView::onNameChanged);
    }

    @Override
    public double getPosX() {
        return posX;
    }

    @Override
    public void setPosX(double posX) {
        this.posX = posX;
        fireListeners(IMicroscopeCellView::onPositionChanged);
    }

    @Override
    public double getPosY() {
        return posY;
    }

    @Override
    public void setPosY(double posY) {
        this.posY = posY;
        fireListeners(IMicroscopeCellView::onPositionChanged);
    }


    /**
     * Sends one position notification for both coordinates, where calling setPosX and then setPosY
     * would send two.
     */
    @Override
    public void setPos(double posX, double posY) {
        this.posX = posX;
        this.posY = posY;
        fireListeners(IMicroscopeCellView::onPositionChanged);
    }

    /**
     * When the id resolves to an available device, the shared listener is attached so that its
     * value changes trigger deviceStatusChanged. An id with no current device is still recorded,
     * but it gets no listener.
     */
    @Override
    public final void addMainDevice(SubDeviceId id) {
        Device device = AllDevices.getDevice(id);
        if (device != null) {
            device.addValueListener(deviceListener);
        }
        this.mainDevices.add(id);
        fireListeners(IMicroscopeCellView::onDeviceChanged);
    }

    /**
     * Detaches the shared listener before the id is forgotten. Once the id is gone from the set,
     * setMainDevices would no longer reach that device.
     */
    @Override
    public void removeMainDevice(SubDeviceId id) {
        Device device = AllDevices.getDevice(id);
        if (device != null) {
            device.removeValueListener(deviceListener);
        }
        this.mainDevices.remove(id);
        fireListeners(IMicroscopeCellView::onDeviceChanged);
    }

    /**
     * Listeners are removed from every old device before they are added to every new one. A device
     * in both sets is therefore detached and then attached again.
     */
    @Override
    public void setMainDevices(Collection<SubDeviceId> devices) {
        for (SubDeviceId id : mainDevices) {
            Device device = AllDevices.getDevice(id);
            if (device != null) {
                device.removeValueListener(deviceListener);
            }
        }
        for (SubDeviceId id : devices) {
            Device device = AllDevices.getDevice(id);
            if (device != null) {
                device.addValueListener(deviceListener);
            }
        }
        mainDevices.clear();
        mainDevices.addAll(devices);
        fireListeners(IMicroscopeCellView::onDeviceChanged);
    }

    @Override
    public Set<SubDeviceId> getMainDevices() {
        return Collections.unmodifiableSet(mainDevices);
    }

    /**
     * Secondary devices get no value listener, so only the views are told about this change.
     */
    @Override
    public final void addSecondaryDevice(SubDeviceId id) {
        this.secondaryDevices.add(id);
        fireListeners(IMicroscopeCellView::onDeviceChanged);
    }

    @Override
    public void removeSecondaryDevice(SubDeviceId id) {
        this.secondaryDevices.remove(id);
        fireListeners(IMicroscopeCellView::onDeviceChanged);
    }

    @Override
    public void setSecondaryDevices(Collection<SubDeviceId> devices) {
        secondaryDevices.clear();
        secondaryDevices.addAll(devices);
        fireListeners(IMicroscopeCellView::onDeviceChanged);
    }

    @Override
    public Set<SubDeviceId> getSecondaryDevices() {
        return Collections.unmodifiableSet(secondaryDevices);
    }

    /**
     * Recomputes the lights on outgoing edges. Views get no notification from this call.
     */
    @Override
    public void setNewLights(Collection<Light> lights) {
        newLights.clear();
        newLights.addAll(lights);
        updateLight();
    }

    @Override
    public Set<Light> getNewLights() {
        return Collections.unmodifiableSet(newLights);
    }

    /**
     * Falls back to the default behaviour when the channel has no entry of its own.
     */
    @Override
    public ICellBehaviour getBehaviour(PresetChannel chan) {
        return channelConfigMap.getOrDefault(chan, defaultChannelConfig);
    }

    @Override
    public Map<PresetChannel, ICellBehaviour> getBehavioursMap() {
        return Collections.unmodifiableMap(channelConfigMap);
    }

    /**
     * updateLight runs first, so the edges already carry the new routing when the views redraw.
     */
    @Override
    public void setBehaviour(PresetChannel chan, ICellBehaviour behaviour) {
        this.channelConfigMap.put(chan, behaviour);
        updateLight();
        fireListeners(IMicroscopeCellView::onBehaviourChanged);
    }

    /**
     * After this call, every channel resolves to the default behaviour.
     */
    @Override
    public void clearBehaviours() {
        channelConfigMap.clear();
    }

    @Override
    public void setDefaultBehaviour(ICellBehaviour behaviour) {
        this.defaultChannelConfig = behaviour;
        updateLight();
        fireListeners(IMicroscopeCellView::onBehaviourChanged);
    }

    @Override
    public ICellBehaviour getDefaultBehaviour() {
        return defaultChannelConfig;
    }

    @Override
    public void addView(IMicroscopeCellView view) {
        views.add(view);
    }

    @Override
    public void removeView(IMicroscopeCellView view) {
        views.remove(view);
    }

    /**
     * Uses the behaviour of the primary channel. For example, if that behaviour routes source edge
     * A to destination B and lists destination C in its cell light emission, B receives A's
     * incoming lights and C receives this cell's newLights.
     */
    @Override
    public void updateLight() {
        PresetChannel chan = getChannelPrimary();
        ICellBehaviour behaviour = channelConfigMap.getOrDefault(chan, defaultChannelConfig);
        for (IEdge edge : destinations) {
            // Each destination gets a fresh set, so lights that are no longer routed to it are
            // dropped when the set replaces the old one.
            Set<Light> lights = new HashSet<>();
            if (behaviour.getCellLightEmission().contains(edge)) {
                lights.addAll(newLights);
            }
            // Passes through the lights that arrive on each source edge whose emission set
            // contains this destination.
            for (IEdge srcEdge : getSourceEdges()) {
                Set<IEdge> emission = behaviour.getEmission(srcEdge);
                if (emission.contains(edge)) {
                    lights.addAll(srcEdge.getLights(this));
                }
            }
            edge.setLights(this, lights);
        }
    }

    /**
     * Runs on any value change of a main device. It recomputes outgoing lights first and then lets
     * the views refresh their state.
     */
    private void deviceStatusChanged() {
        updateLight();
        fireListeners(IMicroscopeCellView::onDeviceStateChanged);
    }

    /**
     * Stays true while views are being notified, so that a notification triggered from inside a
     * view callback is dropped instead of recursing.
     */
    private boolean updating;

    /**
     * Exceptions thrown by a view are printed and stop the loop, and the flag is reset afterwards
     * either way.
     */
    private void fireListeners(Consumer<IMicroscopeCellView> consumer) {
        if (!updating) {
            updating = true;
            try {
                for (IMicroscopeCellView view : views) {
                    consumer.accept(view);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            updating = false;
        }
    }

    @Override
    public String toString() {
        return getName();
    }

}
