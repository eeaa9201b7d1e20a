/*
 * Makes ImageJPluginProcessor instances from a two-element string array, with index 0 the command
 * and index 1 its options, edited with two text fields. The fields are created together with the
 * editor, so get and accept do not depend on getNode, which builds a new grid around them on each
 * call. The pair is saved as a two-entry JSON array and read back from one.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.ImageJPluginProcessor;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.json.JSONArray;

public class ImageJPluginProcessorGenerator extends DataProcessorGenerator<String[]> {

    @Override
    public DataProcessor generateDataProcessor() {
        // Indexes 0 and 1 are read directly, so the current parameter must have at least two
        // elements.
        return new ImageJPluginProcessor(getParam()[0], getParam()[1]);
    }

    @Override
    protected Class<String[]> getParamClass() {
        return String[].class;
    }

    @Override
    public DataProcessorParamEditor<String[]> getParamEditor() {
        return new DataProcessorParamEditor<String[]>() {
            private TextField commandField = new TextField();
            private TextField optionField = new TextField();
            @Override
            public Node getNode() {
                GridPane grid = new GridPane();
                grid.getStyleClass().add("dataProcessorParameters");
                grid.add(new InscText(I18N.createStringBinding(161)), 0, 0);
                grid.add(commandField, 1, 0);
                grid.add(new InscText(I18N.createStringBinding(538)), 0, 1);
                grid.add(optionField, 1, 1);
                return grid;
            }
            @Override
            public String[] get() {
                // Always returns two elements, with empty strings where nothing was typed.
                return new String[] { commandField.getText(), optionField.getText() };
            }
            public Class<String[]> getParamClass() {
                return String[].class;
            }
            @Override
            public void accept(String[] values) {
                // Null or shorter arrays are ignored, and the fields keep their current text.
                if (values != null && values.length >= 2) {
                    commandField.setText(values[0]);
                    optionField.setText(values[1]);
                }
            }
            @Override
            public void update(MultiMdaSummary summaries) {
                // NO OP
            }
        };
    }

    @Override
    protected Object toJson(String[] param, File extraParamLocation) {
        JSONArray json = new JSONArray();
        // Only the first two elements are written; any extra ones are dropped.
        json.put(param[0]);
        json.put(param[1]);
        return json;
    }

    @Override
    protected String[] convertParamFromJson(Object json, File extraParamLocation) {
        if (json instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) json;
            // optString gives an empty string for a missing index, so ["x"] is read as {"x", ""};
            // any value that is not a JSONArray yields null.
            return new String[] { jsonArray.optString(0), jsonArray.optString(1) };
        }
        return null;
    }

    @Override
    public DataProcessorType getType() {
        return DataProcessorType.IMAGEJ_PLUGIN;
    }



}
