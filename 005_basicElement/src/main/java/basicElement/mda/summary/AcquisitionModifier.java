/*
 * Base for modifiers that insert extra image parameters into an acquisition when chosen index
 * changes occur. generateStatus uses the ChangePredicate list to decide whether the next image
 * starts a new occurrence that also falls on every predicate's frequency. If so, it appends what
 * the subclass's generateStatusImpl returns. modifySequence shifts destination parameters of an
 * already built status by the change measured on source parameters, converting units, and sends
 * the modified parameters to the device bridge in one call. A single ManualSynchroDevice is
 * created lazily and shared by all modifiers.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.UIntVector;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.logger.Logger;

import controller.postAcquisition.mda.AcquisitionServiceContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AcquisitionModifier extends MdaElem {

    /**
     * Built once under the class lock. If the constructor throws, it stays null and a later call
     * tries again. If registration throws after construction, the unregistered instance is kept
     * and returned.
     */
    private static ManualSynchroDevice synchro;

    public static synchronized ManualSynchroDevice getSynchroInst(){
        if (synchro == null){
            try {
                synchro = new ManualSynchroDevice(new SubDeviceId("AcquisitionModifier","AcquisitionModifier"),"PostImageRecipeId");
                GalroliaDeviceManagerV2.getBridge().addAbstractSubDevice(synchro);
            } catch (GalroliaException e) {
                e.printStackTrace();
            }

        }

        return synchro;
    }

    private List<ChangePredicate> occurencePredicates = new ArrayList<>();
    private boolean used;

    public AcquisitionModifier(){

    }

    public AcquisitionModifier(List<ChangePredicate> occurencePredicates){
        this.occurencePredicates = occurencePredicates;
    }

    public AcquisitionModifier(AcquisitionModifier modifier){
        // The copy holds the same predicate list instance, so later changes to that list are seen
        // by both modifiers.
        this.occurencePredicates = modifier.occurencePredicates;
        this.used = modifier.used;
    }

    public void generateStatus(List<SimpleImageParameters> res, SimpleImageParameters nextImageParam) throws GalroliaException {
        // The previous image is the last entry of res no modifier generated (autofocus and
        // stabilisation frames are skipped). With none, lastIndex is null, isSameIndex returns
        // false, and the image always counts as changed.
        ImageIndex lastIndex = null;
        for (SimpleImageParameters param : res)
            if (param.getImageType() != ImageType.AUTOFOCUS && param.getImageType() != ImageType.BACKGROUND_STABILIZATION)
                lastIndex = param.getIndex();
        ImageIndex nextIndex = nextImageParam.getIndex();
        Iterator<ChangePredicate> ite = occurencePredicates.iterator();
        boolean changed = false;
        // Marks a change as soon as any predicate's index differs or there is no previous index.
        // With an empty predicate list nothing is ever generated.
        while(ite.hasNext() && !changed){
            changed = !ite.next().isSameIndex(lastIndex,nextIndex);
        }
        if (!changed) { return;}
        // Every predicate must match its frequency, not only the one that changed. With one
        // predicate of frequency 2, a move from 3 to 4 generates statuses, while a move from 4 to
        // 5 does not.
        for (ChangePredicate predicate : occurencePredicates){
            if (!predicate.isOccurenceValid(nextIndex)) { return;}
        }


        List<SimpleImageParameters> statusList = generateStatusImpl(nextImageParam,0);
        res.addAll(statusList);
    }

    protected void modifySequence(Status newStatus, SimpleImageParameters statusToModify, List<Pair<SubDeviceId,SubDeviceId>> ids) throws GalroliaException{
        UIntVector modifiedParams = new UIntVector();
        for (Pair<SubDeviceId,SubDeviceId> pair : ids){
            SubDeviceId idSource = pair.getFirst();
            SubDeviceId idDest = pair.getSecond();
            StatusParam oldParamsSrc = statusToModify.getStatus().getParam(idSource);
            StatusParam oldParamsDest = statusToModify.getStatus().getParam(idDest);

            double oldValueSource = statusToModify.getStatus().getParamDoubleValue(idSource);
            double newValueSource = newStatus.getParamDoubleValue(idSource);

            // Each source's change is measured against the status being modified, then converted
            // through the source unit to a display value and through the destination unit back to
            // a firmware value.
            double offset = newValueSource - oldValueSource;

            // Unit conversion if needed
            Device deviceSource = AllDevices.getDevice(idSource);
            Device deviceDest = AllDevices.getDevice(idDest);

            if (deviceSource != null){
                UnitConverter unitSource = deviceSource.getUnit();
                if (unitSource != null){
                    offset = unitSource.toDisplayValue(offset);
                }
            }
            if (deviceDest != null){
                UnitConverter unitDest = deviceDest.getUnit();
                if (unitDest != null){
                    offset = unitDest.toFirmwareValue(offset);
                }
            }


            double oldValueDest = oldParamsDest.getDoubleValue();
            double newValueDest = oldValueDest + offset;

            ModifiableStatusParam modifiableParam = getStatusParam(idDest, statusToModify.getIndex());

            Logger.log(ELogLevel.LOG_INFO,"Modify status : " + statusToModify.getIndex());
            Logger.log(ELogLevel.LOG_INFO,"\tSource ID : " + idSource + " " + oldParamsSrc.getValue() + " -> " + newValueSource + " (offset: " + offset + ")");
            Logger.log(ELogLevel.LOG_INFO,"\tDesti ID  : " + idDest + " " + oldValueDest + " -> " + newValueDest);

            // Writes the shifted value into the param object held by the status being modified.
            oldParamsDest.setValue(newValueDest);


            // Modifier indices of all pairs are gathered, so the sequence is modified once after
            // the loop.
            modifiedParams.add(modifiableParam.getModifierIndex());
        }
        // The sequence to modify is found from the status itself.
        int seqNum = ReceipeUtils.getAcquisitionSequenceNum(statusToModify.getStatus());
        Logger.log(ELogLevel.LOG_INFO,"\tSequence  : " + seqNum);

        GalroliaDeviceManagerV2.getBridge().modifySequence(seqNum, modifiedParams);
    }



    public List<ChangePredicate> getOccurencePredicates(){
        return occurencePredicates;
    }

    protected abstract List<SimpleImageParameters> generateStatusImpl(SimpleImageParameters imageParam, int i) throws GalroliaException;
    public abstract void addImage(AcquisitionServiceContext context, SimpleImageParameters imageParams, ImageStreamStep parent, MdaImage image);
    protected abstract Collection<? extends String> getCameraList();

    public void update(JSONObject jsonObject) throws JSONException{
        // Used defaults to false when the key is absent.
        used = jsonObject.optBoolean("Used",false);
        occurencePredicates = JsonConvertible.getList(jsonObject.optJSONArray("OccurencePredicates"), ChangePredicate::new);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Used",used);
        json.put("OccurencePredicates",JsonConvertible.toJsonArray(occurencePredicates,ChangePredicate::toJson));
        return json;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used){
        this.used = used;
    }

    public static class ChangePredicate {
        private IndexType type;
        private int frequency;


        public ChangePredicate(IndexType type, int frequency) {
            this.type = type;
            this.frequency = frequency;
        }


        public ChangePredicate(JSONObject json) throws JSONException{
            this.type = IndexType.valueOf(json.getString("Type"));
            this.frequency = json.getInt("Frequency");
        }

        /**
         * True when there is no previous index, or when this type's index changed and the new
         * value matches the frequency.
         */
        public boolean test(ImageIndex lastIndex, ImageIndex nextIndex) {
            return lastIndex == null || (lastIndex.get(type) != nextIndex.get(type) && isOccurenceValid(nextIndex));
        }

        public boolean isSameIndex(ImageIndex lastIndex, ImageIndex nextIndex){
            // Always false when there is no previous index, which makes the first image count as a
            // change.
            return lastIndex != null && lastIndex.get(type) == nextIndex.get(type);
        }

        public boolean isOccurenceValid(ImageIndex index){
            // With frequency 3, index values 0, 3 and 6 are valid. A frequency of 0 makes the int
            // modulo throw ArithmeticException.
            return index.get(type) % frequency == 0;
        }

        public IndexType getType() {
            return type;
        }


        public int getFrequency() {
            return frequency;
        }

        public JSONObject toJson() throws JSONException{
            JSONObject json = new JSONObject();
            json.put("Type",type);
            json.put("Frequency",frequency);
            return json;
        }
    }
}
