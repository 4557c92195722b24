/* Stand-in for the FreeWheel ad SDK: see tv.freewheel.ad.AdManager. */
package tv.freewheel.ad.interfaces;

public interface IAdManager {
    void setNetwork(int networkId);

    IAdContext newContext();
}
