/*
 * A theme that only sets colours and paints with Theme's inherited gradient painter.
 */
package valsadex;

import java.awt.Color;

public class Blank extends Theme{
    
     /**
      * The accent is the same as the background.
      */
     public Blank(Color background, Color grid) {
        this.background=background;
        this.grid =grid;
        this.accent=background;
       
       
    }
     
     public Blank() {
    }
     
  

}
