/*
 * Receives a loaded raw list and a flag for whether loading succeeded.
 */
package app.ui;

import java.util.ArrayList;

public interface SelectionListener {
    void onListLoaded(ArrayList data, boolean success);
}
