/*
 * Builds a DimensionFilterDataProcessor from a DimensionAndIndex parameter, checks that the
 * parameter is set, saves it as JSON and loads it back, and supplies a JavaFX editor for it. The
 * editor offers only the dimension types that no summary lists as unused or single-image. Its
 * 1-based index field is capped by the smallest image count found for the chosen type.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.DimensionFilterDataProcessor;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.lang.Pair;

import java.io.File;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

import org.json.JSONException;
import org.json.JSONObject;

public class DimensionFilterProcessorGenerator extends DataProcessorGenerator<DimensionAndIndex> {
    @Override
    public DataProcessor generateDataProcessor() {
        // Assumes a non-null parameter; testValidity reports ERROR when the parameter or its type
        // is missing.
        return new DimensionFilterDataProcessor(getParam().getType(), getParam().getIndex());
    }

    @Override
    protected Class<DimensionAndIndex> getParamClass() {
        return DimensionAndIndex.class;
    }

    @Override
    public void updateValidity(MultiMdaSummary summaries) {
        super.updateValidity(summaries);
    }

    @Override
    protected Pair<ValidityStatus, String> testValidity(MultiMdaSummary summaries) {
        // Checked before the inherited checks, so an empty selection returns this message first.
        if (getParam() == null || getParam().getType() == null) {
            return new Pair<>(ValidityStatus.ERROR, "Parameter is empty");
        }
        return super.testValidity(summaries);
    }

    @Override
    public DataProcessorParamEditor<DimensionAndIndex> getParamEditor() {
        return new DataProcessorParamEditor<DimensionAndIndex>() {
            // Shows the index 1-based: accept adds one and get subtracts one, so a stored 2
            // displays as 3 and a displayed 1 is stored as 0.
            private SpinnerInteger indexField = new SpinnerInteger(1, Integer.MAX_VALUE, 1);
            private ComboBox<IndexType> typeField = new ComboBox<>();
            // Maps each dimension type to the largest 1-based index the field allows; update
            // rebuilds it.
            private Map<IndexType, Integer> indexMapPerType = new EnumMap<>(IndexType.class);
            @Override
            public void accept(DimensionAndIndex t) {
                indexField.setValue(t.getIndex() + 1);
                typeField.setValue(t.getType());
            }

            public Class<DimensionAndIndex> getParamClass() {
                return DimensionAndIndex.class;
            }

            @Override
            public DimensionAndIndex get() {
                return new DimensionAndIndex(typeField.getValue(), indexField.getValue() - 1);
            }

            @Override
            public Node getNode() {
                // Re-caps the index field whenever the type changes. A type without an entry,
                // including a cleared null selection, caps it at 1.
                typeField.valueProperty().addListener((obs, oldValue, newValue) -> {
                    indexField.setMaxValue(indexMapPerType.getOrDefault(newValue, 1));
                });
                GridPane node = new GridPane();
                node.getStyleClass().add("paramGrid");
                int rowIdx = 0;
                node.add(new InscText(I18N.createStringBinding(227)), 0, rowIdx);
                node.add(typeField, 1, rowIdx);
                rowIdx++;
                node.add(new InscText(I18N.createStringBinding(396)), 0, rowIdx);
                node.add(indexField, 1, rowIdx);
                return node;
            }

            @Override
            public void update(MultiMdaSummary summaries) {
                indexMapPerType.clear();
                // Starts from every type except nullType and removes any type that some summary
                // lists as unused or with one image or fewer. Types that no summary lists stay
                // offered with no cap entry.
                Set<IndexType> types = EnumSet.allOf(IndexType.class);
                types.remove(IndexType.nullType);
                for(MdaSummary summary : summaries.getSumList()) {
                    for(DimensionSummary dimension : summary.getAllDimensions()) {
                        int imageNb = dimension.getImageNumber();
                        IndexType type = dimension.getImageIndex();
                        if(dimension.isUsed() && imageNb > 1) {
                            // Keeps the smallest count across summaries. For example, focus with 5
                            // images in one summary and 3 in another gives a cap of 3, so the
                            // chosen index exists in each.
                            indexMapPerType.put(type, Math.min(imageNb, indexMapPerType.getOrDefault(type, Integer.MAX_VALUE)));
                        } else {
                            types.remove(type);
                        }
                    }
                }
                // Clears a selection that is no longer offered before the items are replaced.
                if(!types.contains(typeField.getValue())) {
                    typeField.getSelectionModel().clearSelection();
                }
                typeField.getItems().setAll(types);
            }

        };
    }

    @Override
    protected Object toJson(DimensionAndIndex param, File extraParamLocation) {
        // On a JSON failure the stack trace is printed and null is returned instead of the
        // parameter.
        try {
            return param.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected DimensionAndIndex convertParamFromJson(Object json, File extraParamLocation) {
        // Anything other than a JSONObject, a missing key or an unknown type name gives null
        // rather than an exception.
        if (json instanceof JSONObject) {
            try {
                return new DimensionAndIndex((JSONObject) json);
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public DataProcessorType getType() {
        return DataProcessorType.DIMENSION_FILTER;
    }
}
