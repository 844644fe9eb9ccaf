/*
 * Seven start methods, one per IDE, each taking the IDE's home directory; ProcessMonitor names the
 * implementing class in its log lines.
 */
package pelrerel;

/**
 * Starts one IDE from its home directory.
 */
public interface SDELauncher {

    public void startEclipse(String ideHome);

    public void startWsAppDev(String ideHome);

    public void startJBuilder(String ideHome);

    public void startNetBeans(String ideHome);

    public void startIdea(String ideHome);

    public void startJDev(String ideHome);

    public void startWorkshop(String ideHome);
}
