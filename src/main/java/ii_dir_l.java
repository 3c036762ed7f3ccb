/*
 * Walks the entries of one folder one at a time, keeping either plain files or subfolders. open_b
 * checks and lists the folder and sets sw. Each next_b call then moves cnt to the next match and
 * shows its name and its last-modified time in the form yyyyMMdd HH:mm:ss.SSS. When the list runs
 * out, next_b calls close_v, which resets the state. Failures give false, with the text in
 * z_n.err_s.
 */
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
* name                     ii_dir_l.java
*/
   public class ii_dir_l {
   /*====================*/
   ii_z_l                 z_n               ;
   /**
    * Nonzero only between a successful open_b and the end of the list or close_v; next_b returns
    * false while it is 0.
    */
   int                    sw                ;
   int                    cnt               ;
   int                    dir               ;
   /**
    * 'F' keeps plain files; any other character keeps directories.
    */
   char                   dir_file_c        ;
   File[]                 File_nx           ;
   SimpleDateFormat       sdf_n   = new SimpleDateFormat ("yyyyMMdd HH:mm:ss.SSS", Locale.JAPAN);
   public String          dir_file_s        ;
   public String          last_write_time_s ;

   /*--------------------------------------------------------------*/
   public ii_dir_l (ii_z_l z_lp) {
   /*=============================*/
      sw          = 0            ;  
      cnt         = 0            ;  
      dir         = 0            ;  
      dir_file_s  = ""           ;
      last_write_time_s = ""     ;
      z_n         = z_lp         ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public boolean next_b () {
   /*========================*/
      while (0 != sw && cnt < File_nx.length) {
      //=======================================*/
         if (('F' == dir_file_c) ? File_nx [cnt].isFile () : File_nx [cnt].isDirectory ()) {
            dir_file_s  = File_nx [cnt].getName ()                                              ;
            // lastModified gives milliseconds, which sdf_n formats to the millisecond.
            last_write_time_s = this.sdf_n.format (File_nx [cnt].lastModified ())            ;
            cnt ++                                                                            ;
            return (true)                                                                     ;
         }
         cnt ++                                                                               ;
      }
      // Once the list is used up the state is reset, so further calls return false until open_b is
      // called again.
      close_v ()                    ;
      return (false)                ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public boolean open_b (String dir_s, char dir_file_c) {
   /*=====================================================*/
      this.dir_file_c  = dir_file_c ;
      // Any listing still open is dropped before the new folder is read.
      close_v ()                    ;
      // Adds z_n.dir_s unless dir_s already ends with its first character; an empty dir_s becomes
      // z_n.dir_s itself.
      if (0 == z_n.length (dir_s)
      || z_n.get_c (z_n.dir_s, 0) != z_n.get_c (dir_s, (z_n.length (dir_s)-1))) dir_s += z_n.dir_s ;
      dir = z_n.length (dir_s)                                                    ;
      //---------------------------------------------------------------------------*
      try {
      //===*
         File File_n = new File (dir_s)   ;
         if (! File_n.isDirectory ()) {
            z_n.err_s = "DIR{" + dir_s + "} is not Directory"     ;
            return (false)                ;
         }
         // listFiles gives null when the folder cannot be read.
         if (null == (File_nx = File_n.listFiles ())) {
            z_n.err_s = "DIR{" + dir_s + "} is not readable"     ;
            return (false)                ;
         }
      } catch (Exception e) {
         z_n.err_s  = "DIR{" + dir_s + "} is not right(" + z_n.message_s (e) + ")" ;
         return (false) ;
      }
      // sw is set only after the folder is listed, so after a failed open next_b returns false at
      // once.
      sw = 1 ;
      return (true)                 ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public void close_v () {
   /*======================*/
      if (0 != sw) {
         sw  = 0  ;  
         cnt = 0  ;  
         dir = 0  ;  
         dir_file_s  = ""  ;
         last_write_time_s = ""  ;
      }
   }
   /*============*/

}
