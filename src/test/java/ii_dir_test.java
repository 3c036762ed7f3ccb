/*
 * Checks that ii_dir_l lists a folder's entries, files for 'F' or subfolders for 'D', each with a
 * formatted last-write time, and that a path that is no folder fails. The list helper opens the
 * listing, drains next_b into a sorted map from name to time, then checks that next_b stays false
 * once the listing is exhausted.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ii_dir_test
{
  @TempDir Path folder;
  ii_z_l z = new ii_z_l("TEST");

  TreeMap<String,String> list(String path_s, char dir_file_c)
  {
    ii_dir_l dir = new ii_dir_l(z);
    assertTrue(dir.open_b(path_s, dir_file_c));
    TreeMap<String,String> names = new TreeMap<String,String>();
    while (dir.next_b()) names.put(dir.dir_file_s, dir.last_write_time_s);
    assertFalse(dir.next_b());
    return names;
  }

  @Test
  void lists_files_with_their_times_or_the_folders() throws Exception
  {
    File a = Files.writeString(folder.resolve("a.txt"), "a").toFile();
    Files.writeString(folder.resolve("bb.txt"), "b");
    Files.createDirectory(folder.resolve("sub"));
    // The time has a non-zero millisecond part, so the comparison below also covers the .SSS
    // field.
    a.setLastModified(1767225600123L);

    TreeMap<String,String> files = list(folder.toString(), 'F');
    assertEquals(Set.of("a.txt", "bb.txt"), files.keySet());
    assertEquals(new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS").format(1767225600123L), files.get("a.txt"));
    assertEquals(Set.of("sub"), list(folder + File.separator, 'D').keySet());
  }

  @Test
  void a_path_that_is_no_folder_gives_false()
  {
    ii_dir_l dir = new ii_dir_l(z);
    assertFalse(dir.open_b(folder.resolve("none").toString(), 'F'));
    assertTrue(z.err_s.endsWith("is not Directory"));
    assertFalse(dir.next_b());
  }
}
