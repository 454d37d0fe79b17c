package controls;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * Steps through a set of frames on the event thread, one every delay milliseconds, from the moment
 * it is made until stop(); animate() runs at each step and shows getImage().
 */
public abstract class Animate {

	private final ImageIcon[] frames;
	private int frame = 0;
	private final Timer timer;

	public Animate(ImageIcon[] frames, int delay) {
		this.frames = frames;
		timer = new Timer(delay, e -> {
			frame = (frame + 1) % Animate.this.frames.length;
			animate();
		});
		timer.start();
	}

	public abstract void animate();

	public ImageIcon getImage() {
		return frames[frame];
	}

	public void stop() {
		timer.stop();
	}

	public boolean isActive() {
		return timer.isRunning();
	}
}
