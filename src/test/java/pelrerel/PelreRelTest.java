/*
 * Checks which launcher file each IDE type starts, from which working directory and with which
 * arguments, by reading the record file that the copied stub writes beside the launcher it was run
 * as. Each test builds IDE homes in a temporary folder, launches, then asserts and deletes that
 * record so a later launch in the same home starts from nothing. Cases cover launcher priority by
 * deleting the preferred file, JBuilder options chosen by a version marker, guessing the IDE from
 * the working directory, the productupdate marker and debug logging.
 */
package pelrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs main in a child JVM as users start it, in IDE homes whose launchers are copies of the
 * stand-in stubs/ide, and checks what the stand-in recorded.
 */
public class PelreRelTest {

    /**
     * Arguments of the Eclipse family; the WebSphere variant uses the same ones without the
     * MaxPermSize option.
     */
    private static final String[] EC_ARGS = {"-clean", "-vmargs", "-Xms256m", "-Xmx768m", "-XX:MaxPermSize=256m", "-Dcom.vp.vpsde.ec.VPSDEECMain=true"};
    /**
     * JBuilder, NetBeans and JDeveloper pass JVM options with a -J prefix; JBuilder drops the
     * prefix once jbuilder_2005.bmp sits in its bin folder.
     */
    private static final String[] JB_ARGS = {"-J-Xms256m", "-J-Xmx768m", "-J-Dcom.vp.vpsde.jb.JBuilderInit=true"};
    private static final String[] NB_ARGS = {"-J-Xms256m", "-J-Xmx768m", "-J-Dcom.vp.vpsde.nb.NBInit=true"};
    private static final String[] JD_ARGS = {"-J-Xms256m", "-J-Xmx768m", "-J-Dcom.vp.vpsde.jd.SDEJDAddin=true"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;

    @Before
    public void setUp() throws Exception {
        // Canonical so that the paths the stub records, compared as strings, match the ones built
        // here.
        root = tmp.getRoot().getCanonicalFile();
    }

    @Test
    public void startsEclipseAndWebSphere() throws Exception {
        File ec = home("ec", new String[]{"eclipse", "myeclipse"});
        // With both files present eclipse is started; deleting it makes the second launch fall
        // back to myeclipse.
        launch(root, "sdeec", ec, new String[0]);
        assertStarted(new File(ec, "eclipse"), ec, EC_ARGS);

        new File(ec, "eclipse").delete();
        launch(root, "sdeec", ec, new String[0]);
        assertStarted(new File(ec, "myeclipse"), ec, EC_ARGS);

        File ws = home("ws", new String[]{"wsappdev"});
        launch(root, "sdeecws", ws, new String[0]);
        assertStarted(new File(ws, "wsappdev"), ws, new String[]{"-clean", "-vmargs", "-Xms256m", "-Xmx768m", "-Dcom.vp.vpsde.ec.VPSDEECMain=true"});
    }

    @Test
    public void startsJBuilderWithOptionsByVersion() throws Exception {
        File jb = home("jb", new String[]{"bin/jbuilder"});
        File bin = new File(jb, "bin");
        launch(root, "sdejb", jb, new String[0]);
        // The working directory is the bin folder holding the launcher, not the IDE home.
        assertStarted(new File(bin, "jbuilder"), bin, JB_ARGS);

        // With the 2005 bitmap present the same options are passed without the -J prefix.
        new File(bin, "jbuilder_2005.bmp").createNewFile();
        launch(root, "sdejb", jb, new String[0]);
        assertStarted(new File(bin, "jbuilder"), bin, new String[]{"-Xms256m", "-Xmx768m", "-Dcom.vp.vpsde.jb.JBuilderInit=true"});
    }

    @Test
    public void startsNetBeansRunideBeforeNetbeans() throws Exception {
        File nb = home("nb", new String[]{"bin/runide.sh", "bin/netbeans"});
        File bin = new File(nb, "bin");
        launch(root, "sdenb", nb, new String[0]);
        assertStarted(new File(bin, "runide.sh"), bin, NB_ARGS);

        new File(bin, "runide.sh").delete();
        launch(root, "sdenb", nb, new String[0]);
        assertStarted(new File(bin, "netbeans"), bin, NB_ARGS);
    }

    @Test
    public void startsIdeaByLauncherPriorityWithMarker() throws Exception {
        File ij = home("ij", new String[]{"Contents/MacOS/idea", "bin/idea.sh", "bin/idea"});
        File bin = new File(ij, "bin");
        File[] launchers = {new File(ij, "Contents/MacOS/idea"), new File(bin, "idea.sh"), new File(bin, "idea")};
        // Priority runs Contents/MacOS/idea, then bin/idea.sh, then bin/idea; each pass deletes
        // the launcher just started so the next launch takes the next one, always from bin with no
        // arguments.
        for (int i = 0; i < launchers.length; i++) {
            launch(root, "sdeij", ij, new String[0]);
            assertStarted(launchers[i], bin, new String[0]);
            launchers[i].delete();
        }
        // The IDEA marker ends up empty in bin, whichever launcher ran.
        assertEquals(0, new File(bin, "com.vp.vpsde.ij.VPSDEIJInit").length());
        assertTrue(new File(bin, "com.vp.vpsde.ij.VPSDEIJInit").exists());
    }

    @Test
    public void startsJDeveloperAndWorkshop() throws Exception {
        File jd = home("jd", new String[]{"jdev/bin/jdev"});
        File jdBin = new File(jd, "jdev/bin");
        launch(root, "sdejd", jd, new String[0]);
        assertStarted(new File(jdBin, "jdev"), jdBin, JD_ARGS);

        File ww = home("ww", new String[]{"Workshop.sh"});
        launch(root, "sdeww", ww, new String[0]);
        assertStarted(new File(ww, "Workshop.sh"), ww, new String[0]);
        // The Workshop marker is created in the home itself, beside Workshop.sh.
        assertTrue(new File(ww, "com.vp.vpsde.ww.VPSDEWLInit").exists());
    }

    @Test
    public void productUpdateMarksTheHomeThenStarts() throws Exception {
        File ec = home("ec", new String[]{"eclipse"});
        // -productupdate is given as a program argument, not a property, and still leaves the
        // usual Eclipse arguments unchanged.
        launch(root, "sdeec", ec, new String[]{"-productupdate"});
        assertStarted(new File(ec, "eclipse"), ec, EC_ARGS);
        assertTrue(new File(ec, "productupdate").exists());
        assertEquals(0, new File(ec, "productupdate").length());
    }

    @Test
    public void debugUmlLogsToSdelanuncherLog() throws Exception {
        File work = new File(root, "work");
        File log = new File(work, "sdelanuncher.log");
        File ec = home("ec", new String[]{"eclipse"});
        work.mkdirs();
        // debug.uml goes in the launcher's working directory, not the IDE home, and the log file
        // appears there too.
        new File(work, "debug.uml").createNewFile();

        launch(work, "sdeec", ec, new String[0]);
        assertStarted(new File(ec, "eclipse"), ec, EC_ARGS);
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains(new File(ec, "eclipse").getPath() + " -clean -vmargs -Xms256m"));
        // The start line names the launcher's class and the task name NativeExecute-0 together
        // with the IDE home as working directory.
        assertTrue(text, text.contains("pelrerel.PelreRel: NativeExecute-0 started in " + ec.getPath()));

        log.delete();
        // A home with no launcher in it: the failure is logged and no task start line appears.
        launch(work, "sdejd", home("empty", new String[0]), new String[0]);
        text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("Failed to start SDE"));
        assertFalse(text, text.contains("started in"));
    }

    @Test
    public void guessesTheIdeFromTheWorkingDirectorysParent() throws Exception {
        File ec = home("gec", new String[]{"eclipse"});
        // Without the two properties the IDE is guessed from the directory above the working
        // directory, here the folder holding the launcher.
        launch(new File(ec, "sde"), null, null, new String[0]);
        assertStarted(new File(ec, "eclipse"), ec, EC_ARGS);

        File ww = home("gww", new String[]{"Workshop.sh"});
        launch(new File(ww, "sde"), null, null, new String[0]);
        assertStarted(new File(ww, "Workshop.sh"), ww, new String[0]);

        File jbBin = new File(home("gjb", new String[]{"bin/jbuilder"}), "bin");
        launch(new File(jbBin, "sde"), null, null, new String[0]);
        assertStarted(new File(jbBin, "jbuilder"), jbBin, JB_ARGS);

        File ijBin = new File(home("gij", new String[]{"bin/idea.sh"}), "bin");
        launch(new File(ijBin, "sde"), null, null, new String[0]);
        assertStarted(new File(ijBin, "idea.sh"), ijBin, new String[0]);

        File nb = home("gnb", new String[]{"bin/netbeans"});
        File nbBin = new File(nb, "bin");
        launch(new File(nbBin, "sde"), null, null, new String[0]);
        assertStarted(new File(nbBin, "netbeans"), nbBin, NB_ARGS);

        File jd = home("gjd", new String[]{"jdev/bin/jdev"});
        File jdBin = new File(jd, "jdev/bin");
        launch(new File(jdBin, "sde"), null, null, new String[0]);
        assertStarted(new File(jdBin, "jdev"), jdBin, JD_ARGS);
    }

    /** Makes an IDE home holding a copy of the stand-in at each launcher path */
    private File home(String name, String[] launchers) throws Exception {
        File home = new File(root, name);
        home.mkdirs();
        for (int i = 0; i < launchers.length; i++) {
            File exe = new File(home, launchers[i]);
            exe.getParentFile().mkdirs();
            // The stub path is relative, so it resolves against the test JVM's working directory;
            // setExecutable lets the child JVM run the copy.
            Files.copy(new File("stubs", "ide").toPath(), exe.toPath());
            exe.setExecutable(true);
        }
        return home;
    }

    /** Runs main in a child JVM from the working directory, with the two properties when a type is given */
    private void launch(File workingDir, String ideType, File home, String[] args) throws Exception {
        List command = new ArrayList();
        // Uses the java launcher of the runtime running the tests.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        // Class path is the location PelreRel was loaded from, whether a class directory or a jar.
        command.add(new File(PelreRel.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        // Headless, so no window can be shown while the tests run.
        command.add("-Djava.awt.headless=true");
        // With a null type neither property is passed, which leaves main to guess the IDE.
        if (ideType != null) {
            command.add("-Dsde.idetype=" + ideType);
            command.add("-Dsde.idepath=" + home.getPath());
        }
        command.add("pelrerel.PelreRel");
        command.addAll(Arrays.asList(args));

        workingDir.mkdirs();
        // Standard error is merged and both go to a file, so the child never blocks on a full pipe
        // that nobody reads.
        Process p = new ProcessBuilder(command).directory(workingDir).redirectErrorStream(true)
                .redirectOutput(new File(root, "launcher.out")).start();
        // Only the child JVM's exit is awaited; the stub may write its record later, which is why
        // assertStarted polls.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    }

    /** Waits, bounded, for the stand-in's record beside the launcher, checks it and clears it */
    private void assertStarted(File exe, File workingDir, String[] args) throws Exception {
        // The stub writes its record beside the launcher it was run as, so each launcher location
        // has its own record.
        File record = new File(exe.getParentFile(), "ide.record");
        List expected = new ArrayList();
        expected.add(exe.getPath());
        expected.add(workingDir.getPath());
        expected.addAll(Arrays.asList(args));

        List lines = new ArrayList();
        // Up to 100 polls of 100 ms, rereading the file until it holds as many lines as expected,
        // since it may be read while still partly written.
        for (int i = 0; i < 100 && lines.size() < expected.size(); i++) {
            Thread.sleep(100);
            if (record.exists())
                lines = Files.readAllLines(record.toPath());
        }
        // Expected layout: launcher path, then working directory, then one line per argument.
        assertEquals(expected, lines);
        // Deleted so that the next launch in the same home is checked against a fresh record only.
        record.delete();
    }
}
