package main.application;

import basicElement.mda.postAcquisition.dataProcessor.RimeoDataProcessor;

import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;

/** Central facility for managing the features available for each installation.
 * Depending on the license and/or the installed hardware some feature can be
 * enabled.
 *
 */
public abstract class FeaturesManager {

	/** Object of the class */
	private static final FeaturesManager obj;

	static {
		// The concrete class is fixed here when the class loads, so every caller of get() sees
		// license-backed answers; the all-enabled subclass is never instantiated.
		obj = new FeaturesManagerApi();
	}

	/** Returns the object.
	 * @return The singleton
	 */
	public static FeaturesManager get() {
		// Never null, because the static initializer runs before any call to get() can return.
		return obj;
	}

	/** Private constructor */
	private FeaturesManager() {}

	
	/** Checks the license
	 * @throws Exception if license invalid
	 */
	public abstract void checkLicense() throws Exception;
	
	
	/** Checks if post-acquisition RIM tools are available
	 * @return True if post-acquisition RIM tools are available, false otherwise
	 */
	public abstract boolean isRimAvailable();

	/** Checks if post-acquisition Sparq tools are available
	 * @return True if post-acquisition Sparq tools are available, false otherwise
	 */
	public abstract boolean isSparqAvailable();

	/** Checks if FRAP is available
	 * @return True if FRAP is available, false otherwise
	 */
	public abstract boolean isFrapAvailable();

	/** Checks if TIRF is available
	 * @return True if TIRF is available, false otherwise
	 */
	public abstract boolean isTirfAvailable();

	/** Checks if Fast Flim is available
	 * @return True if Fast Flim is available, false otherwise
	 */
	public abstract boolean isFastFlimAvailable();
	
	/** Checks if PCO-FLIM is available
	 * @return True if PCO-FLIM is available, false otherwise
	 */
	public abstract boolean isPcoFlimAvailable();

	/** Checks if Tiling is available
	 * @return True if Tiling is available, false otherwise
	 */
	public abstract boolean isTilingAvailable();
	
	/** Checks if ratiometric data acquisition is available
	 * @return True if ratiometric data acquisition is available, false otherwise
	 */
	public abstract boolean isRatiometricAvailable();
	
	/** Checks if color camera is available
	 * @return True if color camera is available, false otherwise
	 */
	public abstract boolean isColorCameraAvailable();

	/** Checks if image stabilization 1D is available
	 * @return True if image stabilization 1D is available, false otherwise
	 */
	public abstract boolean isIIS1DAvailable();

	/** Checks if image stabilization 3D is available
	 * @return True if image stabilization 3D is available, false otherwise
	 */
	public abstract boolean isIIS3DAvailable();

	/** Checks if image stabilization 5D is available
	 * @return True if image stabilization 5D is available, false otherwise
	 */
	public abstract boolean isIIS5DAvailable();

	/** Checks if high end image stabilization is available
	 * @return True if high end image stabilization is available, false otherwise
	 */
	public abstract boolean isIISHightEndAvailable();

	/** Checks if custom working image stabilization is available
	 * @return True if custom working image stabilization is available, false otherwise
	 */
	public abstract boolean isIISCustomAvailable();

	/** Checks if Maico is available
	 * @return Returns true if Maico is available
	 */
	public abstract boolean isMaicoAvailable();
	
	/** Checks if JetRaw available
	 * @return Returns true if JetRaw is available
	 */
	public abstract boolean isJetrawAvailable();

	/** Checks if continuous acquisition ratiometric is available
	 * @return True if continuous acquisition ratiometric is available, false otherwise
	 */
	public abstract boolean isContinuousAcquisitionRatiometricAvailable();
	
	/** Checks if complex acquisition is available
	 * @return True if complex acquisition is available, false otherwise
	 */
	public abstract boolean isComplexAcquisitionAvailable();
	
	/** Checks if intermittent acquisition is available
	 * @return True if intermittent acquisition is available, false otherwise
	 */
	public abstract boolean isIntermittentAcquisitionAvailable();

	/** Checks if Roboscope is available
	 * @return True if Roboscope is available, false otherwise
	 */
	public abstract boolean isRoboscopeAvailable();

	/** Checks if microfluidic acquisition is available
	 * @return True if microfluidic acquisition is available, false otherwise
	 */
	public abstract boolean isMicrofluidicAvailable();
	
