/*
 * Runs one step per call of a loop over an acquisition dimension such as channel, position,
 * tiling, time or Z stack, and keeps the loop counter in the shared AcqContext under this node's
 * name. The first call, or the first after a reset, asks the dimension for its list of parameter
 * maps and reserves a range of global indexes for its index type. Each call then builds the status
 * for the current entry, handles tags and extra moves for that dimension kind, and sets the image
 * index. Finally it advances the counter and hands control to the base node's run.
 */
package veltaLio.model.node;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.AbstractTimeSummary;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.FocusSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.TimeSummary;
import basicElement.mda.summary.XYDimensionSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.PointInt;

import com.galrolia.api.ChildStatusParam;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This node contains a loop over a dimension.
 */
public class DimensionLoopNode2 extends AcqBaseNode {

	/**
	 * JSON keys plus suffixes that are appended to the node name to form context keys, for example
	 * a node named "Channel" keeps "ChannelMax" and "ChannelIndex".
	 */
	private static final String DIMENSION_NAME = "DimensionName";
	private static final String DIMENSION = "Dimension";
	private static final String MAX_SUFFIX = "Max";
	private static final String CUR_INDEX_SUFFIX = "Index";
	
	// Context key suffix holding the next free index offset of a dimension type
	public static final String GLOBAL_INDEX_OFFSET_SUFFIX = "_globalIndexOffset";
	// Context key suffix holding the index offset of the dimension currently iterated
	public static final String ACTIVE_INDEX_OFFSET_SUFFIX = "_activeIndexOffset";

	/**
	 * Suffixes for the tiling context keys, written only while a mosaic dimension is iterated.
	 */
	private static final String MOSAIC_INDEX_SUFFIX = "TilingIndex";
	private static final String MOSAIC_NUMBER_SUFFIX = "TilingNumber";
	private static final String MOSAIC_LINE_INDEX_SUFFIX = "TilingLineIndex";

	/**
	 * Prefix for every context key this node writes, so two loops with different names keep
	 * separate counters.
	 */
	private String name;
	private VeltaLioNodeType type;
	private DimensionSummary dimension;
	/**
	 * Parameter maps of the pass now running; null means the next run must fetch them again and
	 * restart the counter at zero.
	 */
	private List<DimensionSummary.DimensionDeviceParameterMap> params;
	/**
	 * Start of this node's reserved slice of global indexes; -1 means none is reserved yet, and
	 * once set it is kept across later passes.
	 */
	private int baseOffset = -1;

	/**
	 * Marks the dimension as used so it is known to belong to this node.
	 */
	public DimensionLoopNode2(VeltaLioNodeType type, DimensionSummary dimension) {
		this.name = type.toString();
		dimension.setUsed(true);
		this.dimension = dimension;
		this.type = type;
	}
	
	/**
	 * Create node
	 */
	public DimensionLoopNode2(JSONObject json) throws JSONException {

		// The type string must match a VeltaLioNodeType constant, or valueOf throws.
		this.name = json.getString(DIMENSION_NAME);
		this.type = VeltaLioNodeType.valueOf(json.getString("Type"));
		
		// Create dimension
		switch (this.type) {
		case Channel:
			this.dimension = new ChannelSummary();
			break;
		case Position:
			this.dimension = new MultiPositionsSummary();
			break;
		case Tiling:
			this.dimension = new MosaicSummary();
			break;
		case Time:
			this.dimension = new TimeSummary();
			break;
		case ZStack:
			this.dimension = new FocusSummary();
			break;
		// Other types leave dimension null, and the JSON "Dimension" object is then not read.
		default:
			break;
		}
		// Update dimension
		if (this.dimension != null) {
			this.dimension.update(json.getJSONObject(DIMENSION));
		}
		
	}

	
	@Override
	public JSONObject toJson() throws JSONException {
		// Writes the name and the dimension under the same keys the JSON constructor reads.
		JSONObject json = super.toJson();
        json.put(DIMENSION_NAME, name);
        json.put(DIMENSION, dimension.toJson());
        return json;
	}


