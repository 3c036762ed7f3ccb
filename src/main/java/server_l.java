/*
 * Appends each call as "time level text" and a line separator to the .LOG file of the main program
 * in the I/TMP folder, opening and closing the file each time. The method is synchronized, so
 * lines from threads that share one server_l do not mix. If the file cannot be written, the line
 * goes to the standard output.
 */
import java.io.FileOutputStream;

/**
* name                     server_l.java
* The server's log: one dated line a call, appended to I/TMP/<program>.LOG.
*/
   public class server_l {
   /*====================*/

   /*--------------------------------------------------------------*/
   public synchronized void log_file (int level, String text_s, ii_z_l z_lp) {
      String line_s = z_lp.date_time_now_s () + " " + level + " " + text_s + System.lineSeparator () ;
      try (FileOutputStream out_n = new FileOutputStream (z_lp.get_tmp_path_s (z_lp.dir_s + z_lp.main_program_s + ".LOG"), true)) {
         out_n.write (z_lp.to_utf8_yx (line_s))                                ;
      } catch (Exception e) {
         System.out.print (line_s)                                             ;
      }
   }
   /*============*/
}
