/*
 * Builds, from an acquisition graph, the list of image parameters and the MDA summaries that a
 * complex acquisition generates. The constructor scans the graph for positions and autofocus
 * settings, registers a param manager for each focus and position axis in a shared provider, and
 * adds a "<index>Used" permanent tag for each dimension node. While node generators run, they set
 * the current dimension combination, channel, autofocus, tags and status params, and each addImage
 * call records the current status and tags into a SimpleImageParameters. Sequence images are also
 * grouped by sequence id, each with a channel index taken from its channel equivalence.
 * finishMdaSummary must run after the last image: it builds channel groups, trims dimension ranges
 * to the indexes seen, attaches images to their summary and adds start and end tags.
 */
package veltaLio.model;

import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.imageFilter.MinMaxIterator;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.AutoFocusSummary;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.ImageProcessType;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.ScopedStatusParamProvider;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.StatusParamProvider;
import basicElement.mda.summary.XYDimensionSummary;
import basicElement.mda.summary.notDefParamManager.FocusByPositionGroupParamManager;
import basicElement.mda.summary.notDefParamManager.NotDefinedParamManager;
import basicElement.mda.summary.notDefParamManager.SimpleDeviceParamManager;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.graph.Cell;
import com.galrolia.graph.GraphModel;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.AcquisitionModifierNode;
import veltaLio.model.node.DimensionLoopNode2;

import controller.postAcquisition.mda.ImageParameterSequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import utils.MinMaxInteger;

/**
 * Context implementation for generating a complexAcquisition. <br>
 * Contain :<br>
 * - the generated images <br>
 * - the generated MDA summaries <br>
 * - the acquired cameras <br>
 * - the status <br>
 * - the current generated dimension combinaison
 * 
 *
 */
public class AcqContextImpl extends AcqContext {

	/**
	 * Tag added to every image built by addImage.
	 */
	private static final String COMPLEX_ACQ_TAG = "complexAcquisition";

	/**
	 * Live status that image parameters are built from; addTemporyParam and the after-image step
	 * of addImage change it between images.
	 */
	private Status status = new Status();
	/**
	 * After-image values registered by addTemporyParam, applied and cleared right after the next
	 * image; a null value removes that param from the status.
	 */
	private Map<SubDeviceId, Object> paramToSetAfterImage = new HashMap<>();

	/**
	 * One entry per sequence id seen by addImage for SEQUENCE images, keyed by that id.
	 */
	private Map<Integer, SequenceEquivalence> sequenceNbPerDimCombinaison = new HashMap<>();
	/**
	 * Current dimension loop node per index type; setting a node replaces any earlier node of the
	 * same type.
	 */
	private Map<IndexType, DimensionLoopNode2> curDimCombinaison = new EnumMap<>(IndexType.class);

	private AutoFocusSummary autofocus = null;
	private List<SimpleImageParameters> images = new ArrayList<>();
	/**
	 * Parallel to images: entry i is a copy of dimensionIterations taken when image i was added,
	 * read by addDimensionStartEndTags.
	 */
	private List<Map<IndexType, Integer>> imagesDimensionIterations = new ArrayList<>();
	/**
	 * Number of started iterations per index type; a count that differs between two images marks a
	 * new iteration run.
	 */
	private Map<IndexType, Integer> dimensionIterations = new EnumMap<>(IndexType.class);
	private Set<String> cameras = new HashSet<>();

	private ChannelObjSummary curChan;

	/**
	 * Tags applied only to the next image, then cleared.
	 */
	private Set<String> temporyTags = new HashSet<>();
	private Set<String> permanentTags = new HashSet<>();

	/**
	 * Gives each time dimension node an index in order of first request.
	 */
	private Map<DimensionLoopNode2, Integer> timeDimensionIdxMap = new HashMap<>();

	private Map<SubDeviceId, NotDefinedParamManager> notDefinedParamManagerMap = new HashMap<>();

	private Set<SubDeviceId> zAxisList = new HashSet<>();
	private Set<SubDeviceId> positionAxes = new HashSet<>();

	/**
	 * Counter shared by every param manager and provider built here.
	 */
	private AtomicLong modifiableParamCounter = new AtomicLong(1);

