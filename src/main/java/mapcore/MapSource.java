/*
 * Gives access to a backing Map through getMap.
 */
package mapcore;

import java.util.Map;

public interface MapSource {
    Map getMap();
}
