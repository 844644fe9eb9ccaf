/*
 * Starts an IDE as a native process with an SDE start flag. main picks the launcher and chooses
 * the IDE in one of two ways: from the sde.idetype and sde.idepath system properties, or by
 * probing the parent of the working directory for known executables. Each start method builds the
 * executable path for the current OS. It then either adds JVM options that carry an init class
 * name, or creates an empty marker file named after that class. Every start method ends in
 * launchProcess, which logs the command, runs it through a NativeTask watched by a ProcessMonitor,
 * and reports a start that produced no process.
 */
package pelrerel;

import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.process.Log;
import app.process.NativeTask;
import app.process.ProcessManager;

/**
 * Serves as the default SDELauncher that main uses, unless the first command-line argument selects
 * the product update runner instead.
 */
public class PelreRel implements SDELauncher {

    /**
     * Compared exactly, case included, with args[0] only; any later arguments are ignored.
     */
    public static final String PRODUCT_UPDATE_OPTION = "-productupdate";
    /**
     * When this system property is set, its value must equal one of the *_TYPE constants below, or
     * main shows an "Unknown SDE" dialog.
     */
    public static final String IDE_TYPE_PROPERTY = "sde.idetype";
    /**
     * Read only when the type property is set, and passed unchanged as ideHome to the chosen start
     * method.
     */
    public static final String IDE_PATH_PROPERTY = "sde.idepath";

    /**
     * Each type value maps to exactly one start method in main's if/else chain.
     */
    public static final String EC_TYPE = "sdeec";
    public static final String EC_WEBSPHERE_TYPE = "sdeecws";
    public static final String JB_TYPE = "sdejb";
    public static final String NB_TYPE = "sdenb";
    public static final String IJ_TYPE = "sdeij";
    public static final String JD_TYPE = "sdejd";
    public static final String WW_TYPE = "sdeww";
    
    /**
     * These class names either become a JVM property set to true, such as
     * -Dcom.vp.vpsde.ec.VPSDEECMain=true, or become the file name of an empty marker file.
     */
    private static final String EC_MAIN_CLASS = "com.vp.vpsde.ec.VPSDEECMain";
    private static final String JB_INIT_CLASS = "com.vp.vpsde.jb.JBuilderInit";
    private static final String NB_INIT_CLASS = "com.vp.vpsde.nb.NBInit";
    private static final String IJ_INIT_CLASS = "com.vp.vpsde.ij.VPSDEIJInit";
    private static final String JD_ADDIN_CLASS = "com.vp.vpsde.jd.SDEJDAddin";
    private static final String WW_INIT_CLASS = "com.vp.vpsde.ww.VPSDEWLInit";

    /**
     * Runs executable with arguments in workingDirectory, with no return value; the only sign of
     * failure is the dialog and log entry below.
     */
    private void launchProcess(String executable, String workingDirectory, String[] arguments) {
        Vector args = new Vector();
        args.add(executable);

        // A null arguments array is allowed; startIdea and startWorkshop pass null, so their
        // command line is the executable alone.
        if (arguments != null) {
            for (int i = 0; i < arguments.length; i++) {
                args.add(arguments[i]);
            }
        }
        // The command line is the executable at index 0 followed by the arguments in their given
        // order, which is the array form the task receives.
        String[] commandLine = (String[]) args.toArray(new String[args.size()]);

        for (int i = 0; i < commandLine.length; i++) {
            Log.debug(commandLine[i]);
        }
        // The space-joined copy exists only for the debug log and always ends with a trailing
        // space.
        StringBuffer commandText = new StringBuffer();
        commandText.ensureCapacity(128);
        for (int i = 0; i < commandLine.length; i++) {
            commandText.append(commandLine[i]);
            commandText.append(" ");
        }
        Log.debug(commandText);

        // The monitor receives this launcher, so it can call back into the object that started the
        // process.
        NativeTask task = ProcessManager.getInstance().createNativeTask();
        task.addListener(new ProcessMonitor(this));
        task.setCommand(commandLine);
        task.setDirectory(workingDirectory);
        task.setEnabled(false);
        task.start(false);

        // A task that has no process after start is treated as a failed launch: the user sees a
        // dialog, and the working directory plus the full command line go to the error log.
        if (task.getProcess() == null) {
            Log.error("Failed to start SDE: ");
            JOptionPane.showMessageDialog(null,
                    "Failed to start SDE, for more information, please read sdelanuncher.log in VPSuite's installation directory.");

            StringBuffer errorArgs = new StringBuffer();
            errorArgs.ensureCapacity(128);
            for (int i = 0; i < commandLine.length; i++) {
                errorArgs.append(commandLine[i]);
                errorArgs.append(" ");
            }

            Log.error(new StringBuffer().append("Working Directory: ").append(workingDirectory).append("\r\n").append(errorArgs.toString()).toString());
        }
    }