	private ScopedStatusParamProvider globalParamProvider;

	/**
	 * Create a context from the complex acquisition
	 * 
	 * @param veltaLioGraph : the complex acquisition to build the context
	 */
	public AcqContextImpl(GraphModel<AcqNode, Void> veltaLioGraph) {
		AxisEditorParams axis = getAxis();
		// The manager map and counter given here are the same objects handed to each MdaSummary
		// created in addImage.
		globalParamProvider = new ScopedStatusParamProvider(notDefinedParamManagerMap, modifiableParamCounter);
		// find all the complex acquisition position
		LinkedHashSet<PositionObj> positions = new LinkedHashSet<>();
		List<AutoFocusSummary> allAutofocus = new ArrayList<>();
		for (Cell<AcqNode, Void> cell : veltaLioGraph.getCells()) {
			AcqNode cellData = cell.getData();
			// Positions of all XY dimension nodes are merged; the LinkedHashSet keeps first-seen
			// order and drops duplicates.
			if (cellData instanceof DimensionLoopNode2 dimNode) {
				if (dimNode.getDimension() instanceof XYDimensionSummary xySummary) {
					positions.addAll(xySummary.getPositions());
				}
			}
			if (cellData instanceof AcquisitionModifierNode acqModNode) {
				if (acqModNode.getAcqModifier() instanceof AutoFocusSummary autofocusSummary) {
					allAutofocus.add(autofocusSummary);
				}
			}
		}
		// Create for each focus axis an independant param manager
		if (axis != null) {
			// When getAxis() returns null, no focus or position manager is registered at all.
			SubDeviceId focusAxis = axis.getFocusAxis();
			if (focusAxis != null) {
				zAxisList.add(focusAxis);
			}
			// find all the autofocus required focus
			for (AutoFocusSummary autofocusSummary : allAutofocus) {
				// Only an autofocus that is used and uses advanced source/destination adds both
				// its ids as extra focus axes.
				if (autofocusSummary.isUsed() && autofocusSummary.isAdvancedSrcDestUsed()) {
					zAxisList.add(autofocusSummary.getAdvancedSrcId());
					zAxisList.add(autofocusSummary.getAdvancedDestId());
				}
			}
			// Each focus axis gets its own manager built over the collected position list.
			for (SubDeviceId zAxis : zAxisList) {
				globalParamProvider.addManager(zAxis,
						new FocusByPositionGroupParamManager(new ArrayList<>(positions), modifiableParamCounter));
			}
			// Create for each positionnal axis an independant param manager
			for (SubDeviceId posAxis : axis.getPrimaryAxis()) {
				// Position axes are remembered so createScopedParamProvider can give scoped
				// providers their own managers.
				positionAxes.add(posAxis);
				globalParamProvider.addManager(posAxis,
						new SimpleDeviceParamManager(IndexType.position, modifiableParamCounter));
			}
			for (SubDeviceId extraAxis : axis.getExtraAxis()) {
				positionAxes.add(extraAxis);
				globalParamProvider.addManager(extraAxis,
						new SimpleDeviceParamManager(IndexType.position, modifiableParamCounter));
			}
		}
		// add tags to enable dimensions
		for (Cell<AcqNode, Void> c : veltaLioGraph.getCells()) {
			if (c.getData() instanceof DimensionLoopNode2 dimNode) {
				DimensionSummary dimension = dimNode.getDimension();
				// For a dimension whose image index is position, the tag is "positionUsed"; the
				// tag stays on every image.
				addPermanentTag(dimension.getImageIndex() + "Used");
			}
		}

	}

