/*
 * Lists every post-acquisition processing step and maps each one to the generator that builds and
 * configures its processor. getDataProcessorGenerator is the factory. Steps with no settings are
 * wrapped in DataProcessorGeneratorNoParam together with the constant and a supplier of the
 * processor, while steps that need settings get their own generator class. getAvailableType and
 * isOptionAvailable decide which steps are offered. They combine a fixed set of always-offered
 * constants with feature switches read from FeaturesManager.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ChannelMulticolorUndoProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FocusAverageProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FocusMaxProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FocusMedianProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FocusMinProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FocusStandardDeviationProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FocusSumProcessor;
import basicElement.mda.postAcquisition.dataProcessor.JetrawPreparationProcessor;
import basicElement.mda.postAcquisition.dataProcessor.MirrorXProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PcoFlimDataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PcoFlimRefDataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PositionAverageProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PositionMaxProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PositionMedianProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PositionMinProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PositionStandardDeviationProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PositionSumProcessor;
import basicElement.mda.postAcquisition.dataProcessor.SimpleMosaicProcessor;
import basicElement.mda.postAcquisition.dataProcessor.SimpleMosaicUndoProcessor;
import basicElement.mda.postAcquisition.dataProcessor.SparqAverageDataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessor2;
import basicElement.mda.postAcquisition.dataProcessor.SpectrographeMetadataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeAverageProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeMaxProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeMedianProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeMinProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeStandardDeviationProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeSumProcessor;

import controller.configuration.chart.PhasorPlotSplitDataProcessorGenerator;

import java.util.ArrayList;
import java.util.List;

import main.application.FeaturesManager;

/**
 * Declaration order matters: getAvailableType walks values(), so moving a constant here also moves
 * it in the offered list.
 */
public enum DataProcessorType {
    RAW_DATA, NO_PROCESSOR,
    ERROR,
    SIMPLE_TILING, STITCH_TILING, UNDO_TILING,
    FOCUS_AVERAGE, FOCUS_MAX, FOCUS_MIN, FOCUS_MEDIAN, FOCUS_STANDARD_DEVIATION, FOCUS_SUM,
    TIME_AVERAGE, TIME_MAX, TIME_MIN, TIME_MEDIAN, TIME_STANDARD_DEVIATION, TIME_SUM,
    POSITION_AVERAGE, POSITION_MAX, POSITION_MIN, POSITION_MEDIAN, POSITION_STANDARD_DEVIATION, POSITION_SUM,
    DIMENSION_FILTER,
    SUBTRACT_BACKGROUND,
    FILTER,
    MULTI_CHANNEL_MERGE,
    CHANNEL_RATIO,
    CHANNEL_MULTICOLOR, UNDO_CHANNEL_MULTICOLOR,
    X_AXIS_MIRROR,
    CONFOCAL_SPECTRO,CONFOCAL_SPECTRO_INTEGRAL,
    FLIM,
    CAMERA_FILTER,
    SPECTROGRAPHE_EXPORT,
    SHADING_CORRECTION, SHADING_CORRECTION2,
    STANDARD_DEVIATION_ON_FLY,
    IMAGEJ_MACRO, IMAGEJ_PLUGIN,
    PCO_FLIM, PCO_FLIM_REF,
    PHASOR_PLOT_SPLIT,
    FAST_RIM, LIVE_DRIM,
    MICROVOLUTION,
    JETRAW_PREPARATION,
    SPARQ2, SPARQ_AVERAGE,
    LIVE_SR
    ;

