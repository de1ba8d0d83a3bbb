/*
 * Starts the MIDlet from a temporary classpath holding only its two class files, waits for the
 * error screen (gm 7), checks its message text and exits through the first command item.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

// The start with image data that can't be read: a MIDlet classpath without pic.out.
public class StartErrorTest extends Handset {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void unreadableImageDataGivesTheErrorScreenWhoseExitWorks() throws Exception {
    File classes = folder.getRoot();
    // Only these two classes are copied, so the image data is absent from the new classpath.
    for (String name : new String[] {"Mjpazzle.class", "MjpazzleGame.class"}) {
      Files.copy(new File(System.getProperty("midlet.classes"), name).toPath(), new File(classes, name).toPath());
    }
    // This start replaces the MIDlet and game shared through Handset.
    start(classes.getPath());
    waitGm(7);
    assertTrue(drawn().contains("\u753b\u50cf\u30c7\u30fc\u30bf\u8aad\u3080\u30a8\u30e9\u30fc"));
    menu(0);
    waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
  }
}