    /**
     * Uses ideHome both as the folder that holds the executable and as the working directory.
     */
    public void startEclipse(String ideHome) {
        // Checks whether os.name contains "windows", ignoring case; every start method uses the
        // same test to pick between .exe and extensionless names.
        boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
        String mainClass = EC_MAIN_CLASS;

        String exe;
        // Falls back through three names in order. Each fallback replaces exe only when the
        // current path is missing and the candidate exists. If none exist, exe stays as the first
        // name and the launch fails in launchProcess.
        if (isWindows) {
            exe = new StringBuffer().append(ideHome).append(File.separator).append("eclipse.exe").toString();
            if (!new File(exe).exists()) {
                String candidate = new StringBuffer().append(ideHome).append(File.separator).append("myeclipse.exe").toString();
                if (new File(candidate).exists()) exe = candidate;
            }
            if (!new File(exe).exists()) {
            	String candidate = new StringBuffer().append(ideHome).append(File.separator).append("myeclipseforspring.exe").toString();
            	if (new File(candidate).exists()) exe = candidate;
            }
        }
        else {
            exe = new StringBuffer().append(ideHome).append(File.separator).append("eclipse").toString();
            if (!new File(exe).exists()) {
                String candidate = new StringBuffer().append(ideHome).append(File.separator).append("myeclipse").toString();
                if (new File(candidate).exists()) exe = candidate;
            }
            if (!new File(exe).exists()) {
            	String candidate = new StringBuffer().append(ideHome).append(File.separator).append("myeclipseforspring").toString();
            	if (new File(candidate).exists()) exe = candidate;
            }
        }

        // The entries after -vmargs are JVM options. The last one, for example, is
        // -Dcom.vp.vpsde.ec.VPSDEECMain=true, because Boolean.TRUE.toString() yields "true".
        launchProcess(exe, ideHome, new String[]{
            "-clean",
            "-vmargs",
            "-Xms256m",
            "-Xmx768m",
            "-XX:MaxPermSize=256m",
            new StringBuffer().append("-D").append(mainClass).append("=").append(Boolean.TRUE.toString()).toString()
        });
    }

    /**
     * Uses the same init class as startEclipse, but it has a single executable name with no
     * fallback probing and passes one fewer JVM option.
     */
    public void startWsAppDev(String ideHome) {
        boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
        String mainClass = EC_MAIN_CLASS;

        String exe;
        if (isWindows) {
            exe = new StringBuffer().append(ideHome).append(File.separator).append("wsappdev.exe").toString();
        }
        else {
            exe = new StringBuffer().append(ideHome).append(File.separator).append("wsappdev").toString();
        }

        launchProcess(exe, ideHome, new String[]{
            "-clean",
            "-vmargs",
            "-Xms256m",
            "-Xmx768m",
            new StringBuffer().append("-D").append(mainClass).append("=").append(Boolean.TRUE.toString()).toString()
        });
    }

    /**
     * Runs from ideHome/bin and uses that bin folder as the working directory.
     */
    public void startJBuilder(String ideHome) {
        boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
        String mainClass = JB_INIT_CLASS;

        String binDir = new StringBuffer().append(ideHome).append(File.separator).append("bin").toString();
        String exe;
        if (isWindows) {
            exe = new StringBuffer().append(binDir).append(File.separator).append("JBuilderW.exe").toString();
        }
        else {
            exe = new StringBuffer().append(binDir).append(File.separator).append("jbuilder").toString();
        }

        String[] args;
        // The argument style depends on a marker file. If either bitmap is present in bin, the JVM
        // options are passed plain; otherwise each option is prefixed with -J, so -Xms256m becomes
        // -J-Xms256m.
        boolean jb2005or2006 =
                new File(binDir, "jbuilder_2005.bmp").exists()
                || new File(binDir, "jbuilder_2006.bmp").exists();
        if (jb2005or2006)
            args = new String[]{
                "-Xms256m",
                "-Xmx768m",
                new StringBuffer().append("-D").append(mainClass).append("=").append(Boolean.TRUE.toString()).toString()
            };
        else
            args = new String[]{
                "-J-Xms256m",
                "-J-Xmx768m",
                new StringBuffer().append("-J-D").append(mainClass).append("=").append(Boolean.TRUE.toString()).toString()
            };

        launchProcess(exe, binDir, args);
    }

