/*
 * Runs the ImageJ macro file at scriptPath as the ImageJ step, with a null macro argument.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import ij.plugin.Macro_Runner;

public class ImageJMacroProcessor implements ImageJProcessor {
    private String scriptPath;

    public ImageJMacroProcessor(String scriptPath) {
        this.scriptPath = scriptPath;
    }

    @Override
    public void doImageJProcess() {
        new Macro_Runner().runMacroFile(scriptPath, null);
    }
}
