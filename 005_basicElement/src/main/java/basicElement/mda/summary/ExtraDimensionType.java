package basicElement.mda.summary;

import main.application.FeaturesManager;

/**
 * Kind of extra dimension, each tied to how many devices it drives: none, one, or several.
 */
public enum ExtraDimensionType {

    MinMaxDimension(ExtraDimensionDeviceType.MONO_DEVICE),
    TimeDimension(ExtraDimensionDeviceType.NO_DEVICE),
    MultiDeviceTableDimension(ExtraDimensionDeviceType.MULTI_DEVICE),
    PositionDimension(ExtraDimensionDeviceType.MONO_DEVICE),
    RepetitionDimension(ExtraDimensionDeviceType.NO_DEVICE),
    SparqDimension(ExtraDimensionDeviceType.NO_DEVICE);

    public enum ExtraDimensionDeviceType {
        NO_DEVICE,
        MONO_DEVICE,
        MULTI_DEVICE,
    }

    private final ExtraDimensionDeviceType deviceType;

    ExtraDimensionType(ExtraDimensionDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public ExtraDimensionDeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * If the option is not available there is no way it can be enabled and it doesn't have to be displayed
     *
     * @return if the feature has to be displayed
     */
    public boolean isOptionAvailable() {
        // Only SparqDimension depends on a runtime feature flag; every other type is always
        // available.
        return switch (this) {
            case SparqDimension:
                yield FeaturesManager.get().isSparqAvailable();
            default:
                yield true;
        };
    }
}