    /**
     * Prefers runidew.exe on Windows or runide.sh elsewhere, and falls back to the netbeans
     * executable without checking that it exists; every option carries the -J prefix.
     */
    public void startNetBeans(String ideHome) {
        boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
        String mainClass = NB_INIT_CLASS;

        String binDir = new StringBuffer().append(ideHome).append(File.separator).append("bin").toString();
        String exe;
        if (isWindows) {
            exe = new StringBuffer().append(binDir).append(File.separator).append("runidew.exe").toString();
            if (!new File(exe).exists()) {
                exe = new StringBuffer().append(binDir).append(File.separator).append("netbeans.exe").toString();
            }
        }
        else {
            exe = new StringBuffer().append(binDir).append(File.separator).append("runide.sh").toString();
            if (!new File(exe).exists()) {
                exe = new StringBuffer().append(binDir).append(File.separator).append("netbeans").toString();
            }
        }

        launchProcess(exe, binDir, new String[]{
            "-J-Xms256m",
            "-J-Xmx768m",
            new StringBuffer().append("-J-D").append(mainClass).append("=").append(Boolean.TRUE.toString()).toString()
        });
    }

    /**
     * Passes no arguments at all; the init class is signalled only through the marker file that is
     * created in bin.
     */
    public void startIdea(String ideHome) {
        boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
        String mainClass = IJ_INIT_CLASS;

        String binDir = new StringBuffer().append(ideHome).append(File.separator).append("bin").toString();
        String exe;
        if (isWindows) {
            exe = new StringBuffer().append(binDir).append(File.separator).append("Idea.exe").toString();
        }
        else {
            // On non-Windows systems, the app bundle path ideHome/Contents/MacOS/idea is tried
            // first. After that come bin/idea.sh and then bin/idea, and the last one is used even
            // if it does not exist. The working directory stays bin in every case.
            String macExe = new StringBuffer().append(ideHome).append(File.separator).append("Contents").append(File.separator).append("MacOS").append(File.separator).append("idea").toString();
            if (new File(macExe).exists()) {
                exe = macExe;
            }
            else {
                exe = new StringBuffer().append(binDir).append(File.separator).append("idea.sh").toString();
                if (!new File(exe).exists()) {
                    exe = new StringBuffer().append(binDir).append(File.separator).append("idea").toString();
                }
            }
        }

        // Stays null, so launchProcess starts the executable with no further arguments.
        String[] args = null;

        // empty marker file named after the init class, created instead of passing a -D option
        File marker = new File(new StringBuffer().append(binDir).append(File.separator).append(mainClass).toString());
        // An existing marker is left as is. If creating it fails, the exception and its stack
        // trace are shown in a dialog, but the launch still goes ahead.
        if (!marker.exists()) {
            try {
                marker.createNewFile();
            } catch (Exception e) {
                String message = new StringBuffer().append(e.toString()).append("\n").toString();
                StackTraceElement[] stackTrace =  e.getStackTrace();
                    for (int i = 0; i < stackTrace.length; i++) 
                       message = new StringBuffer().append(message).append(stackTrace[i]).append("\n").toString();
                    JOptionPane.showMessageDialog(null, message);
            }
        }

        launchProcess(exe, binDir, args);
    }

    /**
     * The executable and working directory live two levels down, in ideHome/jdev/bin, so callers
     * pass the folder above jdev.
     */
    public void startJDev(String ideHome) {
        boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
        String mainClass = JD_ADDIN_CLASS;

        // For example, ideHome /opt/jd gives binDir /opt/jd/jdev/bin and, on Windows, the
        // executable /opt/jd/jdev/bin/jdev.exe.
        String binDir = new StringBuffer().append(ideHome).append(File.separator).append("jdev").append(File.separator).append("bin").toString();
        String exe;
        if (isWindows) {
            exe = new StringBuffer().append(binDir).append(File.separator).append("jdev.exe").toString();
        }
        else {
            exe = new StringBuffer().append(binDir).append(File.separator).append("jdev").toString();
        }

        launchProcess(exe, binDir, new String[]{
            "-J-Xms256m",
            "-J-Xmx768m",
            new StringBuffer().append("-J-D").append(mainClass).append("=").append(Boolean.TRUE.toString()).toString()
        });
    }
    
