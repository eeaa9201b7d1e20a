package test.configGenerator.chart.data;

import utils.Utilities;

/**
 * Contains all known different types of charts in the system.
 *
 */
public enum ChartType {
	/**
	 * The two-argument constants derive their name from the constant. For example,
	 * GLOBAL_STATISTIC becomes "Global statistic" if capitalize uppercases only the first letter.
	 */
	HISTOGRAM(false, false),
	LINE_PROFILE(false, false),
	/**
	 * SRC_MEAN is the only type with the stackImage flag set.
	 */
	SRC_MEAN(false, true),
	/**
	 * The _2 variants share generators with their base types but set their display names
	 * explicitly.
	 */
	SRC_MEAN_2("Source Mean", false, false),
	GLOBAL_MEAN(true, false),
	GLOBAL_MEAN_2("Global Mean", true, false),
	GLOBAL_STATISTIC(true, false),
	GLOBAL_STATISTIC_2("Global Statistic", true, false),
	CONFOCAL_SPECTROGRAPHE(false, false),
	SIMPLE_SPECTROGRAPHE(false, false),
	PHASOR_PLOT(false, false),
	DEVICE_VALUES(false, false),
	FEEDBACK(false, false),
	FEEDBACK_CONSOLE(false, false),
	TWEEZER(true, false),
	EMPTY(false, false);

	/** The displayed name of the chart. */
	private String name;
	/** Tells if this chart type is a multiple image analysis chart. */
	private boolean multipleImageChart;
	/** Tells if this chart type is a chart containing a stack image. */
	private boolean stackImage;

	/**
	 * toString() can be called here because the enum constant's name is already set before the
	 * constructor body runs. The empty string passed to the other constructor is overwritten right
	 * away.
	 */
	private ChartType(boolean multipleImageChart, boolean stackImage) {
		this("", multipleImageChart, stackImage);
		this.name = Utilities.capitalize(toString().replace('_', ' '));
	}

	private ChartType(String name, boolean multipleImageChart, boolean stackImage) {
		this.name = name;
		this.multipleImageChart = multipleImageChart;
		this.stackImage = stackImage;
	}

	/**
	 * Returning whether this chart type is a multiple image analysis chart.
	 * 
	 * @return true if it is a multiple image analysis chart.
	 */
	public boolean isMultipleImageChart() {
		return multipleImageChart;
	}

	public boolean isStackImage() {
		return stackImage;
	}

	/**
	 * Returns the displayed name of the chart.
	 * 
	 * @return the displayed name of the chart.
	 */
	public String getName() {
		return name;
	}

}
