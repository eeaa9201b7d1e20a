/*
 * Drives a ClearVolume 3D renderer from a stack of MdaImage focus planes supplied by a
 * ClearVolumeDataProvider, and keeps the JavaFX view's per-channel colour, contrast, visibility
 * and voxel-size controls in step with it. When the shown image moves to another index (other than
 * focus or channel), a task on dataUpdater rebuilds the renderer if its pixel type or channel
 * count no longer fits. The task then copies each channel's z planes into off-heap buffers and
 * pushes the LUTs as transfer functions. View callbacks write edits back into each channel's
 * ScaleAndLut, and the shared updating flag keeps view setters called from here from re-entering
 * colorChanged and contrastChanged.
 */
package test.clearvolume;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;

import clearvolume.renderer.ClearVolumeRendererInterface;
import clearvolume.renderer.factory.ClearVolumeRendererFactory;
import clearvolume.transferf.TransferFunction1D;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import coremem.enums.NativeTypeEnum;
import coremem.fragmented.FragmentedMemory;
import coremem.offheap.OffHeapMemory;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

import org.json.JSONException;

import utils.RunThreadOneByOne;
import utils.Utilities;

public class ClearVolumeFxCanvasCtrl extends ImageDisplayerBaseCtrl {
	private ClearVolumeFxCanvas view;
	private ClearVolumeDataProvider provider;
	private ClearVolumeRendererInterface renderer;
	/**
	 * Channel count and pixel type the current renderer was built with; a mismatch with the
	 * provider or new image forces a new renderer.
	 */
	private int channelNb;
	private NativeTypeEnum pixelType;

	public ClearVolumeFxCanvasCtrl(ClearVolumeDataProvider provider, ClearVolumeFxCanvas view) {
		super();
		this.view = view;
		this.provider = provider;
		view.setCtrl(this);
	}

