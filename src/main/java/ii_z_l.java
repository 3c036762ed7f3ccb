/*
 * Holds the mutable state that travels with one program or thread: settings read from the
 * environment, the last error text in err_s, database counters and the return_b flag. It also
 * wraps the string, number, time, file, process and output operations the library calls, so
 * callers need only this one object. The number conversions report failure through return_b
 * instead of throwing, so a caller must read return_b right after the call, before another
 * conversion overwrites it. All paths are built from os_drive_s and dir_s, both set in the
 * constructor. s0_l gives each connection an instance of its own.
 */
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
* name                     ii_z_l.java
* The context that each program and thread carries: its settings, the last error and the helpers
* that the library calls.
*/
   public class ii_z_l {
   /*====================*/
   public   String          err_s                  =   "";
   public   String          err3_s                 =   "";
   public   String          dir_s                  =   "";
   public   String          os_drive_s             =   "";
   public   String          main_program_s         =   "";
   public   String          instance_s             =   "";
   public   String          server_name_s          =   "";
   public   String          system_s               =   "";
   public   String          test_s                 =   "";
   public   String          job_s                  =   "";
   public   String          lang_s                 =   "";
   public   String          lang_system_s          =   "";
   public   String          person_s               =   "";
   public   String          db_error_s             =   "";
   public   String          db_i_error_s           =   "";
   public   String          sql_s                  =   "";
   public   String          sql_old_s              =   "";
   public   String          font_s                 =   "";
   public   char            os_c                   =  ' ';
   public   char            db_c                   =  ' ';
   public   int             db_cancel              =   -1;
   /**
    * ii_example walks the flat result list in steps of db_column_cnt, so one row is that many
    * consecutive entries.
    */
   public   int             db_column_cnt          =    0;
   public   int             db_record_cnt          =    0;
   public   int             db_affected_cnt        =    0;
   public   int             sql_limit              =    0;
   public   int             sw_cgi                 =    0;
   public   int             timeout_connect        =    0;
   public   int             timeout_sql            =    0;
   /**
    * Set by the conversions: false when the input did not convert.
    */
   public   boolean         return_b               = true;
   /**
    * Font_n starts as null; iprint_l sets it to a 12-point monospaced font when it is still null.
    */
   public   Font            Font_n                        ;

   /*--------------------------------------------------------------*/
   /* The settings are the environment variables I_DRIVE (the folder above I) and I_SERVER. */
   public ii_z_l (String main_program_s) {
      this.main_program_s = main_program_s                                     ;
      os_c       = File.separatorChar == '\\' ? 'W' : 'U'                      ;
      dir_s      = File.separator                                              ;
      os_drive_s = env_s ("I_DRIVE",  'W' == os_c ? "C:" : "")                 ;
      server_name_s = env_s ("I_SERVER", "localhost")                          ;
   }
   /*============*/

   String env_s (String name_s, String default_s) {
      String s = System.getenv (name_s)                                        ;
      // An empty variable counts as unset, so I_SERVER set to "" still gives localhost.
      return (null == s || s.isEmpty ()) ? default_s : s                       ;
   }

   /*--------------------------------------------------------------*/
   /* text                                                          */
   public int     length (String s)                 { return s.length ()                  ; }
   public char    get_c (String s, int i)           { return s.charAt (i)                 ; }
   public String  substring_s (String s, int start) { return substring_s (s, start, s.length ()) ; }
   /* start and length, both kept within the string */
   public String  substring_s (String s, int start, int len) {
      // Example: substring_s("ABCDEF", 4, 5) keeps start 4 and cuts the length to 6-4=2, giving
      // "EF". A negative start becomes 0, and a start past the end gives "".
      start = Math.max (0, Math.min (start, s.length ()))                      ;
      return s.substring (start, start + Math.max (0, Math.min (len, s.length () - start))) ;
   }
   public int     index (String s, char c)          { return s.indexOf (c)                ; }
   public int     index (String s, String t)        { return s.indexOf (t)                ; }
   public boolean starts_with_b (String s, String t){ return s.startsWith (t)             ; }
   /* true when s equals any of the candidates */
   public boolean equal_b (String s, String... a)   { return Arrays.asList (a).contains (s) ; }
   public String  to_upper_s (String s)             { return s.toUpperCase ()             ; }
   public String  to_lower_s (String s)             { return s.toLowerCase ()             ; }
   public String  trim_s (String s)                 { return s.trim ()                    ; }
   public String  trim_end_s (String s)             { return s.stripTrailing ()           ; }
   public String  replace_s (String s, char a, char b)     { return s.replace (a, b)      ; }
   public String  replace_s (String s, String a, String b) { return s.replace (a, b)      ; }
   /* empty fields, trailing ones too, are kept */
   public String[] split_sx (String s, char c)      { return s.split (java.util.regex.Pattern.quote ("" + c), -1) ; }
   public int     count (Object[] a)                { return null == a ? 0 : a.length     ; }
   /* exactly n characters: cut or padded with blanks */
   public String  fix_form_length_s (String s, int n) { return String.format ("%-" + n + "s", set_form_length_s (s, n)) ; }
   /* at most n characters, never padded */
   public String  set_form_length_s (String s, int n) { return substring_s (s, 0, n)     ; }

   /*--------------------------------------------------------------*/
   /* lists                                                         */
   public void    add_v (ArrayList<String> list, String s) { list.add (s)                ; }
   public void    clear_v (ArrayList<String> list)  { list.clear ()                       ; }

   /*--------------------------------------------------------------*/
   /* numbers: to_int (s) throws on bad input, the others set return_b and give the default */
   public int     to_int (String s)                 { return Integer.parseInt (s.trim ()) ; }

   /**
    * The value goes through to_decimal_d, so a fraction or a value beyond int range makes
    * intValueExact throw. Examples: "12.5" and "3000000000" both give default_n with return_b
    * false, while "12.0" gives 12.
    */
   public int to_int (String s, char sign_c, int default_n, int unused) {
      BigDecimal d = to_decimal_d (s, sign_c, null, unused)                     ;
      try {
         if (return_b)  return d.intValueExact ()                               ;
      } catch (ArithmeticException e) { return_b = false                         ; }
      return default_n                                                          ;
   }

   /* sign_c '-' allows a minus sign, '+' does not */
   public BigDecimal to_decimal_d (String s, char sign_c, BigDecimal default_d, int unused) {
      // return_b is set false first so that every early exit, whether the text is not a number or
      // the sign is refused, reports failure. s must not be null, because trim would throw outside
      // the catch.
      return_b = false                                                          ;
      try {
         BigDecimal d = new BigDecimal (s.trim ())                              ;
         // Example: "-5" with sign_c '+' gives default_d with return_b false. "-0" has signum 0,
         // so it passes.
         if ('-' != sign_c && 0 > d.signum ())  return default_d                ;
         return_b = true                                                        ;
         return d                                                               ;
      } catch (NumberFormatException e) { return default_d                      ; }
   }

   public double to_double_o (String s, double default_o, int unused) {
      return_b = false                                                          ;
      try {
         double o = Double.parseDouble (s.trim ())                              ;
         // parseDouble accepts "NaN", "Infinity" and text such as "1e999" that overflows to
         // infinity. The isFinite test refuses all of them, so they give default_o with return_b
         // false.
         if (Double.isFinite (o)) { return_b = true ; return o                  ; }
      } catch (NumberFormatException e) { }
      return default_o                                                          ;
   }

   public BigDecimal decimal_d (int n)              { return BigDecimal.valueOf (n)       ; }
   public String  to_string_s (BigDecimal d)        { return d.toPlainString ()           ; }
   /**
    * BigDecimal.valueOf goes through Double.toString, so 0.1 gives "0.1" and not its long binary
    * expansion. 1.0E10 gives "10000000000".
    */
   public String  to_string_s (double o)            { return numeric_revision_s (BigDecimal.valueOf (o).toPlainString ()) ; }

   /* plain form of a number: no exponent, no trailing fraction zeros or point */
   public String numeric_revision_s (String s) {
      try {
         // Examples: "1.500" gives "1.5", "1.005E2" gives "100.5" and "100" stays "100". Text that
         // is not a number comes back unchanged.
         return new BigDecimal (s.trim ()).stripTrailingZeros ().toPlainString () ;
      } catch (NumberFormatException e) { return s                              ; }
   }

   /* 0 when equal, else -1 or 1: numbers by value for the types '+', '-' and 'F', text otherwise */
   public int compare (ii_zz_l zz, String a, char type_c, int p1, int p2, int p3, String b) {
      // For numeric types, "1.50" equals "1.5" and "9" sorts before "10". If either side fails to
      // parse, both sides are compared as text. These calls overwrite return_b.
      if ('+' == type_c || '-' == type_c || 'F' == type_c) {
         BigDecimal a_d = to_decimal_d (a, '-', null, 0)                        ;
         BigDecimal b_d = to_decimal_d (b, '-', null, 0)                        ;
         if (null != a_d && null != b_d)  return a_d.compareTo (b_d)            ;
      }
      // String.compareTo returns a difference of characters or lengths; signum reduces it to -1, 0
      // or 1.
      return Integer.signum (a.compareTo (b))                                   ;
   }

   /*--------------------------------------------------------------*/
   /* bytes                                                         */
   public byte[]  to_utf8_yx (String s)             { return s.getBytes (StandardCharsets.UTF_8) ; }
   /**
    * A negative len is raised to 0, which gives "" instead of an exception.
    */
   public String  to_utf8_s (byte[] b, int off, int len) { return new String (b, off, Math.max (0, len), StandardCharsets.UTF_8) ; }

   /*--------------------------------------------------------------*/
   /* time: form 0 is the digits yyyyMMddHHmmssSSS                  */
   public String  date_time_now_s ()                { return new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss.SSS").format (new Date ()) ; }
   /**
    * Removing every non-digit turns the output of date_time_now_s into the 17 digits of form 0.
    */
   public String  date_time_s (String s, int form)  { return s.replaceAll ("[^0-9]", "")  ; }
   public String  before_one_sec_s (String s) {
      DateTimeFormatter f = DateTimeFormatter.ofPattern ("HHmmss")              ;
      // s must be exactly six digits in HHmmss form, or parse throws DateTimeParseException. The
      // result wraps at midnight: "000000" gives "235959".
      return LocalTime.parse (s, f).minusSeconds (1).format (f)                 ;
   }

   /*--------------------------------------------------------------*/
   /* files and processes                                           */
   public boolean delete_file_b (String name_s, String unused_s) { return new File (name_s).delete () ; }
   /* false when s holds ".." */
   public boolean dot_dot_check_b (String s)        { return -1 == s.indexOf ("..")      ; }

   /* runs command with the blank-separated args; the exit code when waited for, else 0 */
   public int process (String command_s, String args_s, boolean wait_b) {
      // Arguments are split on single blanks, so two blanks in a row give an empty argument. An
      // empty args_s passes one empty argument after the command.
      ArrayList<String> command_nx = new ArrayList<String> (Arrays.asList (split_sx (args_s, ' '))) ;
      command_nx.add (0, command_s)                                             ;
      try {
         // inheritIO sends the child's output to this process's console. With wait_b false the
         // child keeps running, and the 0 only means that it started.
         Process p = new ProcessBuilder (command_nx).inheritIO ().start ()      ;
         return wait_b ? p.waitFor () : 0                                       ;
      } catch (Exception e) {
         // If the start or the wait fails, the result is -1 with the reason in err_s.
         err_s = message_s (e)                                                  ;
         return -1                                                              ;
      }
   }

   public String machine_name_s () {
      try {
         return InetAddress.getLocalHost ().getHostName ()                      ;
      } catch (Exception e) { return ""                                         ; }
   }

   public String  message_s (Exception e)           { return e.toString ()                ; }

   /* I = os_drive_s + dir_s + "I" */
   public String  server_i_file_path_s ()           { return os_drive_s + dir_s + "I"     ; }
   public String  server_tmp_path_s ()              { return server_i_file_path_s () + dir_s + "TMP" ; }
   public String  get_tmp_path_s (String tail_s)    { return server_tmp_path_s () + tail_s ; }
   /**
    * Example: with system_s "ABC" this gives C:\I\ABC.I on Windows.
    */
   public String  server_file_path_s ()             { return server_i_file_path_s () + dir_s + system_s + ".I" ; }

   /*--------------------------------------------------------------*/
   /* output                                                        */
   /* One field of a line of file_s; zz.s gets the separator: "," with quoting for a .CSV file, else
      a tab. */
   public String csv_out_s (ii_zz_l zz, String value_s, String file_s) {
      // The extension test ignores case, so both a.csv and A.CSV get comma output. Any other name
      // gets tab-separated fields with no quoting.
      if (! file_s.toUpperCase ().endsWith (".CSV")) {
         zz.s = "\t"                                                            ;
         return value_s                                                         ;
      }
      zz.s = ","                                                                ;
      // A value holding a comma, a quote or a line break is wrapped in quotes with each quote
      // doubled, so a"b,c becomes "a""b,c". (?s) lets . match across line breaks, so a value with
      // a newline is found and quoted.
      if (value_s.matches ("(?s).*[,\"\r\n].*"))  return "\"" + value_s.replace ("\"", "\"\"") + "\"" ;
      return value_s                                                            ;
   }

   /* a colour letter: W white, K black, R red, G green, B blue, Y yellow, C cyan, M magenta; others
      white */
   public Color Brush_n (char c) {
      // Example: 'r' is upper-cased to R at index 2, which gives red. A letter not in the string
      // has index -1, which is raised to 0 and gives white.
      int i = "WKRGBYCM".indexOf (Character.toUpperCase (c))                    ;
      return new Color[] { Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE
                         , Color.YELLOW, Color.CYAN, Color.MAGENTA } [Math.max (0, i)] ;
   }
}
