/*
 * A dark version of the Mocha painting. It keeps MochaSkine's paintComponent and changes only its
 * colours, including a black-to-gray title gradient.
 */
package valsadex;

import java.awt.Color;

public class BlackSkine extends MochaSkine{
    
     /**
      * The one given colour also serves as accent and grid, so rows, accents and grid lines all
      * share it.
      */
     public BlackSkine(Color background) {
        this.background=background;
        this.accent=background;
        grid =background;
        titleLabel = Color.WHITE;
        output=Color.GRAY;
        label= Color.blue.darker();
        titleBackground = new Color(0, 0, 0);
        titleBackground2 = new Color(100, 100, 100);
    }

    /**
     * Keeps the inherited default colours and sets only the title gradient.
     */
    public BlackSkine() {
        titleBackground = new Color(0, 0, 0);
        titleBackground2 = new Color(100, 100, 100);
    }


}