    /**
     * Builds a fresh generator on every call, so two callers never share a generator through this
     * method. A constant with no case, such as MICROVOLUTION, reaches the default branch and
     * throws, so every new constant needs its own case here before anything asks for its
     * generator.
     */
    public DataProcessorGenerator<?> getDataProcessorGenerator() {
        return switch (this) {
            case RAW_DATA -> new RawDataProcessorGenerator();
            case NO_PROCESSOR -> new NoDataProcessorGenerator();
            case ERROR -> new ErrorProcessorGenerator();
            // The wrapper receives this constant so it can report its own type, and a supplier, so
            // that building the processor is left to the generator rather than done here.
            case SIMPLE_TILING -> new DataProcessorGeneratorNoParam(this, () -> new SimpleMosaicProcessor());
            case STITCH_TILING -> new StichMosaicProcessorGenerator();
            case UNDO_TILING -> new DataProcessorGeneratorNoParam(this, () -> new SimpleMosaicUndoProcessor());
                
            // The FOCUS, TIME and POSITION groups follow one pattern: each reduction (average,
            // max, min, median, standard deviation, sum) has its own processor class wrapped
            // without parameters.
            case FOCUS_AVERAGE -> new DataProcessorGeneratorNoParam(this, () -> (new FocusAverageProcessor()));
            case FOCUS_MAX -> new DataProcessorGeneratorNoParam(this, () -> (new FocusMaxProcessor()));
            case FOCUS_MIN -> new DataProcessorGeneratorNoParam(this, () -> (new FocusMinProcessor()));
            case FOCUS_MEDIAN-> new DataProcessorGeneratorNoParam(this, () -> (new FocusMedianProcessor()));
            case FOCUS_STANDARD_DEVIATION-> new DataProcessorGeneratorNoParam(this, () -> (new FocusStandardDeviationProcessor()));
            case FOCUS_SUM-> new DataProcessorGeneratorNoParam(this, () -> (new FocusSumProcessor()));
            
            case TIME_AVERAGE -> new DataProcessorGeneratorNoParam(this, () -> (new TimeAverageProcessor()));
            case TIME_MAX -> new DataProcessorGeneratorNoParam(this, () -> (new TimeMaxProcessor()));
            case TIME_MIN -> new DataProcessorGeneratorNoParam(this, () -> (new TimeMinProcessor()));
            case TIME_MEDIAN -> new DataProcessorGeneratorNoParam(this, () -> (new TimeMedianProcessor()));
            case TIME_STANDARD_DEVIATION -> new DataProcessorGeneratorNoParam(this, () -> (new TimeStandardDeviationProcessor()));
            case TIME_SUM -> new DataProcessorGeneratorNoParam(this, () -> (new TimeSumProcessor()));

            case POSITION_AVERAGE -> new DataProcessorGeneratorNoParam(this, () -> (new PositionAverageProcessor()));
            case POSITION_MAX -> new DataProcessorGeneratorNoParam(this, () -> (new PositionMaxProcessor()));
            case POSITION_MIN -> new DataProcessorGeneratorNoParam(this, () -> (new PositionMinProcessor()));
            case POSITION_MEDIAN -> new DataProcessorGeneratorNoParam(this, () -> (new PositionMedianProcessor()));
            case POSITION_STANDARD_DEVIATION -> new DataProcessorGeneratorNoParam(this, () -> (new PositionStandardDeviationProcessor()));
            case POSITION_SUM -> new DataProcessorGeneratorNoParam(this, () -> (new PositionSumProcessor()));

            // From here, most steps that take settings use a dedicated generator built with no
            // arguments, and that generator supplies its own type and parameter editor.
            case DIMENSION_FILTER -> new DimensionFilterProcessorGenerator();
            case SUBTRACT_BACKGROUND -> new RoiSubtractProcessorGenerator();
            case FILTER -> new FilterProcessorGenerator();
            case MULTI_CHANNEL_MERGE -> new MultiMergeChannelProcessorGenerator();
            case CHANNEL_RATIO -> new ChannelRatioProcessorGenerator();
            case CHANNEL_MULTICOLOR -> new DataProcessorGeneratorNoParam(this,
                    () -> new basicElement.mda.postAcquisition.dataProcessor.ChannelMulticolorProcessor());
            case UNDO_CHANNEL_MULTICOLOR -> new DataProcessorGeneratorNoParam(this, () -> (new ChannelMulticolorUndoProcessor()));
            case X_AXIS_MIRROR -> new DataProcessorGeneratorNoParam(this, () -> new MirrorXProcessor());
            case CONFOCAL_SPECTRO -> new ConfocalSpectroProcessorGenerator();
            case CONFOCAL_SPECTRO_INTEGRAL -> new ConfocalSpectroIntegralProcessorGenerator();
            case FLIM -> new FlimProcessorGenerator();
            case CAMERA_FILTER -> new CameraFilterProcessorGenerator();
            case SPECTROGRAPHE_EXPORT -> new DataProcessorGeneratorNoParam(this, () -> new SpectrographeMetadataProcessor());
            case SHADING_CORRECTION -> new ShadingCorrectionProcessorGenerator();
            case SHADING_CORRECTION2 -> new ShadingCorrectionProcessorGenerator2();
            case STANDARD_DEVIATION_ON_FLY -> new StandardDeviationOnFlyProcessorGenerator();
            case IMAGEJ_MACRO -> new ImageJMacroProcessorGenerator();
            case IMAGEJ_PLUGIN -> new ImageJPluginProcessorGenerator();
            case PCO_FLIM -> new DataProcessorGeneratorNoParam(this, () -> new PcoFlimDataProcessor());
            case PCO_FLIM_REF -> new DataProcessorGeneratorNoParam(this, () -> new PcoFlimRefDataProcessor());
            case PHASOR_PLOT_SPLIT -> new PhasorPlotSplitDataProcessorGenerator();
            // FAST_RIM and LIVE_DRIM build the same generator class with no argument, so nothing
            // passed here tells the two apart.
            case FAST_RIM -> new RimeoDataProcessorGenerator();
            case LIVE_DRIM -> new RimeoDataProcessorGenerator();
            case JETRAW_PREPARATION -> new DataProcessorGeneratorNoParam(this, () -> new JetrawPreparationProcessor());
            // SPARQ2 hands the processor constructor to a dedicated generator instead of the
            // no-parameter wrapper. SPARQ_AVERAGE below uses the wrapper with a constructor
            // reference, which acts the same as the lambdas above.
            case SPARQ2 -> new SparqProcessorGenerator(SparqDataProcessor2::new);
            case SPARQ_AVERAGE -> new DataProcessorGeneratorNoParam(this, SparqAverageDataProcessor::new);
            case LIVE_SR -> new LiveSRDataProcessorGenerator();
            // Reached only by constants without a case. The message carries the constant's name so
            // the failing type can be traced.
            default -> throw new UnsupportedOperationException("Unsupported type : " + this);
        };

    }
    