	/** Checks if custom scripts are available
	 * @return True if custom scripts are available, false otherwise
	 */
	public abstract boolean isCustomScriptsAvailable();
	
	/** Checks if live SR is available
	 * @return True if live SR is available, false otherwise
	 */
	public abstract boolean isLiveSRAvailable();


	/** Features manager enabling every feature except Sparq */	
	@SuppressWarnings("unused")
	private static class FeaturesManagerAllowed extends FeaturesManager {

		/**
		 * Never throws, so a license check with this subclass always passes.
		 */
		@Override
		public void checkLicense(){}

		@Override
		public boolean isRimAvailable() {
			return true;
		}

		@Override
		public boolean isSparqAvailable() {
			// Sparq is the one feature this subclass reports as unavailable.
			return false;
		}

		@Override
		public boolean isFrapAvailable() {
			return true;
		}

		@Override
		public boolean isTirfAvailable() {
			return true;
		}

		@Override
		public boolean isFastFlimAvailable() {
			return true;
		}
		
		@Override
		public boolean isPcoFlimAvailable() {
			return true;
		}

		@Override
		public boolean isTilingAvailable() {
			return true;
		}

		@Override
		public boolean isRatiometricAvailable() {
			return true;
		}

		@Override
		public boolean isColorCameraAvailable() {
			return true;
		}

		@Override
		public boolean isIIS1DAvailable() {
			return true;
		}

		@Override
		public boolean isIIS3DAvailable() {
			return true;
		}

		@Override
		public boolean isIIS5DAvailable() {
			return true;
		}

		@Override
		public boolean isIISHightEndAvailable() {
			return true;
		}

		@Override
		public boolean isIISCustomAvailable() {
			return true;
		}
		
		@Override
		public boolean isMaicoAvailable() {
			return true;
		}
		
		@Override
		public boolean isJetrawAvailable() {
			return true;
		}

		@Override
		public boolean isContinuousAcquisitionRatiometricAvailable() {
			return true;
		}

		@Override
		public boolean isComplexAcquisitionAvailable() {
			return true;
		}

		@Override
		public boolean isIntermittentAcquisitionAvailable() {
			return true;
		}

		@Override
		public boolean isRoboscopeAvailable() {
			return true;
		}
		
		@Override
		public boolean isMicrofluidicAvailable() {
			return true;
		}
		
		@Override
		public boolean isCustomScriptsAvailable() {
			return true; 
		}
		
		@Override
		public boolean isLiveSRAvailable() {
			return true; 
		}
		
	}


	/** Class for managing the license using the API*/	
	private static class FeaturesManagerApi extends FeaturesManager {
		
		/**
		 * Checks the license
		 */
		@Override
		public void checkLicense() throws Exception{
			// The license is looked up in the process working directory, so starting the
			// application from another folder changes which license file is checked.
			GalroliaDeviceManagerV2.getBridge().setLicensePath(System.getProperty("user.dir"));
			// Only a false result is turned into an exception here; an exception thrown by the
			// bridge itself propagates to the caller unchanged.
			if(!GalroliaDeviceManagerV2.getBridge().checkLicense()) {
				throw new Exception("Invalid license");
			}
		}

		@Override
		public final boolean isRimAvailable() {
			try {
				// Both the "RIM" license option and the processor check must hold; the license is
				// checked first, so the processor is not queried without it.
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("RIM") && RimeoDataProcessor.isRimeoAvailable();
			}
			catch(Throwable t) {
				// Any Throwable, including errors such as a missing native library, is reported as
				// the feature being unavailable rather than propagated.
				return false;
			}
		}

		@Override
		public final boolean isSparqAvailable() {
			try {
				// The Sparq configuration is checked before the license option, so a missing
				// configuration answers false without calling the bridge.
				return Resources.getMicroscopeConfig().getSparqData() != null && GalroliaDeviceManagerV2.getBridge().hasLicenseOption("Sparq"); }
			catch(Throwable t) {
				return false;
			}
		}


		@Override
		public final boolean isFrapAvailable() {
			try {
				// The license is tested first, then the Ilda entry, then its FRAP data; the null
				// check on the Ilda entry keeps getFrapData() from being called on null.
				return
						GalroliaDeviceManagerV2.getBridge().hasLicenseOption("FRAP") && Resources.getMicroscopeConfig().getIlda() != null &&
						Resources.getMicroscopeConfig().getIlda().getFrapData() != null;
			}
			catch(Throwable t) {
				return false;
			}
		}