	/**
	 * Works on indexRes, a clone of the context's current imageIndex; non-sequence images keep it
	 * as is and get sequence number 0. Sequence images may throw AcquisitionException from
	 * addIndex when the final index repeats one already used in that sequence.
	 */
	@Override
	public void addImage(int sequenceId, int imageNodeId, int imageNodeSubIndex, ImageType imageType,
			ImageProcessType processType, String camera, double exposure, ImageIndex specificIndex)
			throws AcquisitionException, GalroliaException {
		ImageIndex indexRes = imageIndex.clone();
		int sequenceNb;
		// for sequence, add the index to the channel and get the sequence number
		if (imageType == ImageType.SEQUENCE) {
			// A sequence's summary is created on first use of its id, with clones of the current
			// dimensions and autofocus; later calls only upgrade it below.
			SequenceEquivalence sequence = sequenceNbPerDimCombinaison.computeIfAbsent(sequenceId, seqId -> {
				MdaSummary summary = new MdaSummary(true);
				summary.setParamManagers(notDefinedParamManagerMap, modifiableParamCounter);
				summary.setAxis(getAxis());
				if (autofocus != null) {
					summary.setAutofocus(autofocus.clone());
				}
				for (DimensionLoopNode2 dimNode : curDimCombinaison.values()) {
					summary.setDimension(dimNode.getDimension().clone());
				}
				return new SequenceEquivalence(seqId, summary);
			});
			for (DimensionLoopNode2 dimNode : curDimCombinaison.values()) {
				DimensionSummary newDim = dimNode.getDimension();
				DimensionSummary curDim = sequence.summary.getDimension(newDim.getImageIndex());
				// A dimension left unused in the summary is replaced when a later combination uses
				// it, so the summary ends up with every dimension any of its images used.
				if (!curDim.isUsed() && newDim.isUsed()) {
					sequence.summary.setDimension(newDim.clone());
				}
			}
			// Same upgrade rule for the autofocus, but the object is set without cloning.
			if (autofocus != null && autofocus.isUsed() && !sequence.summary.getAutofocus().isUsed()) {
				sequence.summary.setAutofocus(autofocus);
			}
			ChannelEquivalence channelEquivalence = new ChannelEquivalence(curChan, exposure, camera, imageNodeId,
					imageNodeSubIndex);
			// add the index to the channel
			int chanIdx = sequence.channels.computeIfAbsent(channelEquivalence, k -> sequence.channels.size())
					.intValue();
			indexRes.set(IndexType.channel, chanIdx);

			// Specific indexes are applied last, so they override every entry set above, the
			// channel included.
			for (Entry<IndexType, Integer> entry : specificIndex.entrySet()) {
				indexRes.set(entry.getKey(), entry.getValue().intValue());
			}
			sequence.addIndex(indexRes);
			sequenceNb = sequence.sequenceNb;
		} else {
			sequenceNb = 0;
		}
		addImage(imageType, processType, camera, exposure, sequenceNb, indexRes);
	}

	@Override
	public void addNoImageStatus() throws AcquisitionException, GalroliaException {
		// Status-only entry: no camera, exposure 0, sequence index -1 and an empty index.
		addImage(ImageType.NO_IMAGE, ImageProcessType.NO_PROCESS, null, 0, -1, new ImageIndex());
	}

	/**
	 * @param imageType
	 * @param processType
	 * @param camera      Camera used. Null if none
	 * @param exposure    : exposure if camera is not null
	 * @param sequenceIdx : sequence idx if using sequence, -1 otherwise
	 * @param index
	 */
	private void addImage(ImageType imageType, ImageProcessType processType, String camera, double exposure,
			int sequenceIdx, ImageIndex index) throws GalroliaException {
		// The image takes a Status built from the live status before the after-image params below
		// change it.
		SimpleImageParameters image = new SimpleImageParameters(imageType, index, sequenceIdx,
				new Status(status, false));
		image.setImageProcessType(processType);
		image.setCamera(camera, exposure);
		image.addTag(COMPLEX_ACQ_TAG);
		image.addTag(permanentTags);
		image.addTag(temporyTags);
		// Cleared here so temporary tags mark only this one image.
		temporyTags.clear();
		if (camera != null) {
			cameras.add(camera);
		}
		images.add(image);
		// Copied so later startDimensionIteration calls do not change this image's counts.
		imagesDimensionIterations.add(new EnumMap<>(dimensionIterations));
		// apply the after-image values of the temporary status params
		for (Entry<SubDeviceId, Object> entry : paramToSetAfterImage.entrySet()) {
			// A non-null after value is set; a null one removes the param only if present.
			if (entry.getValue() != null) {
				status.addParam(new StatusParam(entry.getKey(), entry.getValue()));
			} else if (status.containsParam(entry.getKey())) {
				status.removeParam(entry.getKey());
			}
		}
		// After-image values apply once, to the status following this image only.
		paramToSetAfterImage.clear();
	}

