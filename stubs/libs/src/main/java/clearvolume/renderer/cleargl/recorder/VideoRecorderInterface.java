package clearvolume.renderer.cleargl.recorder;

import com.jogamp.opengl.GLAutoDrawable;

/**
 * Stand-in for clearvolume.renderer.cleargl.recorder.VideoRecorderInterface (ClearVolume, not
 * available here): what a renderer hands each rendered frame to.
 */
public interface VideoRecorderInterface {

	void toggleActive();

	void setActive(boolean active);

	boolean isActive();

	void setTargetFrameRate(double targetFrameRate);

	double getTargetFrameRate();

	boolean screenshot(GLAutoDrawable drawable, boolean asynchronous);
}
