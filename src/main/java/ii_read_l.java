/*
 * Wraps a UTF-8 BufferedReader so a caller can read a text file one line at a time. The order of
 * calls is open_b, then read_b until it gives false, with each line in line_s, then close_v.
 * Errors are not thrown: they are written to z_n.err_s and the method returns false, so callers
 * test the booleans.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
* name                     ii_read_l.java
* Reads a text file line by line, the counterpart of ii_write_l. A failure gives false with
* z_n.err_s.
*/
   public class ii_read_l {
   /*====================*/
   ii_z_l                 z_n               ;
   BufferedReader         reader_n = null   ;
   /**
    * The line that read_b gave.
    */
   public String          line_s   = ""     ;

   /*--------------------------------------------------------------*/
   public ii_read_l (ii_z_l z_lp) {
      z_n = z_lp                                                               ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public boolean open_b (String file_s) {
      // Any reader left open from a previous file is closed first, so one ii_read_l can be reused
      // for several files without keeping old handles open.
      close_v ()                                                               ;
      try {
         reader_n = new BufferedReader (new InputStreamReader (new FileInputStream (file_s), StandardCharsets.UTF_8)) ;
      } catch (Exception e) {
         z_n.err_s = "OPEN{" + file_s + "}" + z_n.message_s (e)                ;
         return (false)                                                        ;
      }
      return (true)                                                            ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   /* false at the end of the file */
   public boolean read_b () {
      try {
         // If open_b never succeeded, reader_n is null and the NullPointerException is caught
         // below. The caller then gets false with a READ message instead of an exception.
         line_s = reader_n.readLine ()                                         ;
      } catch (Exception e) {
         z_n.err_s = "READ " + z_n.message_s (e)                               ;
         // Setting line_s to null makes a read error end the caller's loop just as end of file
         // does. The two cases differ only in z_n.err_s.
         line_s = null                                                         ;
      }
      return (null != line_s)                                                  ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public void close_v () {
      try {
         if (null != reader_n) reader_n.close ()                               ;
      } catch (Exception e) {
      }
      // reader_n is cleared even when close threw, so a second close_v, or the one at the start of
      // open_b, does nothing.
      reader_n = null                                                          ;
   }
   /*============*/
}
