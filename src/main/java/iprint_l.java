/*
 * Reads the whole print file into page_nx, a list of pages in which each page is a list of lines,
 * and starts a new page at each form feed. In REAL mode the constructor then gives itself, as the
 * Printable, to the default PrinterJob, which calls print once for each page index. The frame with
 * its popup menu opens in either mode; the menu moves the page index and repaints iprint2_n.
 * draw_v lays out the lines both for print and for display_b.
 */
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

/**
* name                     iprint_l.java
* IPRINT: print preview and printing of a print file, lines of text with a form feed starting a
* new page. "iprint_l file" shows it in a window; "iprint_l file REAL" prints it on the default
* printer.
*/
public class iprint_l extends Frame implements Printable
{
  final int DISPLAY = 0;
  final int REAL    = 1;
  int control    = DISPLAY;
  int sw_error   = 0;
  int sw_continue = 0;
  int sw_fin     = 0;
  int page       = 0;
  ii_z_l z_n;
  ii_read_l read_n;
  Graphics2D g_n;
  PopupMenu popup_menu_n = new PopupMenu();
  iprint2_l iprint2_n;
  /**
   * Once read_b has opened the file, page_nx holds at least one page, even for an empty file, so
   * page index 0 exists.
   */
  ArrayList<ArrayList<String>> page_nx = new ArrayList<ArrayList<String>>();

  public static void main(String p[])
  {
    ii_z_l z = new ii_z_l("IPRINT");
    if( ii_version_l.version_b(p, z) ) return;
    new iprint_l(p, z);
  }

  iprint_l(final String p[], final ii_z_l p_z_n)
  {
    super("IPRINT");
    z_n = p_z_n;
    if( null == z_n.Font_n ) z_n.Font_n = new Font(Font.MONOSPACED, Font.PLAIN, 12);
    // The mode argument is upper-cased before the test, so "real" and "Real" print too.
    if( 1 < p.length && z_n.equal_b(z_n.to_upper_s(p[1]),"REAL") ) control = REAL;
    read_n = new ii_read_l(z_n);
    if( 0 == p.length ) z_n.err_s = "No print file";
    // A missing argument or an unreadable file sets sw_error and skips printing, with z_n.err_s
    // set. The window below still opens.
    if( 0 == p.length || ! read_b(p[0]) ) sw_error = 1;
    else if( REAL == control && ! printer_b() ) sw_error = 1;

    iprint2_n = new iprint2_l(p, z_n, this);
    iprint2_n.addMouseListener(new MouseAdapter()
    {
      public void mouseReleased(MouseEvent e) { iprint2_n.mouseReleased(e); }
    });
    menu_v("Next page", 1);
    menu_v("Previous page", -1);
    menu_v("Close", 0);
    add(popup_menu_n);
    add(iprint2_n);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e) { close_v(); }
    });
    setSize(800, 600);
    setVisible(true);
  }

  /* A menu item that moves by step pages; 0 closes. */
  void menu_v(final String label_s, final int step)
  {
    MenuItem item_n = new MenuItem(label_s);
    item_n.addActionListener((ActionEvent e) ->
    {
      if( 0 == step ) { close_v(); return; }
      // Example: with 3 pages and page at 2, Next gives min(2, 3)=2 and stays on the last page;
      // Previous at page 0 stays at 0. With no pages, size-1 is -1 and the outer max gives 0.
      page = Math.max(0, Math.min(page_nx.size()-1, page+step));
      iprint2_n.repaint();
    });
    popup_menu_n.add(item_n);
  }

  /* Reads the print file into pages. */
  boolean read_b(final String file_s)
  {
    if( ! read_n.open_b(file_s) ) return false;
    ArrayList<String> lines_n = new ArrayList<String>();
    page_nx.add(lines_n);
    while( read_n.read_b() )
    {
      // Example: the line "end\fhead" adds "end" to the current page and starts a new page holding
      // "head". Two form feeds in one line leave an empty page between them.
      String sx[] = z_n.split_sx(read_n.line_s, '\f');
      lines_n.add(sx[0]);
      for( int i = 1; z_n.count(sx) > i; i++ )
      {
        lines_n = new ArrayList<String>();
        page_nx.add(lines_n);
        lines_n.add(sx[i]);
      }
    }
    read_n.close_v();
    return true;
  }

  /* Draws the lines of page page_i from (x, y) down. */
  void draw_v(final Graphics g, final int page_i, final int x, final int y)
  {
    g.setFont(z_n.Font_n);
    int height = g.getFontMetrics().getHeight();
    ArrayList<String> lines_n = page_nx.get(page_i);
    // Baselines start one line height below y, so the first line's ascent stays below the top edge
    // instead of above it.
    for( int i = 0; lines_n.size() > i; i++ )
      g.drawString(lines_n.get(i), x, y+height*(i+1));
  }

  boolean display_b()
  {
    draw_v(g_n, page, 10, 10);
    return true;
  }

  /* Prints every page on the default printer, with no dialog. */
  boolean printer_b()
  {
    try
    {
      PrinterJob job_n = PrinterJob.getPrinterJob();
      job_n.setPrintable(this);
      // print without printDialog sends the job straight to the default printer. The job calls
      // print with page indices 0, 1 and so on until it gets NO_SUCH_PAGE.
      job_n.print();
    }
    catch (Exception e)
    {
      z_n.err_s = "PRINT " + z_n.message_s(e);
      return false;
    }
    return true;
  }

  public int print(final Graphics g, final PageFormat pf, final int page_i)
  {
    // NO_SUCH_PAGE past the last page is what ends the job. A PrinterJob may ask for the same
    // index more than once, so print draws without changing any state.
    if( page_nx.size() <= page_i ) return NO_SUCH_PAGE;
    draw_v(g, page_i, (int)pf.getImageableX(), (int)pf.getImageableY());
    return PAGE_EXISTS;
  }

  /* Shows z_n.err_s in the window. */
  void err_v()
  {
    g_n.setFont(z_n.Font_n);
    g_n.drawString(z_n.err_s, 10, 30);
  }

  void close_v()
  {
    dispose();
  }
}
