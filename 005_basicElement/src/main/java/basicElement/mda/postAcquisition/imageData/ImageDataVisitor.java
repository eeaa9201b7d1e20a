/*
 * Holds one overload per ImageData subtype; each overload the implementer does not override falls
 * back to visitDefault.
 */
package basicElement.mda.postAcquisition.imageData;

public interface ImageDataVisitor<T> {

	/**
	 * Returning null here means a visitor that overrides nothing yields null for every subtype.
	 */
	default T visitDefault(ImageData imageData) {
		return null;
	}

	default T visit(NoData imageData) {
		return visitDefault(imageData);
	}

	default T visit(ByteImageData imageData) {
		return visitDefault(imageData);
	}

	default T visit(ShortImageData imageData) {
		return visitDefault(imageData);
	}

	default T visit(FloatImageData imageData) {
		return visitDefault(imageData);
	}

	default T visit(DoubleImageData imageData) {
		return visitDefault(imageData);
	}

	default T visit(RGBImageData imageData) {
		return visitDefault(imageData);
	}

	default T visit(MultiImageData imageData) {
		return visitDefault(imageData);
	}

	default T visit(MultiChannelImageData imageData) {
		return visitDefault(imageData);
	}

	/**
	 * This is not routed to visitDefault: the visit is passed on to getOriginalData, so the
	 * visitor handles the underlying data's type.
	 */
	default T visit(FakeResolutionData imageData) {
		return imageData.getOriginalData().visit(this);
	}
}
