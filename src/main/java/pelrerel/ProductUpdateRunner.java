package pelrerel;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Leaves an empty productupdate marker in the IDE home before starting the IDE as PelreRel does;
 * the integration inside the IDE does the update.
 */
public class ProductUpdateRunner extends PelreRel {

    /**
     * Expected in the IDE home as an empty file; the test checks that its length is zero.
     */
    private static final String PRODUCT_UPDATE_MARKER = "productupdate";

    /**
     * Every start method marks the home before delegating, so the marker exists before the IDE
     * process starts.
     */
    public void startEclipse(String ideHome) {
        markProductUpdate(ideHome);
        super.startEclipse(ideHome);
    }

    public void startWsAppDev(String ideHome) {
        markProductUpdate(ideHome);
        super.startWsAppDev(ideHome);
    }

    public void startJBuilder(String ideHome) {
        markProductUpdate(ideHome);
        super.startJBuilder(ideHome);
    }

    public void startNetBeans(String ideHome) {
        markProductUpdate(ideHome);
        super.startNetBeans(ideHome);
    }

    public void startIdea(String ideHome) {
        markProductUpdate(ideHome);
        super.startIdea(ideHome);
    }

    public void startJDev(String ideHome) {
        markProductUpdate(ideHome);
        super.startJDev(ideHome);
    }

    public void startWorkshop(String ideHome) {
        markProductUpdate(ideHome);
        super.startWorkshop(ideHome);
    }

    // Created once; a failure is shown to the user but the launch still goes ahead.
    private void markProductUpdate(String ideHome) {
        // ideHome is joined as given. A null ideHome gives "null/productupdate", relative to the
        // working directory.
        File marker = new File(new StringBuffer().append(ideHome).append(File.separator).append(PRODUCT_UPDATE_MARKER).toString());
        // An existing marker, even a non-empty one, is left unchanged.
        if (!marker.exists()) {
            try {
                // A false return is ignored; only an exception reaches the dialog.
                marker.createNewFile();
            } catch (Exception e) {
                // The exception text, then one stack frame per line.
                String message = new StringBuffer().append(e.toString()).append("\n").toString();
                StackTraceElement[] stackTrace = e.getStackTrace();
                for (int i = 0; i < stackTrace.length; i++)
                    message = new StringBuffer().append(message).append(stackTrace[i]).append("\n").toString();
                // The dialog is modal, so the launch waits until the user closes it.
                JOptionPane.showMessageDialog(null, message);
            }
        }
    }
}
