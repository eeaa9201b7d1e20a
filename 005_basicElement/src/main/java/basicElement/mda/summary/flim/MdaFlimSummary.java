/*
 * Acquisition summary that adds a FLIM dimension. The FlimSummary is linked back to this summary
 * and takes part in dimension listing and lookup, reset, JSON, cloning and the license check.
 * While FLIM is in use, time-lapse mode is reported off and file names come from the save
 * settings' sub-name generator.
 */
package basicElement.mda.summary.flim;

import basicElement.displaySettings.NameGenerator;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.FlimSummary;
import basicElement.mda.summary.MdaSummary;

import java.util.List;

import main.application.FeaturesManager;
import main.application.GalroliaFeatureException;

import org.json.JSONException;
import org.json.JSONObject;

public class MdaFlimSummary extends MdaSummary {

	public FlimSummary flim; 
	
	public MdaFlimSummary(boolean initialize) {
		super(initialize);
		setFlim(new FlimSummary());
	}

	public MdaFlimSummary(MdaSummary summary, FlimSummary flim) {
		super(summary);
		setFlim(flim);
		
		// Runs after setFlim so the flim dimension is already attached when the list is rebuilt.
		refreshSortedList();
	}

	private void setFlim(FlimSummary flim) {
		this.flim = flim;
		
		if (flim != null) 
			flim.setMdaSummary(this);
	}

	@Override
	public boolean isTimeLapse() {
		// Using FLIM disables time-lapse mode even when the base summary enables it.
		return super.isTimeLapse() && !flim.isUsed();
	}

	@Override
	public void refreshAllSummaries(org.json.JSONObject config) throws org.json.JSONException {
		// Flim is refreshed from the "flim" key before the base summaries.
		refreshSummary(flim, config, "flim");

		super.refreshAllSummaries(config);
	}
	
	@Override
	public List<DimensionSummary> getAllDimensions() {
		
		List<DimensionSummary> allDimensions = super.getAllDimensions();

		if (flim != null) allDimensions.add(flim);
		
		return allDimensions;
	}

	@Override
	public void reset() {
		flim.reset();
		super.reset();
	}

	@Override
	public JSONObject toJson() throws JSONException {
		
		JSONObject json = super.toJson();
		
		json.put("flim", flim.toJson());
		
		return json;
	}
	
	@Override
	public MdaSummary clone() {
		MdaSummary tmp = super.clone();
		
		// The flim part is cloned separately and attached to the base clone; a null flim stays
		// null.
		FlimSummary flim = this.flim == null ? null : this.flim.clone();
		
		return(new MdaFlimSummary(tmp, flim));
	}
	
	public FlimSummary getFlim() {
		return flim;
	}

	@Override
	public DimensionSummary getDimension(IndexType index) {
		if (index == IndexType.flim)
			return getFlim();
		return super.getDimension(index);
	}

	@Override
	public NameGenerator getEffNameGenerator() {
		if(flim != null && flim.isUsed()) {
			// Returns null when there are no save settings.
			return getSave() != null ? getSave().getSubNameGenerator() : null;
		}
		else 
			return super.getEffNameGenerator();
	}

	@Override
	public void checkLicense() throws GalroliaFeatureException {
		// The base license check runs first, then fast FLIM is checked only when FLIM is in use.
		super.checkLicense();
		
		if (flim != null && flim.isUsed() && !FeaturesManager.get().isFastFlimAvailable())
			throw new GalroliaFeatureException("FastFLIM feature is not licensed");
	}
}
