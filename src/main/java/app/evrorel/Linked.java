/*
 * Single-method contract for objects that expose a URL.
 */
package app.evrorel;

import java.io.Serializable;

public interface Linked extends Serializable {
    String getUrl();
}