	@Override
	public void setDimensionCombinaison(DimensionLoopNode2 dim) {
		// Keyed by the dimension's image index, so one node per index type.
		curDimCombinaison.put(dim.getDimension().getImageIndex(), dim);
	}

	@Override
	public void setAcquisitionModifier(AutoFocusSummary autofocus) {
		// Stored as given; it is cloned only when addImage creates a new sequence summary.
		this.autofocus = autofocus;
	}

	@Override
	public void setCurrentChan(ChannelObjSummary curChan) {
		this.curChan = curChan;
	}

	@Override
	public void finishMdaSummary() throws AcquisitionException, GalroliaException {
		int sequenceIdx = 0;
		for (SequenceEquivalence sequence : sequenceNbPerDimCombinaison.values()) {
			MdaSummary summary = sequence.summary;
			summary.getChannels().setUsed(true);
			List<List<ChannelObjSummary>> channelGroup = new ArrayList<>();
			for (ChannelEquivalence chanEq : sequence.channels.keySet()) {
				ChannelObjSummary chan = new ChannelObjSummary(chanEq.getChannel());
				chan.setCameraList(Collections.singletonList(chanEq.getCamera()), 0);
				chan.setExposure(chanEq.getExposure());
				channelGroup.add(Collections.singletonList(chan));
			}
			summary.getChannels().setChannelGroups(channelGroup);
			// override the custom exposure of the positions as it is now
			// defined by the channels
			summary.getPositions().getPositions().replaceAll(PositionObj::withoutCustomExposure);
			summary.refreshSortedList();
			// correct all the index sizes
			for (Entry<IndexType, MinMaxInteger> entry : sequence.indexMinMax.entrySet()) {
				IndexType type = entry.getKey();
				MinMaxInteger minMax = entry.getValue();
				DimensionSummary dimension = summary.getDimension(type);
				if (dimension != null && dimension.isUsed()) {
					dimension.filter(() -> new MinMaxIterator(minMax.getMin(), minMax.getMax() + 1));
				}
			}
			// The lambda needs an effectively final copy of the loop counter.
			int sequenceIdxLoc = sequenceIdx;
			// Attaches the images whose sequence index equals this loop's counter.
			summary.setNewImageParams(new ImageParameterSequence(
					images.stream().filter(e -> e.getSequenceIdx() == sequenceIdxLoc).toList()));
			sequenceIdx++;
		}
		// First and last tags mark the whole image list, not each sequence.
		if (!images.isEmpty()) {
			images.get(0).addTag("SequenceStart");
			images.get(0).addTag("imageFirst");
			images.get(images.size() - 1).addTag("SequenceEnd");
		}
		addDimensionStartEndTags();

		// FRAP status entries are prepended after all tagging, so they get none of the start or
		// end tags added above.
		if (AllDevices.getFrap() != null) {
			List<SimpleImageParameters> extraStatus = AllDevices.getFrap().completeAndGenerateStatus(images,
					() -> false);
			images.addAll(0, extraStatus);
		}

	}

	/**
	 * For each index type, consecutive images with the same iteration count form a run; the first
	 * image of a run gets "<type>Start" and the last camera-triggered image of it gets
	 * "<type>End", or the image just before the change if none is triggered. Example with counts
	 * [1, 1, 2], all triggered: i=0 tags start, i=2 tags end on image 1 and start on image 2, i=3
	 * ends on image 2. Images with no count for the type are outside any run.
	 */
	private void addDimensionStartEndTags() {
		for (IndexType indexType : IndexType.values()) {
			String startTag = indexType + "Start";
			String endTag = indexType + "End";
			Integer runIteration = null; // null means outside any iteration of this dimension
			int runLastImageIdx = -1;
			for (int i = 0; i <= images.size(); i++) {
				// The extra pass at i == size uses null to close the last run.
				Integer iteration = i < images.size() ? imagesDimensionIterations.get(i).get(indexType) : null;
				if (!Objects.equals(iteration, runIteration)) {
					if (runIteration != null) {
						// runLastImageIdx is -1 when no image in the run was camera-triggered.
						images.get(runLastImageIdx >= 0 ? runLastImageIdx : i - 1).addTag(endTag);
					}
					if (iteration != null) {
						images.get(i).addTag(startTag);
					}
					runIteration = iteration;
					runLastImageIdx = -1;
				}
				if (iteration != null && images.get(i).getImageType().isCameraTriggered()) {
					runLastImageIdx = i;
				}
			}
		}

	}

