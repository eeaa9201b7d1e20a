package clearvolume.renderer.factory;

import clearvolume.renderer.ClearVolumeRendererInterface;
import clearvolume.renderer.RenderAlgorithm;
import clearvolume.renderer.cleargl.recorder.VideoRecorderInterface;
import clearvolume.transferf.TransferFunction1D;

import com.jogamp.opengl.math.Quaternion;

import coremem.enums.NativeTypeEnum;
import coremem.fragmented.FragmentedMemory;

import java.awt.Canvas;
import java.awt.Component;
import java.util.Arrays;

/**
 * Stand-in for clearvolume.renderer.factory.ClearVolumeRendererFactory (ClearVolume GPU volume
 * renderer, not available here). The renderer it gives keeps the parameters it is handed, so the
 * views that set and read them work, but it draws nothing: its canvas stays blank and it hands no
 * frame to the video recorder.
 */
public class ClearVolumeRendererFactory {

	public static ClearVolumeRendererInterface newBestRenderer(String windowName, int windowWidth, int windowHeight,
			NativeTypeEnum nativeType, int maxTextureWidth, int maxTextureHeight, int numberOfRenderLayers,
			boolean useInCanvas) {
		// windowName, nativeType, the texture limits and useInCanvas are ignored here, while
		// ClearVolume's factory uses them to open its OpenGL window and to size its volume
		// textures.
		return new Renderer(windowWidth, windowHeight, numberOfRenderLayers);
	}

	private static final class Renderer implements ClearVolumeRendererInterface {
		private final double[] gamma;
		private final double[] quality;
		private final double[] dithering;
		private final RenderAlgorithm[] algorithm;
		private final Quaternion rotation = new Quaternion();
		private final Canvas canvas = new Canvas();

		Renderer(int width, int height, int layers) {
			gamma = new double[layers];
			quality = new double[layers];
			dithering = new double[layers];
			algorithm = new RenderAlgorithm[layers];
			Arrays.fill(gamma, 1);
			Arrays.fill(quality, 1);
			Arrays.fill(algorithm, RenderAlgorithm.MaxProjection);
			canvas.setSize(width, height);
		}

		@Override
		public int getNumberOfRenderLayers() {
			return gamma.length;
		}

		/**
		 * The volume, voxel size, transfer function, range and visibility only matter for drawing.
		 */
		@Override
		public void setVolumeDataBuffer(int renderLayerIndex, FragmentedMemory memory, long sizeX, long sizeY, long sizeZ) {
		}

		@Override
		public void setVoxelSize(int renderLayerIndex, double sizeX, double sizeY, double sizeZ) {
		}

		@Override
		public void setTransferFunction(int renderLayerIndex, TransferFunction1D transferFunction) {
		}

		@Override
		public void setTransferFunctionRange(int renderLayerIndex, double min, double max) {
		}

		@Override
		public void setLayerVisible(int renderLayerIndex, boolean visible) {
		}

		@Override
		public double getGamma(int renderLayerIndex) {
			return gamma[renderLayerIndex];
		}

		@Override
		public void setGamma(int renderLayerIndex, double gamma) {
			this.gamma[renderLayerIndex] = gamma;
		}

		@Override
		public double getQuality(int renderLayerIndex) {
			return quality[renderLayerIndex];
		}

		@Override
		public void setQuality(int renderLayerIndex, double quality) {
			this.quality[renderLayerIndex] = quality;
		}

		@Override
		public double getDithering(int renderLayerIndex) {
			return dithering[renderLayerIndex];
		}

		@Override
		public void setDithering(int renderLayerIndex, double dithering) {
			this.dithering[renderLayerIndex] = dithering;
		}

		@Override
		public RenderAlgorithm getRenderAlgorithm(int renderLayerIndex) {
			return algorithm[renderLayerIndex];
		}

		@Override
		public void setRenderAlgorithm(int renderLayerIndex, RenderAlgorithm algorithm) {
			this.algorithm[renderLayerIndex] = algorithm;
		}

		@Override
		public Quaternion getQuaternion() {
			return new Quaternion(rotation);
		}

		@Override
		public void setQuaternion(Quaternion quaternion) {
			rotation.set(quaternion);
		}

		/**
		 * The translation, like the volume, only matters for drawing.
		 */
		@Override
		public void addTranslationX(double dx) {
		}

		@Override
		public void addTranslationY(double dy) {
		}

		@Override
		public void addTranslationZ(double dz) {
		}

		@Override
		public void resetRotationTranslation() {
			rotation.setIdentity();
		}

		@Override
		public void notifyChangeOfVolumeRenderingParameters() {
		}

		@Override
		public Component getNewtCanvasAWT() {
			// Gives a plain AWT Canvas with nothing drawn on it, where ClearVolume gives the
			// NewtCanvasAWT that its OpenGL window renders into.
			return canvas;
		}

		/**
		 * No frame is drawn, so none is handed to the recorder.
		 */
		@Override
		public void setVideoRecorder(VideoRecorderInterface recorder) {
		}

		@Override
		public void setVisible(boolean visible) {
			canvas.setVisible(visible);
		}

		@Override
		public void close() {
			// Only hides the canvas, while ClearVolume's close also releases the renderer's window
			// and GPU resources.
			canvas.setVisible(false);
		}
	}
}
