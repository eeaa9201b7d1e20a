/*
 * Mosaic element with no geometry, holding only tile counts, per-tile grid indices and tile sizes.
 * initImpl fills the position list with xTileNb × yTileNb blank PositionObj entries and sets both
 * overlaps from the base overlap. getTile looks up the index array, while width, height and centre
 * all report 0.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.mda.stagePoint.HcsFlim.PatternAreaType;
import basicElement.roi.PointInt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VirtualMosaicElem extends MosaicElem 
{
	/**
	 * Indexed by tile number; getTile reads it directly, so a number outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private PointInt[] tileIndex;
	private int xTileNbLoc;
	private int yTileNbLoc;
	private int tileWidth;
	private int tileHeight;
	/**
	 * Size of the final tile in a row or column, kept apart from tileWidth and tileHeight.
	 */
	private int lastTileWidth;
	private int lastTileHeight;
	public VirtualMosaicElem(int xTileNb, int yTileNb, PointInt[] tileIndex, int tileWidth, int tileHeight, int lastTileWidth, int lastTileHeight) 
	{
		this.tileIndex = tileIndex;
		this.xTileNbLoc = xTileNb;
		this.yTileNbLoc = yTileNb;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.lastTileWidth = lastTileWidth;
		this.lastTileHeight = lastTileHeight;
	}
	
	/**
	 * Copies made by clone share the same tileIndex array rather than a copy of it.
	 */
	private VirtualMosaicElem(VirtualMosaicElem virtualMosaicElem)
	{
		super(virtualMosaicElem);
		this.tileIndex = virtualMosaicElem.tileIndex;
		this.xTileNbLoc = virtualMosaicElem.xTileNbLoc;
		this.yTileNbLoc = virtualMosaicElem.yTileNbLoc;
		this.tileWidth = virtualMosaicElem.tileWidth;
		this.tileHeight = virtualMosaicElem.tileHeight;
		this.lastTileWidth = virtualMosaicElem.lastTileWidth;
		this.lastTileHeight = virtualMosaicElem.lastTileHeight;
	}
	
	public int getTileWidth()
	{
		return this.tileWidth;
	}
	
	public int getTileHeight()
	{
		return this.tileHeight;
	}
	
	public int getLastTileWidth()
	{
		return this.lastTileWidth;
	}
	
	public int getLastTileHeight()
	{
		return this.lastTileHeight;
	}

	@Override
	public PatternAreaType getPatternType() 
	{
		return PatternAreaType.VIRTUAL;
	}

	@Override
	public TilingType getTilingType() 
	{
		return TilingType.VIRTUAL;
	}

	@Override
	protected boolean initImpl() 
	{
		// For 3 by 2 tiles this makes 6 placeholder positions.
		int tileNb = xTileNbLoc * yTileNbLoc;
		List<PositionObj> positions = new ArrayList<PositionObj>(tileNb);
		for (int i = 0; i < tileNb; i++)
		{
			positions.add(new PositionObj());
		}
		setPositions(positions);
		setxTileNb(xTileNbLoc);
		setyTileNb(yTileNbLoc);
		// overlapX and overlapY are inherited fields; the setters below can replace these values
		// after init.
		overlapX = this.getOverlapBase();
		overlapY = this.getOverlapBase();
		return true;
	}

	@Override
	public PointInt getTile(int n)
	{
		return tileIndex[n];
	}

	@Override
	public MosaicElem clone() 
	{
		return new VirtualMosaicElem(this);
	}

	@Override
	protected List<PositionObj> getStaticFocusMap() 
	{
		return Collections.emptyList();
	}

	@Override
	public double getWidth() 
	{
		return 0;
	}

	@Override
	public double getHeight() 
	{
		return 0;
	}

	@Override
	public double getCenterX() 
	{
		return 0;
	}

	@Override
	public double getCenterY() 
	{
		return 0;
	}
	
	public void setOverlapX(double overlapX) 
	{
		this.overlapX = overlapX;
	}
	
	public void setOverlapY(double overlapY) 
	{
		this.overlapY = overlapY;
	}

}
