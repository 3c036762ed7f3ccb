/**
* name                     ii_zz_l.java
* A second result: ii_z_l.csv_out_s sets s to the separator between fields.
*/
   public class ii_zz_l {
   /*====================*/
   public   String          s                      =   "";
}
