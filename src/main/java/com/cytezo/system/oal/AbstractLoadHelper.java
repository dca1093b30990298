/*
 * Base loader: a subclass constructor opens a buffered stream, and read hands out its bytes in
 * chunks of at most 8192, closing the stream at the end or on failure.
 */
package com.cytezo.system.oal;

import java.io.BufferedInputStream;
import java.io.IOException;

public abstract class AbstractLoadHelper {

    
  protected static final int c_buffer_size = 8192;

  protected BufferedInputStream m_input_stream;

  {
    m_input_stream = null;
  }

  public int bufferSize() {
    return c_buffer_size;
  }


  @Override
  protected void finalize() {
    if (m_input_stream != null) {
      try {
        m_input_stream.close();
        m_input_stream = null;
      } catch (IOException e) {
        ;
      }
    }
  }

  public byte [] read() {
    int len = -1;
    byte [] ab = null;

    try {
      len = m_input_stream.available();

      // available may report 0 while data remains, so 0 and anything above the buffer size both
      // become 8192; 20000 available reads 8192.
      if (len > c_buffer_size || len == 0) {
        len = c_buffer_size;
      }
      ab = new byte [len];
      len = m_input_stream.read(ab, 0, len);

      if (len >= 0) {
        // A short read is trimmed, so 300 bytes read into an 8192 array come back as a 300-byte
        // copy.
        if (len < ab.length) {
          byte [] ab2 = new byte [len];
          System.arraycopy(ab, 0, ab2, 0, len);
          ab = ab2;
        }
      }
      else {
        ab = null;
      }
    } catch (Exception e) {
      len = -1;
      ab = null;
    }

    // Once closed the field is null, so later calls fail inside the try and also return null.
    if (len < 0 && m_input_stream != null) {
      try {
        m_input_stream.close();
        m_input_stream = null;
      } catch (IOException e) {
        ;
      }
    }

    return ab;
  }

}
