/*
 * Chart point node holding a scan delay and its average image intensity.
 */
package controller.configuration.camera.flim;

import javafx.scene.layout.StackPane;

class AutoDelayNode extends StackPane
{
	int x;
	double y;



	public AutoDelayNode(int x, double y) {
		this.x =x;
		this.y =y;
	}


}
