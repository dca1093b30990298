/*
 * Loader over a bundled asset opened through FileUtils; if opening fails the stream stays null and
 * read returns null.
 */
package com.cytezo.system.oal;

import java.io.BufferedInputStream;

import unnamed.FileUtils;

public final class AssetLoadHelper extends AbstractLoadHelper {

  public AssetLoadHelper(String name) {
    try {
      m_input_stream = new BufferedInputStream(FileUtils.openAsset(name), c_buffer_size);
    } catch (Exception e) {
      ;
    }
  }
}
