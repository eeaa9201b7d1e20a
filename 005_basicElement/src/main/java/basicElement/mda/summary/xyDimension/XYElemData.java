/*
 * Shared base for XY position data stored as a preset device, where the tag is the device name,
 * plus a group name, axis editor settings and an active flag. Instances are built empty, from
 * another instance or from JSON, and toJson writes the same keys back. Subclasses supply the
 * position list that getPositionNb counts.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.PresetDevice;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XYElemData extends PresetDevice<XYElemData>
{
	/** Used to display or not the position in case of hcs object */
	private static final String JSON_KEY_ACTIVE = "Active";
	/**
	 * Defaults to true, so positions show unless turned off.
	 */
	private boolean active = true;
	/** Group name given by user to identify this coordinate */
	private String groupName;
	/** The position given displayed on the GUI (Not stored in the configuration file, this option is exclusively used by the GUI) */
	private transient String positionName;
	/** Axis editor parameters, used only by GUI */
	private AxisEditorParams axis;
	
	protected XYElemData(String groupName, String tag, Map<SubDeviceId, ChannelElement> allElements, AxisEditorParams axis, boolean active)
	{
		super(tag, allElements);
		this.groupName = groupName;
		this.axis = axis;
		this.active = active;
	}
	
	protected XYElemData()
	{
		// The cast picks the String overload of the parent constructor for a null tag.
		super((String) null);
	}
	
	protected XYElemData(String tag)
	{
		super(tag);
	}
	
	/**
	 * Copies share the same AxisEditorParams object.
	 */
	protected XYElemData(XYElemData xyElem)
	{
		super(xyElem);
		this.groupName = xyElem.groupName;
		this.positionName = xyElem.positionName;
		this.axis = xyElem.axis;
		this.active = xyElem.active;
	}
	
	protected XYElemData(JSONObject point) throws JSONException
	{
		super(point);
		if (point.has("GroupName"))
		{
			groupName = point.getString("GroupName");
		}
		// Read after super(point), so a Tag key overrides the name the parent set.
		if (point.has("Tag"))
		{
			this.setTag(point.getString("Tag"));
		}
		if (point.has("Axis"))
		{
			axis = new AxisEditorParams(point.getJSONObject("Axis"));
		} else
		{
			// Without an Axis key the default axis is used, so this constructor never leaves axis
			// null.
			axis = DeviceUtils.getDefaultAxis();
		}
		// JSON without an Active key reads as active.
		active = point.optBoolean(JSON_KEY_ACTIVE, true);
	}

	public AxisEditorParams getAxis() 
	{
		return axis;
	}
	
	public void setAxis(AxisEditorParams axis) 
	{
		this.axis = axis;
	}
	
	public String getTag()
	{
		return this.getName();
	}
	
	public void setTag(String tag)
	{
		this.setName(tag);
	}
	
	public String getGroupName()
	{
		return this.groupName;
	}

	@Override
	public JSONObject toJson() throws JSONException 
	{
		JSONObject res = super.toJson();
		// Axis is omitted when null, while GroupName and Active are always written.
		res.put("GroupName", groupName);
		if (axis != null) 
		{
			res.put("Axis", axis.toJson());
		}
		res.put(JSON_KEY_ACTIVE, active);
		return res;
	}
	
	public void setPositionName(String positionName)
	{
		this.positionName = positionName;
	}
	
	public String getPositionName()
	{
		// Falls back to the tag when the GUI has set no name.
		return positionName != null ? positionName : getTag();
	}

	public void setGroupName(String groupName) 
	{
		this.groupName = groupName;
		// Changing the group name also renames the tag, so both are equal afterwards.
		setTag(groupName);
	}
	public abstract Collection<PositionObj> getPositionList();

	public int getPositionNb() 
	{
		return getPositionList().size();
	}

	@Override
	public void set(XYElemData point) 
	{
		// Copies group name, display name and active flag on top of the parent's state; axis is
		// not among them.
		super.set(point);
		groupName = point.groupName;
		positionName = point.positionName;
		active = point.active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	public boolean isActive()
	{
		return this.active;
	}
	
}
