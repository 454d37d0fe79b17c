package controls;

import java.awt.Color;

/**
 * The dark gradient strip behind the scratchpad's HUD buttons.
 */
public class GradientBar extends GradientPane {

	public GradientBar() {
		setColor1(new Color(0x5A, 0x5A, 0x5A));
		setColor2(new Color(0x23, 0x23, 0x23));
	}
}
