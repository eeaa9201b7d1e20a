/*
 * Describes a graph node that light passes through. It knows its source and destination edges, a
 * name and display mode, a position, main and secondary devices, the lights it holds, behaviours
 * chosen per preset channel, attached views and a JSON form. Default methods derive neighbour
 * lists, combined device lists, channels and icons from the abstract accessors, so implementers
 * supply only the basic lists and maps.
 */
package fenneVio.prototype.graph;

import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fenneVio.cells.ICellBehaviour;
import fenneVio.cells.IMicroscopeCellView;
import fenneVio.cells.NameDisplayType;

import org.json.JSONException;
import org.json.JSONObject;

public interface ICell {
    
    public void addDestinationEdge(IEdge edge);

    
    public void removeDestinationEdge(IEdge edge);

   
    public List<IEdge> getDestinationEdges();

   
    public void addSourceEdge(IEdge edge);

    
    public void removeSourceEdge(IEdge edge);

    
    public List<IEdge> getSourceEdges();

    
    default public List<IEdge> getEdges() {
        // Source edges come first, then destination edges. The result is a new list, so changing
        // it does not touch the cell.
        List<IEdge> edges = new ArrayList<>(getSourceEdges());
        edges.addAll(getDestinationEdges());
        
        return edges;
    }

    
    default public List<ICell> getDestinationCells() {
        List<ICell> res = new ArrayList<>();

        for (IEdge edge : getDestinationEdges()) {
            // getOtherCell matches by identity. An edge that does not hold this very object gives
            // null, and that edge is skipped rather than added.
            ICell otherCell = edge.getOtherCell(this);
            if (otherCell != null) {
                res.add(otherCell);
            }
        }

        return res;
    }

    
    default public List<ICell> getSourceCells() {
        List<ICell> res = new ArrayList<>();

        for (IEdge edge : getSourceEdges()) {
            ICell otherCell = edge.getOtherCell(this);
            if (otherCell != null) {
                res.add(otherCell);
            }
        }
        return res;
    }

    public void setName(String name);

    public String getName();

    public void setNameDisplayed(NameDisplayType nameDisplayed);

    public NameDisplayType getNameDisplayed();

    public void updateLight();

    public double getPosX();

    public double getPosY();

    public void setPosX(double posX);

    public void setPosY(double posY);

    public void setPos(double posX,double posy);

    public void addMainDevice(SubDeviceId device);

    public void removeMainDevice(SubDeviceId device);

    public void setMainDevices(Collection<SubDeviceId> devices);

    public Collection<SubDeviceId> getMainDevices();

    public void addSecondaryDevice(SubDeviceId device);

    public void removeSecondaryDevice(SubDeviceId device);

    public void setSecondaryDevices(Collection<SubDeviceId> devices);

    public Collection<SubDeviceId> getSecondaryDevices();

    default public Collection<SubDeviceId> getDevices() {
    	List<SubDeviceId> ids = new ArrayList<>();
    	
    	// Main devices come first, then secondary ones. A device that is in both collections
    	// appears twice.
    	ids.addAll(this.getMainDevices());
    	ids.addAll(this.getSecondaryDevices());
    	
        return ids;
    }

    default public PresetChannel getChannelPrimary() {
        // Built from the main devices alone, while getChannel below uses all devices. A new
        // PresetChannel is made on every call.
        return new PresetChannel("", getMainDevices());
    }

    default public PresetChannel getChannel() {
        return new PresetChannel("", getDevices());
    }

    public void setNewLights(Collection<Light> light);

    public Set<Light> getNewLights();

    public ICellBehaviour getDefaultBehaviour();

    public ICellBehaviour getBehaviour(PresetChannel channel);

    public void setBehaviour(PresetChannel channel, ICellBehaviour behaviour);

    public void clearBehaviours();

    public void setDefaultBehaviour(ICellBehaviour behaviour);

    public Map<PresetChannel, ICellBehaviour> getBehavioursMap();

    default public String getIcon(PresetChannel chan) {
        // Needs getBehaviour to return a behaviour for the channel, because a null result would
        // throw here.
        return getBehaviour(chan).getIcon();
    }

	public void addView(IMicroscopeCellView view);

	public void removeView(IMicroscopeCellView view);

	public JSONObject toJson() throws JSONException;
}
