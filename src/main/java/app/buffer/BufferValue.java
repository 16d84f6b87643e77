/*
 * Wraps a ByteBuffer as a cache value, with a nested factory that casts raw objects to ByteBuffer
 * and wraps them; release frees nothing.
 */
package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.cache.CacheValue;

public class BufferValue implements CacheValue {
  private final ByteBuffer buffer;

  public BufferValue(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  @Override
  public void release() { }

  @Override
  public ByteBuffer get() {
    ((Buffer) buffer).position(0);
    return buffer;
  }

  public static class BufferValueFactory implements CacheValue.ValueFactory {
    @Override
    public Class getValueClass() {
      return ByteBuffer.class;
    }

    @Override
    public CacheValue create(Object value) {
      return wrap((ByteBuffer) value);
    }

    public CacheValue wrap(ByteBuffer data) {
      return new BufferValue(data);
    }
  }

}
