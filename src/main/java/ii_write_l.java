/*
 * Writes a UTF-8 text file one line at a time through a BufferedWriter. The order of calls is
 * open_b, then write_b for each line, then close_v, which releases the file and pushes any
 * buffered text to it. Failures are reported as false with the reason in z_n.err_s, as in
 * ii_read_l.
 */
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
* name                     ii_write_l.java
* Writes a text file line by line. open_b ("OT") creates or empties the file; a failure gives false
* with z_n.err_s.
*/
   public class ii_write_l {
   /*====================*/
   ii_z_l                 z_n               ;
   BufferedWriter         writer_n = null   ;

   /*--------------------------------------------------------------*/
   public ii_write_l (ii_z_l z_lp) {
      z_n = z_lp                                                               ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public boolean open_b (String file_s, String mode_s, String opt_s) {
      close_v ()                                                               ;
      try {
         // FileOutputStream without an append flag cuts an existing file to zero length, so each
         // open_b starts the file afresh.
         writer_n = new BufferedWriter (new OutputStreamWriter (new FileOutputStream (file_s), StandardCharsets.UTF_8)) ;
      } catch (Exception e) {
         z_n.err_s = "OPEN{" + file_s + "}" + z_n.message_s (e)                ;
         return (false)                                                        ;
      }
      return (true)                                                            ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public boolean write_b (String line_s) {
      try {
         writer_n.write (line_s)                                               ;
         // newLine writes the platform's line separator, so a file written on Windows ends its
         // lines in CR LF and one written elsewhere in LF.
         writer_n.newLine ()                                                   ;
      } catch (Exception e) {
         z_n.err_s = "WRITE " + z_n.message_s (e)                              ;
         // write_b before a successful open_b meets a null writer_n; that NullPointerException is
         // caught here too and reported as WRITE.
         return (false)                                                        ;
      }
      return (true)                                                            ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public void close_v () {
      try {
         // Text given to write_b sits in the buffer until close flushes it, so lines reach the
         // file only once close_v runs.
         if (null != writer_n) writer_n.close ()                               ;
      } catch (Exception e) {
      }
      writer_n = null                                                          ;
   }
   /*============*/
}
