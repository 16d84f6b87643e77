/*
 * Wraps one object, passed through Checks.checkNotNull, as a ByteArrayValue whose size is fixed at
 * 1 and whose recycle does nothing.
 */
package app.image2;

import common.Checks;

import resource.ByteArrayValue;

public abstract class ObjectResource implements ByteArrayValue {

    protected final Object value;

    public ObjectResource(Object data) {
        this.value = Checks.checkNotNull(data);
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }

    @Override
    public Class getResourceClass() {
        // Reports the runtime class of the wrapped object.
        return value.getClass();
    }

    @Override
    public final Object get() {
        return value;
    }
}