    /**
     * Works like startIdea, but the executable, the marker file and the working directory are all
     * in ideHome itself rather than in a bin subfolder.
     */
    public void startWorkshop(String ideHome) {
        boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
        String mainClass = WW_INIT_CLASS;

        String exe;
        if (isWindows) {
            exe = new StringBuffer().append(ideHome).append(File.separator).append("Workshop.exe").toString();
        }
        else {
            exe = new StringBuffer().append(ideHome).append(File.separator).append("Workshop.sh").toString();
        }

        String[] args = null;

        // empty marker file named after the init class, created instead of passing a -D option
        File marker = new File(new StringBuffer().append(ideHome).append(File.separator).append(mainClass).toString());
        // The marker is placed at ideHome/com.vp.vpsde.ww.VPSDEWLInit; a creation error is shown
        // in a dialog and does not stop the launch.
        if (!marker.exists()) {
            try {
                marker.createNewFile();
            } catch (Exception e) {
                String message = new StringBuffer().append(e.toString()).append("\n").toString();
                StackTraceElement[] stackTrace =  e.getStackTrace();
                    for (int i = 0; i < stackTrace.length; i++) 
                       message = new StringBuffer().append(message).append(stackTrace[i]).append("\n").toString();
                    JOptionPane.showMessageDialog(null, message);
            }
        }
        
        // Like startIdea, this passes null arguments, so only the executable path is run.
        launchProcess(exe, ideHome, args);
    }