	@Override
	public void startDimensionIteration(IndexType indexType) {
		// Null is ignored; merge starts the count at 1, so the third call for a type gives 3.
		if (indexType != null) {

			dimensionIterations.merge(indexType, 1, Integer::sum);
		}
	}

	/**
	 * Information of one sequence equivalence (same channel seen from the MDA
	 * summary view)
	 * 
	 *
	 */
	private static class SequenceEquivalence {

		private final int sequenceNb;
		private final MdaSummary summary;
		/**
		 * Channel equivalence to channel index; insertion order equals index order.
		 */
		private final Map<ChannelEquivalence, Integer> channels = new LinkedHashMap<>();
		/**
		 * Holds every index added, to detect duplicates through ImageIndex equality.
		 */
		private final Set<ImageIndex> indexesUsed = new HashSet<>();
		/**
		 * Seeded for every IndexType in the constructor, so get() in addIndex never returns null.
		 */
		private final Map<IndexType, MinMaxInteger> indexMinMax = new EnumMap<>(IndexType.class);

		public SequenceEquivalence(int sequence, MdaSummary summary) {
			this.sequenceNb = sequence;
			this.summary = summary;
			for (IndexType type : IndexType.values()) {
				indexMinMax.put(type, new MinMaxInteger(0));
			}
		}

		/**
		 * Add an index to the indexes generated.
		 * 
		 * @param indexRes : the index is unique for this sequence. (channel increments
		 *                 with each generated channel)
		 * @throws AcquisitionException if two index are equal.
		 */
		public void addIndex(ImageIndex indexRes) throws AcquisitionException {
			// A duplicate is rejected before its values reach the min/max ranges.
			if (!indexesUsed.add(indexRes)) {
				throw new AcquisitionException("Image index already used : " + sequenceNb + " " + indexRes);
			}
			for (Entry<IndexType, Integer> entry : indexRes.entrySet()) {
				IndexType indexType = entry.getKey();
				Integer value = entry.getValue();
				indexMinMax.get(indexType).addValue(value);
			}
		}
	}

	/**
	 * Class to check a channel equivalence. It keep acquisition parameters and
	 * channel object.
	 * 
	 *
	 */
	private static class ChannelEquivalence {
		private final ChannelObjSummary chan;
		private final double exposure;
		private final String camera;
		private final int imageNodeId;
		private final int imageNodeSubIndex;

		public ChannelEquivalence(ChannelObjSummary chan, double exposure, String camera, int imageNodeId,
				int imageNodeSubIndex) {
			this.chan = chan;
			this.exposure = exposure;
			this.camera = camera;
			this.imageNodeId = imageNodeId;
			this.imageNodeSubIndex = imageNodeSubIndex;
		}

		@Override
		public int hashCode() {
			// All five fields form the key, so the same channel with another exposure, camera or
			// node gets a separate channel index.
			return Objects.hash(camera, chan, exposure, imageNodeId, imageNodeSubIndex);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			ChannelEquivalence other = (ChannelEquivalence) obj;
			// Comparing exposure bits agrees with Objects.hash boxing: NaN equals NaN while 0.0
			// and -0.0 differ.
			return Objects.equals(camera, other.camera) && Objects.equals(chan, other.chan)
					&& Double.doubleToLongBits(exposure) == Double.doubleToLongBits(other.exposure)
					&& imageNodeId == other.imageNodeId && imageNodeSubIndex == other.imageNodeSubIndex;
		}

