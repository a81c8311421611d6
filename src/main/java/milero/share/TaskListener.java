package milero.share;

import java.util.ArrayList;

/**
 * Listener of share tasks
 * 
 */
public interface TaskListener {
	/**
	 * Receives the live task list, not a copy. It may be called from upload and timer threads.
	 */
	void onTasksChanged(ArrayList taskList);
}
