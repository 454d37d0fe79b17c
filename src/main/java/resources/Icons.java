/*
 * Loads the application's icons once, when the class initializes, and exposes them as static
 * fields shared by the whole interface. Most come from PNG files on the classpath. A static block
 * then fills the fields declared null with images named through the AWT toolkit, builds a set of
 * rotated animation frames from one of them and layers two of them into a combined icon. The JVM
 * finishes that block before any outside code can read a field, so the null declarations are never
 * observed. Two helpers draw icons into fresh ARGB images: one writes an icon to a PNG file, the
 * other stamps a number-format label onto the view-mode icon.
 */
package resources;

import gui.View;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class that contains icons as public fields.
 */
public class Icons {

        /** File icon. */
        public static javax.swing.ImageIcon FileIcon = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/blog.png"));
        /** Style icon. */
        public static javax.swing.ImageIcon Style = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/style.png"));
        /** Bookmark icon. */
        public static javax.swing.ImageIcon Bookmark = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/bookmark.png"));
        /** Up/down arrows icon. */
        public static javax.swing.ImageIcon UpDown = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/updown.png"));
        /** Left/right arrows icon. */
        public static javax.swing.ImageIcon LeftRight = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/leftright.png"));
        /** "Hole" (bullet) icon. */
        public static javax.swing.ImageIcon Hole = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/bullet.png"));
        /** Down arrow icon. */
        public static javax.swing.ImageIcon Down = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/adown.png"));
        /** Up arrow icon. */
        public static javax.swing.ImageIcon Up = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/aup.png"));
        /** Right arrow icon. */
        public static javax.swing.ImageIcon Right = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/aright.png"));
        /** Open disclosure icon. */
        public static javax.swing.ImageIcon D_open = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/d_open.png"));
        /** Closed disclosure icon. */
        public static javax.swing.ImageIcon D_closed = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/d_closed.png"));
        /** Small cell icon. */
        public static javax.swing.ImageIcon Cell = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/cell.png"));
        /** Gear icon. */
        public static javax.swing.ImageIcon Gear = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/gear.png"));
        /** Gear rollover icon. */
        public static javax.swing.ImageIcon Gear_Hover = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/gear_hover.png"));
        /** Ql icon. */
        public static javax.swing.ImageIcon Ql = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/ql.png"));
        /** Ql rollover icon. */
        public static javax.swing.ImageIcon Ql_Hover = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/ql_hover.png"));
        /** Generic preferences icon. */
        public static javax.swing.ImageIcon Prefs_Generic = null;
        /** Packages preferences icon. */
        public static javax.swing.ImageIcon Prefs_Packages = null;
        /** Colors preferences icon. */
        public static javax.swing.ImageIcon Prefs_Colors = null;
        /** Fonts preferences icon. */
        public static javax.swing.ImageIcon Prefs_Fonts = null;
        /** Combined font options icon. */
        public static javax.swing.ImageIcon Prefs_FontColors = null;
        /** View mode icon. */
        public static javax.swing.ImageIcon View = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/viewmode.png"));
        /** Workspace icon. */
        public static javax.swing.ImageIcon Workspace = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/workspace.png"));
        /** Reference icon. */
        public static javax.swing.ImageIcon Reference = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/reference.png"));
        /** "New" badge icon. */
        public static javax.swing.ImageIcon NewBadge = new javax.swing.ImageIcon(
                Icons.class.getResource("/resources/new.png"));
        /** Available status. */
        public static javax.swing.ImageIcon IndicatorAvailable = null;
        /** Unavailable/busy status. */
        public static javax.swing.ImageIcon IndicatorBusy = null;
        /** "Stop" icon. */
        public static javax.swing.ImageIcon Stop = null;
        /** Running icon. */
        public static javax.swing.ImageIcon Running = null;
        /** Close icon. */
        public static javax.swing.ImageIcon Close = null;
        /** Rotated frames of the running icon. */
        public static javax.swing.ImageIcon[] RunningFrames = null;


