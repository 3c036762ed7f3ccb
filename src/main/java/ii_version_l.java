/**
 * Answers a VERSION VERSION request. version_b() returns false unless p holds exactly those two
 * words, in any case. Otherwise it writes PRINT_VERSION alone for IPRINT, or VERSION1, a tab and
 * VERSION2, to a TMP file, and returns true even when the file cannot be opened.
 */
public class ii_version_l
{
public static final int VERSION2 =  1;
public static final int VERSION1 = 10;
public static final int PRINT_VERSION = 5;

public static boolean version_b(final String p[], final ii_z_l z_n)
 {
  String version_file_s;
  if(2!=z_n.count(p)     
     || !z_n.equal_b(z_n.to_upper_s(p[0]),"VERSION")
     || !z_n.equal_b(z_n.to_upper_s(p[1]),"VERSION") ){ return false; }
  version_file_s = z_n.os_drive_s+z_n.dir_s+"I"+z_n.dir_s+"TMP"+z_n.dir_s
                      +"VERSION_"+z_n.main_program_s+".TXT";
  ii_write_l write_n = new ii_write_l(z_n);
  if( write_n.open_b(version_file_s,"OT","/") )
  {
    if ( z_n.equal_b(z_n.main_program_s,"IPRINT") )
      write_n.write_b(""+PRINT_VERSION);
    else
      write_n.write_b(""+VERSION1+"\t"+VERSION2);
    write_n.close_v();
  }
  return true;
 }
}
