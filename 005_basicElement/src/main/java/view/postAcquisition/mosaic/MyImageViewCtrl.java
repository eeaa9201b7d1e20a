/*
 * A controller that turns canvas mouse input and size changes into a viewport over an MdaImage and
 * renders the visible part. The viewport is stored as fractions (0 to 1) of the image width and
 * height. Canvas coordinates are converted to image pixels before the overridden onMouse hooks
 * compute zoom or pan. The results are clamped by clampViewportInView and stored with setViewport,
 * and onViewportChanged redraws. refresh reads sizes and the viewport on the calling thread, then
 * queues a job on the refresher. That job converts tile data to FX images through a cache keyed by
 * tile rectangle and hands the drawing to Utilities.runSafe. Image, LUT, mask and sub-image
 * changes only clear validCache; the next render job empties the cache.
 */
package view.postAcquisition.mosaic;

import basicElement.fxElement.AutoContrastMode;
import basicElement.fxElement.ImageViewMouseMode;
import basicElement.imageTreatment.ImageMask;
import basicElement.imageTreatment.LutSpecialInterval;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.Viewport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.image.Image;

import utils.RectangleDouble;
import utils.RectangleInt;
import utils.RunThreadOneByOne;
import utils.Utilities;

public class MyImageViewCtrl extends ImageDisplayerBaseCtrl {
	/**
	 * False means the cached FX images are stale; it is read and written under the cache lock
	 * because render jobs clear the map based on it.
	 */
	private boolean validCache = true;
	/**
	 * Keyed by the tile's pixel rectangle, so lookups rely on RectangleInt equality; being weak, a
	 * lookup can also miss or return null.
	 */
	private Map<RectangleInt, Image> cache = new WeakHashMap<>();
	private MyImageView view;
	private double offsetX;
	private double offsetY;
	/**
	 * Factors multiply the viewport size: below 1 shrinks the viewport, which zooms in.
	 */
	private final static double ZOOM_IN_FACTOR = 1. / 1.5;
	private final static double ZOOM_OUT_FACTOR = 1.5;
	private final static int MIN_PIXELS = 100;
	private RunThreadOneByOne refresher = new RunThreadOneByOne();
	private BooleanProperty borderVisible;
	/**
	 * Ignores its argument and returns the base class's current sub-image.
	 */
	private final UnaryOperator<MdaImage> defaultSubImageGetter = image -> this.getSubImage();
	private UnaryOperator<MdaImage> subImageGetter = defaultSubImageGetter;
	/**
	 * Time of the last render start, used to keep at least 100 ms between renders.
	 */
	private long lastdisplayTimeStamp;
	private Supplier<AutoContrastMode> autoContrastMode;
	private ObjectProperty<ImageViewMouseMode> mouseMode;

	public MyImageViewCtrl(MyImageView view, Supplier<AutoContrastMode> autoContrastMode,
			ObjectProperty<ImageViewMouseMode> mouseMode) {
		this.view = view;
		this.mouseMode = (mouseMode == null) ? new SimpleObjectProperty<>(ImageViewMouseMode.SOFTWARE_MOVE) : mouseMode;
		this.autoContrastMode = autoContrastMode;
		view.setCtrl(this);
	}

	public void scroll(double x, double y, double deltaY) {
		PointDouble pointPixel = this.toPixelPoint(view.getWidth(), view.getHeight(), x, y);
		this.mouseScrolledOnImage(pointPixel.x, pointPixel.y, deltaY);
	}