        // Mac only icons go here
        static {

                // Close is loaded from the classpath like the fields above. Every icon after it is
                // requested from the toolkit by an image name instead of a file.
                Close = new javax.swing.ImageIcon(Icons.class.getResource("/resources/close.png"));
                
                java.awt.Toolkit tk = java.awt.Toolkit.getDefaultToolkit();
                // Each ImageIcon constructor waits for its image to load, so the widths and
                // heights read further down are known when they are used.
                Prefs_Generic = new javax.swing.ImageIcon(tk.getImage("NSImage://NSPreferencesGeneral"));
                Prefs_Packages = new javax.swing.ImageIcon(tk.getImage("NSImage://NSAdvanced"));
                Prefs_Colors = new javax.swing.ImageIcon(tk.getImage("NSImage://NSColorPanel"));
                Prefs_Fonts = new javax.swing.ImageIcon(tk.getImage("NSImage://NSFontPanel"));

                IndicatorAvailable = new javax.swing.ImageIcon(
                        tk.getImage("NSImage://NSStatusAvailable"));
                IndicatorBusy = new javax.swing.ImageIcon(
                        tk.getImage("NSImage://NSStatusUnavailable"));
                // Scaled to 12 by 12 pixels with smooth filtering before it is wrapped.
                Stop = new javax.swing.ImageIcon(
                        tk.getImage("NSImage://NSStopProgressFreestandingTemplate").getScaledInstance(12, 12, java.awt.Image.SCALE_SMOOTH));
                Running = new javax.swing.ImageIcon(
                         tk.getImage("NSImage://NSRefreshTemplate"));
                // Fifty frames, each turned 360 / 50 = 7.2 degrees further than the one before.
                RunningFrames = new javax.swing.ImageIcon[50];
                int j=0;
                // i steps through 0, 7.2, 14.4 and so on. Repeated floating-point addition can
                // land just under 360, which allows a 51st pass, and the j check below stops that
                // pass before it writes past the array.
                for(double i=0; i<360.0; i+=(360.0/RunningFrames.length)) {
                        // Each frame is 4 pixels wider and taller than the source. The source is
                        // drawn at offset 2,2, which leaves a 2-pixel margin around it.
                        java.awt.image.BufferedImage intermediate =
                        new java.awt.image.BufferedImage(
                                Running.getIconWidth()+4, Running.getIconHeight()+4,
                                java.awt.image.BufferedImage.TYPE_INT_ARGB);
                        java.awt.Graphics2D g2 = 
                                (java.awt.Graphics2D)intermediate.getGraphics();
                        g2.setRenderingHint(java.awt.RenderingHints.KEY_ALPHA_INTERPOLATION,
                            java.awt.RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
                        g2.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
                            java.awt.RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                        g2.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,
                            java.awt.RenderingHints.VALUE_RENDER_QUALITY);
                        g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,
                            java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
                        java.awt.geom.AffineTransform t =
                                new java.awt.geom.AffineTransform();
                        // Rotates about the centre of the enlarged frame. For example, frame 1
                        // turns 7.2 degrees around (w/2, h/2), where w and h are the source size
                        // plus 4.
                        t.rotate(java.lang.Math.toRadians(i), 0.5*intermediate.getWidth(), 0.5*intermediate.getHeight());
                        g2.setTransform(t);
                        g2.drawImage(Running.getImage(), 2, 2, null);
                        System.out.println(j+" "+i);                        
                        if(j >= RunningFrames.length) {
                                break;
                        }
                        // A new BufferedImage is allocated on every pass, so each frame keeps its
                        // own pixels.
                        RunningFrames[j] =  new ImageIcon(intermediate);
                        j++;
                }
                

                // Combined icon: the fonts image is drawn over the colors image in one ARGB buffer
                // the size of the colors icon. Transparent parts of the fonts image let the colors
                // image show through, and any part of it beyond the buffer's size is cut off.
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(
                        Prefs_Colors.getIconWidth(), Prefs_Colors.getIconHeight(),
                        java.awt.image.BufferedImage.TYPE_INT_ARGB);
                img.getGraphics().drawImage(Prefs_Colors.getImage(), 0, 0, null);
                img.getGraphics().drawImage(Prefs_Fonts.getImage(), 0, 0, null);
                Prefs_FontColors = new javax.swing.ImageIcon(img);
        }

