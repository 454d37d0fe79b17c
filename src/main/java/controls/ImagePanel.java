/*
 * Keeps one ARGB copy of a picture and paints it at the largest size that fits, centred. Pictures
 * arrive through setImage, through a drop handler that accepts image data or a file list, or
 * through fromBytes, which decodes encoded image bytes; each of these paths goes through setImage,
 * which copies the picture and repaints. toBytes encodes the current copy as PNG, so
 * fromBytes(toBytes()) restores the same picture.
 */
package controls;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * A picture, scaled to fit, that an image or an image file dropped on it replaces. It is stored as
 * PNG bytes.
 */
public class ImagePanel extends JComponent {

	private BufferedImage image;

	public ImagePanel() {
		setTransferHandler(new TransferHandler() {
			@Override
			public boolean canImport(TransferSupport support) {
				// The drop is offered whenever either flavour is present; whether a listed file
				// really holds an image is checked only during the import.
				return support.isDataFlavorSupported(DataFlavor.imageFlavor)
						|| support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
			}

			@Override
			public boolean importData(TransferSupport support) {
				try {
					Transferable t = support.getTransferable();
					// Image data wins when both flavours are offered; otherwise only the first
					// file of the list is read, and ImageIO returning null for an undecodable file
					// refuses the drop.
					if (t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
						setImage((Image) t.getTransferData(DataFlavor.imageFlavor));
					} else {
						List<?> files = (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor);
						BufferedImage read = ImageIO.read((File) files.get(0));
						if (read == null) {
							return false;
						}
						setImage(read);
					}
					return true;
				} catch (Exception ex) {
					return false;
				}
			}
		});
	}

	public void setImage(Image img) {
		if (img == null) {
			image = null;
		} else {
			// Drawing into a fresh ARGB buffer keeps transparency and leaves the panel's pixels
			// independent of the source image.
			image = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			image.getGraphics().drawImage(img, 0, 0, null);
		}
		revalidate();
		repaint();
	}

	public Image getImage() {
		return image;
	}

	/**
	 * The picture as PNG, or null when there is none.
	 */
	public byte[] toBytes() {
		if (image == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException ex) {
			return null;
		}
	}

	public void fromBytes(byte[] bytes) {
		try {
			// Null bytes clear the picture, and so do bytes ImageIO cannot decode, since read then
			// returns null.
			setImage(bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes)));
		} catch (IOException ex) {
			setImage(null);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (image == null) {
			return;
		}
		// A 200×100 picture in a 100×100 panel gives scale = min(0.5, 1.0) = 0.5, so it is drawn
		// 100×50 at (0, 25).
		double scale = Math.min((double) getWidth() / image.getWidth(), (double) getHeight() / image.getHeight());
		int w = (int) (image.getWidth() * scale), h = (int) (image.getHeight() * scale);
		g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
	}
}