		/**
		 * @return the channel which name is used as the channel name
		 */
		public ChannelObjSummary getChannel() {
			return chan;
		}

		/**
		 * @return the exposure used
		 */
		public double getExposure() {
			return exposure;
		}

		/**
		 * @return the used camera name
		 */
		public String getCamera() {
			return camera;
		}

	}

	@Override
	public List<SimpleImageParameters> getImages() {
		return images;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public void setStatus(Status newStatus) throws GalroliaException {
		// Params are added into the live status; params absent from newStatus stay.
		for (StatusParam param : newStatus.getParamList()) {
			status.addParam(param);
		}
	}

	@Override
	public void addStatusParam(StatusParam statusParam) throws GalroliaException {
		status.addParam(statusParam);
	}

	@Override
	public void addStatusParam(SubDeviceId subDeviceId, double value) throws GalroliaException {
		status.addParam(subDeviceId, value);
	}

	@Override
	public void addStatusParam(SubDeviceId subDeviceId, int value) throws GalroliaException {
		status.addParam(subDeviceId, value);
	}

	@Override
	public List<MdaSummary> getSummaryList() {
		List<MdaSummary> res = new ArrayList<>();
		for (SequenceEquivalence sequence : sequenceNbPerDimCombinaison.values()) {
			res.add(sequence.summary);
		}
		return res;
	}

	@Override
	public Set<String> getCameras() {
		return cameras;
	}

	@Override
	public void addTemporyTag(String tag) {
		temporyTags.add(tag);
	}

	@Override
	public void addPermanentTag(String tag) {
		permanentTags.add(tag);
	}

	@Override
	public void removePermanentTag(String tag) {
		permanentTags.remove(tag);
	}

	@Override
	public void addTemporyParam(SubDeviceId deviceId, Object paramBeforeImage, Object paramAfterImage)
			throws GalroliaException {
		// The before value applies at once; a second call for the same device before an image
		// overwrites the after value.
		status.addParam(new StatusParam(deviceId, paramBeforeImage));
		paramToSetAfterImage.put(deviceId, paramAfterImage);
	}

	@Override
	public int getTimeDimensionIdx(DimensionLoopNode2 node) {
		// First node asked gets 0, the next 1; a repeated node keeps its index.
		return timeDimensionIdxMap.computeIfAbsent(node, k -> timeDimensionIdxMap.size()).intValue();
	}

	@Override
	public ModifiableStatusParam getStatusParam(SubDeviceId id, ImageIndex index) {
		return globalParamProvider.getStatusParam(id, index);
	}

	@Override
	public StatusParam createStatusParam(SubDeviceId id, ImageIndex index, Object initValue) {
		return globalParamProvider.createStatusParam(id, index, initValue);
	}

	@Override
	public ModifiableStatusParam createModifiableStatusParam(SubDeviceId id, ImageIndex index, Object initValue) {
		// Each entry with a positive "<type>" + ACTIVE_INDEX_OFFSET_SUFFIX value in this context
		// is shifted, e.g. position 2 with offset 5 becomes 7; zero or negative offsets leave it
		// unchanged.
		ImageIndex globalIndex = index.clone();
		for (Map.Entry<IndexType, Integer> entry : index.entrySet()) {
			String key = entry.getKey() + DimensionLoopNode2.ACTIVE_INDEX_OFFSET_SUFFIX;
			if (contains(key)) {
				int offset = ((Number) get(key)).intValue();
				if (offset > 0) {
					globalIndex.set(entry.getKey(), entry.getValue().intValue() + offset);
				}
			}
		}
		return globalParamProvider.createModifiableStatusParam(id, globalIndex, initValue);
	}

	@Override
	public StatusParamProvider createScopedParamProvider() {
		// A scoped provider gets fresh position managers for the remembered axes, no focus
		// managers, and the shared counter.
		ScopedStatusParamProvider scoped = new ScopedStatusParamProvider(modifiableParamCounter, this);
		for (SubDeviceId posAxis : positionAxes) {
			scoped.addManager(posAxis, new SimpleDeviceParamManager(IndexType.position, modifiableParamCounter));
		}
		return scoped;
	}

}
