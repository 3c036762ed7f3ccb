/*
 * JUnit 5 tests of ii_data_l, all sharing one ii_z_l. They check the return codes of set_i (0
 * accepted, 5 cut, 9 refused) and what ends up in data_s, the reading of colour specifications,
 * and the value-based comparison of saved data. field builds a field named "amount" from the type
 * and the two lengths that each test varies.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import org.junit.jupiter.api.Test;

class ii_data_test
{
  ii_z_l z = new ii_z_l("TEST");

  ii_data_l field(String type, int length1, int length2)
  {
    return new ii_data_l("amount", "", type, 0, 0, 0, length1, length2, z);
  }

  @Test
  void set_i_numbers_keep_their_limits()
  {
    ii_data_l d = field("+", 5, 2);
    assertEquals(0, d.set_i("123.45", z));
    assertEquals("123.45", d.data_s);
    assertEquals(0, d.set_i("1.005E2", z));
    assertEquals("100.5", d.data_s);
    // Example: "12.345" in a 5,2 field has three decimals, so it is cut to "12.34" with code 5.
    // The message names the field in upper case together with the input.
    assertEquals(5, d.set_i("12.345", z));
    assertEquals("12.34", d.data_s);
    assertTrue(z.err_s.startsWith("Under Flow[AMOUNT=12.345]"));
    // "1234.5" has four integer digits, more than 5-2=3, so the code is 9. The checks below show
    // that data_s still holds it afterwards, while the later refusals of "-1" and "1x" leave
    // data_s unchanged.
    assertEquals(9, d.set_i("1234.5", z));
    assertTrue(z.err_s.startsWith("Over Flow"));
    assertEquals(9, d.set_i("-1", z));
    assertEquals(9, d.set_i("1x", z));
    assertEquals("1234.5", d.data_s);

    ii_data_l whole = field("+", 0, 0);
    // With both lengths 0, decimals are not allowed, so "12.50" is cut to "12" with code 5.
    assertEquals(5, whole.set_i("12.50", z));
    assertEquals("12", whole.data_s);

    ii_data_l signed = field("-", 4, 2);
    assertEquals(0, signed.set_i("-12.5", z));
    assertEquals("-12.5", signed.data_s);
    // A minus sign is allowed for type "-", but "-123.4" has three integer digits, more than
    // 4-2=2, so the code is 9.
    assertEquals(9, signed.set_i("-123.4", z));

    ii_data_l flt = field("F", 0, 0);
    assertEquals(0, flt.set_i("2.50", z));
    assertEquals("2.5", flt.data_s);
    assertEquals(9, flt.set_i("abc", z));
    assertEquals("2.5", flt.data_s);
    // Type F with length1 4 accepts "-123.5" but refuses "12345".
    assertEquals(0, field("F", 4, 0).set_i("-123.5", z));
    assertEquals(9, field("F", 4, 0).set_i("12345", z));
  }

  @Test
  void set_i_text_is_cut_to_length1()
  {
    ii_data_l d = field("", 5, 0);
    assertEquals(0, d.set_i("abc", z));
    assertEquals(5, d.set_i("abcdefg", z));
    assertEquals("abcde", d.data_s);
    assertEquals("Length Over[AMOUNT=abcdefg]", z.err_s);
    // A field of type X is not cut, even with length1 0.
    assertEquals(0, field("X", 0, 0).set_i("abcdefg", z));
  }

  @Test
  void set_color_Brush_n_reads_rgb_or_a_letter()
  {
    ii_data_l d = new ii_data_l(z);
    assertEquals(Color.WHITE, d.Brush_n);
    // Components are letter-number pairs in R, G, B order, case-insensitive, and 300 is capped at
    // 255. "R1G2B" has no number after B and "G0R0B0" is out of order, so both fall back to the
    // colour of the first letter, as "B" alone does.
    assertEquals(new Color(255, 128, 0), d.set_color_Brush_n("r255g128b0", z));
    assertEquals(new Color(255, 0, 0), d.set_color_Brush_n("R300G0B0", z));
    assertEquals(Color.RED, d.set_color_Brush_n("R1G2B", z));
    assertEquals(Color.BLUE, d.set_color_Brush_n("B", z));
    assertEquals(Color.GREEN, d.set_color_Brush_n("G0R0B0", z));
    // org_color_v and color_v set org_Brush_n and Brush_n separately, so each check sees its own
    // letter.
    d.org_color_v("K", z);
    d.color_v("Y", z);
    assertEquals(Color.BLACK, d.org_Brush_n);
    assertEquals(Color.YELLOW, d.Brush_n);
  }

  @Test
  void compare_save_b_compares_numbers_by_value()
  {
    ii_data_l number = new ii_data_l("n", "", "+", z);
    number.data_save_s = "1.50";
    // A "+" field compares by value, so "1.5" matches the saved "1.50". A text field compares the
    // characters, so only "1.50" matches.
    assertTrue(number.compare_save_b("1.5", z));
    assertFalse(number.compare_save_b("1.51", z));
    ii_data_l text = new ii_data_l("t", "", "", z);
    text.data_save_s = "1.50";
    assertFalse(text.compare_save_b("1.5", z));
    assertTrue(text.compare_save_b("1.50", z));
  }
}
