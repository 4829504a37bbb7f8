/*
 * Overrides the a method inherited from u_2 to move a reader's numeric state code forward. A
 * reader of type h is handed straight to its own o method. For any other reader, the code in field
 * i is read, or obtained through access$4700 when it is zero. Codes 13, 12 and 14 are then
 * rewritten to 9, 8 and 10, and any other code raises an IllegalStateException.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u_2;

final class b extends u_2 {
  /**
   * Four message parts, filled once by the static block and read only when a builds its exception
   * text.
   */
  private static final String[] STRINGS;

  // Message parts are stored XOR-masked and decoded once when the class loads
  static {
      String[] strs = new String[4];
      String[] encoded = { "", "", "", "" };
      for (int n = 0; n < encoded.length; n++) {
          char[] cs = encoded[n].toCharArray();
          for (int k = 0; k < cs.length; k++) {
              int m;
              switch (k % 5) {
                  case 0:
                      m = 84;
                      break;
                  case 1:
                      m = 111;
                      break;
                  case 2:
                      m = 27;
                      break;
                  case 3:
                      m = 11;
                      break;
                  default:
                      m = 63;
                      break;
              }
              // The key cycles with period 5, so position 5 reuses the same key as position 0.
              cs[k] = (char) (cs[k] ^ m);
          }
          // Interning makes equal decoded parts share one String instance.
          strs[n] = new String(cs).intern();
      }
      STRINGS = strs;
  }

  @Override
  public final void a(a reader) {

    if (reader instanceof h) {

      ((h)reader).o();

    } else {

      // Zero means no code is held yet, so one is fetched; the fetched value stays in p and
      // reaches i only through one of the three rewrites below.
      int p = reader.i;
      if (p == 0) {

        p = a.access$4700(reader);

      }

      if (p == 13) {

        reader.i = 9;

      } else if (p == 12) {

        reader.i = 8;

      } else if (p == 14) {

        reader.i = 10;

      } else {

        // On an unexpected code, i is left untouched and the message joins the four stored parts
        // with values from f, access$4800, u and q, in that order.
        throw new IllegalStateException(new StringBuilder(b.STRINGS[1]).append(reader.f()).append(b.STRINGS[0]).append(a.access$4800(reader)).append(b.STRINGS[2]).append(reader.u()).append(b.STRINGS[3]).append(reader.q()).toString());

      }

    }
  }

}
