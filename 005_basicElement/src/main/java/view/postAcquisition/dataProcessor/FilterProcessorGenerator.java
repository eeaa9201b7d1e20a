/*
 * Builds FilterDataProcessor instances from a filter type and an integer radius, supplies a JavaFX
 * editor for those two values, and converts them to and from JSON. The editor is an anonymous
 * class that creates its combo box and spinner lazily in getNode and keeps them in fields, so
 * accept, get and getNode all work on the same widgets. Serialization delegates to FilterParams,
 * and both conversion methods print the stack trace and return null when conversion fails.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FilterDataProcessor;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterProcessorGenerator extends DataProcessorGenerator<FilterParams> {

    @Override
    public DataProcessor generateDataProcessor() {
        // Reads the type and radius from the parameter the base class currently holds, and creates
        // a new processor on every call.
        return new FilterDataProcessor(getParam().getType(), getParam().getRadius());
    }

    @Override
    protected Class<FilterParams> getParamClass() {
        return FilterParams.class;
    }

    @Override
    public DataProcessorParamEditor<FilterParams> getParamEditor() {
        return new DataProcessorParamEditor<FilterParams>() {

            private GridPane paramGrid;
            private ComboBox<FilterDataProcessor.FilterType> typeField;
            private SpinnerInteger radiusField;

            @Override
            public void accept(FilterParams param) {
                // make sure the widgets exist before filling them
                getNode();
                this.typeField.setValue(param.getType());
                this.radiusField.setValue(param.getRadius());
            }

            public Class<FilterParams> getParamClass() {
                return FilterParams.class;
            }

            @Override
            public FilterParams get() {
                // Reads the widgets directly, so getNode or accept must have run first; before
                // that both fields are still null.
                return new FilterParams(this.typeField.getValue(), this.radiusField.getValue());
            }

            @Override
            public Node getNode() {
                // Builds the grid once and returns the same instance afterwards, which is what
                // lets accept call getNode only for its side effect.
                if (paramGrid == null) {
                    this.typeField = new ComboBox<>();
                    this.typeField.getItems().addAll(FilterDataProcessor.FilterType.values());
                    // Until accept runs, the type is the first constant of FilterType and the
                    // radius is 1.
                    this.typeField.getSelectionModel().selectFirst();
                    // The radius range is 1 to Integer.MAX_VALUE, so zero and negative radii
                    // cannot be entered.
                    this.radiusField = new SpinnerInteger(1, Integer.MAX_VALUE, 1);
                    paramGrid = new GridPane();
                    paramGrid.getStyleClass().add("parametersGrid");
                    int rowIdx = 0;
                    paramGrid.add(new InscText(I18N.createStringBinding(315)), 0, rowIdx);
                    paramGrid.add(typeField, 1, rowIdx);
                    rowIdx++;
                    paramGrid.add(new InscText(I18N.createStringBinding(606)), 0, rowIdx);
                    paramGrid.add(radiusField, 1, rowIdx);
                }
                return paramGrid;
            }

            @Override
            public void update(MultiMdaSummary summaries) {
                // NO OP
            }
        };
    }

    @Override
    protected Object toJson(FilterParams param, File extraParamLocation) {
        try {
            return param.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected FilterParams convertParamFromJson(Object json, File extraParamLocation) {
        try {
            // Any other JSON type, including null, yields null rather than an exception.
            if (json instanceof JSONObject) {
                return new FilterParams((JSONObject) json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DataProcessorType getType() {
        return DataProcessorType.FILTER;
    }

}
