package basicElement.fxElement.chart.chartfxlib;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.ceil;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sqrt;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ShortImageData;

import de.gsi.chart.Chart;
import de.gsi.chart.XYChart;
import de.gsi.chart.axes.Axis;
import de.gsi.chart.renderer.spi.AbstractContourDataSetRendererParameter;
import de.gsi.dataset.DataSet;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;

import org.json.JSONObject;

/**
 * renderer that bins X,Y,Z data into a phasor plot image with lifetime ticks
 */
public class PhasorPlotRenderer extends AbstractContourDataSetRendererParameter<PhasorPlotRenderer> {

    // here we define the position of the legend
    // LEGEND_POSITION_X_RATIO and LEGEND_POSITION_Y_RATIO are ratio from 0 to 1 with respect to chart width & height
    private static final double LEGEND_POSITION_X_RATIO = 0.05;
    private static final double LEGEND_POSITION_Y_RATIO = 0.1;
    private static final double LEGEND_POSITION_WIDTH_MIN = 10.;
    private static final double LEGEND_POSITION_WIDTH_RATIO = 0.;
    private static final double LEGEND_POSITION_HEIGHT_MIN = 50.;
    private static final double LEGEND_POSITION_HEIGHT_RATIO = 0.20;

    // size of the default LUT
    private static final int LUT_SIZE = 256;

    @Override
    public Canvas drawLegendSymbol(final DataSet dataSet, final int dsIndex, final int width, final int height) {
        return null;
    }

