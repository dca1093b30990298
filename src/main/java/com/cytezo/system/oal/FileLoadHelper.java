/*
 * Loader over a named file opened through FileUtils; if opening fails the stream stays null and
 * read returns null.
 */
package com.cytezo.system.oal;

import java.io.BufferedInputStream;

import unnamed.FileUtils;

public final class FileLoadHelper extends AbstractLoadHelper {

  public FileLoadHelper(String name) {
    try {
      m_input_stream = new BufferedInputStream(FileUtils.openFile(name), c_buffer_size);
    } catch (Exception e) {
      ;
    }
  }

}
