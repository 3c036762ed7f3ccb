/*
 * Holds one named data item: its text value, its font and its current, original and saved colors,
 * and its layout numbers (line, column, three lengths). The constructors take the font and colors
 * from a shared ii_z_l. set_i stores a new value after checking it against type1_s: "+" or "-"
 * types are parsed as decimals and cut to length2 fraction digits, "F" types are parsed as
 * doubles, and any other type is text limited to length1. set_color_Brush_n turns an "R..G..B.."
 * string or a color letter into a Color, which color_v and org_color_v store. Failures come back
 * as return codes, with the text in z_l.err_s.
 */
import java.awt.Color;
import java.awt.Font;
import java.math.BigDecimal;

/**
* name                     ii_data_l.java
*/
   public class ii_data_l {
   /*====================*/
   public   String          data_s                 =   "";
   /**
    * Earlier value that compare_save_b tests against a selection; nothing in this class writes it.
    */
   public   String          data_save_s            =   "";

   public   String          name_s                 =   "";

   public   String          title_s                =   "";
   public   String          select_s               =   "";
   public   String          section1_s             =   "";
   public   String          section2_s             =   "";
   public   String          check1_s               =   "";
   public   String          check2_s               =   "";
   public   String          click_s                =   "";
   public   String          message_s              =   "";

   /**
    * Starts as a single space, and the constructors turn an empty type into " ", so the
    * first-character reads in set_i and compare_save_b find a character.
    */
   public   String          type1_s                =   " ";
   public   String          alias_s                =   "";
   public   String          where_s                =   "";

   public   Font            Font_n                        ;
   public   Color           Brush_n                       ;
   /**
    * Original color, set together with Brush_n by org_color_v; init_v sets both to the color for
    * 'W'.
    */
   public   Color           org_Brush_n                   ;
   public   Color           save_Brush_n                  ;
   public   String          font_s                        ;

   public   int             line                 = 0      ;
   public   int             column               = 0      ;
   /**
    * set_i reads length1 as the most characters or integer digits allowed (0 means no limit) and
    * length2 as the fraction digits kept; length0 is only stored here.
    */
   public   int             length0              = 0      ;
   public   int             length1              = 0      ;
   public   int             length2              = 0      ;
   public   int             filler               = 1      ;
   public   int             left_cnt             = -1     ;
   public   char            mark1_c              = ' '    ;
   public   char            mark2_c              = ' '    ;
   public   String          mark3_s              = ""     ;
   public   String          mark4_s              = ""     ;
   public   int             mark5                = 0      ;

   public   String          dictionary_check_s   = ""     ;
   public   String          dictionary_table_s   = ""     ;
   public   String          dictionary_left_s    = ""     ;

   public   String          input_s              = ""     ;

   public   char            type2_c              = ' '    ;

   /*--------------------------------------------------------------*/
   public ii_data_l () {}
   /*==================*/

   /*--------------------------------------------------------------*/
   public ii_data_l (ii_z_l z_l) {
      // init_v runs first, so the font and colors are set before any other field is filled.
      init_v (z_l) ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public ii_data_l (String name, ii_z_l z_l) {
      init_v (z_l)                                  ;
      name_s    = z_l.to_upper_s (name)             ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public ii_data_l (String name, String data, String type, ii_z_l z_l) {
      init_v (z_l)                                  ;
      name_s    = z_l.to_upper_s (name)             ;
      data_s    = data                              ;
      // An empty type becomes " ", the same default the field has.
      type1_s   = z_l.equal_b (type, "") ? " " : type;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public ii_data_l (String name, String data, String type, int line, int col,
                     int  length0, int length1, int length2, ii_z_l z_l) {
      init_v (z_l)                                  ;
      name_s    = z_l.to_upper_s (name)             ;
      data_s    = data                              ;
      type1_s   = z_l.equal_b (type, "") ? " " : type;
      this.line    = line                           ;
      this.column  = col                            ;
      this.length0  = length0                       ;
      this.length1  = length1                       ;
      this.length2  = length2                       ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   void init_v (ii_z_l z_l) {
      // Copies the shared font and puts the 'W' color in both Brush_n and org_Brush_n, so a later
      // color_v can be undone from org_Brush_n.
      font_s    = z_l.font_s                        ;
      Font_n   = z_l.Font_n                         ;
      Brush_n  = z_l.Brush_n ('W')                  ;
      org_Brush_n = z_l.Brush_n ('W')               ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   /* "R<r>G<g>B<b>" gives an RGB color, anything else a color letter */
   public Color  set_color_Brush_n (String color_s, ii_z_l z_l) {
      // sw counts the R, G and B markers seen in that order, and each marker closes the digits of
      // the channel before it. For example, with "R10G200B300", R gives sw=1 and start_pos=1, G at
      // idx 3 parses "10", and B at idx 7 parses "200". The loop ends at 11 with sw 3, so "300" is
      // parsed and clamped, giving Color(10,200,255).
      int    sw             ;
      int    idx            ;
      int    start_pos      ;
      int    r_color        ;
      int    g_color        ;
      int    b_color        ;
      /*--------------------------------------------------------------*/
      sw     = 0             ;
      start_pos = 0             ;
      r_color = 255          ;
      g_color = 255          ;
      b_color = 255          ;
      /*--------------------------------------------------------------*/
      if (5 < z_l.length (color_s))  {
         for (idx = 0; idx != z_l.length (color_s); idx ++) {
            if ( 'R' == z_l.get_c (z_l.to_upper_s (color_s), idx) ) {
               // A marker out of order, or any other non-digit, stops the loop early, so idx
               // differs from the length and the code falls through to the letter lookup.
               if (0 != sw) break           ;
               sw ++                        ;
               start_pos = idx + 1          ;
      /*--------------------------------------------------------------*/
            } else if ( 'G' == z_l.get_c (z_l.to_upper_s (color_s), idx) ) {
               if (1 != sw) break           ;
               r_color = z_l.to_int (z_l.substring_s (color_s, start_pos, (idx-start_pos)))  ;
               if (255 < r_color) r_color = 255 ;
               sw ++                        ;
               start_pos = idx + 1          ;
      /*--------------------------------------------------------------*/
            } else if ( 'B' == z_l.get_c (z_l.to_upper_s (color_s), idx) ) {
               if (2 != sw) break           ;
               g_color = z_l.to_int (z_l.substring_s (color_s, start_pos, (idx-start_pos)))  ;
               if (255 < g_color) g_color = 255 ;
               sw ++                        ;
               start_pos = idx + 1          ;
      /*--------------------------------------------------------------*/
            } else if (('0' > z_l.get_c (color_s, idx)) || ('9' < z_l.get_c (color_s, idx))) {
               break ;
            }
         }
         /*--------------------------------------------------------------*/
         if (3 == sw && idx == z_l.length (color_s)) {
            b_color = z_l.to_int (z_l.substring_s (color_s, start_pos, (idx-start_pos)))    ;
            if (255 < b_color) b_color = 255 ;
            return new Color (r_color, g_color, b_color);
         }
      }
      /*--------------------------------------------------------------*/
      return z_l.Brush_n ( z_l.equal_b (color_s, "") ? ' ' : z_l.get_c (color_s, 0) );
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public void color_v (String color_s, ii_z_l z_l) {
      Brush_n  = set_color_Brush_n (color_s, z_l) ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public void org_color_v (String color_s, ii_z_l z_l) {
      // The original and current colors get the same parsed value; the string is parsed twice,
      // once here and once in color_v.
      org_Brush_n  = set_color_Brush_n (color_s, z_l) ;
      color_v (color_s, z_l)                          ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public boolean compare_save_b (String select_s, ii_z_l z_l) {
      // Passes a fresh ii_zz_l, the selection, the first character of type1_s and data_save_s to
      // z_l.compare; the result is true only when compare returns 0.
      if ( 0 == z_l.compare ( new ii_zz_l (), select_s, z_l.get_c (type1_s, 0), 0, 1, 0, data_save_s) ) {
         return true ;
      }
      return false ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   int under_flow (String data_s, ii_z_l z_l)  {
      // Records the item name, the raw input and length2, and returns 5. set_i keeps this in rc
      // while it still checks for overflow, so a later overflow code of 9 replaces it.
      z_l.err_s = "Under Flow[" + name_s + "=" + data_s + "]" + length2 ;
      return 5                                                    ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
	public  int set_i (String data, ii_z_l z_l) {
		// Return codes: 0 when stored as given, 5 when stored but cut or adjusted, 9 when parsing
		// fails or the integer part is too long.
		int    point_idx      ;
		int    rc             ;
		/*--------------------------------------------------------------*/
      rc = 0                                                                       ;
      point_idx = 0                                                                ;
      if (z_l.equal_b (type1_s, "+", "-")) {
		   BigDecimal              Decimal_n     ;
         Decimal_n = z_l.to_decimal_d (data, z_l.get_c (type1_s, 0), z_l.decimal_d (0), 1) ;
         // On a failed parse, 9 is returned before data_s is touched, so the old value stays.
         if (!z_l.return_b)  return 9 ;
		   // data_s is replaced before the length checks, so even when overflow returns 9 the new
		   // value is already stored.
		   data_s = z_l.numeric_revision_s (z_l.to_string_s (Decimal_n)) ;
         // point_idx becomes the number of characters before the point, or the whole length when
         // there is no point.
         if (-1 == (point_idx = z_l.index (data_s, '.'))) {
            // Without a point the whole string counts as integer characters and nothing is cut.
            point_idx = z_l.length (data_s)          ;
         } else if (0 == length2) {
            // With length2 of 0 no fraction is kept: for example, "3.75" becomes "3" and rc
            // becomes 5.
            data_s = z_l.substring_s (data_s, 0, point_idx) ;
            rc = under_flow (data, z_l)           ;
         } else if (length2 < z_l.length (data_s) - (point_idx +1)) {
            // Keeps the integer part, the point and length2 digits: "3.14159" with length2 2 has
            // point_idx 1, keeps 4 characters, "3.14", and rc becomes 5.
            data_s = z_l.substring_s (data_s, 0, (point_idx + length2 +1)) ;
            rc = under_flow (data, z_l)           ;
         }
      } else if (!z_l.equal_b (type1_s, "F")) {
    	   // The text path stores the input first, so data_s ends up holding the adjusted text
    	   // even when length over is reported.
    	   this.data_s = data                                                        ;
         // A length1 of 0 means no limit, and the value is kept as given.
         if (0 == length1)  return 0                                               ;
         this.data_s = z_l.set_form_length_s (data, length1)                       ;
         // When adjusting to length1 changed the text, the adjusted text stays stored and 5 is
         // returned.
         if (!z_l.equal_b (data, this.data_s))   {
            z_l.err_s = "Length Over[" + name_s + "=" + data + "]"                 ;
            return 5                                               ;
         }
         return 0                                                                  ;
      } else {
		   double    flt_value            ;
         // "F" path: point_idx counts the characters before the point in the double's string form,
         // checked below like the decimal path.
         flt_value = z_l.to_double_o (data, 1.0, 0)                                ;
         if (!z_l.return_b)  return 9                                              ;
		   data_s = z_l.to_string_s (flt_value)                                      ;
         if (-1 == (point_idx = z_l.index (data_s, '.')))  point_idx = z_l.length (data_s) ;
      }
      /*--------------------------------------------------------------*/
      if (0 != length2)  point_idx += length2                                      ;
      // point_idx is now the count of integer characters plus length2. A leading '-' in the input
      // is not counted as a digit. For example, "-123.4" with length2 = 2 gives 4 - 1 + 2 = 5,
      // which exceeds a length1 of 4 and returns 9.
      if (z_l.starts_with_b (data, "-")) point_idx -- ;
      // A length1 of 0 disables this check; otherwise any 5 from cutting digits is replaced by 9.
      if (0 != length1 && point_idx > length1)  {
         z_l.err_s = "Over Flow[" + name_s + "=" + data + "]" + length1            ;
         return 9                                               ;
      }
      /*--------------------------------------------------------------*/
      return (rc)                                                                  ;
   }
   /*============*/

}