	@Override
	protected boolean onMouseScrolledOnImage(double x, double y, double delta) {
		Viewport curViewport = this.getViewport();
		MdaImage image = this.getImage();
		if (curViewport == null || image == null)
			return true;

		if ((this.mouseMode.get() == ImageViewMouseMode.SOFTWARE_MOVE)
				|| (this.mouseMode.get() == ImageViewMouseMode.ROI)) {
			double scale;

			if (delta > 0)
				scale = ZOOM_IN_FACTOR;
			else
				scale = ZOOM_OUT_FACTOR;

			// Example: a 1000x500 image with a 0.2x0.2 viewport shows 200x100 pixels. The width
			// ratio is 100/200 = 0.5 and the height ratio is 100/100 = 1.0, so minScale is 0.5. A
			// zoom-in by 2/3 passes the clamp and leaves about 133x67 pixels.
			double minScale = Math.min(MIN_PIXELS / curViewport.getWidth() / image.getWidth(),
					MIN_PIXELS / curViewport.getHeight() / image.getHeight());
			double maxScale = Math.max(image.getWidth() / curViewport.getWidth(),
					image.getHeight() / curViewport.getHeight());
			scale = NumberClamp.clamp(scale, minScale, maxScale);
			// Keeps the image point under the cursor fixed. Example: cursor at pixel 500 of 1000
			// (0.5) with an old x of 0.25 and scale 2/3 gives 0.5 - 0.25 * 2/3 ≈ 0.333.
			double viewportX = x / image.getWidth() - (x / image.getWidth() - curViewport.getX()) * scale;
			double viewportY = y / image.getHeight() - (y / image.getHeight() - curViewport.getY()) * scale;
			double viewportWidth = scale * curViewport.getWidth();
			double viewportHeight = scale * curViewport.getHeight();
			Viewport newViewport = clampViewportInView(viewportX, viewportY, viewportWidth, viewportHeight);
			this.setViewport(newViewport);
			return false;
		}
		return true;
	}

	public void mousePressed(double x, double y) {
		PointDouble pointPixel = this.toPixelPoint(view.getWidth(), view.getHeight(), x, y);
		this.mousePressedOnImage(pointPixel.x, pointPixel.y);
	}

	@Override
	protected boolean onMousePressedOnImage(double x, double y) {
		// The press point is kept in image pixels and is not updated while dragging.
		offsetX = x;
		offsetY = y;
		return true;
	}

	public void mouseDragged(double x, double y) {
		PointDouble pointPixel = this.toPixelPoint(view.getWidth(), view.getHeight(), x, y);
		this.mouseDraggedOnImage(pointPixel.x, pointPixel.y);
	}

	@Override
	protected boolean onMouseDraggedOnImage(double x, double y) {
		if (this.mouseMode.get() == ImageViewMouseMode.SOFTWARE_MOVE) {
			Viewport viewport = this.getViewport();
			MdaImage image = this.getImage();

			// Because the viewport then moves by this delta, the cursor's image pixel becomes the
			// pressed pixel again on the next event. The grabbed point therefore stays under the
			// cursor until clamping stops it.
			double moveX = offsetX - x;
			double moveY = offsetY - y;

			if (viewport == null || image == null)
				return false;

			double oldX = viewport.getX();
			double oldY = viewport.getY();

			double viewportX = moveX / image.getWidth() + viewport.getX();
			double viewportY = moveY / image.getHeight() + viewport.getY();
			Viewport newViewport = clampViewportInView(viewportX, viewportY, viewport.getWidth(), viewport.getHeight());

			// Skips setViewport when clamping leaves the position unchanged, for example at the
			// image edge, which avoids a useless redraw.
			if ((oldX != newViewport.getX()) || (oldY != newViewport.getY())) {
				this.setViewport(newViewport);
			}
			return false;
		}
		return true;
	}

	/**
	 * Widens or heightens the viewport until its pixel aspect matches the canvas, caps each side
	 * at the whole image, then clamps the origin. Example: image 1000x500, viewport 0.5x0.5
	 * (500x250 px, ratio 2), canvas 800x200 (ratio 4): the width becomes 0.5*4/2 = 1.0, the height
	 * stays 0.5, and x is forced to 0.
	 */
	private Viewport clampViewportInView(double x, double y, double width, double height) {
		MdaImage image = this.getImage();
		int imageWidth, imageHeight;
		if (image != null) {
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
		} else {
			imageWidth = 1;
			imageHeight = 1;
		}

		double viewportRatio = (width * imageWidth) / (height * imageHeight);
		double canvasRatio = view.getWidth() / view.getHeight();

		double newWidth = width;
		double newHeight = height;

		// A zero canvas height gives Infinity or NaN here, and then the size is left as requested.
		if (Double.isFinite(canvasRatio)) {
			if (viewportRatio < canvasRatio) {
				newWidth = width * canvasRatio / viewportRatio;
			} else {
				newHeight = height / canvasRatio * viewportRatio;
			}
		}

		newWidth = Math.min(newWidth, 1.0);
		newHeight = Math.min(newHeight, 1.0);

		double maxX = 1.0 - newWidth;
		double maxY = 1.0 - newHeight;
		// When the viewport covers the whole axis there is no room to move, so the origin is
		// pinned to 0.
		double newX =maxX <= 0 ? 0 : NumberClamp.clamp(x, 0, maxX);
		double newY = maxY <= 0 ? 0 : NumberClamp.clamp(y, 0, maxY);

		return new Viewport(newX, newY, newWidth, newHeight);
	}

