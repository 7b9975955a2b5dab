package example;

import com.solvavo.middleware.common.KonyJob;
import com.solvavo.middleware.common.MiddlewareValidationListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A registry user's scheduled job (named in jobs.xml): it deletes uploaded files older than a day
 * from fileupload.dir and its folders, once at startup and then every hour, until the server stops.
 */
public class UploadCleanupJob implements KonyJob {

	private static final long HOUR = 60 * 60 * 1000L;
	private Timer timer;

	public void init(String config) {
		timer = new Timer("UploadCleanupJob", true);
	}

	public void execute() {
		sweep();
		timer.schedule(new TimerTask() {
			public void run() {
				sweep();
			}
		}, HOUR, HOUR);
	}

	public void destroy() {
		timer.cancel();
	}

	private void sweep() {
		sweep(new File(MiddlewareValidationListener.getFileUploadDir()));
	}

	/** An upload whose name was taken lies in a folder of its own, which goes once it is empty and a day old. */
	private void sweep(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				sweep(files[i]);
				if (files[i].lastModified() < System.currentTimeMillis() - 24 * HOUR) {
					files[i].delete();
				}
			} else if (files[i].isFile() && files[i].lastModified() < System.currentTimeMillis() - 24 * HOUR) {
				System.out.println("UploadCleanupJob deletes " + files[i] + ": " + files[i].delete());
			}
		}
	}
}