    /**
     * Merges the passed datasets with the renderer's own, bins every point whose x,y lies inside
     * the axis ranges into a grid of resolutation-sized cells, sums z per cell, and draws the grid
     * with the fire LUT, a legend, the semicircle and lifetime ticks. Throws for non-XY charts.
     */
    public List<DataSet> render(GraphicsContext gc, final Chart chart, final int dataSetOffset, final ObservableList<DataSet> datasets) {
        if (!(chart instanceof XYChart)) {
            throw new InvalidParameterException("must be derivative of XYChart for renderer - " + this.getClass().getSimpleName());
        }
        final List<DataSet> localDataSetList = new ArrayList<>(datasets);
        localDataSetList.addAll(getDatasets());

        // check if there is dataset
        if (localDataSetList.isEmpty()) {
            return localDataSetList;
        }

        // get ranges
        XYChart xyChart = (XYChart) chart;
        final Axis xAxis = xyChart.getXAxis();
        final Axis yAxis = xyChart.getYAxis();
        final double xMin = xAxis.getMin();
        final double xMax = xAxis.getMax();
        final double yMin = yAxis.getMin();
        final double yMax = yAxis.getMax();        
        // Each image pixel covers 1e-3 axis units, so an axis range of 0..1 gives a 1000x1000
        // image; for ranges above 1 the pixel size grows with the larger range, so the image
        // stays at most 1000 pixels per side.
        double resolutation = 1e-3;
        // check size
        final double xSize = xMax - xMin;
        final double ySize = yMax - yMin;
        resolutation *= max(1., max(xSize, ySize));
        
        MdaImage image = null;
        // With an empty or inverted axis range nothing is drawn and the merged list is still
        // returned.
        if(ySize>0 && xSize>0) {
            final int width = (int) ceil( xSize / resolutation);
            final int height = (int) ceil(ySize / resolutation);

            // accumulate the z values into a 16 bit image
            short[] data = new short[width*height];
            for(DataSet dataset : localDataSetList) {
                if(dataset instanceof DatasetAndImage) {
                    if(dataset.getDataCount()>0) {
                        // Only the first point's metadata is read, and a later DatasetAndImage
                        // with data replaces an earlier one.
                        image = ((DatasetAndImage) dataset).getMetadata(0);
                    }
                }
                for(int i=0; i<dataset.getDataCount(); i++) {
                    double x = dataset.get(0, i);
                    double y = dataset.get(1, i);
                    double z = dataset.get(2, i);
                    // The cast truncates toward zero, so points just below xMin or yMin fall into
                    // column or row 0 instead of being dropped by the bounds check.
                    int imgX = (int) ((x-xMin)/resolutation);
                    int imgY = (int) ((y-yMin)/resolutation);
                    if(imgX>=0 && imgX<width && imgY>=0 && imgY<height) {
                        int pixel = imgY * width + imgX;
                        // Sums are kept in 16 bits; a cell total above 0xFFFF is clamped to 0xFFFF,
                        // and z is truncated when the sum is cast back to short.
                        data[pixel] = (short) min(0xFFFF, Short.toUnsignedInt(data[pixel])+z);
                    }
                }
            }            
            
            // find min and max z value
            int min = 256;
            int max = 0;
            for(short b: data) {
                min = Math.min(min, Short.toUnsignedInt(b));
                max = Math.max(max, Short.toUnsignedInt(b));
            }
            
            // get fire LUT
            int[] fireLut = ScaleAndLut.presetLuts.get("fire");
            int[] lut;
            if(fireLut!=null) {
                // The preset is cloned because the first entries are overwritten below and the
                // shared preset must not change.
                lut = fireLut.clone();
            } else {
                lut = ScaleAndLut.generateLut(Color.WHITE);
            }            
            // force the background to a dark colour
            for(int i=0; i<6; i++) { lut[i] = 0xFF18242D; }
                
            int pixelMax = 0xFFFF;
            // The LUT is stretched between the observed min and max, given as fractions of the
            // full 16-bit range.
            ScaleAndLut sal = new ScaleAndLut((double)min/(double)pixelMax, (double)max/(double)pixelMax, lut);
            
            // draw the image with LUT applied            
            gc.drawImage(new ShortImageData(width, height, 16, data).getFXImage(sal),
                    xAxis.getDisplayPosition(xMin), 
                    yAxis.getDisplayPosition(yMin), 
                    xAxis.getDisplayPosition(xMax)-xAxis.getDisplayPosition(xMin),
                    yAxis.getDisplayPosition(yMax)-yAxis.getDisplayPosition(yMin));
            
            // create an image for the legend as a 1x256 image with the LUT
            WritableImage legendGradient = new WritableImage(1, 256);
            // Row 0 is the top of the image, so the LUT is written in reverse to put the highest
            // value at the top of the legend.
            for(int i=0; i<256; i++) {
                legendGradient.getPixelWriter().setArgb(0, i, lut[255-i]);
            }    
            // draw the legend
            drawLegend(gc, xAxis, yAxis, min, max, legendGradient);
            
            gc.setLineWidth(2);
            gc.setStroke(Color.WHITE);
            gc.setFill(Color.WHITE);
            
            double frequence = 1.;
            if(image!=null) {
                JSONObject tags = image.getTags();
                if(tags!=null) {
                    try {
                        // Without a readable frequency the ticks are computed for a frequency of
                        // 1; a failed read is only printed.
                        frequence = MMTags.getPcoFlimFrequency(tags);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // draw the range
            drawOval(gc, xAxis, yAxis, 0.5, 0, 0.5, 0.5);
            // Largest tick lifetime, where omega*tau = 3.
            double maxLifeTimeTick = 3 / (2*PI*frequence);
            NiceScale niceRange = new NiceScale(0, maxLifeTimeTick);
            double lifeTimeScale = 1;
            String lifeTimeScaleName = "s";
            // Ticks are spaced half the nice spacing apart and eleven are drawn, 0 to 10*dt. The
            // unit is chosen from dt, so dt = 2e-9 gives ns labels; below 5e-10 seconds are kept.
            double dt = niceRange.getTickSpacing()/2;
            if(dt>=5e-4) {
                lifeTimeScale = 1e-3;
                lifeTimeScaleName = "ms";
            } else if (dt>=5e-7) {
                lifeTimeScale = 1e-6;
                lifeTimeScaleName = "\u00B5s";
            } else if (dt>=5e-10) {
                lifeTimeScale = 1e-9;
                lifeTimeScaleName = "ns";
            } 
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            for(int i=0; i<=10; i++) {
                double tau = i*dt;
                drawTick(gc, xAxis, yAxis, decimalFormat.format(tau/lifeTimeScale)+lifeTimeScaleName, frequence, tau);
            }
        }
        
        return localDataSetList;
    }

    private static void drawLegend(GraphicsContext gc, final Axis xAxis, final Axis yAxis, int valueMin, int valueMax,
            WritableImage legendGradient) {
        
        // get the ranges
        double xMin = xAxis.getMin();
        double xMax = xAxis.getMax();
        double yMin = yAxis.getMin();
        double yMax = yAxis.getMax();
        // and the display positions
        double canvasWidth = Math.abs(xAxis.getDisplayPosition(xMax) - xAxis.getDisplayPosition(xMin));
        double canvasHeight = Math.abs(yAxis.getDisplayPosition(yMax) - yAxis.getDisplayPosition(yMin));
        // get the position of the legend on the canvas
        double legendX = canvasWidth * LEGEND_POSITION_X_RATIO;
        double legendY = canvasHeight * LEGEND_POSITION_Y_RATIO;
        // get the size of the legend on the canvas
        double legendWidth = max(LEGEND_POSITION_WIDTH_MIN, canvasWidth * LEGEND_POSITION_WIDTH_RATIO);
        double legendHeight = max(LEGEND_POSITION_HEIGHT_MIN, canvasHeight * LEGEND_POSITION_HEIGHT_RATIO);
        // text properties
        gc.setFont(new Font(gc.getFont().getName(), 16));
        gc.setTextAlign(TextAlignment.CENTER);
        gc.setStroke(Color.WHITE);
        gc.setFill(Color.WHITE);
        // stroke the legend
        gc.setLineWidth(1.0);
        gc.drawImage(legendGradient, legendX, legendY, legendWidth, legendHeight);
        gc.strokeRect(legendX, legendY, legendWidth, legendHeight);
        // write legend values
        gc.setTextBaseline(VPos.BOTTOM);
        gc.fillText(Integer.toString(valueMax), legendX + legendWidth / 2, legendY - 1);
        gc.setTextBaseline(VPos.TOP);
        gc.fillText(Integer.toString(valueMin), legendX + legendWidth / 2, legendY + legendHeight);
    }
    
    /**
     * Draws a circle about the origin through the phasor of the given lifetime. Its radius is
     * 1/sqrt(1+(omega*tau)^2), so omega*tau = 1 gives r of about 0.707.
     */
    static void drawLifeTimeCircle(GraphicsContext gc, final Axis xAxis, final Axis yAxis, double frequence, double lifetime) {
        // First, we compute the angular frequency times the lifetime
        double omegaTau = 2*PI*frequence*lifetime;
        
        // phasor coordinates of a single exponential decay
        // X is the real part and Y is the imaginary part
        double xRef = (1/(1+omegaTau*omegaTau));
        double yRef = (omegaTau/(1+omegaTau*omegaTau));
        
        // distance of the phasor from the origin (0, 0)
        double r = sqrt(xRef*xRef + yRef*yRef);
        
        // draw a circle for this radial life time
        drawOval(gc, xAxis, yAxis, 0, 0, r, r);
    }
    
    /**
     * The line is drawn to ten times the phasor so that it reaches past the semicircle.
     */
    static void drawLifeTimeLine(GraphicsContext gc, final Axis xAxis, final Axis yAxis, double frequence, double lifetime) {
        // First, we compute the angular frequency times the lifetime
        double omegaTau = 2*PI*frequence*lifetime;
        
        // phasor coordinates of a single exponential decay
        // X is the real part and Y is the imaginary part
        double xRef = (1/(1+omegaTau*omegaTau));
        double yRef = (omegaTau/(1+omegaTau*omegaTau));
                
        // draw a line from the origin through this phasor
        gc.strokeLine(xAxis.getDisplayPosition(0), yAxis.getDisplayPosition(0), xAxis.getDisplayPosition(10*xRef), yAxis.getDisplayPosition(10*yRef));
    }
    
    /**
     * min is taken because the y axis display runs downward, so the top-left corner can come from
     * either edge. Sizes are measured from 0 to 2*radius, which assumes a linear axis.
     */
    private static void drawOval(GraphicsContext gc, final Axis xAxis, final Axis yAxis, double xCenter, double yCenter, double xRadius, double yRadius) {
        double x = min(xAxis.getDisplayPosition(xCenter+xRadius), xAxis.getDisplayPosition(xCenter-xRadius));
        double y = min(yAxis.getDisplayPosition(yCenter+yRadius), yAxis.getDisplayPosition(yCenter-yRadius));
        double width = abs(xAxis.getDisplayPosition(2*xRadius)-xAxis.getDisplayPosition(0));
        double height = abs(yAxis.getDisplayPosition(2*yRadius)-yAxis.getDisplayPosition(0));
        gc.strokeOval(x, y, width, height);
    }
    
    /**
     * Marks a lifetime on the semicircle with a short stroke and a label pushed outward from the
     * centre (0.5, 0). The label sits farther out (9%) than the end of the stroke (5%). Labels
     * that would leave the canvas are clamped to its left or right edge.
     */
    static void drawTick(GraphicsContext gc, final Axis xAxis, final Axis yAxis, String name, double frequence, double lifetime) {
        // First, we compute the angular frequency times the lifetime
        double omegaTau = 2*PI*frequence*lifetime;
        
        // phasor coordinates of a single exponential decay
        // X is the real part and Y is the imaginary part
        double xRef = (1/(1+omegaTau*omegaTau));
        double yRef = (omegaTau/(1+omegaTau*omegaTau));
        
        double factorText = 0.09;
        double factorLine = 0.05;
        double xLine = xAxis.getDisplayPosition(xRef)+(xAxis.getDisplayPosition(xRef)-xAxis.getDisplayPosition(0.5))*factorLine;
        double yLine = yAxis.getDisplayPosition(yRef)+(yAxis.getDisplayPosition(yRef)-yAxis.getDisplayPosition(0))*factorLine;
        double xText = xAxis.getDisplayPosition(xRef)+(xAxis.getDisplayPosition(xRef)-xAxis.getDisplayPosition(0.5))*factorText;
        double yText = yAxis.getDisplayPosition(yRef)+(yAxis.getDisplayPosition(yRef)-yAxis.getDisplayPosition(0))*factorText;
        
        TextAlignment textAlign = TextAlignment.CENTER;
        VPos vAlign = VPos.CENTER;
        if(xText<0) {
            xText=0;
            textAlign = TextAlignment.LEFT;
        } else if (xText>gc.getCanvas().getWidth()) {
            xText=gc.getCanvas().getWidth();
            textAlign = TextAlignment.RIGHT;
            vAlign = VPos.BOTTOM;
        }
        
        // draw
        gc.setFont(new Font(gc.getFont().getName(), 16));
        gc.setTextAlign(textAlign);
        gc.setTextBaseline(vAlign);
        gc.fillText(name, xText, yText);
        gc.strokeLine(xAxis.getDisplayPosition(xRef), yAxis.getDisplayPosition(yRef), xLine, yLine);
    }

    /**
     * generates default look-up table (linear ramp in the lowest byte, first entry transparent).
     * 
     * @return return linear look-up-table
     */
    public static int[] generateDefaultLut() {
        final int[] res = new int[LUT_SIZE];
        for (int i = 0; i < LUT_SIZE; i++) {
            res[i] = getARGB(i, 0, 0, i == 0 ? 0 : 255);
        }
        return res;
    }   
    
    /**
     * Compact ARGB channels (0 .. 255) into a single integer value.
     * @param color
     *            input red, green and blue values (0 .. 255)
     * @return integer formed by the ARGB channels (0 .. 255)
     */
    public static int getARGB(final int color) {
        return color + (color << 8) + (color << 16) - (0x01000000);
    }

    /**
     * Compact channels (0 .. 255) into a single integer value, r in the lowest byte and alpha in the highest.
     *
     * @param r
     *            Input red value (0 .. 255)
     * @param g
     *            Input green value (0 .. 255)
     * @param b
     *            Input blue value (0 .. 255)
     * @param alpha
     *            Alpha value (0 .. 255)
     * @return Integer linearly scaled.
     */
    public static int getARGB(final int r, final int g, final int b, final int alpha) {
        // Each channel is masked to 8 bits so that out-of-range values cannot spill into
        // neighbouring bytes.
        return (((r & 0xFF) << 0) + ((g & 0xFF) << 8) + ((b & 0xFF) << 16) + ((alpha & 0xFF) << 24));
    }

    @Override
    protected PhasorPlotRenderer getThis() {
        return this;
    }

}
