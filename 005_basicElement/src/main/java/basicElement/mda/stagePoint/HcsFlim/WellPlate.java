package basicElement.mda.stagePoint.HcsFlim;

import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.device.calibration.stage.StageCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.xyDimension.FocusMapGroup;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.PointInt;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import main.application.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A multi-well plate: xSize columns by ySize rows of wells made by one well factory, with xGap and
 * yGap stage units between the centres of neighbouring wells. The origin ties the plate to the
 * stage: well (xWellOriginIdx, yWellOriginIdx) sits at stage position (xOrigin, yOrigin), NaN
 * until the origin is set. Each well may hold a focus map group whose positions are relative to
 * the well centre.
 *
 * The known plates are kept in a static list, loaded on first use from the supported plate
 * folder, where each plate is one "name.json" file.
 */
public class WellPlate {

	private static final String NAME = "Name";
	private static final String X_SIZE = "XSize";
	private static final String Y_SIZE = "YSize";
	private static final String X_GAP = "XGap";
	private static final String Y_GAP = "YGap";
	private static final String WELL_FACTORY = "WellFactory";
	private static final String X_ORIGIN = "XOrigin";
	private static final String Y_ORIGIN = "YOrigin";
	private static final String X_WELL_ORIGIN_IDX = "XWellOriginIdx";
	private static final String Y_WELL_ORIGIN_IDX = "YWellOriginIdx";
	private static final String RELATIVE_FOCUS_MAPS = "RelativeFocusMaps";
	private static final String FOCUS_MAP_GROUP = "FocusMapGroup";

	/**
	 * Null until the first getWellPlates; read and changed only under the class lock.
	 */
	private static ObservableList<WellPlate> wellPlates;

	private final String name;
	private final int xSize;
	private final int ySize;
	private final double xGap;
	private final double yGap;
	private final WellFactory wellFactory;

	private int xWellOriginIdx = 0;
	private int yWellOriginIdx = 0;
	private double xOrigin = Double.NaN;
	private double yOrigin = Double.NaN;

	/**
	 * Insertion order is kept, so toJson writes the focus maps in the order they were first set.
	 * Keys are not limited to the plate.
	 */
	private final Map<PointInt, FocusMapGroup> relativeFocusMaps = new LinkedHashMap<>();

	public WellPlate(String name, int xSize, int ySize, double xGap, double yGap, WellFactory wellFactory) {
		this.name = name;
		this.xSize = xSize;
		this.ySize = ySize;
		this.xGap = xGap;
		this.yGap = yGap;
		this.wellFactory = wellFactory;
	}

	/**
	 * Reads what toJson writes. A missing origin reads as NaN and a missing origin well as (0, 0).
	 */
	WellPlate(JSONObject json) throws JSONException {
		this(json.getString(NAME), json.getInt(X_SIZE), json.getInt(Y_SIZE), json.getDouble(X_GAP), json.getDouble(Y_GAP),
				createWellFactory(json.getJSONObject(WELL_FACTORY)));
		// Old files without an origin well read as well (0, 0).
		this.xWellOriginIdx = json.optInt(X_WELL_ORIGIN_IDX, 0);
		this.yWellOriginIdx = json.optInt(Y_WELL_ORIGIN_IDX, 0);
		this.xOrigin = json.optDouble(X_ORIGIN, Double.NaN);
		this.yOrigin = json.optDouble(Y_ORIGIN, Double.NaN);
		JSONArray focusMaps = json.optJSONArray(RELATIVE_FOCUS_MAPS);
		if (focusMaps != null) {
			for (int i = 0; i < focusMaps.length(); i++) {
				JSONObject entry = focusMaps.getJSONObject(i);
				// Each entry holds the well indexes as "X" and "Y" and the group under
				// FOCUS_MAP_GROUP.
				relativeFocusMaps.put(new PointInt(entry.getInt("X"), entry.getInt("Y")), new FocusMapGroup(entry.getJSONObject(FOCUS_MAP_GROUP)));
			}
		}
	}

	private static WellFactory createWellFactory(JSONObject json) throws JSONException {
		String type = json.getString("Type");
		// The type is matched against the names of PatternAreaType; an unknown type throws, so the
		// whole plate fails to load.
		if (PatternAreaType.CIRCLE.toString().equals(type)) {
			return new CircularWellFactory(json);
		} else if (PatternAreaType.RECTANGLE.toString().equals(type)) {
			return new RectangleWellFactory(json);
		}
		throw new JSONException("Unknown well type " + type);
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(NAME, name);
		json.put(X_SIZE, xSize);
		json.put(Y_SIZE, ySize);
		json.put(X_GAP, xGap);
		json.put(Y_GAP, yGap);
		json.put(WELL_FACTORY, wellFactory.toJson());
		json.put(X_WELL_ORIGIN_IDX, xWellOriginIdx);
		json.put(Y_WELL_ORIGIN_IDX, yWellOriginIdx);
		// JSON has no NaN: an unset origin is left out.
		if (Double.isFinite(xOrigin)) {
			json.put(X_ORIGIN, xOrigin);
		}
		if (Double.isFinite(yOrigin)) {
			json.put(Y_ORIGIN, yOrigin);
		}
		JSONArray focusMaps = new JSONArray();
		for (Map.Entry<PointInt, FocusMapGroup> entry : relativeFocusMaps.entrySet()) {
			JSONObject focusMap = new JSONObject();
			focusMap.put("X", entry.getKey().getX());
			focusMap.put("Y", entry.getKey().getY());
			focusMap.put(FOCUS_MAP_GROUP, entry.getValue().toJson());
			focusMaps.put(focusMap);
		}
		// Written even when empty, so the array is always present in saved plates.
		json.put(RELATIVE_FOCUS_MAPS, focusMaps);
		return json;
	}

