/*
 * Drives iprint_l, a window that previews a print file page by page and prints it. start runs main
 * on a file and takes the newest frame. picture paints that frame's canvas into a 400 by 100 image
 * and returns the pixels for comparison. Printing and the VERSION mode run in a separate JVM
 * through test_program_l, so their exit codes can be checked. Every frame is disposed after each
 * test, which keeps the newest-frame lookup right.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The window needs a display (.ci/run starts Xvfb), the printing CUPS with its PDF printer. */
class iprint_test
{
  @TempDir Path folder;

  @AfterEach
  void close() throws Exception
  {
    EventQueue.invokeAndWait(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
  }

  /** Starts IPRINT on a print file holding text and returns its window. */
  iprint_l start(String name, String text) throws Exception
  {
    Files.writeString(folder.resolve(name), text);
    iprint_l.main(new String[] { folder.resolve(name).toString() });
    Frame[] frames = Frame.getFrames();
    return (iprint_l) frames[frames.length - 1];
  }

  /** What the window's canvas paints. */
  int[] picture(iprint_l window) throws Exception
  {
    BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
    // Painting on the event dispatch thread puts it after pending window events, such as a page
    // change.
    EventQueue.invokeAndWait(() -> window.iprint2_n.paint(image.createGraphics()));
    return image.getRGB(0, 0, 400, 100, null, 0, 400);
  }

  @Test
  void preview_shows_a_page_and_the_next() throws Exception
  {
    int[] one = picture(start("one.txt", "first page\n"));
    int[] two = picture(start("two.txt", "second page\n"));
    // A form feed splits the file into pages, so the combined file's first and second pages must
    // paint exactly like the two one-page files.
    iprint_l window = start("both.txt", "first page\fsecond page\n");
    assertArrayEquals(one, picture(window));
    MenuItem next = window.popup_menu_n.getItem(0);
    EventQueue.invokeAndWait(() -> next.dispatchEvent(new ActionEvent(next, ActionEvent.ACTION_PERFORMED, "")));
    assertArrayEquals(two, picture(window));
    assertFalse(Arrays.equals(one, two));
  }

  @Test
  void a_missing_print_file_shows_its_message() throws Exception
  {
    Files.writeString(folder.resolve("blank.txt"), "");
    iprint_l.main(new String[] { folder.resolve("blank.txt").toString() });
    int[] blank = picture((iprint_l) Frame.getFrames()[Frame.getFrames().length - 1]);
    // A missing file must paint something other than an empty file's blank page, and its error
    // text names the file.
    iprint_l.main(new String[] { folder.resolve("none.txt").toString() });
    iprint_l window = (iprint_l) Frame.getFrames()[Frame.getFrames().length - 1];
    assertFalse(Arrays.equals(blank, picture(window)));
    assertTrue(window.z_n.err_s.contains("none.txt"), window.z_n.err_s);
  }

  @Test
  void printing_sends_every_page_to_the_printer() throws Exception
  {
    File out = new File(System.getProperty("user.home"), "PDF");
    out.mkdirs();
    int before = out.list().length;
    Files.writeString(folder.resolve("print.txt"), "first page\fsecond page\n");
    Process p = test_program_l.java_n("iprint_l", folder.resolve("print.txt").toString(), "REAL").inheritIO().start();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    // Polls for up to 30 seconds, because the printer's PDF may appear only after the process has
    // exited.
    for (int i = 0; 300 > i && before == out.list().length; i++) Thread.sleep(100);
    File[] pdfs = out.listFiles();
    Arrays.sort(pdfs, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
    String pdf = new String(Files.readAllBytes(pdfs[0].toPath()), "ISO-8859-1");
    // Matching /Type /Page not followed by s skips the /Pages node, so exactly two matches mean
    // two printed pages.
    assertEquals(2, pdf.split("/Type */Page[^s]", -1).length - 1);
  }

  @Test
  void version_version_opens_no_window() throws Exception
  {
    Files.createDirectories(folder.resolve("I/TMP"));
    ProcessBuilder version = test_program_l.java_n("iprint_l", "VERSION", "VERSION").inheritIO();
    version.environment().put("I_DRIVE", folder.toString());
    // With DISPLAY removed, a zero exit shows that VERSION VERSION finishes without needing a
    // window.
    version.environment().remove("DISPLAY");
    Process p = version.start();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    assertEquals("5", Files.readString(folder.resolve("I/TMP/VERSION_IPRINT.TXT")).strip());
  }
}
