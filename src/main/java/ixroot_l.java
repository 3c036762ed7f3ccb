/**
 * Prints the given command line, then runs p_sp as a separate process; any launch exception is
 * only printed.
 */
class ixroot_l
{
  static void main(String p_sp[])
  {
    String p_parameter_s="";
    Runtime runtime = Runtime.getRuntime();
    for( int i =1; p_sp.length>i; i++){ p_parameter_s += (p_sp[i] + " "); }
    System.out.println("I?ROOT??.EXE "+(0==p_sp.length?"":p_sp[0])+" "+p_parameter_s);
    try {
      runtime.exec(p_sp);
    } catch (Exception e) { System.out.println(e); }
  }
}