	/**
	 * The known plates, sorted by name when first loaded; addWellPlate appends or replaces.
	 */
	public static synchronized ObservableList<WellPlate> getWellPlates() {
		if (wellPlates == null) {
			wellPlates = FXCollections.observableArrayList();
			// listFiles gives null when the folder is missing; the list then stays empty.
			File[] files = Resources.SUPPORTED_PLATE_DIRECTORY.listFiles(file -> file.getName().endsWith(".json"));
			if (files != null) {
				// Sorted by path, which gives file name order inside the one folder.
				Arrays.sort(files);
				for (File file : files) {
					try {
						wellPlates.add(new WellPlate(new JSONObject(FileUtils.readFile(file))));
					} catch (Exception e) {
						Logger.log(ELogLevel.LOG_ERROR, "Can't load well plate " + file + " (" + e.getMessage() + ")");
					}
				}
			}
		}
		return wellPlates;
	}

	/**
	 * Registers the plate, in place of a known plate of the same name if any, and saves it.
	 */
	public static synchronized void addWellPlate(WellPlate plate) {
		ObservableList<WellPlate> plates = getWellPlates();
		// The same object already listed is not added again, only saved again; an equal but
		// different instance replaces the listed plate by name.
		if (plates.stream().noneMatch(p -> p == plate)) {
			int index = -1;
			// Stops at the first plate of the same name.
			for (int i = 0; i < plates.size() && index < 0; i++) {
				if (plates.get(i).getName().equals(plate.getName())) {
					index = i;
				}
			}
			if (index < 0) {
				plates.add(plate);
			} else {
				plates.set(index, plate);
			}
		}
		savePlate(plate);
	}

	/**
	 * Writes the plate to "name.json" in the supported plate folder. A failure is logged.
	 */
	public static void savePlate(WellPlate plate) {
		if (plate == null) {
			return;
		}
		try {
			// The result of mkdirs is not checked; a missing folder makes the save fail and be
			// logged.
			Resources.SUPPORTED_PLATE_DIRECTORY.mkdirs();
			// The file is named by the plate, so a plate of the same name overwrites it.
			File file = new File(Resources.SUPPORTED_PLATE_DIRECTORY, plate.getName() + ".json");
			if (!FileUtils.saveFile(file, plate.toJson().toString(4))) {
				Logger.log(ELogLevel.LOG_ERROR, "Can't save well plate " + file);
			}
		} catch (Exception e) {
			Logger.log(ELogLevel.LOG_ERROR, "Can't save well plate " + plate.getName() + " (" + e.getMessage() + ")");
		}
	}

	/**
	 * Offset of a well centre from the origin well, in plate coordinates (before calibration).
	 */
	private PointDouble getRelativeWellCenter(int xWellIdx, int yWellIdx) {
		// Example: origin well 1, gap 9000, well 3 gives 18000; wells before the origin well give
		// negative offsets.
		return new PointDouble((xWellIdx - xWellOriginIdx) * xGap, (yWellIdx - yWellOriginIdx) * yGap);
	}

	/**
	 * Stage position of a well centre: the offset from the origin well, turned by the calibration
	 * when there is one, added to origin. Example: gap 9000, origin well 0 at 1000, well 2 gives
	 * 19000.
	 */
	public PointDouble generatePoint(int xWellIdx, int yWellIdx, PointDouble origin, StageCalibration wellPlateCalib) {
		PointDouble offset = getRelativeWellCenter(xWellIdx, yWellIdx);
		if (wellPlateCalib != null) {
			// Only the offset is converted; origin is added afterwards unchanged.
			offset = wellPlateCalib.convert(offset.getX(), offset.getY());
		}
		return new PointDouble(origin.getX() + offset.getX(), origin.getY() + offset.getY());
	}