    /**
     * Performs at most one launch per run, and every path ends in System.exit(0).
     */
    public static void main(String args[]) {
        try {
            // Debug logging is turned on only when a file named debug.uml exists in the current
            // working directory.
            if (new File("debug.uml").exists()) {
                Log.setLogger(new DebugLogger());
                Log.setDebugEnabled(true);
            }

            SDELauncher launcher;
            // Any other first argument, or none, selects this class as the launcher.
            if ((args != null) && (args.length > 0) && args[0].equals(PRODUCT_UPDATE_OPTION)) {
                launcher = new ProductUpdateRunner();
            }
            else {
                launcher = new PelreRel();
            }

            // The debug line records only whether the type property is set, not its value.
            String ideType = System.getProperty(IDE_TYPE_PROPERTY);
            Log.debug(new StringBuffer().append("runner.setting: ").append((ideType != null)).toString());

            // An explicit type takes precedence, and the directory probing in the else branch is
            // skipped entirely.
            if (ideType != null) {
                try {
                    String idePath = System.getProperty(IDE_PATH_PROPERTY);

                    if (ideType.equals(EC_TYPE)) {
                        Log.debug(new StringBuffer().append("start sdeec: ").append(idePath).toString());
                        launcher.startEclipse(idePath);
                    }
                    else if (ideType.equals(EC_WEBSPHERE_TYPE)) {
                        Log.debug(new StringBuffer().append("start sdeec-websphere: ").append(idePath).toString());
                        launcher.startWsAppDev(idePath);
                    }
                    else if (ideType.equals(JB_TYPE)) {
                        Log.debug(new StringBuffer().append("start sdejb: ").append(idePath).toString());
                        launcher.startJBuilder(idePath);
                    }
                    else if (ideType.equals(NB_TYPE)) {
                        Log.debug(new StringBuffer().append("start sdenb: ").append(idePath).toString());
                        launcher.startNetBeans(idePath);
                    }
                    else if (ideType.equals(IJ_TYPE)) {
                        Log.debug(new StringBuffer().append("start sdeij: ").append(idePath).toString());
                        launcher.startIdea(idePath);
                    }
                    else if (ideType.equals(JD_TYPE)) {
                        Log.debug(new StringBuffer().append("start sdejd: ").append(idePath).toString());
                        launcher.startJDev(idePath);
                    }
                    else if (ideType.equals(WW_TYPE)) {
                        Log.debug(new StringBuffer().append("start sdeww: ").append(idePath).toString());
                        launcher.startWorkshop(idePath);
                    }
                    else {
                        JOptionPane.showMessageDialog(null,
                                (new StringBuffer().append("Start failed: \n").append("   Unknown SDE: ").append(ideType).toString()));
                    }
                } catch (Exception e) {
                    // The message holds the exception class name, its toString text, and one
                    // indented line for each stack frame.
                    String message = new StringBuffer().append("Start failed: ").append("\n   ").append(e.getClass().getName()).append(" : ").append(e.toString()).toString();
                    StackTraceElement[] stackTrace =  e.getStackTrace();
                    for (int i = 0; i < stackTrace.length; i++) 
                       message = new StringBuffer().append(message).append("\n      ").append(stackTrace[i]).toString();
                    JOptionPane.showMessageDialog(null, message);
                }
            }
            else {
                // Does the same dispatch as above, but matches the IDE by executable file names
                // instead of the type property.
                try {
                    // Without a type property, the IDE is guessed from the parent of the working
                    // directory; every check looks in that parent.
                    File parentFile = new File(System.getProperty("user.dir")).getParentFile();

                    // Here the parent folder itself is the IDE home, because startEclipse looks
                    // for its executable directly in ideHome.
                    if (new File(parentFile, "eclipse.exe").exists() || new File(parentFile, "eclipse").exists()) {
                        launcher.startEclipse(parentFile.getAbsolutePath());
                    }
                    else if (new File(parentFile, "JBuilderW.exe").exists() || new File(parentFile, "jbuilder").exists()) {
                        // The parent is taken to be bin. For example, a parentFile of /opt/jb/bin
                        // gives /opt/jb, and startJBuilder then appends bin again.
                        launcher.startJBuilder(parentFile.getParent());
                    }
                    else if (new File(parentFile, "runideW.exe").exists() || new File(parentFile, "runide.sh").exists()
                            || new File(parentFile, "netbeans.exe").exists() || new File(parentFile, "netbeans").exists()) {
                        // This passes the folder above bin, as for startJBuilder, because
                        // startNetBeans rebuilds ideHome/bin itself.
                        launcher.startNetBeans(parentFile.getParent());
                    }
                    else if (new File(parentFile, "Idea.exe").exists() || new File(parentFile, "idea.sh").exists()
                            || new File(parentFile, "idea").exists()) {
                        // The parent is treated as bin, so the app bundle layout that startIdea
                        // also supports is only reached when the type property is used.
                        launcher.startIdea(parentFile.getParent());
                    }
                    else if (new File(parentFile, "jdev.exe").exists() || new File(parentFile, "jdevw.exe").exists()
                            || new File(parentFile, "jdev").exists()) {
                        // The parent is jdev/bin, so the path goes up two levels. For example, a
                        // parentFile of /opt/jd/jdev/bin gives /opt/jd, and startJDev appends
                        // jdev/bin.
                        launcher.startJDev(parentFile.getParentFile().getParent());
                    }
                    else if (new File(parentFile, "Workshop.exe").exists() || new File(parentFile, "Workshop.sh").exists()) {
                        // Like the first branch, the parent folder itself is passed as ideHome,
                        // because startWorkshop expects its executable there.
                        launcher.startWorkshop(parentFile.getAbsolutePath());
                    }
                    else {
                        // The branches are checked in this order, so the first IDE whose file is
                        // found wins when several match.
                        JOptionPane.showMessageDialog(null,
                                "Start failed: \n   Unknown SDE... ");
                    }
                } catch (Exception e) {
                    String message = new StringBuffer().append("Start failed: ").append("\n   ").append(e.getClass().getName()).append(" : ").append(e.toString()).toString();
                    StackTraceElement[] stackTrace =  e.getStackTrace();
                    for (int i = 0; i < stackTrace.length; i++) 
                       message = new StringBuffer().append(message).append("\n      ").append(stackTrace[i]).toString();
                    JOptionPane.showMessageDialog(null, message);
                }
            }
        } catch (Throwable e) {
            // Any Throwable that escapes the inner handlers is only written to the debug log, and
            // no dialog is shown.
            Log.debug(e);
        }
        // Exits with status 0 in every case, including a failed launch or an unknown type.
        System.exit(0);
    }
}
