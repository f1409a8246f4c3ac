package com.aldatia.niceplayfivestarrate;

/**
 * The five-star dialog's sizes on a landscape screen: the screen's longer side is its width, and the dialog takes
 * two thirds of it (AldaTiaDialogCounter_Portrait does the counting).
 */
public class AldaTiaDialogCounter_LandScape extends AldaTiaDialogCounter_Portrait {

	public AldaTiaDialogCounter_LandScape() {
		landScape = true;
	}
}
