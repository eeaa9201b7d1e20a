/*
 * Reuses the loading-acquisition view and gives its right-hand node its own id.
 */
package view.postAcquisition.mda;

import view.LoadingAcquisition;

public class LoadingMdaAcquisition extends LoadingAcquisition{

	public LoadingMdaAcquisition() {
		super();
		getRightNode().setId("loadingMdaAcquisition");
	}

}
