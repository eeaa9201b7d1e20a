/*
 * Lists the ROI kinds, with empty, full or closed variants for the rectangle, free-hand and circle
 * shapes.
 */
package basicElement.roi;

public enum RoiType {
	
	RECTANGLE_EMPTY, 
	RECTANGLE_FULL,
	FREE_HAND,
	FREE_HAND_CLOSED,
	FREE_HAND_FULL,
	CIRCLE_EMPTY,
	CIRCLE_FULL,
	LINE,
	MIRE,
	GALROLIA_LOGO;

}
