/*
 * Generator for the ERROR type: its supplier yields no processor, and its validity check reports
 * ERROR every time.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.lang.Pair;

public class ErrorProcessorGenerator extends DataProcessorGeneratorNoParam {
    public ErrorProcessorGenerator() {
        super(DataProcessorType.ERROR, () -> null);
    }

    @Override
    protected Pair<ValidityStatus, String> testValidity(MultiMdaSummary summaries) {
        return new Pair<>(ValidityStatus.ERROR, "Error processor always return an error");
    }
}
