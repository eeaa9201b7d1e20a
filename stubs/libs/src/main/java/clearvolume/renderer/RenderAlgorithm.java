package clearvolume.renderer;

/**
 * Stand-in for clearvolume.renderer.RenderAlgorithm (ClearVolume, not available here): how a
 * render layer draws its volume.
 */
public enum RenderAlgorithm {
	MaxProjection, IsoSurface
}