	/**
	 * Run node
	 */
	@Override
	public AcqNode run(AcqContext context, BooleanSupplier interruptStatus)
			throws AcquisitionException, GalroliaException {
		
		if (this.name == null)
			throw new AcquisitionException("Name cannot be null");
		
		// The dimension reads axes and scoped parameters from this run's context, so these are set
		// again on every call.
		if (dimension != null) {
			dimension.setAxisProvider(context);
			dimension.setParamProvider(context.createScopedParamProvider());
		}

		String indexName = this.name + CUR_INDEX_SUFFIX;

		// A null list starts a new pass: time dimensions first learn which time device index to
		// use, then the list is built for the context's current image index.
		if (params == null) {
			if( dimension instanceof AbstractTimeSummary ) {
				((AbstractTimeSummary)dimension).setTimeDeviceIdx(context.getTimeDimensionIdx(this));
			}
			this.params = dimension.getNextImageParams(context.getImageIndex(), interruptStatus);
			// Publishes the pass size and resets the counter, so conditions and later runs can
			// read both from the context.
			context.put(this.name + MAX_SUFFIX, this.params.size());
			context.put(indexName, 0);
			
			// Reserves the slice only once, for example with the global offset at 0 and 3 entries,
			// baseOffset becomes 0 and the global offset 3, so a second loop of the same index
			// type with 4 entries gets 3 and moves it to 7.
			if (this.baseOffset < 0) {
				this.baseOffset = getGlobalIndexOffset(context, dimension.getImageIndex());
				setGlobalIndexOffset(context, dimension.getImageIndex(), this.baseOffset + this.params.size());
			}
		}
		
		int idx = context.getInt(indexName);
		context.setDimensionCombinaison(this);
		
		// A counter at or past the list size means the context counter was changed elsewhere, so
		// the run fails.
		if (idx < this.params.size()) {
			DimensionSummary.DimensionDeviceParameterMap nextParamMap = this.params.get( idx );
			Status newStatus = new Status();
			
			// Get dependencies
			ImageIndex contextIdx = context.getImageIndex();
			// Each dependent parameter gets a parent that is created for a copy of the current
			// image index with this dimension set to idx, which leaves the context index itself
			// unchanged.
			if (nextParamMap.getParamDependencyMap() != null)
				for (ChildStatusParam param : nextParamMap.getParamDependencyMap().values()) {
					ImageIndex imgIndex = contextIdx.clone();
					imgIndex.set(this.dimension.getImageIndex(), idx);
					ModifiableStatusParam parentParam = context.createModifiableStatusParam(param.getSubDeviceId(), imgIndex, param.getDoubleValue());
					param.setParent(parentParam);
					newStatus.addParam(param);
				}
			
			for (StatusParam param : nextParamMap.getStatus().getParamList())
				newStatus.addParam(param);

			// For XY dimensions with a move strategy, the intermediate positions are visited as
			// separate no-image statuses before the real status is set.
			if (dimension instanceof XYDimensionSummary xySummary) {
				if (xySummary.getMoveStrategy() != null) {
					// Get extra positions to go through before starting the next acquisition
					List<PositionObj> extraPositions = xySummary.getMoveStrategy().getExtraPositions(context.getStatus(), newStatus, xySummary.getAxis());
					for (PositionObj pos : extraPositions) {
						// Set status...
						context.setStatus(pos.generateStatus());
						// ...and keep this status in the new status even if it does not have any matching status parameters 
						context.addNoImageStatus();
					}
				}
			}

			// The shutter tag follows the channel of this entry, so it is removed again when the
			// next channel has no active shutter.
			if (dimension instanceof ChannelSummary) {
				context.setCurrentChan(((ChannelSummary) dimension).getChannelObj(idx));
				if (((ChannelSummary) dimension).getChannelObj(idx).isShutterActive()) {
					context.addPermanentTag("ShutterActive");
				} else {
					context.removePermanentTag("ShutterActive");
				}

			} else if (dimension instanceof MosaicSummary) {
				
				// The entry index is turned into the mosaic it belongs to, its tile column and
				// row, and its index within that mosaic.
				MosaicElem mosaic = ((MosaicSummary)dimension).getMosaicByPosition(idx);
				PointInt tileIndexes = ((MosaicSummary)dimension).getTileIndexes(idx);
				int posSubIdx = ((MosaicSummary)dimension).getIndexInMosaic(idx);

				if (mosaic.isContinuousAcquisition())
					context.addPermanentTag("ContinuousAcquisition");
				else
					context.removePermanentTag("ContinuousAcquisition");

				// At the first tile of a line in continuous mode, the moves over the line are
				// queued before the image status: the previous line's end when this is not the
				// first line, then the line start, then the line end.
				if (mosaic.isContinuousAcquisition() && mosaic.isLineStart(tileIndexes)) {
										
					// This is the same entry as nextParamMap, and its parameters are pushed into
					// the context so the moves use them.
					DimensionSummary.DimensionDeviceParameterMap next = this.params.get( idx );
					Map<SubDeviceId, ChildStatusParam> paramDependencyMap = next.getParamDependencyMap();
					if( paramDependencyMap != null ) {
						for( ChildStatusParam param : paramDependencyMap.values() ) {
							context.addStatusParam(param);
						}
					}

					for (StatusParam param : next.getStatus().getParamList()) {
						context.addStatusParam(param);
					}

					// The line delay is 0 when no microscope config is loaded, and the timer
					// parameter is only added when the stage has a timer identifier.
					double delay = Resources.getMicroscopeConfig() == null ? 0 : Resources.getMicroscopeConfig().getContinuousAcqLineDelay();
					SubDeviceId continuousAcqTimerId = dimension.getAxis().getStage().getContinuousAcqTimerIdentifier();
					
					if( posSubIdx > 0 ) {
						context.addTemporyTag("ContinuousAcquisitionLineEnd");
						context.setStatus( mosaic.getLineEndPosition(posSubIdx-1).generateStatus() );
						if( continuousAcqTimerId != null )
							context.addStatusParam(continuousAcqTimerId, delay);
						context.addNoImageStatus();
					}
					
					context.addTemporyTag("ContinuousAcquisitionLineStart");
					context.setStatus( mosaic.getLineStartPosition(posSubIdx).generateStatus() );
					if( continuousAcqTimerId != null )
						context.addStatusParam(continuousAcqTimerId, delay);
					context.addNoImageStatus();
					
					context.addTemporyTag("ContinuousAcquisitionLineStartEnd");
					context.setStatus( mosaic.getLineEndPosition(posSubIdx).generateStatus() );				
					if( continuousAcqTimerId != null )
						context.addStatusParam(continuousAcqTimerId, delay);
					context.addNoImageStatus();
	
				}

				// Tiling index, mosaic count and line index, where the line index is the tile row,
				// are written under this node's name for later conditions.
				int mosaicIndex = ((MosaicSummary) dimension).getMosaicIndexByPosition(idx);
				
				int mosaicLineIndex = tileIndexes.getY();
				int mosaicNumber = ((MosaicSummary) dimension).getMosaicNb();
				context.put(this.name + MOSAIC_INDEX_SUFFIX, mosaicIndex);
				context.put(this.name + MOSAIC_NUMBER_SUFFIX, mosaicNumber );
				context.put(this.name + MOSAIC_LINE_INDEX_SUFFIX, mosaicLineIndex );
				
				// Line start and end tags are permanent, so they are set or cleared on every tile.
				if (mosaic.isLineStart(tileIndexes))
					context.addPermanentTag("MosaicLineStart");
				else
					context.removePermanentTag("MosaicLineStart");
				
				if (mosaic.isLineEnd(tileIndexes))
					context.addPermanentTag("MosaicLineEnd");
				else
					context.removePermanentTag("MosaicLineEnd");
				
			} else if (dimension instanceof FocusSummary) {
				FocusSummary focusDimension = ((FocusSummary) dimension);
				// Focus tags are only managed for stacks of two or more images, so a single plane
				// keeps whatever tags were set before.
				if (focusDimension.getImageNumber() >= 2) {
					String tagToAdd;
					String tagToRemove;
					if (Resources.getMicroscopeConfig() != null && Resources.getMicroscopeConfig().getHardwareAutofocusIncompatibilities()
							.contains(focusDimension.getDeviceId())) {
						tagToAdd = "hardwareAutofocusNotCompatible";
						tagToRemove = "hardwareAutofocusCompatible";
					} else {
						tagToAdd = "hardwareAutofocusCompatible";
						tagToRemove = "hardwareAutofocusNotCompatible";
					}

					context.addPermanentTag(tagToAdd);
					context.removePermanentTag(tagToRemove);
					// The center plane is the image number divided by two with integer division,
					// for example plane 2 of 5 and plane 2 of 4.
					if(nextParamMap.getIndex() == dimension.getImageNumber()/2) {
						context.addPermanentTag("focusCenter");
					} else {
						context.removePermanentTag("focusCenter");
					}
				}

			}
			
			// Position groups
			if (dimension instanceof XYDimensionSummary xyDimension) {
				// A group starts at the first position and wherever two neighbouring positions
				// both have group names that differ, and the image acquired just before gets the
				// group end tag.
				if (idx == 0) {
					// First image : always set the tag
					context.addTemporyTag("positionGroupStart");
					// Also add End tag to last image of previous group
					SimpleImageParameters lastImage = context.getLastImage();
					if (lastImage != null)
						lastImage.addTag("positionGroupEnd");
				} else {
					// Else : check if we are changing the group
					PositionObj curPosition = xyDimension.getPosition(idx);
					PositionObj lastPosition = xyDimension.getPosition(idx-1);
					if (curPosition != null 
							&& lastPosition != null 
							&& curPosition.getGroupName() != null
							&& lastPosition.getGroupName() != null
							&& !curPosition.getGroupName().equals(lastPosition.getGroupName())) {
						context.addTemporyTag("positionGroupStart");
						// Also add End tag to last image of previous group
						SimpleImageParameters lastImage = context.getLastImage();
						if (lastImage != null)
							lastImage.addTag("positionGroupEnd");
					}
				}
			}

			
			// Set final status
			context.setStatus(newStatus);

			// Relative time is the gap to the previous timestamp, for example timestamps 0, 1000
			// and 2500 give 0, 1000 and 1500, and it is sent as a temporary parameter along with a
			// timer reset tag.
			if (dimension instanceof TimeSummary) {
				AbstractTimeSummary timeSummary = ((AbstractTimeSummary)dimension);
				SubDeviceId timeRelativeId = timeSummary.getTimeRelativeId();
				long relativeTime = timeSummary.getTimestamp(idx);
				if( idx > 0 )
					relativeTime = relativeTime - timeSummary.getTimestamp(idx-1);
				context.addTemporyTag("ResetRelativeTimer");
				context.addTemporyParam(timeRelativeId, relativeTime, 0);
			}

			// Sets this dimension's slot of the context index in place, so nodes run after this
			// one see idx.
			IndexType imageIndexType = dimension.getImageIndex();
			if (imageIndexType != null)
				contextIdx.set(imageIndexType, idx);

			// First and last tags
			if (idx == 0)
				context.addPermanentTag(dimension.getImageIndex()+"First");
			else
				context.removePermanentTag(dimension.getImageIndex()+"First");

			// The Last tag is tested against the dimension's image number, not against the list
			// size.
			if (idx == dimension.getImageNumber() - 1)
				context.addPermanentTag(dimension.getImageIndex()+"Last");
			else
				context.removePermanentTag(dimension.getImageIndex()+"Last");

			// DimensionStart
			context.startDimensionIteration(dimension.getImageIndex());
			
			// Mark the dimension as main dimension and set its offset
			context.addPermanentTag(dimension.getImageIndex()+"Used");
			// Tells later nodes that this dimension's images start at baseOffset in the global
			// index range.
			setActiveIndexOffset(context, dimension.getImageIndex(), this.baseOffset);
			
			// Storing the advanced counter before delegating makes the next call process the next
			// entry, and dropping the list after the last entry makes the call after that start a
			// new pass.
			idx++;
			context.put(indexName, idx);
			if (idx == this.params.size())
				this.params = null;

			return super.run(context, interruptStatus);

		} else
			throw new AcquisitionException("Invalid index : " + indexName + " " + idx);
	}

	
	public DimensionSummary getDimension() {
		return dimension;
	}
	/**
	 * Releases the old dimension, claims the new one and drops the cached list so the next run
	 * rebuilds it.
	 */
	public void setDimension(DimensionSummary dimension) {
		if (this.dimension != null)
			this.dimension.setUsed(false);
		this.dimension = dimension;
		dimension.setUsed(true);
		this.params = null;
	}

	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public VeltaLioNodeType getType() {
		return this.type;
	}
	@Override
	public Set<String> getErrors() {
		Set<String> errors = new HashSet<>(super.getErrors());
		// An image number of zero or less is reported as an error along with the base node's
		// errors.
		if (this.dimension.getImageNumber() <= 0)
			errors.add("Dimension Image Number is null");
		return errors;
	}


	@Override
	public void generationDone() {
		super.generationDone();
		// Drops the cached list so the next run starts a fresh pass from entry zero.
		params = null;
	}


	/**
	 * Returns 0 when there is no index type or no offset stored yet, so the first loop of a type
	 * starts at 0.
	 */
	private static int getGlobalIndexOffset(AcqContext context, IndexType indexType) {
		if (indexType == null)
			return 0;
		
		String key = indexType + GLOBAL_INDEX_OFFSET_SUFFIX;
		return context.contains(key) ? ((Number)context.get(key)).intValue() : 0;
	}

	private static void setGlobalIndexOffset(AcqContext context, IndexType indexType, int offset) {		
		String key = indexType + GLOBAL_INDEX_OFFSET_SUFFIX;
		context.put(key, offset);
	}

	/**
	 * Does nothing for a dimension without an index type.
	 */
	private static void setActiveIndexOffset(AcqContext context, IndexType indexType, int offset) {
		if (indexType != null)
			context.put(indexType + ACTIVE_INDEX_OFFSET_SUFFIX, offset);
	}

}