	/**
	 * The pattern's field centres inside one well, in stage coordinates.
	 */
	public List<PointDouble> generatePatternPoints(int xWellIdx, int yWellIdx, WellPlatePattern pattern, PointDouble origin, double cameraWidth,
			double cameraHeight, StageCalibration wellPlateCalib, StageCalibration tilingCalib) {
		// The well is centred on its stage position; the tiling calibration goes to the point
		// factory.
		Well well = wellFactory.createWell(generatePoint(xWellIdx, yWellIdx, origin, wellPlateCalib));
		return pattern.getPointFactory().generatePositions(well, cameraWidth, cameraHeight, tilingCalib);
	}

	/**
	 * A mosaic covering one well (or sizeOverride around its centre); origin holds the plate
	 * origin on the X and Y axes and the values kept for the other axes.
	 */
	public MosaicElem generateMosaic(int xWellIdx, int yWellIdx, PositionObj origin, PointDouble sizeOverride, StageCalibration wellPlateCalib,
			MosaicCalibration mosaicCalibration, AxisEditorParams axis, Collection<ChannelElement> includedSecondaryAxis) {
		// Unlike generatePatternPoints, the well is centred on its offset from the origin well,
		// not on a stage position; origin and calibrations go to the well.
		Well well = wellFactory.createWell(getRelativeWellCenter(xWellIdx, yWellIdx));
		return well.generateMosaic(origin, sizeOverride, wellPlateCalib, mosaicCalibration, axis, includedSecondaryAxis);
	}

	/**
	 * No range check: the origin well may lie outside the plate.
	 */
	public void setOrigin(int xWellOriginIdx, int yWellOriginIdx, double xOrigin, double yOrigin) {
		this.xWellOriginIdx = xWellOriginIdx;
		this.yWellOriginIdx = yWellOriginIdx;
		this.xOrigin = xOrigin;
		this.yOrigin = yOrigin;
	}

	/**
	 * Never null: a well without focus maps gives a new empty group, which is kept only once given
	 * to setRelativeFocusMap.
	 */
	public FocusMapGroup getRelativeFocusMap(int xWellIdx, int yWellIdx) {
		FocusMapGroup group = relativeFocusMaps.get(new PointInt(xWellIdx, yWellIdx));
		// The new group is not stored, so changes to it are lost unless passed to
		// setRelativeFocusMap.
		return group != null ? group : new FocusMapGroup();
	}

	public void setRelativeFocusMap(int xWellIdx, int yWellIdx, FocusMapGroup focusMapGroup) {
		// Replaces any group already held for that well.
		relativeFocusMaps.put(new PointInt(xWellIdx, yWellIdx), focusMapGroup);
	}

	/**
	 * The wells holding a focus map group, limited to the wells of the plate.
	 */
	public Iterable<PointInt> getRelativeFocusMapWells() {
		List<PointInt> wells = new ArrayList<>();
		for (PointInt well : relativeFocusMaps.keySet()) {
			// Wells outside the plate stay in the map and in toJson but are not listed here.
			if (well.getX() >= 0 && well.getX() < xSize && well.getY() >= 0 && well.getY() < ySize) {
				wells.add(well);
			}
		}
		return wells;
	}

	public String getName() {
		return name;
	}

	public int getXSize() {
		return xSize;
	}

	public int getYSize() {
		return ySize;
	}

	public double getxGap() {
		return xGap;
	}

	public double getyGap() {
		return yGap;
	}

	public WellFactory getWellFactory() {
		return wellFactory;
	}

	public int getxWellOriginIdx() {
		return xWellOriginIdx;
	}

	public int getyWellOriginIdx() {
		return yWellOriginIdx;
	}

	public double getxOrigin() {
		return xOrigin;
	}

	public double getyOrigin() {
		return yOrigin;
	}

	/**
	 * Plates are equal when their definition is: name, sizes, gaps and well shape. The origin and
	 * the focus maps are left out, so a plate rebuilt from the editor fields equals the known plate
	 * it was read from.
	 */
	@Override
	public int hashCode() {
		// Same fields as equals. Doubles hash through Double.hashCode, which agrees with
		// Double.compare: NaN equals NaN, 0.0 differs from -0.0.
		return Objects.hash(name, xSize, ySize, xGap, yGap, wellFactory.getWellType(), wellFactory.getWellWidth(), wellFactory.getWellHeight());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Exact class check: an instance of a subclass never equals a WellPlate.
		if (obj == null || getClass() != obj.getClass())
			return false;
		WellPlate other = (WellPlate) obj;
		return Objects.equals(name, other.name) && xSize == other.xSize && ySize == other.ySize
				&& Double.compare(xGap, other.xGap) == 0 && Double.compare(yGap, other.yGap) == 0
				&& wellFactory.getWellType() == other.wellFactory.getWellType()
				&& Double.compare(wellFactory.getWellWidth(), other.wellFactory.getWellWidth()) == 0
				&& Double.compare(wellFactory.getWellHeight(), other.wellFactory.getWellHeight()) == 0;
	}

	@Override
	public String toString() {
		// Only the name, so plates of the same name print alike.
		return name;
	}
}
