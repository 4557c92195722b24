/* Stand-in for the FreeWheel ad SDK: see tv.freewheel.ad.AdManager. */
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