    /**
     * Returns a new mutable list of the constants whose isOptionAvailable is true, in declaration
     * order. The always-offered constants keep it non-empty even when every feature switch is off.
     */
    public static List<DataProcessorType> getAvailableType() {
        List<DataProcessorType> types = new ArrayList<>();
        for(DataProcessorType type : values()) {
            if(type.isOptionAvailable()) {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * There are three outcomes. The first group is always offered. The next cases follow one
     * FeaturesManager switch each, and some constants share a switch: both tiling kinds, both PCO
     * FLIM, both RIM and both SPARQ constants. Every other constant returns false, including
     * ERROR, UNDO_TILING, the MIN, MEDIAN, STANDARD_DEVIATION and SUM reductions, all POSITION
     * ones and MICROVOLUTION. A false result only hides the option: getDataProcessorGenerator
     * still builds a generator for every hidden constant except MICROVOLUTION.
     */
    public boolean isOptionAvailable() {
        return switch (this) {
            case RAW_DATA, NO_PROCESSOR, //
                 FOCUS_AVERAGE,FOCUS_MAX, //
                 TIME_AVERAGE, TIME_MAX, //
                 DIMENSION_FILTER, FILTER, MULTI_CHANNEL_MERGE, CHANNEL_MULTICOLOR, CONFOCAL_SPECTRO, //
                 SPECTROGRAPHE_EXPORT, SHADING_CORRECTION, SHADING_CORRECTION2, //
                 STANDARD_DEVIATION_ON_FLY -> true;
            // Nothing is cached, so each call reads the current FeaturesManager state. A rebuilt
            // list therefore follows whatever the switches report at that moment.
            case SIMPLE_TILING, STITCH_TILING -> FeaturesManager.get().isTilingAvailable();
            case CHANNEL_RATIO -> FeaturesManager.get().isRatiometricAvailable();
            case FLIM -> FeaturesManager.get().isFastFlimAvailable();
            case PCO_FLIM, PCO_FLIM_REF -> FeaturesManager.get().isPcoFlimAvailable();
            case FAST_RIM, LIVE_DRIM -> FeaturesManager.get().isRimAvailable();
            case JETRAW_PREPARATION -> FeaturesManager.get().isJetrawAvailable();
            case SPARQ2, SPARQ_AVERAGE -> FeaturesManager.get().isSparqAvailable();
            case LIVE_SR -> FeaturesManager.get().isLiveSRAvailable();
            // A new constant lands here and stays hidden until it is listed in one of the cases
            // above.
            default -> false;
        };
    }
}
