package clearvolume.renderer;

import clearvolume.renderer.cleargl.recorder.VideoRecorderInterface;
import clearvolume.transferf.TransferFunction1D;

import com.jogamp.opengl.math.Quaternion;

import coremem.fragmented.FragmentedMemory;

import java.awt.Component;

/**
 * Stand-in for clearvolume.renderer.ClearVolumeRendererInterface (ClearVolume GPU volume renderer,
 * not available here): a renderer of one volume per render layer, with its display parameters.
 */
public interface ClearVolumeRendererInterface {

	int getNumberOfRenderLayers();

	void setVolumeDataBuffer(int renderLayerIndex, FragmentedMemory memory, long sizeX, long sizeY, long sizeZ);

	void setVoxelSize(int renderLayerIndex, double sizeX, double sizeY, double sizeZ);

	void setTransferFunction(int renderLayerIndex, TransferFunction1D transferFunction);

	void setTransferFunctionRange(int renderLayerIndex, double min, double max);

	void setLayerVisible(int renderLayerIndex, boolean visible);

	double getGamma(int renderLayerIndex);

	void setGamma(int renderLayerIndex, double gamma);

	double getQuality(int renderLayerIndex);

	void setQuality(int renderLayerIndex, double quality);

	double getDithering(int renderLayerIndex);

	void setDithering(int renderLayerIndex, double dithering);

	RenderAlgorithm getRenderAlgorithm(int renderLayerIndex);

	void setRenderAlgorithm(int renderLayerIndex, RenderAlgorithm algorithm);

	Quaternion getQuaternion();

	void setQuaternion(Quaternion quaternion);

	void addTranslationX(double dx);

	void addTranslationY(double dy);

	void addTranslationZ(double dz);

	void resetRotationTranslation();

	void notifyChangeOfVolumeRenderingParameters();

	Component getNewtCanvasAWT();

	void setVideoRecorder(VideoRecorderInterface recorder);

	void setVisible(boolean visible);

	void close();
}
