/**
 * Runs GameCanvas.loadLevel on a separate thread once startThread has started it; an error while
 * starting the thread is silently ignored.
 */
public final class GameThread implements Runnable {

    Thread thread = new Thread(this);

    public GameThread() {
    }

    public final void startThread() {
        try {
            this.thread.start();
        } catch (Throwable t) {
        }

    }

    public final void run() {
        GameCanvas.loadLevel();
    }
}