		@Override
		public final boolean isTirfAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("TIRF");
			}
			catch(Throwable t) {
				return false;
			}
		}

		@Override
		public final boolean isFastFlimAvailable() {
			try {
				// The configuration and its FLIM entry are checked for null before the license is
				// asked, so missing hardware short-circuits to false.
				return Resources.getMicroscopeConfig() != null && Resources.getMicroscopeConfig().getFlim() != null && GalroliaDeviceManagerV2.getBridge().hasLicenseOption("FastFLIM");
			}
			catch(Throwable t) {
				return false;
			}
		}
		
		@Override
		public final boolean isPcoFlimAvailable() {
			try {
				// A PCO-FLIM camera name must be configured as well as the "PCO_FLIM" license
				// option.
				return Resources.getMicroscopeConfig() != null && Resources.getMicroscopeConfig().getPcoFlimCameraName() != null && GalroliaDeviceManagerV2.getBridge().hasLicenseOption("PCO_FLIM");
			}
			catch(Throwable t) {
				return false;
			}
		}

		@Override
		public final boolean isTilingAvailable() {
			try {
				// Tiling also requires the configuration to allow mosaic manipulation, not just
				// the license option.
				return Resources.getMicroscopeConfig() != null && Resources.getMicroscopeConfig().isMosaicManip() && GalroliaDeviceManagerV2.getBridge().hasLicenseOption("Tiling");
			}
			catch(Throwable t) {
				return false;
			}
		}

		@Override
		public final boolean isRatiometricAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("Ratiometric");
			}
			catch(Throwable t) {
				return false;
			}
		}

		@Override
		public final boolean isColorCameraAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("ColorCamera");
			}
			catch(Throwable t) {
				return false;
			}
		}

		@Override
		public final boolean isIIS1DAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("IIS_1D");
			}
			catch(Throwable t) {
				return false;
			}
		}
		@Override
		public final boolean isIIS3DAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("IIS_3D");
			}
			catch(Throwable t) {
				return false;
			}
		}
		@Override
		public final boolean isIIS5DAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("IIS_5D");
			}
			catch(Throwable t) {
				return false;
			}
		}
		@Override
		public final boolean isIISHightEndAvailable() {
			try {
				// The license option key is "HighEnd", which differs from the method name.
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("HighEnd");
			}
			catch(Throwable t) {
				return false;
			}
		}
		@Override
		public final boolean isIISCustomAvailable() {
			try {
				// The license option key is the bare word "Custom".
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("Custom");
			}
			catch(Throwable t) {
				return false;
			}
		}
		@Override
		public final boolean isMaicoAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("Maico");
			}
			catch(Throwable t) {
				return false;
			}
		}
		@Override
		public final boolean isJetrawAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("Jetraw");
			}
			catch(Throwable t) {
				return false;
			}
		}

		@Override
		public final boolean isContinuousAcquisitionRatiometricAvailable() {
			try {
				// Continuous acquisition needs both configuration support and the
				// "ContinuousAcquisition" license option.
				return Resources.getMicroscopeConfig() != null && Resources.getMicroscopeConfig().isContinuousAcquisitionAvailable() && GalroliaDeviceManagerV2.getBridge().hasLicenseOption("ContinuousAcquisition");
			}
			catch(Throwable t) {
				return false;
			}
		}

		@Override
		public final boolean isComplexAcquisitionAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("ComplexAcquisition");
			}
			catch(Throwable t) {
				return false;
			}
		}

		@Override
		public final boolean isIntermittentAcquisitionAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("IntermittentAcquisition");
			}
			catch(Throwable t) {
				return false;
			}
		}

		@Override
		public final boolean isRoboscopeAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("Roboscope");
			}
			catch(Throwable t) {
				return false;
			}
		}
		
		@Override
		public final boolean isMicrofluidicAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("Microfluidic");
			}
			catch(Throwable t) {
				return false;
			}
		}
		
		@Override
		public final boolean isCustomScriptsAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("CustomScripts");
			}
			catch(Throwable t) {
				return false;
			}
		}
		
		@Override
		public boolean isLiveSRAvailable() {
			try {
				return GalroliaDeviceManagerV2.getBridge().hasLicenseOption("LiveSR");
			}
			catch(Throwable t) {
				return false;
			}
		}
	}
}
