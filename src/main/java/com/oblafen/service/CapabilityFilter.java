/*
 * Filters a list of URIs down to those usable for a requested capability bit mask. When the portal
 * controller reports its options enabled, or a config flag matches the exact requested mask, every
 * URI passes; otherwise each URI must report the service itself. filter and filterByCapability
 * only delegate to filterUris.
 */
package com.oblafen.service;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.OblafenController;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

public class CapabilityFilter
{
  public static List<Uri> filterUris(List<Uri> uris, int capabilityRequest)
  {
    // Null or empty input returns null, not an empty list, so callers must check for null.
    if ((uris == null) || (uris.isEmpty())) {
      return null;
    }

    boolean isOblafenOptions = OblafenController.getInstance().isOblafenOptionsEnabled();
    boolean isExtended = (BeamApp.getOblafenConfig().extendedCapability) && (capabilityRequest == Buddy.HAS_IM_SESSION);
    boolean isLegacy = (BeamApp.getOblafenConfig().legacyCapability) && (capabilityRequest == (Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE));
    List<Uri> valid = new ArrayList<>();
    for (Uri uri : uris) {
      // The first three flags do not change inside the loop, so when any of them is set the result
      // is a new list holding every input URI.
      if ((isExtended) || (isLegacy) || (isOblafenOptions) || (uri.hasService(capabilityRequest))) {
        valid.add(uri);
      }
    }
    return valid;
  }

  public static List<Uri> filter(List<Uri> uris, int capabilityRequest)
  {
    return filterUris(uris, capabilityRequest);
  }

  public static List<Uri> filterByCapability(List<Uri> uris, int capabilityRequest)
  {
    return filterUris(uris, capabilityRequest);
  }
}
