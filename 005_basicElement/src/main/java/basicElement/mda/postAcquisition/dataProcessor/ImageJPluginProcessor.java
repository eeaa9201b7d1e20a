package basicElement.mda.postAcquisition.dataProcessor;

import ij.IJ;

/**
 * Runs one ImageJ command with its option string through IJ.run as the ImageJ step of
 * ImageJProcessor.
 */
public class ImageJPluginProcessor implements ImageJProcessor {
    private String command;
    private String option;

    public ImageJPluginProcessor(String command, String option) {
        this.command = command;
        this.option = option;
    }

    @Override
    public void doImageJProcess() {
        IJ.run(command, option);
    }
}