        /**
         * Method that saves an <code>Icon</code> as a .png to a specified
         * <code>File</code>. If an icon isn't written, no exception is raised.
         *
         * @param icon the <code>Icon</code> to save.
         * @param where the <code>File</code> to which the <code>Icon</code> should be saved.
         */
        public static
        void saveIcon(Icon icon, File where) {
                // Transparent ARGB canvas the exact size of the icon. A zero width or height makes
                // the BufferedImage constructor throw before anything is written.
                java.awt.image.BufferedImage bufferedimage =
                        new java.awt.image.BufferedImage(
                        icon.getIconWidth(), icon.getIconHeight(),
                        java.awt.image.BufferedImage.TYPE_INT_ARGB);
                // paintIcon receives no component, so the icon must be able to paint without one,
                // as an ImageIcon can.
                icon.paintIcon(null, bufferedimage.createGraphics(), 0, 0);
                try {
                        // An IOException is caught just below, so the caller gets no signal when
                        // the write fails.
                        javax.imageio.ImageIO.write(bufferedimage, "png", where);
                } catch (java.io.IOException ex) {
                        // The icon is simply not written
                }
                // The buffer is discarded after this method, so its cached resources are released
                // here.
                bufferedimage.flush();
        }

        /**
         * Get the appropriate icon for a <code>gui.View</code>.
         *
         * @param v the view whose number mode is shown
         * @return the view mode icon labelled for the view's mode
         */
        public static ImageIcon getViewIcon(View v) {
                // Canvas the size of the base view-mode icon. The base icon is drawn first and the
                // label is drawn on top of it.
                BufferedImage image =
                        new java.awt.image.BufferedImage(Icons.View.getIconWidth(),
                        Icons.View.getIconHeight(), java.awt.image.BufferedImage.TYPE_INT_ARGB);
                java.awt.Graphics2D graphics =
                        image.createGraphics();
                graphics.drawImage(Icons.View.getImage(), 0, 0, null);
                graphics.setFont(graphics.getFont().deriveFont(java.awt.Font.BOLD));
                // This font replaces the one derived on the line above, so labels use 12-point
                // bold Helvetica unless mode 2 shrinks them.
                graphics.setFont(new java.awt.Font("Helvetica", java.awt.Font.BOLD, 12));
                System.out.println(graphics.getFont().toString());
                // Label per mode: mode 1 gives "1e6", mode 2 gives "1000" in a 10-point font, and
                // any other mode keeps 10 with a superscript 6.
                String text = "10\u2076";
                if (v.getMode() == 1) {
                        text = "1e6";
                } else if (v.getMode() == 2) {
                        text = "1000";
                        graphics.setFont(graphics.getFont().deriveFont(java.awt.Font.BOLD, 10.0f));
                }
                // Width is measured after the font is final, so the centering uses the font that
                // is actually drawn.
                int w = graphics.getFontMetrics().stringWidth(text);
                graphics.setColor(java.awt.Color.GRAY);
                // A gray copy is drawn one pixel right and one pixel down, with white text on top,
                // as a drop shadow. For an image 32 wide and text 20 wide, the white text starts
                // at x = 6 and the shadow at x = 7, with baselines at 16 and 17.
                graphics.drawString(text, 1 + (int) (0.5 * (image.getWidth() - w)), 17);
                graphics.setColor(java.awt.Color.WHITE);
                graphics.drawString(text, (int) (0.5 * (image.getWidth() - w)), 16);
                graphics.dispose();
                image.flush();
                // A new image and icon are built on every call, so each view gets its own icon and
                // no cached copy is reused.
                return new ImageIcon(image);
        }
}
