/*
 * Contract for items with a settable label, id, content and formatted date.
 */
package app.evrorel;

import java.io.Serializable;

public interface Labeled extends Serializable {
    void setLabel(String label);

    String getLabel();

    String getFormattedDate();

    String getId();

    String getContent();
}