	@Override
	protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(camera, oldImage, newImage);
		// Having no renderer at all always forces an update.
		boolean updateView = renderer == null;
		if (oldImage == null && newImage != null) {
			updateView = true;
		} else if (oldImage != null && newImage != null) {
			// Focus and channel are zeroed on clones so stepping through z or switching channel,
			// which the volume already holds, does not reload; any other index difference does.
			ImageIndex oldIndex = oldImage.getImageIndex().clone();
			ImageIndex newIndex = newImage.getImageIndex().clone();
			oldIndex.set(IndexType.focus, 0);
			oldIndex.set(IndexType.channel, 0);
			newIndex.set(IndexType.focus, 0);
			newIndex.set(IndexType.channel, 0);
			if (!newIndex.equals(oldIndex)) {
				updateView = true;
			}
		}
		if (updateView) {
			MdaImage image = getImage();
			NativeTypeEnum pixelType;
			// Maps bytes per pixel to the renderer's native type: 1 gives UnsignedByte, 2
			// UnsignedShort, 4 gives Float only at bit depth 32 and Int otherwise, any other size
			// null.
			switch (image.getPixelSize()) {
			case 1:
				pixelType = NativeTypeEnum.UnsignedByte;
				break;
			case 2:
				pixelType = NativeTypeEnum.UnsignedShort;
				break;
			case 4:
				if (image.getBitDepth() == 32) {
					pixelType = NativeTypeEnum.Float;
				}else {
					pixelType = NativeTypeEnum.Int;
				}
				break;
			default:
				pixelType = null;
				break;
			}
			final NativeTypeEnum pixelType1 = pixelType;

			dataUpdater.add(() -> {
				Utilities.runSafe(view::startProcessing);
				// A new renderer is created only when none exists or the pixel type or provider
				// channel count differs from what it was built with.
				if (renderer == null || this.pixelType != pixelType1 || channelNb != provider.getChannelsNumber()) {
					Utilities.runSafe(() -> view.setProgressStatus(I18N.get(760)));
					int textureWidth = 2048;
					int textureHeight = 2048;
					this.pixelType = pixelType1;
					channelNb = provider.getChannelsNumber();

					int fitWidth = view.getFitWidth();
					int fitHeight = view.getFitHeight();
					// A zero fit size from the view falls back to the 2048 texture size for the
					// window dimension.
					if (fitWidth == 0)
						fitWidth = textureWidth;
					if (fitHeight == 0)
						fitHeight = textureHeight;
					System.out.println("Renderer window dimension : " + fitWidth + "x" + fitHeight);
					renderer = ClearVolumeRendererFactory.newBestRenderer("ClearVolumeTest", fitWidth, fitHeight, pixelType1, textureWidth, textureHeight, channelNb, true);
					// Waits so the view holds the new renderer before data and transfer functions
					// are pushed to it.
					Utilities.runSafeAndWaitEnd(() -> view.setRenderer(renderer));

				}
				Utilities.runSafeAndWaitEnd(() -> view.setChannelNb(provider.getChannelsNumber()));

				Utilities.runSafe(() -> view.setProgressStatus(I18N.get(432)));
				updateClearVolume(image);
				updateClearVolumeLut();

				Utilities.runSafe(view::stopProcessing);
			});
		}
	}

	@Override
	protected void onLutChanged() {
		super.onLutChanged();
		updateClearVolumeLut();
	}

	/**
	 * Builds one transfer function per channel from that channel's image at the current index,
	 * turning each ARGB LUT entry into an RGB point scaled to 0..1 with alpha 1.
	 */
	private void updateClearVolumeLut() {
		MdaImage image = getImage();
		if (renderer != null && image != null) {
			ImageIndex imageIndex = image.getImageIndex().clone();
			for (int c = 0; c < provider.getChannelsNumber(); c++) {
				imageIndex.set(IndexType.channel, c);
				MdaImage baseImage = provider.getImage(imageIndex);
				ScaleAndLut sal = baseImage.getLut();

				TransferFunction1D tf = new TransferFunction1D();
				float ratio = 1f / 255;
				for (int argb : baseImage.getLut().getFullLut()) {
					float r = Utilities.getRed(argb) * ratio;
					float g = Utilities.getGreen(argb) * ratio;
					float b = Utilities.getBlue(argb) * ratio;
					tf.addPoint(new float[] { r, g, b, 1 });
				}
				renderer.setTransferFunction(c, tf);
				// Data is send from 0 -> max bit range, only a part on this range is
				// displayed.
				// Here lowPercecent and highPercent describe the displayed range
				// (0..1) on
				// the data max range (0 to 2^N).
				int pixelSize = image.getPixelSize();
				int bitDepth = image.getBitDepth();
				// Scale maps contrast limits from the stored bit range to the sent range, e.g.
				// pixelSize 2 and bitDepth 12 give 1 << (16 - 12) = 16.
				int scale = 1 << (8 * pixelSize - bitDepth);

				renderer.setTransferFunctionRange(c, sal.getConstrastMin() / scale, sal.getConstrastMax() / scale);

				// Layer visibility follows the view's per-channel shown state.
				renderer.setLayerVisible(c, view.isShown(c));
			}
			renderer.notifyChangeOfVolumeRenderingParameters();
		}
	}

	/**
	 * Runner for the volume load tasks built in onImageChanged.
	 */
	private final RunThreadOneByOne dataUpdater = new RunThreadOneByOne();

	/**
	 * For each channel, walks every focus index and copies each plane into its own OffHeapMemory
	 * of pixelSizeOnDisk * width * height, then hands the list to the renderer as FragmentedMemory
	 * with depth equal to the plane count. Per-channel min/max and contrast limits are collected
	 * along the way and written to the view at the end.
	 */
	private void updateClearVolume(MdaImage imageBase) {

		if (renderer != null && imageBase != null) {
			// Set so the view setters called below do not trigger contrastChanged or colorChanged.
			updating = true;
			int lResolutionX = imageBase.getWidth();
			int lResolutionY = imageBase.getHeight();

			double[] minPixelNormalizedPerChannel = new double[provider.getChannelsNumber()];
			double[] maxPixelNormalizedPerChannel = new double[provider.getChannelsNumber()];
			double[] lowContrastPerChannel = new double[provider.getChannelsNumber()];
			double[] highContrastPerChannel = new double[provider.getChannelsNumber()];

			Iterable<Integer> focus = provider.getFocusIndexes();

			// Falls back to 1 nm when the pixel-size tag cannot be read; the tag is in
			// micrometres, hence * 1000.
			double pixelSizeNm = 1;
			try {
				pixelSizeNm = MMTags.getPixelSizeUm(imageBase.getTags()) * 1000;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			double pixelZSize = provider.getPixelZSize();
			Utilities.runSafe(() -> view.setProgress(0));
			ImageIndex index = getImage().getImageIndex().clone();
			for (int c = 0; c < provider.getChannelsNumber(); ++c) {
				final int cLoc = c;
				index.set(IndexType.channel, c);

				List<OffHeapMemory> zBuffers = new ArrayList<>();
				boolean lutUpdated = false;

				for (int z : focus) {
					index.set(IndexType.focus, z);
					MdaImage image = provider.getImage(index);
					double minNormalized = image.getMin() / (1 << image.getBitDepth());
					double maxNormalized = image.getMax() / (1 << image.getBitDepth());

					// The first plane of a channel sets its colour from the last LUT entry, its
					// name and its contrast limits; later planes only widen the min/max range.
					if (!lutUpdated) {
						ScaleAndLut lut = image.getLut();
						int argb = lut.getFullLut()[lut.getFullLut().length - 1];
						Utilities.runSafeAndWaitEnd(() -> {
							view.setColor(cLoc, new Color(Utilities.getRed(argb) / 255d, Utilities.getGreen(argb) / 255d, Utilities.getBlue(argb) / 255d, 1));
							view.setChannelName(cLoc, MMTags.getChannelName(image.getTags()));
						});
						lowContrastPerChannel[c] = lut.getConstrastMin();
						highContrastPerChannel[c] = lut.getConstrastMax();
						minPixelNormalizedPerChannel[c] = minNormalized;
						maxPixelNormalizedPerChannel[c] = maxNormalized;
						lutUpdated = true;
					} else {
						minPixelNormalizedPerChannel[c] = Math.min(minPixelNormalizedPerChannel[c], minNormalized);
						maxPixelNormalizedPerChannel[c] = Math.max(maxPixelNormalizedPerChannel[c], maxNormalized);
					}

					OffHeapMemory heapMem = new OffHeapMemory(image.getData().getPixelSizeOnDisk() * image.getData().getWidth() * image.getData().getHeight());
					ImageDataPixelDestinationHeapMemory dest = new ImageDataPixelDestinationHeapMemory(heapMem);
					image.getData().copyTo(dest);
					zBuffers.add(heapMem);
				}
				// X and Y size come from imageBase, so every plane is expected to match its width
				// and height.
				renderer.setVolumeDataBuffer(c, FragmentedMemory.wrap(zBuffers.toArray(new OffHeapMemory[0])), lResolutionX, lResolutionY, zBuffers.size());

				renderer.setVoxelSize(c, pixelSizeNm, pixelSizeNm, pixelZSize);

				double pixelSizeNmFinal = pixelSizeNm;
				Utilities.runSafe(() -> {
					view.setCustomVoxelSizeNmX(pixelSizeNmFinal);
					view.setCustomVoxelSizeNmY(pixelSizeNmFinal);
					view.setCustomVoxelSizeNmZ(pixelZSize);

					// Progress per finished channel, e.g. second channel of 3 gives 2 / 3 ≈ 0.667.
					view.setProgress((cLoc + 1) / (double) provider.getChannelsNumber());
				});

			}
			Utilities.runSafeAndWaitEnd(() -> {
				for (int c = 0; c < provider.getChannelsNumber(); c++) {
					view.setMinContrast(c, minPixelNormalizedPerChannel[c]);
					view.setMaxContrast(c, maxPixelNormalizedPerChannel[c]);
					view.setLowContrast(c, lowContrastPerChannel[c]);
					view.setHighContrast(c, highContrastPerChannel[c]);
				}
			});
			updating = false;
		}
	}

	/**
	 * Uses the view's custom voxel sizes when enabled; otherwise takes X/Y from the pixel-size tag
	 * and Z from the provider, writes them back into the view fields, and applies the sizes to
	 * every render layer.
	 */
	public void updateVoxelSize() {
		double xSize, ySize, zSize;
		if (view.isCustomVoxelSize()) {
			xSize = view.getCustomVoxelSizeNmX();
			ySize = view.getCustomVoxelSizeNmY();
			zSize = view.getCustomVoxelSizeNmZ();
		} else {
			double pixelSizeNm = 1;
			try {
				pixelSizeNm = MMTags.getPixelSizeUm(getImage().getTags()) * 1000;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			xSize = pixelSizeNm;
			ySize = pixelSizeNm;
			zSize = provider.getPixelZSize();
			view.setCustomVoxelSizeNmX(xSize);
			view.setCustomVoxelSizeNmY(ySize);
			view.setCustomVoxelSizeNmZ(zSize);
		}
		for (int c = 0; c < renderer.getNumberOfRenderLayers(); ++c) {

			renderer.setVoxelSize(c, xSize, ySize, zSize);
		}
	}

	@Override
	protected void refresh() {
		super.refresh();
	}

	@Override
	public void clear() {
		super.clear();
		if (view != null)
			view.clear();
		// Dropping the reference makes the next image change build a new renderer.
		if (renderer != null) {
			renderer.setVideoRecorder(null);
			renderer.close();
			renderer.close();
			renderer = null;
		}
	}

	/**
	 * True while this class is itself pushing values into the view or applying a view edit, so the
	 * view callbacks below do nothing.
	 */
	private boolean updating = false;

	/**
	 * Replaces the channel's full LUT with one generated from the colour picked in the view, then
	 * applies it through updateLut; errors are shown in a dialog and the flag is always reset.
	 */
	public void colorChanged(int chanIdx) {
		if (!updating) {
			try {
				updating = true;
				ImageIndex imageIndex = getImage().getImageIndex().clone();
				imageIndex.set(IndexType.channel, chanIdx);
				MdaImage image = provider.getImage(imageIndex);
				ScaleAndLut lut = image.getLut();
				lut.setFullLut(ScaleAndLut.generateLut(view.getColor(chanIdx)));
				updateLut();
			} catch (Exception e) {
				DisplayError.display(view.getScene().getWindow(), e);
			} finally {
				updating = false;
			}
		}
	}

	/**
	 * Copies the view's low/high contrast for the channel into its ScaleAndLut and applies it
	 * through updateLut.
	 */
	public void contrastChanged(int chanIdx) {
		if (!updating) {
			try {
				updating = true;
				ImageIndex imageIndex = getImage().getImageIndex().clone();
				imageIndex.set(IndexType.channel, chanIdx);
				MdaImage image = provider.getImage(imageIndex);
				ScaleAndLut lut = image.getLut();
				lut.setContrastMinMax(view.getLowContrast(chanIdx), view.getHighContrast(chanIdx));
				updateLut();
			} catch (Exception e) {
				DisplayError.display(view.getScene().getWindow(), e);
			} finally {
				updating = false;
			}
		}
	}

	public void channelVisibilityChanged() {
		updateClearVolumeLut();
	}

	/**
	 * Merges the histograms of every focus plane of the channel by bin-wise maximum, then picks
	 * low and high cut points as fractions of the histogram length. The LUT changed is the last
	 * plane's.
	 */
	public void doAutoContrast(final int chanIdxLoc) {
		ImageIndex index = getImage().getImageIndex().clone();
		index.set(IndexType.channel, chanIdxLoc);
		ScaleAndLut lut = null;
		int[] histogramStack = null;
		int pixelCount = getImage().getWidth() * getImage().getHeight();

		for (int z : provider.getFocusIndexes()) {
			index.set(IndexType.focus, z);
			MdaImage image = provider.getImage(index);
			lut = image.getLut();
			int[] histogramLocal = image.getHistogram();
			if (histogramStack == null) {
				histogramStack = histogramLocal;
			} else {
				for (int i = 0; i < histogramLocal.length; i++) {
					histogramStack[i] = Math.max(histogramStack[i], histogramLocal[i]);
				}
			}
		}

		if (histogramStack != null) {
			// From each end, bins are summed until 1% of one plane's pixels is reached, skipping
			// bins of 10% or more; e.g. 512x512 gives threshold 2621 and limit 26214, so a large
			// background peak is not counted.
			int threshold = pixelCount / 100;
			int limit = pixelCount / 10;
			int count = 0, idx;
			for (idx = 0; idx < histogramStack.length && count < threshold; idx++) {
				if (histogramStack[idx] < limit) {
					count += histogramStack[idx];
				}
			}
			// The loop has already advanced past the bin that reached the threshold, hence idx -
			// 1; e.g. stopping after bin 10 of 256 gives 10 / 256 ≈ 0.039.
			double percentile5 = (double) (idx - 1) / histogramStack.length;
			count = 0;
			for (idx = histogramStack.length - 1; idx >= 0 && count < threshold; idx--) {
				if (histogramStack[idx] < limit) {
					count += histogramStack[idx];
				}
			}
			// Mirror of the low cut: idx has stepped one below the bin that reached the threshold.
			double percentile95 = (double) (idx + 1) / histogramStack.length;

			System.out.println("Auto : " + percentile5 + " " + percentile95);
			lut.setContrastMinMax(percentile5, percentile95);
			updating = true;
			view.setLowContrast(chanIdxLoc, percentile5);
			view.setHighContrast(chanIdxLoc, percentile95);
			updating = false;
			updateLut();
		}
	}

	/**
	 * Null before the first load and after clear.
	 */
	public ClearVolumeRendererInterface getRenderer() {
		return renderer;
	}
}
