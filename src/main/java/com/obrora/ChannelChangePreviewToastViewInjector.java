/*
 * Static setter that assigns the EpgManager field of a ChannelChangePreviewToastView directly.
 */
package com.obrora;

import com.managers.epg.EpgManager;

public final class ChannelChangePreviewToastViewInjector {
  public static void injectEpgManager(ChannelChangePreviewToastView instance, EpgManager epgManager) {
    instance.epgManager = epgManager;
  }
}