	@Override
	protected void onImageChanged(String camera,MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(camera,oldImage, newImage);

		synchronized (cache) {
			this.validCache = false;
		}
		if (newImage == null) {
			view.clearRect(0, 0, view.getWidth(), view.getHeight());
		} else {
			// The first image, or a missing viewport, resets the view to the whole image, with no
			// explicit refresh on this path.
			boolean resetScale = (oldImage == null || this.getViewport() == null);
			if (resetScale) {
				this.setViewport(new Viewport(0, 0, 1, 1));
				return;
			}

			this.refresh();
		}

	}

	@Override
	protected void onViewportChanged(String camera,Viewport rect) {
		super.onViewportChanged(camera,rect);
		refresh(rect);
	}

	@Override
	protected void refresh() {
		refresh(this.getViewport());
	}

	private void refresh(Viewport rawViewport) {
		// Nothing is drawn while detached; MyImageView refreshes once it enters a scene.
		if (view.getScene() == null)
			return;

		// The stored viewport is re-clamped against the current canvas size before use, without
		// changing the stored value.
		Viewport viewport = (rawViewport==null)? null : this.clampViewportInView(rawViewport.getX(), rawViewport.getY(), rawViewport.getWidth(), rawViewport.getHeight());
		long start = System.currentTimeMillis();
		boolean printPerf = false;
		double ivWidth = view.getWidth();
		double ivHeight = view.getHeight();

		// Usually yields a sub-image of the current image; the default getter returns
		// getSubImage().
		MdaImage curImage = (this.subImageGetter==null)?this.getImage():this.subImageGetter.apply(this.getImage());

		if ((curImage == null) || (viewport == null) || (ivWidth == 0) || (ivHeight == 0)) {
			view.clearRect(0, 0, ivWidth, ivHeight);
			return;
		}

		// Converts the fractional viewport to image pixel coordinates.
		double viewportX = viewport.getX() * curImage.getWidth();
		double viewportY = viewport.getY() * curImage.getHeight();
		double viewportWidth = viewport.getWidth() * curImage.getWidth();
		double viewportHeight = viewport.getHeight() * curImage.getHeight();
		PointDouble fitSize = getEffIvSize(ivWidth,ivHeight,viewport,curImage);
		// Sizes, viewport and image are captured here, so the queued job renders this state even
		// if they change before it runs.
		this.refresher.add(() -> {
			ScaleAndLut lut = curImage.getLut();
			if(lut!=null) {
				// Auto contrast runs before tiles are converted, so the converted images use the
				// updated LUT.
				lut.doAutoContrast(curImage, this.autoContrastMode.get());
			}
			// Leave at least 100 ms between two displays
			while (System.currentTimeMillis() - this.lastdisplayTimeStamp < 100) {
				try {
					long sleep = 100 - (System.currentTimeMillis() - this.lastdisplayTimeStamp);
					Thread.sleep(sleep);
				} catch (Exception e) {

				}
			}
			this.lastdisplayTimeStamp = System.currentTimeMillis();
			Collection<RectangleDouble> borders;
			List<ImageAndPosition> imagesToRender = new ArrayList<>();
			double w, h, x, y, factor;
			int tileX, tileY, tileWidth, tileHeight;
			Image fxImage;
			PointDouble displayOrigin;
			int pixelTotal = 0;
			
			try {
				long conversionDuration = 0;
				long drawDuration = 0;
				// Rounds outward to whole pixels and caps at the image size. Example: viewportX
				// 10.4 and width 100.2 give tileX 10 and an end of ceil(110.6) = 111, so tileWidth
				// is 101.
				tileX = (int) Math.floor(viewportX);
				tileY = (int) Math.floor(viewportY);
				tileWidth = Math.min((int) Math.ceil(viewportX + viewportWidth), curImage.getWidth()) - tileX;
				tileHeight = Math.min((int) Math.ceil(viewportY + viewportHeight), curImage.getHeight()) - tileY;
				List<ImageDataAndOffset> datas = curImage.getDatas(tileX, tileY, tileWidth, tileHeight, (int)ivWidth, (int)ivHeight);
	
				for (ImageDataAndOffset dataAndOffset : datas) {
					// The tile offset relative to the viewport origin, still in image pixels.
					x = dataAndOffset.getX()-viewportX;
					y = dataAndOffset.getY()-viewportY;
					// The same factor is used on both axes so tiles keep their aspect ratio; the
					// smaller ratio keeps the whole viewport inside the canvas.
					factor = Math.min(ivWidth / viewportWidth, ivHeight / viewportHeight);
					w = factor * dataAndOffset.getWidth();
					h = factor * dataAndOffset.getHeight();
					displayOrigin = toDisplayDistance(ivWidth, ivHeight, x, y);
					long startConvert = System.currentTimeMillis();
					fxImage = null;
					ImageData data = dataAndOffset.getData();
					if(data==null) {
						continue;
					}
					synchronized (cache) {
						// The stale cache is emptied once, by the first tile that reaches this
						// point, and then marked valid.
						if (!validCache) {
							cache.clear();
						}
						validCache = true;
					}
					RectangleInt keyCache = new RectangleInt(dataAndOffset.getX(),dataAndOffset.getY(),dataAndOffset.getWidth(),dataAndOffset.getHeight());
					if (cache.containsKey(keyCache)) {
						fxImage = cache.get(keyCache);
					}
					// Converting needs a LUT, so an uncached tile without one is skipped.
					if (fxImage == null && lut != null) {
						fxImage = data.getFXImage(lut);
						cache.put(keyCache, fxImage);
					}
					conversionDuration += System.currentTimeMillis() - startConvert;
					if (fxImage != null) {
	
						long startDraw = System.currentTimeMillis();
						imagesToRender.add(new ImageAndPosition(displayOrigin.x, displayOrigin.y, w, h, fxImage));
	
						drawDuration += System.currentTimeMillis() - startDraw;
						pixelTotal += fxImage.getWidth() * fxImage.getHeight();
					}
				}
	
				if (this.isBorderVisible()) {
					// Borders come back in image coordinates and are converted to screen space
					// when drawn.
					borders = curImage.getBorders((int)viewportX,(int)viewportY,(int)viewportWidth,(int)viewportHeight);
				} else {
					borders = Collections.emptyList();
				}
	
				if (lut != null) {
					// Masks are placed at the image origin and scaled from their own pixel size;
					// they are added after the tiles so they are drawn on top.
					for (ImageMask mask : lut.getMasks()) {
						Image imageMask = mask.getImageMask();
						PointDouble point = toDisplayPoint(ivWidth, ivHeight, 0, 0);
						PointDouble size = toDisplayDistance(ivWidth, ivHeight, imageMask.getWidth(),
								imageMask.getHeight());
						imagesToRender.add(new ImageAndPosition(point.getX(), point.getY(), size.getX(), size.getY(),
								imageMask));
					}
				}
				// Clears only the strips right of and below the fitted area, then draws tiles,
				// masks and finally red borders, so borders stay on top.
				double fitWidth = Math.min(fitSize.getX(), ivWidth);
				double fitHeight = Math.min(fitSize.getY(), ivHeight);
				Utilities.runSafe(()->{
					view.clearRect(fitWidth, 0, ivWidth - fitWidth, fitHeight);
					view.clearRect(0, fitHeight, ivWidth, ivHeight - fitHeight);
					view.setFitWidth(fitWidth);
					view.setFitHeight(fitHeight);
					for (ImageAndPosition imgPos : imagesToRender) {
						view.drawImage(imgPos.image, imgPos.x, imgPos.y, imgPos.width, imgPos.height);
					}
					for (RectangleDouble rect : borders) {
						PointDouble point = toDisplayPoint(ivWidth, ivHeight, rect.getX(), rect.getY());
						PointDouble size = toDisplayDistance(ivWidth, ivHeight, rect.getWidth(), rect.getHeight());
						view.drawRect(point.getX(), point.getY(), size.getX(), size.getY());
					}
				});
				if (printPerf) {
					Logger.log(ELogLevel.LOG_TRACE,
								"updateCanvas  : " + (int) view.getWidth() + "x" + (int) view.getHeight() + " -> "
										+ (int) view.getWidth() * (int) view.getHeight() + "\n\timage : "
										+ "(" + pixelTotal + " pixels): " + (System.currentTimeMillis() - start) + "ms" + " ("
										+ conversionDuration + "/" + drawDuration + ")");
				}
			}catch(Exception e) {
				// Any failure ends just this render job; the canvas keeps its previous content.
				e.printStackTrace();
			}
		});
	}
	

