/*
 * Holds an ordered list of mosaics (tilings) and exposes all their positions as one flat list, in
 * mosaic order. A lazily built cache maps each global position index to its mosaic, that mosaic's
 * list index and the global index of its first position. Metadata and tile lookups read that
 * cache, and every method that changes the list clears it. In mosaic mode each mosaic counts as
 * one image and its first position supplies the device values; otherwise every position is an
 * image. The list is saved to and restored from JSON.
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.PointInt;

import com.galrolia.api.ChildStatusParam;
import com.galrolia.api.EOperation;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.fx.widgets.DisplayError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import main.application.MainWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utilities;

public class MosaicSummary extends XYDimensionSummary {

	private static final String	MOSAIC_ELEMS		= "MosaicElems";
	private static final String	NAME				= "Tiling";
	private List<MosaicElem>	mosaicElems			= new ArrayList<>();
	/**
	 * Selects which image count and which parameter-building branch of getNextImageParams are
	 * used.
	 */
	private boolean				mosaicMode;
	/**
	 * Lazily built lookup from global position index to its mosaic; setMosaicElems, addMosaic,
	 * addMosaics, update, reset and toCommandGenerationForm reset it to null.
	 */
	MosaicElemAndOffset[]		positionIndexCache;

	/**
	 * Cache entry for one global position: offset is the global index of its mosaic's first
	 * position, and index is that mosaic's place in mosaicElems.
	 */
	static private class MosaicElemAndOffset {
		MosaicElem	mosaic;
		int			offset;
		public int	index;

		public MosaicElemAndOffset(MosaicElem mosaic, int offset, int index) {
			this.mosaic = mosaic;
			this.offset = offset;
			this.index = index;
		}
	}

	public MosaicSummary(String name, List<MosaicElem> mosaicElem, int index, boolean isUsed) {
		super(name, index, isUsed);
		mosaicElems.addAll(mosaicElem);
	}

	@Override
	protected int getImageNumberImpl() {
		// Must agree with getNextImageParams: one image per mosaic in mosaic mode, one per
		// position otherwise.
		if (mosaicMode) {
			return mosaicElems.size();
		}
		return getPositions().size();
	}

	public void setMosaicMode(boolean mosaicMode) {
		this.mosaicMode = mosaicMode;
	}

	public MosaicSummary() {}

	@Override
	public void toCommandGenerationForm() {
		super.toCommandGenerationForm();
		// Dropping mosaics shifts the global position indexes, so the cache is cleared after the
		// removal.
		mosaicElems.removeIf(p -> !p.isActive());
		invalidMosaicList();
	}

	@Override
	public MosaicSummary clone() {
		MosaicSummary mosaicSum = (MosaicSummary) super.clone();
		// Gives the copy its own list of cloned mosaics, each pointed back at the copy rather than
		// at this summary.
		mosaicSum.mosaicElems = new ArrayList<>();
		for (MosaicElem mosaicElem : mosaicElems) {
			MosaicElem clone = mosaicElem.clone();
			clone.setMosaicSummary(mosaicSum);
			mosaicSum.mosaicElems.add(clone);
		}
		return mosaicSum;
	}

	@Override
	public List<PositionObj> getPositions() {
		List<PositionObj> res = new ArrayList<>();
		for (MosaicElem elem : mosaicElems) {
			res.addAll(elem.getPositionList());
		}
		return res;
	}

	@Override
	public String getDefaultName() {
		return NAME;
	}

	/**
	 * Example: mosaics with 4 and 6 positions give 10 entries; entries 0 to 3 get offset 0 and
	 * index 0, and entries 4 to 9 get offset 4 and index 1.
	 */
	private void computePositionIndexCache() {
		positionIndexCache = new MosaicElemAndOffset[getPositions().size()];
		int index = 0;
		int offset = 0;
		int mosaicIndex = 0;
		for (MosaicElem mosaic : mosaicElems) {
			for (int i = 0; i < mosaic.getPositionNb(); i++) {
				positionIndexCache[index] = new MosaicElemAndOffset(mosaic, offset, mosaicIndex);
				index++;
			}
			// The next mosaic's offset is the global index right after this mosaic's last
			// position.
			offset = index;
			mosaicIndex++;
		}
	}

	/**
	 * Example with mosaics of 4 and 6 positions: index 6 returns the second mosaic, and any index
	 * of 10 or more returns null.
	 */
	public synchronized MosaicElem getMosaicByPosition(int positionIndex) {
		if (positionIndexCache == null) {
			computePositionIndexCache();
		}
		if (positionIndex < positionIndexCache.length) {
			return positionIndexCache[positionIndex].mosaic;
		}
		return null;
	}

	public synchronized int getMosaicIndexByPosition(int positionIndex) {
		if (positionIndexCache == null) {
			computePositionIndexCache();
		}
		if (positionIndex < positionIndexCache.length) {
			return positionIndexCache[positionIndex].index;
		}
		return -1;
	}
	
	/**
	 * Converts the global index to an index inside its mosaic and asks that mosaic for the tile;
	 * with offset 4, position 6 asks for tile 2.
	 */
	public synchronized PointInt getTileIndexes(int positionIndex) {
		if (positionIndexCache == null) {
			computePositionIndexCache();
		}
		if (positionIndex < positionIndexCache.length) {
			MosaicElemAndOffset mosaicAndOffset = positionIndexCache[positionIndex];
			return mosaicAndOffset.mosaic.getTile(positionIndex - mosaicAndOffset.offset);
		}
		return null;
	}

	public synchronized int getIndexInMosaic(int positionIndex) {
		if (positionIndexCache == null) {
			computePositionIndexCache();
		}
		if (positionIndex < positionIndexCache.length) {
			return positionIndex - positionIndexCache[positionIndex].offset;
		}
		return -1;
	}

	public int getMosaicNb() {
		return mosaicElems.size();
	}

	/**
	 * Copies the given elements into the existing list instead of keeping the caller's list.
	 */
	public synchronized void setMosaicElems(List<MosaicElem> mosaicElems) {
		invalidMosaicList();
		this.mosaicElems.clear();
		this.mosaicElems.addAll(mosaicElems);
	}

	private void invalidMosaicList() {
		positionIndexCache = null;
	}

	public void addMosaic(MosaicElem mosaic) {
		invalidMosaicList();
		mosaicElems.add(mosaic);
	}

	public void addMosaics(List<MosaicElem> mosaics) {
		invalidMosaicList();
		mosaicElems.addAll(mosaics);
	}

	/**
	 * Read-only view, so all changes go through the methods that clear the cache.
	 */
	public List<MosaicElem> getMosaicElems() {
		return Collections.unmodifiableList(mosaicElems);
	}

	@Override
	public void onSequenceFinished(boolean succeeded) {
		// Runs only after a successful sequence on a used dimension, and moves the stage to the
		// centre of the last mosaic.
		if (succeeded && isUsed()) {
			if (!mosaicElems.isEmpty()) {
				mosaicElems.get(mosaicElems.size() - 1).moveStageToCenter();
			}
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		JSONArray mosaicElemsJson = new JSONArray();
		for (MosaicElem mosaic : mosaicElems) {
			JSONObject json2 = mosaic.toJson();
			mosaicElemsJson.put(json2);
		}
		json.put(MOSAIC_ELEMS, mosaicElemsJson);
		return json;
	}

	@Override
	public void update(JSONObject json) throws JSONException {
		super.update(json);
		invalidMosaicList();
		// Rebuilds the list from JSON. A mosaic that fails to parse is shown in an error dialog
		// and skipped, so the rest still load.
		mosaicElems.clear();
		JSONArray mosaicElemsJson = json.getJSONArray(MOSAIC_ELEMS);
		for (int i = 0; i < mosaicElemsJson.length(); i++) {
			try {
				MosaicElem mosaicElem = MosaicElem.fromJson(mosaicElemsJson.getJSONObject(i));
				// Restores the back-reference that a parsed mosaic does not carry.
				mosaicElem.setMosaicSummary(this);
				mosaicElems.add(mosaicElem);
			} catch (Exception e) {
				DisplayError.display(MainWindow.getStage(), e);
			}
		}
	}

	@Override
	public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) throws GalroliaException {
		if (!mosaicMode) {
			List<DimensionDeviceParameterMap> res = new ArrayList<>();
			// Per-position mode: one parameter map per position, indexed by its global position
			// number.
			SubDeviceId focusAxis = getAxis().getFocusAxis();
			int posIdx = 0;
			for (MosaicElem mosaic : getMosaicElems()) {
				Collection<PositionObj> positionList = mosaic.getPositionList();
				for (PositionObj pos : positionList) {
					Status paramsMap = new Status();
					Map<SubDeviceId, ChildStatusParam> dependency = new HashMap<>();
					Map<SubDeviceId, ChannelElement> effectiveMap = pos.getAllElements();
					for (Map.Entry<SubDeviceId, ChannelElement> entry : effectiveMap.entrySet()) {
						ChannelElement chanElem = entry.getValue();
						SubDeviceId deviceId = entry.getKey();
						if (chanElem.isUsed()) {
							Object value = chanElem.getValue();
							// For the focus axis, the offset is the position's stored value minus
							// the created param's value; for example 12.5 and 10.0 give 2.5. It is
							// recorded as an OFFSET dependency on that axis.
							if (deviceId != null && deviceId.equals(focusAxis)) {
								StatusParam zParam = createModifiableStatusParam(deviceId, new ImageIndex(0, 0, posIdx, 0), value);
								double offset = ((Number) value).doubleValue() - zParam.getDoubleValue();
								paramsMap.addParam(zParam);
								dependency.put(deviceId, new ChildStatusParam(deviceId, null, EOperation.OFFSET, offset));
							} else {
								ModifiableStatusParam param = createModifiableStatusParam(deviceId, new ImageIndex(0, 0, posIdx, 0), value);
								param.setValue(value);
								paramsMap.addParam(param);
							}
						}
					}
					res.add(new DimensionDeviceParameterMap(posIdx, paramsMap, dependency));
					posIdx++;
				}
			}
			return res;
		} else {
			// Mosaic mode: a mosaic with no positions adds no entry, so the indexes stay
			// consecutive across the remaining mosaics.
			List<DimensionDeviceParameterMap> res = new ArrayList<>();
			int index = 0;
			for (MosaicElem mosaic : getMosaicElems()) {
				Collection<PositionObj> positionList = mosaic.getPositionList();
				if (!positionList.isEmpty()) {
					Status status = new Status();
					PositionObj pos = positionList.iterator().next();
					Map<SubDeviceId, ChannelElement> effectiveMap = pos.getAllElements();
					for (Map.Entry<SubDeviceId, ChannelElement> entry : effectiveMap.entrySet()) {
						if (entry.getValue().isUsed()) {
							status.addParam(entry.getKey(), entry.getValue().getValue());
						}
					}
					res.add(new DimensionDeviceParameterMap(index, status));
					index++;
				}
			}
			return res;
		}
	}

	@Override
	public void reset() {
		super.reset();
		invalidMosaicList();
		mosaicElems.clear();
	}

	@Override
	public String toString() {
		// Adds one line per mosaic: optional name, grid size, overlap and mode. When X and Y
		// overlap differ, it prints the base overlap followed by both values.
		if (!mosaicElems.isEmpty()) {
			StringBuilder res = new StringBuilder(NAME);
			for (MosaicElem mosaic : mosaicElems) {
				res.append("\n\t");
				if (mosaic.getName() != null) {
					res.append(mosaic.getName());
					res.append(' ');
					res.append(' ');
				}
				res.append(mosaic.getXTileNb());
				res.append("x");
				res.append(mosaic.getYTileNb());
				res.append(" ");
				if (mosaic.getOverlapX() != mosaic.getOverlapY()) {
					res.append(mosaic.getOverlapBase() * 100.0);
					res.append("% (");
					res.append(mosaic.getOverlapX() * 100.0);
					res.append("% ,");
					res.append(mosaic.getOverlapY() * 100.0);
					res.append(") ");
				} else {
					res.append(mosaic.getOverlapX() * 100.0);
					res.append("% ");
				}
				res.append(Utilities.capitalize(mosaic.getMosaicMode().toString()).replace('_', ' '));
			}
			return res.toString();
		}
		return "No mosaic";
	}
	
	@Override
	public Map<String, Object> getMetadata(int index) {
		Map<String, Object> metadata = new HashMap<>();
		MosaicElem mosaic = getMosaicByPosition(index);
		PointInt tileIndexes = getTileIndexes(index);
		int mosaicIndex = getMosaicIndexByPosition(index);
		metadata.put("TilingIndex", mosaicIndex);
		metadata.put("TilingXIndex", tileIndexes.getX());
		metadata.put("TilingYIndex", tileIndexes.getY());
		if(mosaic != null) {
			metadata.put("TilingMode", mosaic.isSnakeMode() ? "SnakeMode" : "ReadMode");
			// The overall overlap is the mean of X and Y as a percentage; for example 0.1 and 0.2
			// give 15.0.
			metadata.put("Tiling Overlap (%)", ((mosaic.getOverlapX() + mosaic.getOverlapY()) / 2d) * 100d);
			metadata.put("Tiling Overlap X (%)", mosaic.getOverlapX() * 100d);
			metadata.put("Tiling Overlap Y (%)", mosaic.getOverlapY() * 100d);
		}
		return metadata;
	}
}
