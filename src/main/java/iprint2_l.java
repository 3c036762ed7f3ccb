/*
 * Paints for iprint_l, driving its print or display step through flags held there. sw_continue
 * makes a paint return at once while a step runs, sw_error makes the next pass call err_v(), and
 * sw_fin closes the reader and iprint_n. In REAL mode printer_b() runs once and the loop goes
 * round again to act on the flag it set; otherwise a successful display_b() ends the paint. A
 * right-button release shows the popup menu.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

class iprint2_l extends Component
{
  iprint_l iprint_n;
  ii_z_l z_n;

  public iprint2_l(final String[] p,final ii_z_l p_z_n,final iprint_l p_iprint_n)
  {
    iprint_n=p_iprint_n;
    z_n=p_z_n; 
  }

  public void paint(Graphics g)
  {
    iprint_n.g_n = (Graphics2D) g;

    if( (iprint_n.REAL==iprint_n.control) && (0==iprint_n.sw_error) )
    {
      iprint_n.close_v();
      return;
    }
    while(true)
    {
      if( 1==iprint_n.sw_continue ) return;
      if( 1==iprint_n.sw_error ) iprint_n.err_v();
      if( 1==iprint_n.sw_fin )
      {
        iprint_n.read_n.close_v();
        iprint_n.close_v();
       return;
      }
      iprint_n.sw_continue=1;
      if( 0!=iprint_n.sw_error || 0!=iprint_n.sw_fin ){ break; }
      if( iprint_n.REAL==iprint_n.control  )
      {
        if( ! iprint_n.printer_b() )
        {
          iprint_n.sw_error=1;
        }
        else
        {
          iprint_n.sw_fin=1;
        }
          iprint_n.sw_continue=0;
      }
      else
      if( ! iprint_n.display_b() )
      {
        iprint_n.sw_error=1;
        iprint_n.sw_continue=0;
      }
      else
      {
        break;
      }
    }
    iprint_n.sw_continue=0;
  }


  public void mouseReleased(MouseEvent e)
  {
    iprint_n.repaint();
    if( MouseEvent.BUTTON3 == e.getButton() )
    {
      iprint_n.popup_menu_n.show(e.getComponent(), e.getX(), e.getY());
    }
  }


 
}
