/*
 * MIDlet that shows a MjpazzleGame on the display and runs it on one thread, started at the first
 * startApp, then forwards later start and pause calls to the game.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Mjpazzle extends MIDlet {
	private MjpazzleGame game;
	private Thread thread = null;
	// true until the game thread has been started; later calls resume instead
	private boolean firstStart;

	public Mjpazzle() {
		firstStart = true;
		game = new MjpazzleGame(this);
		Display.getDisplay(this).setCurrent(game);
		// Created but not started here; a Thread can be started only once, so later startApp calls
		// must resume the game rather than start it again.
		thread = new Thread(game);
	}

	public void startApp() {
		if (firstStart) {
			thread.start();
			firstStart = false;
		} else {
			game.resume();
		}
	}

	public void pauseApp() {
		game.pause();
	}

	public void destroyApp(boolean unconditional) {
	}
}
