/* Stand-in for the FreeWheel ad SDK: see tv.freewheel.ad.AdManager. */
package tv.freewheel.ad.interfaces;

public interface ISlot {
    IConstants.TimePositionClass getSlotTimePositionClass();

    double getTimePosition();

    void play();

    void pause();

    void resume();
}