	/**
	 * @see #borderVisibleProperty()
	 */
	public void setBorderVisible(boolean b) {
		this.borderVisibleProperty().set(b);
	}

	/**
	 * @see #borderVisibleProperty()
	 */
	public boolean isBorderVisible() {
		// Reads false without creating the property.
		return borderVisible != null && this.borderVisibleProperty().get();
	}

	/**
	 * @return this property represents whether the borders of the mosaic tiles are
	 *         displayed or not
	 */
	public BooleanProperty borderVisibleProperty() {
		if (borderVisible == null) {
			borderVisible = new SimpleBooleanProperty();
		}
		return borderVisible;
	}

	/**
	 * Called on canvas resizes; force is true on the first non-zero size.
	 */
	public void adjustViewport(boolean force) {
		Viewport oldViewport = this.getViewport();
		MdaImage image = this.getImage();

		if (oldViewport == null || image == null)
			return;

		Viewport newViewport = clampViewportInView(oldViewport.getX(), oldViewport.getY(), oldViewport.getWidth(),
				oldViewport.getHeight());

		boolean differentViewport = !oldViewport.equals(newViewport);
		// True when the viewport, in pixels, is relatively wider than the canvas.
		boolean ratio = newViewport.getWidth() * image.getWidth()
				/ (newViewport.getHeight() * image.getHeight()) > (view.getWidth() / view.getHeight());
		boolean dontFill = this.dontFill(newViewport, image);

		if (force || differentViewport || ratio || dontFill) {
			this.setViewport(newViewport);
		}
	}

