import java.security.MessageDigest;

/**
* name                     ii_password_l.java
* The 15-character digests that both ends of a request compute and compare.
*/
   public class ii_password_l {
   /*====================*/

   /*--------------------------------------------------------------*/
   public static String pwd15_setup_s (ii_z_l z_lp, String s) {
      try {
         byte[] d_x = MessageDigest.getInstance ("SHA-256").digest (z_lp.to_utf8_yx (s)) ;
         return z_lp.substring_s (java.util.HexFormat.of ().withUpperCase ().formatHex (d_x), 0, 15) ;
      } catch (Exception e) {
         throw new IllegalStateException (e)                                   ;
      }
   }
   /*============*/

   /*--------------------------------------------------------------*/
   /* also over the server's name in upper case */
   public static String pwd15_server_name_s (ii_z_l z_lp, String s) {
      return pwd15_setup_s (z_lp, s + z_lp.to_upper_s (z_lp.server_name_s))   ;
   }
   /*============*/
}
