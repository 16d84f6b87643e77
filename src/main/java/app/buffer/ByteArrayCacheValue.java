/*
 * Holds a non-null byte array as a cached value and reports its length as the size; get returns
 * the same array instance each time, and release does nothing.
 */
package app.buffer;

import app.resource.ByteArrayValue;
import app.common.Checks;

public class ByteArrayCacheValue implements ByteArrayValue {

  private final byte[] bytes;

  public ByteArrayCacheValue(byte[] bytes) {
    this.bytes = Checks.checkNotNull(bytes);
  }

  @Override
  public byte[] get() {
    return bytes;
  }

  @Override
  public int size() {
    return bytes.length;
  }

  @Override
  public void release() {

  }

  @Override
  public Class getValueClass() {
    return byte[].class;
  }
}