	/**
	 * True when the fitted image is smaller than the canvas in both directions, leaving empty
	 * space that a new viewport can fill.
	 */
	private boolean dontFill(Viewport viewport, MdaImage image) {
		double ivWidth = view.getWidth();
		double ivHeight = view.getHeight();
		if (ivWidth <= 0 || ivHeight <= 0)
			return false;
		PointDouble fitSize = getEffIvSize(ivWidth,ivHeight,viewport,image);
		return fitSize.getX() < ivWidth && fitSize.getY() < ivHeight;
	}

	@Override
	protected void onLutChanged() {
		synchronized (cache) {
			this.validCache = false;
		}
		this.refresh();
	}

	@Override
	protected void onImageDisplayerChanged() {
		super.onImageDisplayerChanged();
		this.refresh();
	}

	public void setSubImageGetter(UnaryOperator<MdaImage> subImageGetter) {
		// Null restores the default getter; the identity check avoids invalidating the cache when
		// nothing changed.
		if (subImageGetter == null) {
			subImageGetter = defaultSubImageGetter;
		}
		if (this.subImageGetter != subImageGetter) {
			this.subImageGetter = subImageGetter;
			synchronized (cache) {
				this.validCache = false;
			}
			this.refresh();
		}
	}

	@Override
	protected void onSpecialLutIntervalChanged(LutSpecialInterval[] intervals) {
		super.onSpecialLutIntervalChanged(intervals);
		// Special intervals and masks change the rendered output like a LUT change, so they reuse
		// its invalidation and refresh.
		this.onLutChanged();
	}

	@Override
	protected void onImageMaskChanged() {
		super.onImageMaskChanged();
		this.onLutChanged();
	}

	@Override
	protected void onSubImageIndexChanged(int oldIndex, int newIndex) {
		super.onSubImageIndexChanged(oldIndex, newIndex);
		synchronized (cache) {
			this.validCache = false;
		}
		refresh();
	}

	/**
	 * A screen-space placement computed in the render job and drawn later inside runSafe.
	 */
	private final static class ImageAndPosition {
		private final double x;
		private final double y;
		private final double width;
		private final double height;
		private final Image image;

		public ImageAndPosition(double x, double y, double width, double height, Image image) {
			super();
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.image = image;
		}

	}
}
