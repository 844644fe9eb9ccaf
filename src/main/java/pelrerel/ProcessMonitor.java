package pelrerel;

import app.process.Log;
import app.process.Task;
import app.process.TaskListener;

/**
 * Logs at debug level when the IDE's process starts and stops, naming the launcher's class so that
 * a product-update run can be told apart.
 */
public class ProcessMonitor implements TaskListener {

    private SDELauncher launcher;

    public ProcessMonitor(SDELauncher launcher) {
        this.launcher = launcher;
    }

    public void taskStarted(Task task) {
        Log.debug(describe(task, "started"));
    }

    public void taskStopped(Task task) {
        Log.debug(describe(task, "stopped"));
    }

    /**
     * Example: "pelrerel.PelreRel: NativeExecute-0 started in <home>", as the debug.uml test
     * expects. The prefix is the launcher's class name.
     */
    private StringBuffer describe(Task task, String event) {
        return new StringBuffer().append(launcher.getClass().getName()).append(": ").append(task.getName()).append(" ").append(event)
                .append(" in ").append(task.getWorkingDirectory());
    }
}
