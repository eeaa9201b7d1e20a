/*
 * Computes a per-pixel standard deviation incrementally as images arrive, so the stack is never
 * held in memory. Running sums live in a temporary object returned by addImage and passed back on
 * the next call. Pixel values are added first and the count is incremented once per image, and
 * both variants depend on that order. The result is written back as integers into an image shaped
 * like the first source.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageProcessorTmpData;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;

import java.util.Random;

public class StandardDeviationOnFlyProcessor implements DimensionDataProcessor, StackDataProcessorOnFly{

	private IndexType indexType;
	
	public StandardDeviationOnFlyProcessor(IndexType indexType) {
		this.indexType = indexType;
	}
	
	@Override
	public IndexType getIndexType() {
		return indexType;
	}

	@Override
	public ImageProcessorTmpData addImage(MdaImage addedImage, int srcSize, ImageProcessorTmpData imageTmpdata) {
		ImageData addedData = addedImage.getData();
		StandardDevTmp stdDevTmp;
		// The first call has no prior temporary data, or data of a different type, so a new
		// accumulator sized to the first image is created.
		if (!(imageTmpdata instanceof StandardDevTmp)) {
			stdDevTmp = new StandardDevTmp1(addedData.createCompatibleImageData());
		}
		else {
			stdDevTmp = (StandardDevTmp)imageTmpdata;
		}
		int pixelNb = addedData.getWidth()*addedData.getHeight();
		for (int n=0;n<pixelNb; n++) {
			stdDevTmp.addValue(n, addedData.getIntValue(n));
		}
		// The count advances only after every pixel of this image has been added, because addValue
		// relies on the count staying the same across one image.
		stdDevTmp.incrValNb();
		return stdDevTmp;
	}
	
	private static abstract class StandardDevTmp implements ImageProcessorTmpData{
		private ImageData imageData;
		
		public StandardDevTmp(ImageData imageData) {
			super();
			this.imageData = imageData;
		}

		@Override
		public ImageData getImageData() {
			for (int i=0;i<imageData.getWidth()*imageData.getHeight();i++) {
				// The deviation is truncated to int when stored, so for example 1.9 is saved as 1.
				imageData.setIntValue(i, (int)getStandardDeviation(i));
			}
			return imageData;
		}
		
		protected abstract void addValue(int n, double value);
		protected abstract void incrValNb();
		protected abstract int getValNb();
		protected abstract double getStandardDeviation(int n);
	}
	
	/**
	 * The count k starts at 1 and equals the number of values added plus one. After N images the
	 * divisor k-1 is N, which gives the population deviation. For example, 2 then 4: a becomes 2
	 * and q stays 0, then a becomes 3 and q becomes 2, so sqrt(2/2) = 1.
	 */
	private static class StandardDevTmp1 extends StandardDevTmp {//Knuth algorithm
		private int k = 1;
		private double[] aPrev;
		private double[] a;
		private double[] q;
		
		public StandardDevTmp1(ImageData imageData) {
			super(imageData);
			int size = imageData.getWidth()*imageData.getHeight();
			this.aPrev = new double[size];
			this.a = new double[size];
			this.q = new double[size];
			
		}
		@Override
		protected int getValNb() {
			return k;
		}
		@Override
		public void addValue(int n, double x) {
			a[n]=aPrev[n]+(x-aPrev[n])/k;
			q[n] = q[n]+(x-aPrev[n])*(x-a[n]);
			aPrev[n]=a[n];
		}
		
		@Override
		public void incrValNb() {
			k++;
		}
		
		@Override
		public double getStandardDeviation(int n) {
			// k still being 1 means no image has been added yet, so 0 is returned.
			if(k==1) {
				return 0;
			}
			return  Math.sqrt(q[n]/(k-1));
		}		
	}
	
	/**
	 * The count starts at 0, so after N values the divisor is N-1, which gives the sample
	 * deviation. For 2 then 4 the mean goes 2 to 3 and m2 goes 0 to 2, so the result is sqrt(2/1),
	 * about 1.414.
	 */
	private static class StandardDevTmp2 extends StandardDevTmp {
		private int count = 0;
		private double[] means;
		private double[] m2s;
		public StandardDevTmp2(ImageData imageData) {
			super(imageData);
			int size = imageData.getWidth()*imageData.getHeight();
			means = new double[size];
			m2s = new double[size];
		}
		@Override
		public void addValue(int n, double newValue) {
			double delta = newValue - means[n];
			means[n] += delta/(count + 1);
			double delta2 = newValue - means[n];
			m2s[n] += delta*delta2;
		}

		@Override
		protected int getValNb() {
			return count;
		}

		@Override
		public void incrValNb() {
			count++;
		}
		
		@Override
		public double getStandardDeviation(int n) {
			return Math.sqrt(m2s[n] / (count - 1));
		}
	}
	
	
	/**
	 * Timing harness: it cycles 10 random 2048x2048 images through 1000 updates of the second
	 * accumulator, prints the time per image, then prints the time to build the result.
	 */
	public static void main(String[] args) {
		Random random = new Random();
		int imageNb = 1000;
		int imageCreatedNb = 10;
		int width = 2048;
		int height = 2048;
		short[][] images = new short[imageCreatedNb][];
		int pixelNb = width*height;
		short[] res = new short[pixelNb];
		System.out.print("Creating images... ");
		for (int imgIdx=0;imgIdx<imageCreatedNb;imgIdx++) {
			images[imgIdx] = new short[pixelNb];
			for (int i=0;i<pixelNb;i++) {
				images[imgIdx][i] = (short)random.nextInt();
			}
		}
		System.out.println("Ok");
		StandardDevTmp standardDevTmp = new StandardDevTmp2(new ShortImageData(width, height, 16, res));
		System.out.println("Computing standard deviation... ");
		long startStdDev = System.currentTimeMillis();
		for (int imgIdx=0;imgIdx<imageNb;imgIdx++) {
			long startImg = System.currentTimeMillis();
			short[] image = images[imgIdx%imageCreatedNb];
			for(int y=0;y<height;y++) {
				int offset = y*width;
				for(int x=0;x<width;x++) {
					int i = offset + x;
					standardDevTmp.addValue(i, image[i]);						
				}
			}
			standardDevTmp.incrValNb();
			long endImg = System.currentTimeMillis();
			System.out.println("\t"+imgIdx+" "+(endImg-startImg)+"ms");
		}
		System.out.print("Build result : ");
		long startGetRes = System.currentTimeMillis();
		for (int i=0;i<pixelNb;i++) {
			res[i] = (short)standardDevTmp.getStandardDeviation(i);
		}
		System.out.println((System.currentTimeMillis()-startGetRes)+"ms");
		System.out.println("StandardDeviation : "+ (System.currentTimeMillis()-startStdDev)+"ms");
	}
}
