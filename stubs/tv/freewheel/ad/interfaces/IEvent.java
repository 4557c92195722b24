/* Stand-in for the FreeWheel ad SDK: see tv.freewheel.ad.AdManager. */
package tv.freewheel.ad.interfaces;

import java.util.Map;

public interface IEvent {
    String getType();

    Map<String, Object> getData();
}
