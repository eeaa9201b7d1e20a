package basicElement.cameraManager;

/**
 * Enum for the different device driver types.
 */
public enum DeviceDriverType {
	MicroManager,
	ImageLoaderDemo,
	APD,
	RandomImageCamera,
	SplitRGBWrapper,
	IDS,
	GalroliaCameraWrapper,
	DriverGroup,
	VirtualFenneVio,
	VirtualTestManager,
	GaussianImageCamera,
	PixelIntensityDetector,
	VirtualCameraGraph,
	LocalDevices, 
	GalroliaApi;
}
