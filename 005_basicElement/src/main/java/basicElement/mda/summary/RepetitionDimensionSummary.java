/*
 * Models a repetition dimension of an acquisition as a repeat count, with optional per-channel
 * counts, built either from JSON or from explicit values and written back by toJson.
 * getNextImageParams emits one parameter map with an empty Status per repetition, up to the
 * overall count. When per-channel counts are set, getImageParametersModifiers returns a modifier
 * that prunes image parameters whose repetition index reaches the count for their channel.
 * setRepetitionPerChannel keeps the overall count at the largest per-channel value, so the
 * generated sequence covers the longest channel and the modifier trims the shorter ones.
 */
package basicElement.mda.summary;

import basicElement.displaySettings.ExtraDimensionSettings;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.i18n.I18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepetitionDimensionSummary extends DimensionSummary implements ExtraDimensionSummary {
    private int repetition;

    private int[] repetitionPerChannel = null;
    private IndexType indexType;

    public RepetitionDimensionSummary(JSONObject dimJson) throws JSONException {
        // A missing "Repetition" key gives 0 through optInt, which yields no repetition images
        // unless per-channel counts or setters change it later.
        this.repetition = dimJson.optInt("Repetition");
        JSONArray repetitionPerChannelJson = dimJson.optJSONArray("RepetitionPerChannel");
        if(repetitionPerChannelJson != null) {
            this.repetitionPerChannel = new int[repetitionPerChannelJson.length()];
            for (int i = 0; i < repetitionPerChannelJson.length(); i++) {
                // Non-numeric array entries become 0 through optInt. The overall repetition is not
                // recomputed here, so it keeps the JSON value even if it differs from the array
                // maximum.
                this.repetitionPerChannel[i] = repetitionPerChannelJson.optInt(i);
            }
        }
        this.update(dimJson);
    }

    public RepetitionDimensionSummary(String dimName, int repetition, int index, boolean used) {
        super(dimName, index, used);
        this.repetition = repetition;
    }

    @Override
    public ExtraDimensionType getDisplayType() {
        return ExtraDimensionType.RepetitionDimension;
    }

    @Override
    public void setIndexType(IndexType indexType) {
        this.indexType = indexType;
    }

    @Override
    public ExtraDimensionSettings getExtraDimensionSettings() {
        return new ExtraDimensionSettings(null, Collections.emptyList(), getDisplayType(), getName());
    }

    @Override
    public IndexType getImageIndex() {
        return this.indexType;
    }

    @Override
    protected int getImageNumberImpl() {
        return this.repetition;
    }

    @Override
    public String getIJName() {
        return "";
    }

    @Override
    public boolean isImageDimension() {
        return true;
    }

    @Override
    public String getDefaultName() {
        return I18N.get(631);
    }

    public void setRepetitionPerChannel(final int[] repetitionPerChannel) {
        this.repetitionPerChannel = repetitionPerChannel;
        // Resetting to 0 first means a null or empty array leaves zero repetitions; for example,
        // {3, 5, 2} sets repetition to 5.
        this.repetition = 0;
        if (repetitionPerChannel != null) {
            final OptionalInt max = IntStream.of(repetitionPerChannel).max();
            if(max.isPresent())
                this.repetition = max.getAsInt();
        }
    }

    @Override
    public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) {
        final List<DimensionDeviceParameterMap> parameters = new ArrayList<>();

        // The loop stops at the first interrupt check that returns true, so the returned list may
        // be shorter than the repetition count.
        for (int i = 0; i < getImageNumberImpl(); i++) {
            if(interruptStatus.getAsBoolean())
                break;
            parameters.add(new DimensionDeviceParameterMap(i, new Status()));
        }
        return parameters;
    }

    @Override
    protected List<ImageParameterModifier> getImageParametersModifiers(final MultiMdaSummary summary) {
        // When per-channel counts exist, only this modifier is returned and the superclass
        // modifiers are not consulted; they apply only when the array is null.
        if(repetitionPerChannel != null) {
            return Collections.singletonList((ImageParameterModifier) (imageParamList, interruptStatus) ->
                imageParamList.removeIf(imgParam -> {
                    // Example with per-channel {3, 5} and repetition 5: an image at channel 0,
                    // repetition 3 is removed because 3 >= 3, while channel 1, repetition 3 is
                    // kept.
                    final int repetitionIdx = imgParam.getIndex().get(getImageIndex());
                    final int channelIdx = imgParam.getIndex().get(IndexType.channel);

                    final int repetitionEffective;
                    // The field is read when the filter runs, not when the lambda is built, so a
                    // later setRepetitionPerChannel(null) makes it fall back to the overall count.
                    // A channel index past the array end also uses that count.
                    if (repetitionPerChannel != null && channelIdx < repetitionPerChannel.length) {
                        repetitionEffective = repetitionPerChannel[channelIdx];
                    } else {
                        repetitionEffective = repetition;
                    }
                    return repetitionIdx >= repetitionEffective;
                }));
        }
        return super.getImageParametersModifiers(summary);
    }

    public int getRepetition() {
        return repetition;
    }

    public void setRepetition(int repetition) {
        this.repetition = repetition;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("Repetition", repetition);
        json.put("DisplayType", this.getDisplayType());

        // Per-channel repetitions are only written when set.
        if(repetitionPerChannel != null) {
            JSONArray repetitionPerChannelJson = new JSONArray();
            for (int channelRepetition : repetitionPerChannel) {
                repetitionPerChannelJson.put(channelRepetition);
            }
            json.put("RepetitionPerChannel", repetitionPerChannelJson);
        }

        return json;
    }

    @Override
    public List<SubDeviceId> getDeviceIds() {
        return Collections.emptyList();
    }
}
