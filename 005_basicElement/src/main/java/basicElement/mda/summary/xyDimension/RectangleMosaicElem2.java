/*
 * Builds a rectangular grid of stage positions for a mosaic, keeps only the usable cells, and
 * works out the mosaic's size and center from them. initImpl takes the grid from the position
 * generator and drops cells outside the X/Y device ranges. For rectangle-type generators it also
 * drops cells outside the largest fully occupied rectangle, and it drops cells whose camera field
 * misses every ROI filter. The surviving cells are ordered line by line, snake or spiral, their
 * tile indexes are shifted to start at zero, and center, width and height are derived. The size,
 * center and position-count getters call init() first. The JSON constructor and toJson round-trip
 * the tile indexes, the generator, an optional downscaled preview image, a nested preview tiling
 * and the z-center flag.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapInterpolator;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.FakeResolutionData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stagePoint.HcsFlim.PatternAreaType;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.function.Function;
import java.util.stream.Stream;

import org.json.JSONException;
import org.json.JSONObject;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import utils.MdaImageJsonSerializer;

public class RectangleMosaicElem2 extends MosaicElem {
    /**
     * Limit in pixels on the preview image's sides; toJson saves a preview unchanged only when
     * both of its sides are within this limit.
     */
    private static final int PREVIEW_MAX_DIMENSION = 1024;
    private static final String PREVIEW_IMAGE = "PreviewImage";
    private static final String PREVIEW_TILING = "PreviewTiling";
    private static final String TILE_INDEXES = "TileIndexes";
    private static final String POSITION_GENERATOR = "PositionGenerator";
    private static final String Z_USED_AS_ZCENTER = "ZUsedAsZCenter";
    private MosaicElemPositionGenerator positionGenerator = new MosaicElemPositionGeneratorControlRectangle(Collections.emptyList());
    /**
     * Each kept position paired with its zero-based (column, row) tile index, in acquisition
     * order; reset sets it to null and initImpl rebuilds it, and getTile reads from it.
     */
    private List<Pair<PositionObj, PointInt>> positionsAndTileIndexes = new ArrayList<>();
    /**
     * Nested mosaic whose focus interpolator getFocusMapInterpolator falls back to when this
     * mosaic has no focus-axis data.
     */
    private RectangleMosaicElem2 previewTiling;
    private MdaImage previewImage;
    private double width;
    private double height;
    /**
     * Center of the kept positions, recomputed by initImpl and read through getCenterX and
     * getCenterY.
     */
    private int xCenter;
    private int yCenter;
    /**
     * When true and the axes define a focus axis, createPosition fills the focus value from the
     * focus map; it also defaults to true when the JSON has no such key.
     */
    private boolean zUsedAsCenter = true;

    public RectangleMosaicElem2() {
        super();
    }

    /**
     * Positions come from the superclass constructor; the saved tile indexes are paired with them
     * in the same order that toJson wrote them.
     */
    public RectangleMosaicElem2(JSONObject json) throws JSONException {
        super(json);
        List<PointInt> tileIndexes = JsonConvertible.getList(json.optJSONArray(TILE_INDEXES), PointInt::new);
        this.positionGenerator = MosaicElemPositionGenerator.create(json.optJSONObject(POSITION_GENERATOR));
        Iterator<PointInt> tileIndexIte = tileIndexes.iterator();
        Iterator<PositionObj> positionIte = positions.iterator();
        this.positionsAndTileIndexes = new ArrayList<>();
        // Pairing stops at the shorter list, so if the two lengths differ, the surplus entries of
        // the longer one are dropped.
        while (positionIte.hasNext() && tileIndexIte.hasNext()) {
            this.positionsAndTileIndexes.add(new Pair<>(positionIte.next(), tileIndexIte.next()));
        }
        if (json.has(PREVIEW_IMAGE)) {
            this.previewImage = MdaImageJsonSerializer.decode(json.getJSONObject(PREVIEW_IMAGE));
        }
        if (json.has(PREVIEW_TILING)) {
            this.previewTiling = new RectangleMosaicElem2(json.getJSONObject(PREVIEW_TILING));
        }
        this.zUsedAsCenter = json.optBoolean(Z_USED_AS_ZCENTER, true);
    }

    /**
     * The pair list, generator, preview image and preview tiling are assigned by reference, so
     * this copy and the source share those objects.
     */
    public RectangleMosaicElem2(RectangleMosaicElem2 mosaic) {
        super(mosaic);
        this.positionsAndTileIndexes = mosaic.positionsAndTileIndexes;
        this.positionGenerator = mosaic.positionGenerator;
        this.previewImage = mosaic.previewImage;
        this.previewTiling = mosaic.previewTiling;
        this.positionGenerator = mosaic.positionGenerator;
        this.zUsedAsCenter = mosaic.zUsedAsCenter;
    }

    @Override
    protected boolean initImpl() {
        // Size is cleared first so that an early false return leaves a zero width and height.
        width = 0;
        height = 0;
        AxisEditorParams axis = getAxis();
        if (axis == null) {
            return false;
        }
        NumberDevice xAxis = null;
        NumberDevice yAxis = null;
        Device device = AllDevices.getDevice(axis.getxAxis());
        if (device instanceof NumberDevice numberDevice) {
            xAxis = numberDevice;
        }
        device = AllDevices.getDevice(axis.getyAxis());
        if (device instanceof NumberDevice numberDevice) {
            yAxis = numberDevice;
        }
        // Both axes must resolve to numeric devices, because their min/max ranges are needed to
        // filter positions.
        if (xAxis == null || yAxis == null) {
            return false;
        }
        double xAxisAbsoluteMin = xAxis.getMin();
        double xAxisAbsoluteMax = xAxis.getMax();
        double yAxisAbsoluteMin = yAxis.getMin();
        double yAxisAbsoluteMax = yAxis.getMax();
        Camera camera = getCamera();
        MosaicCalibration calib = getMosaicCalib();
        // For example, 2048 camera pixels with a computed per-pixel value of 0.5 give cameraWidth
        // = 2048 * 500 = 1,024,000 in the scaled units used below.
        double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib) * 1_000;
        long cameraWidthPixel = camera.getImageWidth();
        long cameraHeightPixel = camera.getImageHeight();
        double cameraWidth = cameraWidthPixel * unitPerPixel;
        double cameraHeight = cameraHeightPixel * unitPerPixel;
        // The grid is indexed [row][column], that is [y][x]; without a generator it is empty and
        // the mosaic ends up with no positions.
        PositionObj[][] positions = positionGenerator == null ? new PositionObj[0][] : positionGenerator.generate(this);
        // Values outside of all device ranges should be filtered before roi filtering
        for (int i = 0; i < positions.length; i++) {
            for (int j = 0; j < positions[i].length; j++) {
                if (positions[i][j] != null) {
                    double x = positions[i][j].getPointXY(axis).x;
                    double y = positions[i][j].getPointXY(axis).y;
                    // Bounds are inclusive: a position exactly at a device min or max is kept.
                    if (x > xAxisAbsoluteMax || x < xAxisAbsoluteMin || y > yAxisAbsoluteMax || y < yAxisAbsoluteMin) {
                        positions[i][j] = null;
                    }
                }
            }
        }
        // Each ROI filter is cloned before its fill flag is turned off, so the caller's ROI is
        // left untouched.
        GeometryFactory gf = new GeometryFactory();
        List<Geometry> roiGeometries = getRoiPositionFilters().stream()
                .flatMap(roi -> {
                    RoiData roiCopy = roi.clone();
                    roiCopy.setFilled(false);
                    return roiCopy.getVertices().stream().map(e -> {
                        // Vertex lists turn into an empty geometry, a point, a line, or, for three
                        // or more vertices, a polygon whose ring is closed by repeating the first
                        // vertex, as JTS rings must be closed.
                        return switch (e.size()) {
                            case 0 -> gf.createEmpty(2);
                            case 1 -> gf.createPoint(new Coordinate(e.get(0).x, e.get(0).y));
                            case 2 -> gf.createLineString(new Coordinate[]{new Coordinate(e.get(0).x, e.get(0).y),
                                    new Coordinate(e.get(1).x, e.get(1).y)});
                            default -> {
                                Stream<PointDouble> begining = e.stream();
                                Stream<PointDouble> closePath = Stream.of(e.get(0));
                                yield gf.createPolygon(Stream.concat(begining, closePath)
                                        .map(p -> new Coordinate(p.x, p.y))
                                        .toArray(Coordinate[]::new));
                            }
                        };
                    });
                }).toList();
        MaxRectangle maxRect;
        // For these three generator modes, only the largest rectangle of non-null cells survives,
        // so cells lost to the range filter can cut the grid down to a full rectangle.
        if (positionGenerator != null && (positionGenerator.getType() == MosaicDefMode.CENTER_RECTANGLE
                || positionGenerator.getType() == MosaicDefMode.CONTROL_EDGES
                || positionGenerator.getType() == MosaicDefMode.CONTROL_RECTANGLE
        )) {
            // maximum rectangle is only valid if the input is a rectangle
            maxRect = maxRectangle(positions);
        } else {
            // default option is maximum rectangle as big as the rectangle
            int sizeY = positions.length;
            int sizeX = sizeY > 0 ? positions[0].length : 0;
            // Bottom and right are set to the row and column counts, one past the last index, so
            // the bounds test below passes every cell; a 3x4 grid gets bottom 3 and right 4 while
            // indexes reach only 2 and 3.
            maxRect = new MaxRectangle(sizeX * sizeY, 0, sizeY, sizeX, 0);
        }
        for (int y = 0; y < positions.length; y++) {
            for (int x = 0; x < positions[y].length; x++) {
                // A null maxRect means no cell was occupied, so every cell is cleared; the
                // rectangle bounds are inclusive, and the ROI test runs last, only for cells
                // inside the rectangle.
                if (maxRect == null
                        || y < maxRect.top
                        || y > maxRect.bottom
                        || x > maxRect.right
                        || x < maxRect.left
                        || !filterRoi(gf, roiGeometries, positions[y][x], cameraWidth, cameraHeight)) {
                    positions[y][x] = null;
                }
            }
        }
        List<Pair<PositionObj, PointInt>> newPositionsAndTileIndexes = getPositionsAndTileIndexes(positions);
        int xTileNb, yTileNb;
        // Tile indexes are shifted so the smallest kept column and row become 0; kept columns 2 to
        // 5, for example, give xTileNb 4 and indexes 0 to 3.
        if (!newPositionsAndTileIndexes.isEmpty()) {
            int xTileMin = newPositionsAndTileIndexes.stream().mapToInt(pair -> pair.getSecond().x).min().orElse(0);
            int xTileMax = newPositionsAndTileIndexes.stream().mapToInt(pair -> pair.getSecond().x).max().orElse(0);
            int yTileMin = newPositionsAndTileIndexes.stream().mapToInt(pair -> pair.getSecond().y).min().orElse(0);
            int yTileMax = newPositionsAndTileIndexes.stream().mapToInt(pair -> pair.getSecond().y).max().orElse(0);
            xTileNb = xTileMax - xTileMin + 1;
            yTileNb = yTileMax - yTileMin + 1;
            for (Pair<PositionObj, PointInt> pair : newPositionsAndTileIndexes) {
                pair.getSecond().x = pair.getSecond().x - xTileMin;
                pair.getSecond().y = pair.getSecond().y - yTileMin;
            }
        } else {
            xTileNb = 0;
            yTileNb = 0;
        }
        // Starting at NaN makes the first point set every bound; with no kept positions they stay
        // NaN, so width and height become NaN.
        double xMin = Double.NaN;
        double xMax = Double.NaN;
        double yMin = Double.NaN;
        double yMax = Double.NaN;
        xCenter = 0;
        yCenter = 0;
        for (Pair<PositionObj, PointInt> pair : newPositionsAndTileIndexes) {
            PointDouble pointXY = pair.getFirst().getPointXY(axis);
            xCenter += pointXY.x / newPositionsAndTileIndexes.size();
            yCenter += pointXY.y / newPositionsAndTileIndexes.size();
            if (!Double.isFinite(xMin) || xMin > pointXY.x) {
                xMin = pointXY.x;
            }
            if (!Double.isFinite(xMax) || xMax < pointXY.x) {
                xMax = pointXY.x;
            }
            if (!Double.isFinite(yMin) || yMin > pointXY.y) {
                yMin = pointXY.y;
            }
            if (!Double.isFinite(yMax) || yMax < pointXY.y) {
                yMax = pointXY.y;
            }
        }
        // Extent runs from the first to the last position plus one camera field: x from 0 to 2000
        // with cameraWidth 1000 gives width 3000.
        width = (xMax - xMin) + cameraWidth;
        height = (yMax - yMin) + cameraHeight;
        setxTileNb(xTileNb);
        setyTileNb(yTileNb);
        this.positionsAndTileIndexes = newPositionsAndTileIndexes;
        // Positions are stored in the same order as the pairs, so position n and getTile(n) refer
        // to the same cell.
        setPositions(newPositionsAndTileIndexes.stream().map(Pair::getFirst).toList());
        setLineStartPositions(Collections.emptyList());
        setLineEndPositions(Collections.emptyList());
        return true;
    }

    /**
     * Reset discards the stored pairs so the next init builds them from the new generator.
     */
    public void setPositionGenerator(MosaicElemPositionGenerator positionGenerator) {
        this.positionGenerator = positionGenerator;
        reset();
    }

    public MosaicElemPositionGenerator getPositionGenerator() {
        return positionGenerator;
    }

    private List<Pair<PositionObj, PointInt>> getPositionsAndTileIndexes(PositionObj[][] positions) {
        // SPIRAL_IN and SPIRAL_OUT use the ring traversal; every other path mode is handled row by
        // row.
        if (getMosaicMode() != MosaicPathMode.SPIRAL_IN && getMosaicMode() != MosaicPathMode.SPIRAL_OUT) {
            return getPositionsTileIndexesLineByLine(positions);
        } else {
            return getPositionsTileIndexesSpiral(positions, getMosaicMode());
        }
    }

    /**
     * Peels the grid ring by ring, clockwise from the top-left corner, skipping null cells but
     * keeping their (column, row) indexes. For a full 3x3 grid the order is
     * (0,0),(1,0),(2,0),(2,1),(2,2),(1,2),(0,2),(0,1),(1,1). SPIRAL_OUT reverses this list, so the
     * path starts at the center.
     */
    private static List<Pair<PositionObj, PointInt>> getPositionsTileIndexesSpiral(PositionObj[][] positions, MosaicPathMode mosaicMode) {
        List<Pair<PositionObj, PointInt>> posTileIndexes = new ArrayList<>();
        if (positions == null || positions.length == 0) {
            return posTileIndexes;
        }
        int top = 0;
        int bottom = positions.length - 1;
        int left = 0;
        // The column count is taken from row 0, so every row is treated as having that length.
        int right = positions[0].length - 1;
        while (top <= bottom && left <= right) {
            // Traverse top row
            for (int col = left; col <= right; col++) {
                if (positions[top][col] != null) {
                    posTileIndexes.add(new Pair<>(positions[top][col], new PointInt(col, top)));
                }
            }
            top++;
            // Traverse right column
            for (int row = top; row <= bottom; row++) {
                if (positions[row][right] != null) {
                    posTileIndexes.add(new Pair<>(positions[row][right], new PointInt(right, row)));
                }
            }
            right--;
            // Traverse bottom row
            if (top <= bottom) {
                for (int col = right; col >= left; col--) {
                    if (positions[bottom][col] != null) {
                        posTileIndexes.add(new Pair<>(positions[bottom][col], new PointInt(col, bottom)));
                    }
                }
                bottom--;
            }
            // Traverse left column
            if (left <= right) {
                for (int row = bottom; row >= top; row--) {
                    if (positions[row][left] != null) {
                        posTileIndexes.add(new Pair<>(positions[row][left], new PointInt(left, row)));
                    }
                }
                left++;
            }
        }
        if (mosaicMode == MosaicPathMode.SPIRAL_OUT) {
            Collections.reverse(posTileIndexes);
        }
        return posTileIndexes;
    }

    /**
     * Rows run top to bottom; in snake mode odd rows run right to left, so a row of 4 cells at y =
     * 1 is visited at x = 3, 2, 1, 0. The loop condition ends the row in either direction.
     */
    protected List<Pair<PositionObj, PointInt>> getPositionsTileIndexesLineByLine(PositionObj[][] positions) {
        List<Pair<PositionObj, PointInt>> posTileIndexes = new ArrayList<>();
        for (int y = 0; y < positions.length; y++) {
            int xStart;
            int xIncr;
            if (isSnakeMode() && y % 2 == 1) {
                xStart = positions[y].length - 1;
                xIncr = -1;
            } else {
                xStart = 0;
                xIncr = 1;
            }
            for (int x = xStart; x >= 0 && x < positions[y].length; x += xIncr) {
                PositionObj pos = positions[y][x];
                if (pos != null) {
                    posTileIndexes.add(new Pair<>(pos, new PointInt(x, y)));
                }
            }
        }
        return posTileIndexes;
    }

    /**
     * With no ROI filters, every position is accepted. Otherwise the camera field, shrunk by the
     * overlap fraction on each side and converted through the mosaic calibration, is placed from
     * the position's point and must intersect at least one ROI. With cameraWidth 1000 and overlapX
     * 0.1, the offset is 100 and the width 800 before conversion.
     */
    private boolean filterRoi(GeometryFactory gf, List<Geometry> roiGeometries, PositionObj pos, double cameraWidth, double cameraHeight) {
        boolean valid = false;
        if (roiGeometries.isEmpty()) {
            valid = true;
        } else {
            PointDouble origin = pos.getPointXY(getAxis());
            PointDouble originOffset = getMosaicCalib().convert(cameraWidth * overlapX, cameraHeight * overlapY);
            PointDouble areaDimension = getMosaicCalib().convert(cameraWidth * (1 - 2 * overlapX), cameraHeight * (1 - 2 * overlapY));
            Envelope envelope = new Envelope(origin.getX() + originOffset.getX(), origin.getX() + originOffset.getX() + areaDimension.getX(),
                    origin.getY() + originOffset.getY(), origin.getY() + originOffset.getY() + areaDimension.getY());
            Geometry rectangle = gf.toGeometry(envelope);
            Iterator<Geometry> roiIte = roiGeometries.iterator();
            // The loop stops at the first ROI that intersects.
            while (roiIte.hasNext() && !valid) {
                Geometry roi = roiIte.next();
                valid |= roi.intersects(rectangle);
            }
        }
        return valid;
    }

    /**
     * Converts grid offsets (x, y) from origin to stage coordinates through the calibration, or
     * uses them raw without one, then builds a position for this mosaic's group, tag and active
     * flag. A focus value is added only when there is a focus axis, z-center use is on, and every
     * focus-map or static point has that axis in use. Extra axes are copied from the first point.
     */
    PositionObj createPosition(AxisEditorParams axis, MosaicCalibration calib, PointDouble origin, double x, double y, FocusMapInterpolator focusMapInterpolator) {
        PointDouble realPoint;
        if (calib != null) {
            realPoint = calib.convert(origin, new PointDouble(x, y));
        } else {
            realPoint = new PointDouble(x, y);
        }
        PositionObj position = new PositionObj(getGroupName(), getTag(), new HashMap<>(), axis, isActive());
        position.put(axis.getxAxis(), realPoint.getX());
        position.put(axis.getyAxis(), realPoint.getY());
        SubDeviceId focusAxis = axis.getFocusAxis();
        if (focusAxis != null && isZUsedAsCenter()) {
            boolean used = true;
            // Stays true when the collection is empty, so interpolation is still tried.
            for (PositionObj p : getFocusMapAndStaticPoint()) {
                used &= p.get(focusAxis) != null && p.get(focusAxis).isUsed();
            }
            if (used) {
                double interpolate = focusMapInterpolator.interpolate(realPoint.getX(), realPoint.getY(),
                        axis.getxAxis(), axis.getyAxis(), focusAxis);
                // A non-finite interpolation falls back to the mean of the numeric focus values of
                // the points; with none of them, no focus value is set.
                if (Double.isFinite(interpolate)) {
                    position.put(new ChannelElement(focusAxis, interpolate, used));
                } else {
                    OptionalDouble average = getFocusMapAndStaticPoint().stream()
                            .map(p -> p.getValue(focusAxis))
                            .filter(Number.class::isInstance)
                            .mapToDouble(e -> ((Number) e).doubleValue())
                            .average();
                    if (average.isPresent()) {
                        position.put(new ChannelElement(focusAxis, average.getAsDouble(), used));
                    }
                }
            }
        }
        if (!getFocusMapAndStaticPoint().isEmpty()) {
            // Extra axis values come only from the first point the collection's iterator returns,
            // and only the ones marked used.
            PositionObj point = getFocusMapAndStaticPoint().iterator().next();
            for (SubDeviceId id : axis.getExtraAxis()) {
                ChannelElement elem = point.get(id);
                if (elem != null && elem.isUsed()) {
                    position.put(elem);
                }
            }
        }
        return position;
    }

    @Override
    public PatternAreaType getPatternType() {
        return PatternAreaType.RECTANGLE;
    }

    @Override
    public TilingType getTilingType() {
        return TilingType.RECTANGLE2;
    }

    @Override
    public PointInt getTile(int n) {
        // n follows acquisition order; unlike getPositionNb this does not call init(), so the list
        // must already be built.
        return positionsAndTileIndexes.get(n).getSecond();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        if (positionsAndTileIndexes != null) {
            // Indexes are written in pair order, which is the order the JSON constructor pairs
            // them with positions.
            json.put(TILE_INDEXES, JsonConvertible.toJsonArray(positionsAndTileIndexes, p -> p.getSecond().toJson()));
        }
        if (previewImage != null) {
            MdaImage previewToSave;
            // A preview with both sides within the limit is saved as is.
            if (previewImage.getWidth() <= PREVIEW_MAX_DIMENSION && previewImage.getHeight() <= PREVIEW_MAX_DIMENSION) {
                previewToSave = previewImage;
            } else {
                int widthFullRes = previewImage.getWidth();
                int heightFullRes = previewImage.getHeight();
                int widthPreview;
                int heightPreview;
                // The shorter side is set to the limit and the longer side scaled to match, with
                // integer division: a 4096x2048 image becomes 2048x1024, so the long side can
                // still exceed the limit.
                if (widthFullRes < heightFullRes) {
                    widthPreview = PREVIEW_MAX_DIMENSION;
                    heightPreview = PREVIEW_MAX_DIMENSION * heightFullRes / widthFullRes;
                } else {
                    widthPreview = PREVIEW_MAX_DIMENSION * widthFullRes / heightFullRes;
                    heightPreview = PREVIEW_MAX_DIMENSION;
                }
                ImageData dataMini = previewImage.getData().createMini(widthPreview, heightPreview);
                // Reduced data is wrapped with the full-resolution width and height, and the
                // original tags and LUT are copied over.
                previewToSave = new MdaImageImpl(new FakeResolutionData(previewImage.getWidth(), previewImage.getHeight(), dataMini));
                previewToSave.setTags(previewImage.getTags());
                previewToSave.setLut(previewImage.getLut());
            }
            json.put(PREVIEW_IMAGE, MdaImageJsonSerializer.encode(previewToSave));
        }
        if (previewTiling != null) {
            json.put(PREVIEW_TILING, previewTiling.toJson());
        }
        if (positionGenerator != null) {
            json.put(POSITION_GENERATOR, positionGenerator.toJson());
        }
        json.put(Z_USED_AS_ZCENTER, zUsedAsCenter);
        return json;
    }

    @Override
    public int getPositionNb() {
        // init() runs first; the count is 0 while the list is still null, as after a reset that
        // init did not rebuild.
        init();
        if (positionsAndTileIndexes != null) {
            return positionsAndTileIndexes.size();
        }
        return 0;
    }

    // Largest rectangle under a histogram, using a stack of increasing bar indexes
    private static AreaRightLeft maxHist(int[] row) {
        // Holds bar indexes with non-decreasing heights; when a lower bar arrives at i, the popped
        // bar's height spans from just after the new stack top to i - 1. For row [2,1,2] the best
        // area is 3, with left 0 and right 2.
        Deque<Integer> result = new LinkedList<Integer>();
        int maxArea = 0;
        // Both bounds stay -1 when no area beats 0, as for a row of zeros.
        int maxLeft = -1;
        int maxRight = -1;
        int area = 0, left;
        int i = 0;
        while (i < row.length) {
            if (result.isEmpty() || row[result.peek()] <= row[i]) {
                result.push(i++);
            } else {
                left = result.peek();
                int topVal = row[left];
                result.pop();
                area = topVal * i;
                if (!result.isEmpty()) {
                    left = result.peek() + 1;
                    area = topVal * (i - left);
                } else {
                    left = 0;
                }
                if (area > maxArea) {
                    maxArea = area;
                    maxLeft = left;
                    maxRight = i - 1;
                }
            }
        }
        // Bars left on the stack extend to the end of the row, so their right bound is the last
        // index.
        while (!result.isEmpty()) {
            left = result.peek();
            int topVal = row[left];
            result.pop();
            area = topVal * i;
            if (!result.isEmpty()) {
                left = result.peek() + 1;
                area = topVal * (i - left);
            } else {
                left = 0;
            }
            if (area > maxArea) {
                maxArea = area;
                maxLeft = left;
                maxRight = row.length - 1;
            }
        }
        return new AreaRightLeft(maxArea, maxRight, maxLeft);
    }

    // Largest rectangle of non-null cells, computed row by row from column heights
    private static MaxRectangle maxRectangle(Object[][] obs) {
        int top = 0, bottom = 0, right = 0, left = 0, result = 0;
        boolean valid = false;
        // Occupancy matrix: 1 for a non-null cell, 0 for an empty one.
        int[][] a = new int[obs.length][];
        for (int i = 0; i < obs.length; i++) {
            a[i] = new int[obs[i].length];
            for (int j = 0; j < obs[i].length; j++) {
                if (obs[i][j] == null) {
                    a[i][j] = 0;
                } else {
                    a[i][j] = 1;
                    valid = true;
                }
            }
        }
        // Returns null when no cell is occupied; initImpl then clears the whole grid.
        if (!valid) {
            return null;
        }
        // first row gives the initial best rectangle
        AreaRightLeft firstHist = maxHist(a[0]);
        // Result from the first row alone leaves top and bottom at 0.
        result = firstHist.area;
        left = firstHist.left;
        right = firstHist.right;
        int tmpResult, tmpLeft, tmpRight;
        for (int i = 1; i < a.length; i++) {
            for (int j = 0; j < a[i].length; j++) {
                // row sum instead of 0 or 1
                if (a[i][j] == 1) {
                    // Each entry becomes the number of consecutive occupied cells ending at this
                    // row, and an empty cell keeps 0, which resets the column's height.
                    a[i][j] += a[i - 1][j];
                }
            }
            AreaRightLeft tmpHist = maxHist(a[i]);
            tmpResult = tmpHist.area;
            tmpLeft = tmpHist.left;
            tmpRight = tmpHist.right;
            // Only a strictly larger area replaces the best one, so on ties the earlier row wins.
            if (tmpResult > result) {
                result = tmpResult;
                left = tmpLeft;
                right = tmpRight;
                bottom = i;
                // Height is area divided by width: area 6 with left 1 and right 3 gives width 3
                // and height 2, so bottom 4 gives top 3.
                top = bottom - result / (right - left + 1) + 1;
            }
        }
        return new MaxRectangle(result, top, bottom, right, left);
    }

    /**
     * Area with inclusive column bounds, as returned by maxHist.
     */
    private static class AreaRightLeft {
        int area;
        int right;
        int left;

        public AreaRightLeft(int area, int right, int left) {
            this.area = area;
            this.right = right;
            this.left = left;
        }
    }

    /**
     * Adds inclusive row bounds, as used by initImpl to keep cells in rows top through bottom.
     */
    private static class MaxRectangle extends AreaRightLeft {
        int top;
        int bottom;

        public MaxRectangle(int area, int top, int bottom, int right, int left) {
            super(area, right, left);
            this.top = top;
            this.bottom = bottom;
        }

    }

    @Override
    public RectangleMosaicElem2 clone() {
        // Built through the copy constructor, so the clone shares its pair list, generator and
        // preview objects with this mosaic.
        return new RectangleMosaicElem2(this);
    }

    /**
     * Uses the focus map group's positions, or the generator's control points when there are none.
     * If none of them has the focus axis in use and a preview tiling exists, the preview tiling's
     * interpolator is returned. Otherwise the points are loaded into the focus map's interpolator,
     * which is returned.
     */
    @Override
    public FocusMapInterpolator getFocusMapInterpolator() {
        FocusMapInterpolator interpolator = getFocusMapGroup().getFocusMap().getInterpolator();
        List<PositionObj> focusMapPositions = getFocusMapGroup().getFocusMap().getPositions();
        if (focusMapPositions.isEmpty()) {
            focusMapPositions = getStaticFocusMap();
        }
        SubDeviceId focusAxis = getAxis().getFocusAxis();
        boolean hasFocusData = focusAxis != null && focusMapPositions.stream().anyMatch(p -> p.get(focusAxis) != null && p.get(focusAxis).isUsed());
        if (!hasFocusData && previewTiling != null) {
            return previewTiling.getFocusMapInterpolator();
        }
        interpolator.setPoints(getAxis().getxAxis(), getAxis().getyAxis(), focusAxis, focusMapPositions);
        return interpolator;
    }

    @Override
    protected List<PositionObj> getStaticFocusMap() {
        if (positionGenerator != null) {
            // Control points are copied into a new list, whereas getControlPoints returns the
            // generator's collection itself.
            return new ArrayList<>(positionGenerator.getControlPoints());
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public boolean isValid(double x, double y, double cameraWidth, double cameraHeight) {
        MosaicCalibration mosaicCalib = getMosaicCalib();
        if (mosaicCalib != null) {
            PointDouble p = mosaicCalib.convertInv(getCenterX(), getCenterY(), x, y);
            x = p.x;
            y = p.y;
        }
        double xMin = getCenterX() - getWidth() / 2;
        double xMax = getCenterX() + getWidth() / 2;
        double yMin = getCenterY() - getHeight() / 2;
        double yMax = getCenterY() + getHeight() / 2;
        return x + cameraWidth / 2 < xMax
                && x - cameraWidth / 2 > xMin
                && y + cameraHeight / 2 < yMax
                && y - cameraHeight / 2 > yMin;
    }

    /**
     * Width, height and center are all read after init(), so they reflect the last successful
     * initImpl.
     */
    @Override
    public double getWidth() {
        init();
        return width;
    }

    @Override
    public double getHeight() {
        init();
        return height;
    }

    @Override
    public double getCenterX() {
        init();
        return xCenter;
    }

    @Override
    public double getCenterY() {
        init();
        return yCenter;
    }

    public List<RoiData> getRoiPositionFilters() {
        // ROIs supplied by the generator for this mosaic, which each kept cell's camera field must
        // intersect in initImpl.
        return positionGenerator.getRoiPositionFilters(this);
    }

    /**
     * Maps every vertex of every ring of roi from preview pixels to stage positions, after
     * shifting it by half a camera field in preview pixels. The ratio is camera pixel size over
     * preview pixel size: 0.5 over 2 gives 0.25, so a 2048-pixel-wide camera spans 512 preview
     * pixels, a shift of 256. Without a preview image or camera, the result is empty.
     */
    protected <T> List<T> getPositionVertices(RoiData roi, Function<PositionObj, T> converter) {
        Camera camera = getCamera();
        if (previewImage != null && camera != null) {
            double pixelSizePreview = MMTags.getPixelSizeUm(previewImage.getTags());
            double pixelSize = DeviceUtils.computeUnitPerPixelUm(camera);
            double ratio = pixelSize / pixelSizePreview;
            double cameraWidthPreviewPixel = camera.getImageWidth() * ratio;
            double cameraHeightPreviewPixel = camera.getImageHeight() * ratio;
            return roi.getVertices().stream()
                    .flatMap(e -> e.stream())
                    .map(p -> MMTags.getXyPosition(previewImage, new PointDouble(p.x + cameraWidthPreviewPixel / 2,
                            p.y + cameraHeightPreviewPixel / 2), previewImage.getPositionObj()))
                    .map(converter)
                    .toList();
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Dropping the pairs makes the next init rebuild them.
        this.positionsAndTileIndexes = null;
    }

    public MdaImage getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(MdaImage previewImage) {
        this.previewImage = previewImage;
    }

    public RectangleMosaicElem2 getPreviewTiling() {
        return previewTiling;
    }

    /**
     * Affects which interpolator getFocusMapInterpolator falls back to.
     */
    public void setPreviewTiling(RectangleMosaicElem2 previewTiling) {
        this.previewTiling = previewTiling;
    }

    public List<RectangleMosaicElem2> splitPerRoi() {
        if (positionGenerator != null) {
            // Without a generator, the result is a one-element list holding this mosaic itself,
            // not a copy.
            return positionGenerator.splitPerRoi(this);
        } else {
            return List.of(this);
        }
    }

    public Collection<PositionObj> getControlPoints() {
        if (positionGenerator != null) {
            return positionGenerator.getControlPoints();
        } else {
            return Collections.emptyList();
        }
    }

    public boolean isZUsedAsCenter() {
        return zUsedAsCenter;
    }

    /**
     * Unlike setPositionGenerator, this does not call reset.
     */
    public void setZUsedAsCenter(boolean zUsedAsCenter) {
        this.zUsedAsCenter = zUsedAsCenter;
    }

}
